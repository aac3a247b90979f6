/*
 * Moves the contents of a document-tree folder, given as a Uri, into the directory that holds the
 * database file from PiFileStore. copyFiles first checks that the folder contains an entry named
 * pidata.apdb. It then streams each entry into a file of the same name and deletes the source, and
 * finally deletes the folder itself. The work is blocking I/O, which is why MigrateDataCoroutine
 * runs it on the IO dispatcher.
 */
package app.ui

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import app.dialog.InvalidFolderException
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream

class CopyFilesCoroutine(
    private val appContext: Context,
    private val uri: Uri,
    private val model: DataViewModel,
) {
    fun copyFiles() {
        val dbfile = PiFileStore.getDbFile(appContext)
        // Copies land beside the database file, so its parent directory is created first if it is
        // missing.
        val targetdir = dbfile.parentFile!!
        if (!targetdir.exists()) {
            targetdir.mkdirs()
        }
        val moveFolder = DocumentFile.fromTreeUri(appContext, uri)!!
        // If no entry is named exactly pidata.apdb, nothing is copied or deleted.
        val isValid = moveFolder.listFiles().any { it.name == "pidata.apdb" }
        if (!isValid) {
            throw (InvalidFolderException())
        }
        for (file in moveFolder.listFiles()) {
            val fname = file.name!!
            val targetfile = File(targetdir, fname)
            // An existing file of the same name is kept by createNewFile and then truncated by
            // FileOutputStream, so the copy replaces its contents.
            targetfile.createNewFile()
            val input = appContext.contentResolver.openInputStream(file.uri)!!
            val output = FileOutputStream(targetfile)
            BufferedInputStream(input).use { bufferedInput ->
                BufferedOutputStream(output).use { bufferedOutput ->
                    val buffer = ByteArray(4096)
                    var count = 0
                    // count starts at 0 so the loop runs at least once, and a read of -1 ends the
                    // stream without a write.
                    while (count != -1) {
                        count = bufferedInput.read(buffer, 0, 4096)
                        if (count > -1) {
                            bufferedOutput.write(buffer, 0, count)
                        }
                    }
                }
            }
            // A source is deleted only after both streams for its copy have been closed by use.
            file.delete()
        }
        moveFolder.delete()
    }
}
