/*
 * Shows a popup menu of attachment actions when an item row is clicked. The row's group and child
 * positions are read from view tags on the clicked view and used to look up the item in the
 * adapter's grouped store. The database is then asked whether that item already has an attachment.
 * A MenuItemListener built on the same view sends the chosen action back to the adapter.
 */
package app.ui

import android.view.View
import androidx.appcompat.widget.PopupMenu
import app.model.GroupedItemStore
import com.briderio.pifile.MainFragment
import com.briderio.pifile.R
import kotlin.jvm.internal.Ref

class AttachMenuListener(
        private val anchorRef: Ref.ObjectRef<*>,
        private val adapterHolder: MainFragment.CategoryAdapter,
        private val fragment: MainFragment
) : View.OnClickListener {
    constructor(anchor: View, adapterHolder: MainFragment.CategoryAdapter, fragment: MainFragment) :
            this(Ref.ObjectRef<View>().apply { element = anchor }, adapterHolder, fragment)

    override fun onClick(v: View) {
        val anchor = anchorRef.element as View
        val popup = PopupMenu(anchor.context, v)
        popup.inflate(R.menu.itemmenu)
        val groupPosition = v.getTag(R.id.grouppos) as Int
        val childPosition = v.getTag(R.id.childpos) as Int
        val item = adapterHolder.viewData.item(groupPosition, childPosition)
        // The looked-up item is asserted non-null, so positions that match no item end in a
        // NullPointerException.
        val hasAttach = fragment.getViewModel().repository.db.getAttachment(item!!.itemId) != null
        // Add is visible only when there is no attachment, while delete and export are visible
        // only when there is one, so the two groups never show together.
        popup.menu.findItem(R.id.addattach)?.setVisible(!hasAttach)
        popup.menu.findItem(R.id.delattach)?.setVisible(hasAttach)
        popup.menu.findItem(R.id.exportattach)?.setVisible(hasAttach)
        popup.setOnMenuItemClickListener(MenuItemListener(adapterHolder, v))
        popup.show()
    }
}

// The names this listener uses for the store's item lookup and the attachment name query.
private fun GroupedItemStore<CategoryRecord, ItemSummary>.item(groupPosition: Int, childPosition: Int) = getItem(groupPosition, childPosition)
private fun ItemDatabase.getAttachment(itemId: Long) = getItemAttachment(itemId)
