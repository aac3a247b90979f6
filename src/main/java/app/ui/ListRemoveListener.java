/*
 * Handles removal of a row in a DragSortListView by deleting that entry from the owning
 * TypeEditFragment's fieldData, marking the fragment modified and refreshing its adapter.
 */
package app.ui;

import android.widget.BaseAdapter;

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class ListRemoveListener implements DragSortListView.RemoveListener {
   public final TypeEditFragment owner;

   public ListRemoveListener(TypeEditFragment owner) {
      this.owner = owner;
   }

   @Override
   public void remove(int which) {
      // Indices outside fieldData are ignored, and nothing is marked modified for them.
      if (which >= 0) {
         ArrayList fieldData = this.owner.fieldData;
         if (fieldData == null) {
            // Throws if fieldData has not been initialised yet.
            Intrinsics.throwUninitializedPropertyAccessException("fieldData");
            fieldData = null;
         }

         if (which < fieldData.size()) {
            fieldData = this.owner.fieldData;
            if (fieldData == null) {
               Intrinsics.throwUninitializedPropertyAccessException("fieldData");
               fieldData = null;
            }

            fieldData.remove(which);
            // The owner is marked modified so the removal is known to have changed the field list.
            this.owner.modified = true;
            BaseAdapter ownerAdapter = this.owner.adapter;
            BaseAdapter listAdapter = ownerAdapter;
            if (ownerAdapter == null) {
               Intrinsics.throwUninitializedPropertyAccessException("adapter");
               listAdapter = null;
            }

            // Without this call the list would keep drawing the removed row.
            listAdapter.notifyDataSetChanged();
         }
      }

   }
}
