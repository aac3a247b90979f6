/*
 * Acts either as an AppState observer, with owner a MainFragment and extra its optional Bundle, or
 * as a popup menu listener, with owner a CategoryAdapter and extra the anchor view.
 */
package app.ui

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.Observer
import com.briderio.pifile.MainFragment

class MainFragmentListener(private val owner: Any, private val extra: Any?) : Observer<Any?>, PopupMenu.OnMenuItemClickListener {
    override fun onChanged(o: Any?) {
        val fragment = owner as MainFragment
        val args = extra as Bundle?
        val state = o as? AppState
        // Once authorised, data is reloaded, and an item id under "EditItem" in the Bundle
        // restores editItem.
        if (state == AppState.AUTHORISED) {
            fragment.viewModel.refreshItems()
            fragment.viewModel.loadData()
            args?.let {
                if (it.containsKey("EditItem"))
                    fragment.editItem = fragment.viewModel.repository.getItemSummary(it.getLong("EditItem"))
            }
        }
    }
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val adapter = owner as MainFragment.CategoryAdapter
        val anchor = extra as View
        // The anchor's Int tag is passed on together with the chosen menu item.
        val tag = anchor.tag as Int
        return adapter.categoryMenuListener.onCatBtnClick(tag, item)
    }
}
