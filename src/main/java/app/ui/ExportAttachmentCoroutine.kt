/*
 * Saves one attachment, chosen by id, either to a file path or to a content Uri on the IO
 * dispatcher, then reports back on the caller's context. An exception from the store is caught and
 * returned as the withContext result, then shown as a short toast with its message. Otherwise
 * onComplete runs.
 */
package app.ui

import android.net.Uri
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

internal suspend fun exportAttachmentCoroutine(
    viewModel: DataViewModel,
    destPath: String?,
    id: Long,
    destUri: Uri?,
    onComplete: () -> Unit
) {

    val error = withContext(Dispatchers.IO) {
        // destPath is used when both are given. With neither, nothing is written and onComplete
        // still runs.
        if (destPath != null) {
            try {
                viewModel.repository.extractAttachment(
                    viewModel.getApplication(),
                    id,
                    File(destPath)
                )
            } catch (ce: Exception) {
                return@withContext ce
            }
        } else if (destUri != null) {
            try {
                viewModel.repository.exportAttachment(
                    viewModel.getApplication(),
                    id,
                    destUri
                )
            } catch (ce: Exception) {
                return@withContext ce
            }
        }
        null
    }
    error?.let {
        Toast.makeText(viewModel.getApplication(), error.message, Toast.LENGTH_SHORT).show()
    } ?: {
        onComplete()
    }()
}

/** The attachment export as the body of a coroutine, as AppUtils.launch takes it. */
class ExportAttachmentCoroutine(
    private val viewModel: DataViewModel,
    private val onComplete: () -> Any?,
    private val destPath: String?,
    private val id: Long,
    private val destUri: Uri?,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<in Unit>?
) : (CoroutineScope, Continuation<in Unit>) -> Any? {
    /**
     * Starts the export with the given completion and returns either the suspension marker or the
     * result. The scope and the constructor's completion are not used.
     */
    override fun invoke(scope: CoroutineScope, completion: Continuation<in Unit>): Any? =
        suspend { exportAttachmentCoroutine(viewModel, destPath, id, destUri) { onComplete() } }.startCoroutineUninterceptedOrReturn(completion)
}
