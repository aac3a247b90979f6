/*
 * Base RecyclerView adapter whose item count and positional lookup read straight from the list
 * passed to the constructor; subclasses create and bind the holders.
 */
package app.dialog;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class DataListAdapter<T extends RecyclerView.ViewHolder, D> extends RecyclerView.Adapter<T> {
   public final LinkedHashMap<Integer, Boolean> checkedStates;
   public final List<D> items;

   public DataListAdapter(ArrayList<D> items) {
      // The caller's list itself is kept, so later changes to it change what getItemCount and
      // getItem report.
      this.items = items;
      this.checkedStates = new LinkedHashMap<>();
   }

   @Override
   public final int getItemCount() {
      return this.items.size();
   }

   public final D getItem(int position) {
      return this.items.get(position);
   }

   public final void updateChecked(int position) {
      Boolean checked = this.checkedStates.get(position);
      if (checked != null) {
         checked.booleanValue();
      }
   }
}
