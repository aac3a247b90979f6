/*
 * Builds a Material alert dialog whose title comes from the "Title" argument and whose list comes
 * from the "Items" argument. Tapping a list entry or OK only closes the dialog.
 */
package app.ui

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class ChoiceDialogFragment : DialogFragment() {
    private val cache = mutableMapOf<Any, Any>()

    override fun onDestroyView() {
        super.onDestroyView()

        cache.clear()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return MaterialAlertDialogBuilder(requireContext()).apply {
            setTitle(requireArguments().getString("Title"))

            // requireArguments throws if no arguments were set, and the non-null assertion throws
            // if "Items" is missing.
            val items = requireArguments().getStringArrayList("Items")!!

            setItems(items.toTypedArray()) { _, _ ->
            }

            setPositiveButton( android.R.string.ok) { _, _ ->
            }
        }.create()
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
