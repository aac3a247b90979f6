/*
 * Base RecyclerView view holder that takes optional click and long-click callbacks, each called
 * with the item view and a position. The item view gets a listener only for a callback that was
 * given, so a holder built with nulls leaves the view's own click handling as it was.
 */
package app.dialog;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.ClickDispatcher;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public abstract class ListItemViewHolder<T> extends RecyclerView.ViewHolder {
   public static final int DEFAULT_FLAGS;
   public final Function2<? super View, ? super Integer, Unit> clickListener;
   public final Function2<? super View, ? super Integer, Boolean> longClickListener;

   static {
      DEFAULT_FLAGS = 0;
   }

   public ListItemViewHolder(View view, Function2<? super View, ? super Integer, Unit> clickListener,
         Function2<? super View, ? super Integer, Boolean> longClickListener) {
      super(view);
      this.clickListener = clickListener;
      this.longClickListener = longClickListener;
      if (this.clickListener != null) {
         view.setOnClickListener(new ClickDispatcher(9, this));
      }

      if (longClickListener != null) {
         view.setOnLongClickListener(new ItemLongClickListener(this));
      }
   }
}
