/*
 * Handles clicks in TypeEditFragment, where kind 0 closes the fragment. Any other kind opens the
 * rename dialog for the field whose index the clicked view carries as its Int tag.
 */
package app.ui

import android.view.View

class FieldClickListener(val owner: TypeEditFragment, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                owner.dismiss()
            }
            else -> {
                val field = owner.fieldData[v!!.tag as Int]
                owner.showRenameDialog(field, v.tag as Int)
            }
        }
    }
}

// TypeEditFragment declares the rename dialog as a static helper.
private fun TypeEditFragment.showRenameDialog(field: TypeField, position: Int) =
    TypeEditFragment.showRenameDialog(this, field, position)
