/*
 * Holds the views of one SortableItem result row, so binding code need not search the layout
 * again. The constructor looks up the image, name, second line, favourite rating and popup button
 * views once. Click and long-click callbacks go to the ListItemViewHolder base, and the menu
 * callback is kept here.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briderio.pifile.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class FindResultViewHolder extends app.dialog.ListItemViewHolder<SortableItem> {
    public final ImageView favoriteView;
    public final ImageView imageView;
    public final TextView line2View;
    public final Function2<View, Integer, Unit> menuCallback;
    public final TextView nameView;
    public final ImageView popupView;

    public FindResultViewHolder(View view, Function2<? super View, ? super Integer, Unit> clickCallback,
            Function2<? super View, ? super Integer, Boolean> longClickCallback,
            Function2<? super View, ? super Integer, Unit> menuCallback) {
        super(view, clickCallback, longClickCallback);
        // This is an unchecked cast from the wildcard type; callers pass a View and an Integer,
        // which the given function accepts.
        this.menuCallback = (Function2<View, Integer, Unit>) menuCallback;
        // findViewById returns null for an id missing from the row layout, and that null is stored
        // in the field.
        View findViewById = view.findViewById(R.id.image);
        this.imageView = (ImageView) findViewById;
        View findViewById2 = view.findViewById(R.id.nameview);
        this.nameView = (TextView) findViewById2;
        View findViewById3 = view.findViewById(R.id.line2);
        this.line2View = (TextView) findViewById3;
        View findViewById4 = view.findViewById(R.id.favrating);
        this.favoriteView = (ImageView) findViewById4;
        View findViewById5 = view.findViewById(R.id.popupbtn);
        this.popupView = (ImageView) findViewById5;
    }

}
