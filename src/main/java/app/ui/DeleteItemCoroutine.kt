package app.ui

import android.widget.Toast
import app.model.GroupedItemStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The attachment is removed on the IO dispatcher. Any exception is returned rather than thrown, so
 * the toast and state updates run back on the caller's context.
 */
internal suspend fun DataViewModel.deleteItemBody(item: Attachment){

             val thrown = withContext(Dispatchers.IO) {
                var thrown: Exception? = null
                try {
                    // Skipped when the item is no longer found.
                    if (repository.getDb().findItem(item.itemId) != null) {
                        repository.removeAttachment(item.itemId)
                    }
                } catch (e: Exception) {
                    thrown = e
                }
                thrown
            }
            if (thrown == null) {
                val store: GroupedItemStore? = dataLive.value
                if (store != null) {
                    store.itemsByGroup[selectedGroup!!]?.remove(
                        item
                    )
                }
                repository.getDb().database!!.delete("Items", "ItemID = ?", arrayOf(item.itemId.toString()))
                repository.insertCount--
                loadingLive.value = true
            } else {
                Toast.makeText(context, thrown.message, Toast.LENGTH_SHORT).show()
            }
    }
