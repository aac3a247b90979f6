/*
 * Passes a popup menu choice to the adapter's item menu handler, together with the group and child
 * positions read from the anchor row's tags. The handler's boolean result tells the popup whether
 * the click was handled.
 */
package app.ui

import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.PopupMenu
import com.briderio.pifile.MainFragment
import com.briderio.pifile.R

class MenuItemListener(
        private val adapterHolder: MainFragment.CategoryAdapter,
        private val anchor: View
)  : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val groupPosition = anchor.getTag(R.id.grouppos) as Int
        val childPosition = anchor.getTag(R.id.childpos) as Int
        return adapterHolder.itemMenuListener.onChildClick(groupPosition, childPosition, item)
    }
}
