package app.ui

import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun deleteAttachmentCoroutine(
        viewModel: DataViewModel,
        onDone: () -> Unit,
        selectedItem: Long
) {
    // Removal runs on the IO dispatcher. Any exception is returned instead, so only one of the
    // toast or onDone runs.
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
