/*
 * Deletes one item in two stages. First, on the IO dispatcher, it removes the item's attachment if
 * there is one, catching any exception. Then, back in the caller's context, either the delete goes
 * ahead or the caught error is shown as a toast. DeleteItemCoroutine wraps that suspend call as a
 * plain function object taking a scope and a continuation.
 */
package app.ui

import android.widget.Toast
import app.model.GroupedItemStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

internal suspend fun DataViewModel.deleteItemBody(item: ItemSummary){

             // Any Exception from the attachment step is returned as the block's value rather than
             // thrown, so the caller chooses between the delete path and the toast.
             val thrown = withContext(Dispatchers.IO) {
                var thrown: Exception? = null
                try {
                    // Skipped when the item has no attachment.
                    if (repository.getDb().getItemAttachment(item.itemId) != null) {
                        repository.removeAttachment(item.itemId)
                    }
                } catch (e: Exception) {
                    thrown = e
                }
                thrown
            }
            if (thrown == null) {
                val store: CategoryList? = dataLive.value
                if (store != null) {
                    // selectedGroup must be non-null whenever dataLive holds a store, or the !!
                    // throws.
                    store.itemsByGroup[selectedGroup!!]?.remove(
                        item
                    )
                    // A favourite is listed in Favourites too: it leaves every group.
                    store.itemsByGroup.values.forEach { list -> list.removeAll { it.itemId == item.itemId } }
                }
                // The row delete does not depend on dataLive holding a store; it only needs
                // attachment removal to have succeeded or been skipped.
                repository.getDb().database!!.delete("Items", "ItemID = ?", arrayOf(item.itemId.toString()))
                repository.insertCount--
                loadingLive.value = true
            } else {
                Toast.makeText(context, thrown.message, Toast.LENGTH_SHORT).show()
            }
    }

/** The item removal as the body of a coroutine, as AppUtils.launch takes it. */
class DeleteItemCoroutine(
        private val viewModel: DataViewModel,
        private val item: ItemSummary,
        @Suppress("UNUSED_PARAMETER") completion: Continuation<in Unit>?
) : (CoroutineScope, Continuation<in Unit>) -> Any? {
    /**
     * The body runs directly in the calling thread up to its first suspension, returning
     * COROUTINE_SUSPENDED if it suspends; completion then receives the final result.
     */
    override fun invoke(scope: CoroutineScope, completion: Continuation<in Unit>): Any? =
        suspend { viewModel.deleteItemBody(item) }.startCoroutineUninterceptedOrReturn(completion)
}
