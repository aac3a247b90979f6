/*
 * Handles the popup menu of one field in TypeEditFragment. The anchor view's Int tag is the
 * field's index, and it is passed on to whichever dialog the chosen item opens. The change-type
 * and delete dialogs are shown on the parent fragment manager, so their answers are delivered
 * there. Rename goes through the fragment's rename helper.
 */
package app.ui

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.PopupMenu
import androidx.core.os.bundleOf
import com.briderio.pifile.R
import app.dialog.ConfirmDialogFragment

class FieldMenuListener(
    val fragment: TypeEditFragment, val field: TypeField, val anchor: View
) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            R.id.changetype -> {
                // The type dialog gets the field's current type and its index, so its answer can
                // be tied back to this field.
                val ch = EditTypeDialog()
                ch.arguments =
                    bundleOf(
                        Pair("FieldType", field.fieldType),
                        Pair("Index", anchor.tag as Int)
                    )
                ch.show(fragment.parentFragmentManager, "chgtype")
            }
            R.id.rename -> {
                fragment.showRenameDialog(field, anchor.tag as Int)
            }
            R.id.delete -> {
                // On cancel, DialogResultListener copies these arguments, Index included, and
                // sends them under the QuestionKey value DeleteType.
                val bundle = Bundle()
                bundle.putString("Message", fragment.getString(R.string.askdelfield, field.fieldName))
                bundle.putInt("Index", anchor.tag as Int)
                bundle.putString("PosBtnText", fragment.getString(R.string.del))
                bundle.putString("NegBtnText", fragment.getString(android.R.string.cancel))
                bundle.putString("QuestionKey", "DeleteType")
                ConfirmDialogFragment.ConfirmDialogFactory.show(
                    fragment.parentFragmentManager, bundle
                )
            }
            else -> {
                // Returning false marks unknown items as not consumed by this listener.
                return false
            }
        }
        return true
    }
}

// TypeEditFragment declares the rename dialog as a static helper.
private fun TypeEditFragment.showRenameDialog(field: TypeField, position: Int) =
    TypeEditFragment.showRenameDialog(this, field, position)
