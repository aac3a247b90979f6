/*
 * Handles clicks in ItemDetailFragment, where kind 0 closes the fragment. Any other kind copies
 * the display text of the item at the view's Int tag to the clipboard as plain text and confirms
 * it with a Snackbar.
 */
package app.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import com.briderio.pifile.R
import com.google.android.material.snackbar.Snackbar

class TextCopyClickListener (val owner: ItemDetailFragment, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                owner.dismiss()
            }
            else -> {
                val copyText = owner.items[v!!.tag as Int].dispText
                val clipMgr = owner.requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipMgr.setPrimaryClip(ClipData.newPlainText("Text", copyText))
                Snackbar.make(v, R.string.textcopied, Snackbar.LENGTH_LONG).show()
            }
        }
    }
}
