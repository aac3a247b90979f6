package app.auth

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.View.GONE
import android.view.inputmethod.InputMethodManager
import app.ui.BaseResultDialog
import com.briderio.pifile.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import androidx.appcompat.widget.Toolbar
import ui.input.ClickListenerAdapter

internal class NewPasswordFragment: BaseResultDialog() {
    override fun getResultKey(): String = "NewPassword"
    // Reuses the change-password layout with the old-password field hidden.
    override fun getLayoutId() = R.layout.chgpwd

    // Runs 500 ms after the first focus request to repeat it on the new-password field. It
    // skips the request when the dialog was closed first and has no view.
    private val focusRunnable = Runnable {
        view?.findViewById<TextInputEditText>(R.id.newpwd)?.requestFocus()
    }

    lateinit var inputMethodManager: InputMethodManager

    private val toolbar: Toolbar get() = requireView().findViewById(R.id.toolbar)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        inputMethodManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        toolbar.setTitle(R.string.app_name)
        toolbar.setNavigationIcon(R.drawable.ic_close_black_24dp)
        toolbar.setNavigationOnClickListener { dismiss() }
        toolbar.inflateMenu(R.menu.ok)
        toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.ok -> {
                    // Hides the keyboard before dismissing so it does not stay on screen after the
                    // dialog closes.
                    inputMethodManager.hideSoftInputFromWindow(toolbar.windowToken, 0)
                    ClickListenerAdapter(0, this).onMenuItemClick(it)
                    true
                }
                else -> false
            }
        }
        view.findViewById<TextInputLayout>(R.id.oldpwdlayout).visibility = GONE
        view.findViewById<TextInputEditText>(R.id.newpwd).requestFocus()
        view.findViewById<TextInputEditText>(R.id.newpwd).postDelayed(focusRunnable, 500)
    }

    // Looks a view up in the dialog's view and keeps it in the cache once found
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(id: Int): T? =
        cache.getOrPut(id) { view?.findViewById<View>(id) ?: return null } as T
}
