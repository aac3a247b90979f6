package app.ui

import android.content.Context
import android.widget.Toast

/** Shows this failure's message in a toast of the given duration (Toast.LENGTH_SHORT or LENGTH_LONG). */
fun Throwable.showError(context: Context?, duration: Int) {
    Toast.makeText(context, localizedMessage ?: toString(), duration).show()
}

/** The same, with the failure as the first argument. */
@JvmName("showErrorOf")
fun showError(e: Throwable, context: Context?, duration: Int) = e.showError(context, duration)
