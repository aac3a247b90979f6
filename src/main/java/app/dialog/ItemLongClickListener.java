/*
 * Forwards a long press on an item view to the holder's long-click callback, passing the view and
 * the holder's current adapter position. It returns the callback's answer about whether the press
 * was consumed, or false when there is no callback.
 */
package app.dialog;

import android.view.View;

import kotlin.jvm.functions.Function2;

public final class ItemLongClickListener implements View.OnLongClickListener {
   public final ListItemViewHolder owner;

   public ItemLongClickListener(ListItemViewHolder owner) {
      this.owner = owner;
   }

   @Override
   public final boolean onLongClick(View view) {
      ListItemViewHolder holder = this.owner;
      Function2 listener = holder.longClickListener;
      boolean handled;
      if (listener != null) {
         // The position can be RecyclerView.NO_POSITION while the holder is not bound to an item.
         handled = (Boolean) listener.invoke(view, holder.getAdapterPosition());
      } else {
         handled = false;
      }

      return handled;
   }
}
