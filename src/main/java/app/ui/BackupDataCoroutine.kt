/*
 * Copies the app's database file, and the attachments zip if it exists, into a "PIFile" folder
 * under a document tree the user picked. Earlier copies with the same names are deleted first. The
 * work runs on the IO dispatcher, and any exception is caught and returned as a value. The caller
 * then shows that value's message in a toast instead of calling onDone. BackupDataCoroutine wraps
 * the suspend function as a function of a scope and a continuation.
 */
package app.ui

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.documentfile.provider.DocumentFile
import com.briderio.pifile.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import m3.AppUtils
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

suspend fun backupDataCoroutine(
        viewModel: DataViewModel,
        onDone: () -> Unit,
        context: Context,
        selectedDir: Uri,
        dbFile: File
) {
    val exception: Exception? = withContext(Dispatchers.IO) {
        try {
            var piDir = DocumentFile.fromTreeUri(context, selectedDir)!!

            // An existing PIFile folder is reused and a new one is created only when none exists.
            // The second null check catches a creation that failed.
            var pi = piDir.findFile("PIFile")

            if (pi == null) {
                pi = piDir.createDirectory("PIFile")
            }
            if (pi == null)
                throw IOException(context.getString(R.string.cantmkdir, "PIFile"))

            pi.findFile("pidata.apdb")?.delete()
            val backupDbFile = pi.createFile("application/vnd.sqlite3", "pidata.apdb")
                    ?: throw IOException(context.getString(R.string.createfilefailed, "pidata.apdb"))

            val inputStream = FileInputStream(dbFile)
            val outstream = context.contentResolver.openOutputStream(backupDbFile.uri)
                    ?: throw IOException(context.getString(R.string.openfailed, "pidata.apdb"))

            AppUtils.copyStream(inputStream, outstream)

            // The old zip is deleted before checking whether attachments exist, so a backup made
            // without attachments leaves no stale archive behind.
            pi.findFile("PIAttachments.zip")?.delete()
            // No attachment yet (or none left): the zip does not exist, so there is none to copy.
            if (!viewModel.repository.attachPath.exists()) return@withContext null
            val zipFile = pi.createFile("application/zip", "PIAttachments.zip")
                    ?: throw IOException(context.getString(R.string.createfilefailed, "PIAttachments.zip"))

            val zipStream = FileInputStream(viewModel.repository.attachPath)
            val zipOutstream = context.contentResolver.openOutputStream(zipFile.uri)
                    ?: throw IOException(context.getString(R.string.openfailed, "PIAttachments.zip"))

            AppUtils.copyStream(zipStream, zipOutstream)
            null
        } catch (e: Exception) {
            e
        }
    }
    // This runs after withContext returns: a failure shows its message in a toast through the
    // application context, and only success calls onDone.
    if (exception != null) {
        Toast.makeText(viewModel.appContext, exception.message, Toast.LENGTH_SHORT).show()
    } else {
        onDone()
    }
}

/** The backup as the body of a coroutine, as AppUtils.launch takes it. */
class BackupDataCoroutine(
        private val viewModel: DataViewModel,
        private val onDone: () -> Unit,
        private val context: Context,
        private val selectedDir: Uri,
        private val dbFile: File,
        @Suppress("UNUSED_PARAMETER") completion: Continuation<in Unit>?
) : (CoroutineScope, Continuation<in Unit>) -> Any? {
    /**
     * Starts the backup suspend lambda directly on the given continuation and returns either
     * COROUTINE_SUSPENDED or the finished result. The scope argument is not used.
     */
    override fun invoke(scope: CoroutineScope, completion: Continuation<in Unit>): Any? =
        suspend { backupDataCoroutine(viewModel, onDone, context, selectedDir, dbFile) }.startCoroutineUninterceptedOrReturn(completion)
}
