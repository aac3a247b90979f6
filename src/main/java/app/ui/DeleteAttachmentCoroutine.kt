/*
 * Removes one item's attachment through the repository on the IO dispatcher, returning any
 * exception as a value instead of throwing it. On the caller's context, an error shows its message
 * in a toast, while success runs onDone. DeleteAttachmentJob adapts this to the
 * scope-and-continuation function shape.
 */
package app.ui

import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

suspend fun deleteAttachmentCoroutine(
        viewModel: DataViewModel,
        onDone: () -> Unit,
        selectedItem: Long
) {
    val exception = withContext(Dispatchers.IO) {
        try {
            viewModel.repository.removeAttachment(selectedItem)
            null
        } catch (e: Exception) {
            e
        }
    }
    if (exception != null) {
        Toast.makeText(viewModel.appContext, exception.message, Toast.LENGTH_SHORT).show()
    } else {
        onDone()
    }
}

/** The attachment removal as the body of a coroutine, as AppUtils.launch takes it. */
class DeleteAttachmentJob(
        private val viewModel: DataViewModel,
        private val onDone: () -> Unit,
        private val selectedItem: Long,
        @Suppress("UNUSED_PARAMETER") completion: Continuation<in Unit>?
) : (CoroutineScope, Continuation<in Unit>) -> Any? {
    /**
     * Runs the removal as a suspend lambda on the supplied continuation. The scope is unused, and
     * the constructor's continuation is ignored.
     */
    override fun invoke(scope: CoroutineScope, completion: Continuation<in Unit>): Any? =
        suspend { deleteAttachmentCoroutine(viewModel, onDone, selectedItem) }.startCoroutineUninterceptedOrReturn(completion)
}
