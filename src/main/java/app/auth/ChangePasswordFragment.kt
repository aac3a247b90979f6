/*
 * Shows a change-password dialog with a toolbar whose close icon dismisses it and whose ok item
 * hides the soft keyboard and passes the click to a ClickListenerAdapter built with 6 and this
 * fragment. When its view is created, it opens the repository of the activity-scoped DataViewModel
 * and focuses the old-password field, then repeats that request half a second later.
 */
package app.auth

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.ViewModelProvider
import app.ui.BaseResultDialog
import app.ui.DataViewModel
import com.briderio.pifile.R
import com.google.android.material.textfield.TextInputEditText
import androidx.appcompat.widget.Toolbar
import ui.input.ClickListenerAdapter

internal class ChangePasswordFragment: BaseResultDialog() {
    /**
     * Kept as a Lazy, so callers read viewModel.value. The provider is keyed to the activity, so
     * the same DataViewModel is shared with that activity's other fragments.
     */
    @JvmField val viewModel = lazy { ViewModelProvider(requireActivity()).get(DataViewModel::class.java) }

    override fun getResultKey(): String = "ChangePassword"
    override fun getLayoutId() = R.layout.chgpwd

    // Runs 500 ms after the first focus request to repeat it. A dialog closed by then has no view,
    // and the request is skipped.
    private val focusRunnable = Runnable {
        view?.findViewById<TextInputEditText>(R.id.oldpwd)?.requestFocus()
    }

    lateinit var inputMethodManager: InputMethodManager

    /**
     * Looked up again on every read through requireView(), which throws whenever the fragment has
     * no view.
     */
    private val toolbar: Toolbar get() = requireView().findViewById(R.id.toolbar)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Set here, before the ok listener below can run, because that listener reads it.
        inputMethodManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        toolbar.setTitle(R.string.chgpwd)
        toolbar.setNavigationIcon(R.drawable.ic_close_black_24dp)
        toolbar.setNavigationOnClickListener { dismiss() }
        toolbar.inflateMenu(R.menu.ok)
        toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.ok -> {
                    inputMethodManager.hideSoftInputFromWindow(toolbar.windowToken, 0)
                    ClickListenerAdapter(6, this).onMenuItemClick(it)
                    true
                }
                else -> false
            }
        }
        viewModel.value.repository.open(requireContext())
        view.findViewById<TextInputEditText>(R.id.oldpwd).requestFocus()
        view.findViewById<TextInputEditText>(R.id.oldpwd).postDelayed(focusRunnable, 500)
    }

    // Looks a view up in the dialog's view and keeps it in the cache once found
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(id: Int): T? =
        cache.getOrPut(id) { view?.findViewById<View>(id) ?: return null } as T
}
