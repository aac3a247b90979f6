/*
 * Exports all data into a fixed folder of a user-chosen document tree, off the main thread.
 * exportAllData switches to Dispatchers.IO, where ExportAllDataTask finds or creates the "AnPIFile
 * Export" folder, deletes its contents and has the repository write XML into it. The task returns
 * either a success string or an error message, and that string is posted to errorLive after
 * control returns to the calling context. The top-level ExportAllData function wraps the same call
 * as a lambda that starts it on a given continuation.
 */
package app.ui

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import androidx.documentfile.provider.DocumentFile
import com.briderio.pifile.R
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.withContext

/**
 * Exports all data into the "AnPIFile Export" folder of the chosen document tree
 */
internal class ExportAllData(
        private val viewModel: DataViewModel,
        private val context: Context,
        private val uri: Uri
) {

    suspend fun exportAllData() {
        val result = withContext(Dispatchers.IO) {
            ExportAllDataTask(context, uri, viewModel).run()
        }

        // LiveData value must be set on the main thread, so exportAllData is meant to be called
        // from there.
        viewModel.errorLive.value = result
    }

    class ExportAllDataTask(private val context: Context, private val uri: Uri, private val viewModel: DataViewModel) {
        // called in background
        fun run(): String {
            // Every failure, including the folder error below, becomes the returned message
            // instead of an exception; "Unknown error" covers a null message.
            return try {
                // The !! throws when the tree URI can't be read, and the catch turns that into its
                // message.
                val tree = DocumentFile.fromTreeUri(context, uri)!!
                var exportDir: DocumentFile? = null
                for (child in tree.listFiles()) {
                    // Only a directory with this exact name is reused.
                    if (child.isDirectory && child.name == "AnPIFile Export") {
                        exportDir = child
                        break
                    }
                }
                if (exportDir == null) {
                    // Create the export folder inside the tree
                    var created: Uri? = null
                    try {
                        // If createDocument throws, created stays null, and this ends in the
                        // cantmkdir error.
                        created = DocumentsContract.createDocument(context.contentResolver, tree.uri,
                                "vnd.android.document/directory", "AnPIFile Export")
                    } catch (e: Exception) {
                    }
                    if (created != null) {
                        exportDir = DocumentFile.fromTreeUri(context, created)
                    }
                    if (exportDir == null) {
                        // cannot make dir
                        throw IOException(context.getString(R.string.cantmkdir, "AnPIFile Export"))
                    }
                }
                if (exportDir != null) {
                    // Existing files are deleted first, so the folder holds only this export.
                    for (file in exportDir.listFiles()) {
                        file.delete()
                    }
                    viewModel.repository.exportXml(context, exportDir)
                }
                context.getString(R.string.exportdone)
            } catch (e: Exception) {
                e.message ?: "Unknown error"
            }
        }
    }

}

/** The export of all data as the body of a coroutine, as AppUtils.launch takes it. */
internal fun ExportAllData(
        context: Context,
        uri: Uri,
        viewModel: DataViewModel,
        @Suppress("UNUSED_PARAMETER") completion: Continuation<in Unit>?
): (CoroutineScope, Continuation<in Unit>) -> Any? = { _, coroutine ->
    suspend { ExportAllData(viewModel, context, uri).exportAllData() }.startCoroutineUninterceptedOrReturn(coroutine)
}
