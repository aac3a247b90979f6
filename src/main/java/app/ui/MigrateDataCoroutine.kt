/*
 * Runs the folder migration as a coroutine body. The class is itself a function of scope and
 * continuation, and invoke starts migrateData with the given completion. migrateData copies the
 * files on the IO dispatcher and then reports through model.restartLauncher: 1 on success and 3
 * when the folder lacks the marker file. I/O failures only show a toast and leave the value
 * unchanged.
 */
package app.ui

import android.content.Context
import android.net.Uri
import android.widget.Toast
import app.dialog.InvalidFolderException
import com.briderio.pifile.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.withContext
import java.io.FileNotFoundException
import java.io.IOException

class MigrateDataCoroutine(
    private val appContext: Context,
    private val uri: Uri,
    private val model: DataViewModel,
) : (CoroutineScope, Continuation<in Unit>) -> Any? {
    constructor(appContext: Context, uri: Uri, model: DataViewModel, @Suppress("UNUSED_PARAMETER") completion: Continuation<in Unit>?) :
            this(appContext, uri, model)

    override fun invoke(scope: CoroutineScope, completion: Continuation<in Unit>): Any? =
        suspend { migrateData() }.startCoroutineUninterceptedOrReturn(completion)

    suspend fun migrateData() {
        try {
            withContext(Dispatchers.IO) {
                CopyFilesCoroutine(appContext, uri, model).copyFiles()
            }
            model.restartLauncher.value = 1
        } catch (fex: FileNotFoundException) {
            Toast.makeText(appContext, fex.message, Toast.LENGTH_SHORT).show()
        } catch (ex: IOException) {
            // FileNotFoundException is a subclass of IOException, so its clause must stay above
            // this one to be reached.
            Toast.makeText(appContext, ex.message, Toast.LENGTH_SHORT).show()
        } catch (ex: InvalidFolderException) {
            Toast.makeText(appContext, R.string.badfolder, Toast.LENGTH_SHORT).show()
            model.restartLauncher.value = 3
        }
    }
}
