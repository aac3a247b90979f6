/*
 * Opens the category popup menu anchored to the tapped view, using the context of the row view
 * held in rowView. Menu choices go to a MainFragmentListener built from the adapter and the tapped
 * view.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;

import com.briderio.pifile.MainFragment;
import com.briderio.pifile.R;

import kotlin.jvm.internal.Ref.ObjectRef;

public final class MenuOpenClickListener implements View.OnClickListener {
    public final ObjectRef rowView;
    public final MainFragment.CategoryAdapter adapter;

    @Override
    public final void onClick(View v) {
        // rowView is read at click time, so its element must already be set when the click
        // arrives.
        PopupMenu popupMenu = new PopupMenu(((View) this.rowView.element).getContext(), v);
        popupMenu.inflate(R.menu.category);
        popupMenu.setOnMenuItemClickListener(new MainFragmentListener(this.adapter, v));
        popupMenu.show();
    }

    public MenuOpenClickListener(ObjectRef objectRef, MainFragment.CategoryAdapter categoryAdapter) {
        this.rowView = objectRef;
        this.adapter = categoryAdapter;
    }
}
