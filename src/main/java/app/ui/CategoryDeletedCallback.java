/*
 * Handles the result of a category-delete dialog for MainFragment. Every result first calls
 * onResultReceived on the fragment. A non-zero result code then removes the view model's
 * selectedGroup from the in-memory CategoryList, deletes that category's row from the Categories
 * table and redraws the list through the adapter. selectedGroup must be set before the dialog
 * returns, because both the list removal and the database delete read it and checkNotNull throws
 * if it is null.
 */
package app.ui;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.briderio.pifile.MainFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class CategoryDeletedCallback extends Lambda implements Function2 {
    public final MainFragment fragment;

    public CategoryDeletedCallback(MainFragment fragment) {
        super(2);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object requestKey, Object result) {
        String key = (String) requestKey;
        Bundle data = (Bundle) result;
        Intrinsics.checkNotNullParameter(key, "<anonymous parameter 0>");
        Intrinsics.checkNotNullParameter(data, "data");
        this.fragment.onResultReceived();
        // A zero ResultCode leaves the list, the database and the adapter untouched.
        if (data.getInt("ResultCode") != 0) {
            DataViewModel viewModel = this.fragment.getViewModel();
            CategoryList categoryList = (CategoryList) viewModel.dataLive.getValue();
            if (categoryList != null) {
                CategoryRecord selectedGroup = viewModel.selectedGroup;
                Intrinsics.checkNotNull(selectedGroup);
                // The group leaves both the group-to-items map and the ordered group list, so the
                // two stay in step.
                categoryList.itemsByGroup.remove(selectedGroup);
                categoryList.groups.remove(selectedGroup);
            }

            CategoryRecord group = viewModel.selectedGroup;
            Intrinsics.checkNotNull(group);
            long categoryId = group.categoryId;
            SQLiteDatabase database = viewModel.repository.getDb().database;
            Intrinsics.checkNotNull(database);
            // The row is deleted by its CategoryID even when no CategoryList is loaded and nothing
            // was removed from memory.
            database.delete("Categories", "CategoryID = ?", new String[]{String.valueOf(categoryId)});
            MainFragment.CategoryAdapter categoryAdapter = this.fragment.adapter;
            if (categoryAdapter == null) {
                // adapter is a late-initialised property, so reaching this point before it is set
                // throws instead of skipping the refresh.
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                throw null;
            }
            categoryAdapter.notifyDataSetChanged();
        }

        return Unit.INSTANCE;
    }
}
