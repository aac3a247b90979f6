/*
 * Provides a coroutine dispatcher on the main looper, backed by an asynchronous Handler and built
 * once when the companion is loaded. On API 28 and up, createHandler calls Handler.createAsync
 * through reflection. Below that it tries the hidden constructor taking a Looper, a callback and
 * an async flag, and falls back to a plain Handler.
 */
package ui.threading

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

@Suppress("DEPRECATION")
class MainThreadHandler private constructor() {
    companion object {
        // Wrapper around an async main-looper handler; null when it cannot be created
        private val handler: HandlerDispatcher? =
            try {
                createHandler(Looper.getMainLooper()).asCoroutineDispatcher()
            } catch (t: Throwable) {
                // Any throwable while building leaves the dispatcher null, including a reflection
                // failure on API 28 and up, which createHandler does not catch itself.
                null
            }

        @Volatile
        private var choreographer: Choreographer? = null

        fun createHandler(looper: Looper): Handler {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Handler::class.java.getDeclaredMethod(
                    "createAsync",
                    Looper::class.java
                )
                    .invoke(null, looper) as Handler
            } else try {
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java, Handler.Callback::class.java,
                    Boolean::class.javaPrimitiveType
                )
                    .newInstance(looper, null, true)
            } catch (e: NoSuchMethodException) {
                // Hidden constructor absent. Fall back to non-async constructor.
                Handler(looper)
            }
        }
    }

}
