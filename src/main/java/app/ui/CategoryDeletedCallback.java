package app.ui;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.briderio.pifile.MainFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * On a nonzero result, removes the selected category from the in-memory list and the Categories
 * table, then refreshes the adapter.
 */
public final class CategoryDeletedCallback extends Lambda implements Function2 {
    public final MainFragment fragment;

    public CategoryDeletedCallback(MainFragment mainFragment) {
        super(2);
        this.fragment = mainFragment;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        String str = (String) obj;
        Bundle bundle = (Bundle) obj2;
        Intrinsics.checkNotNullParameter(str, "<anonymous parameter 0>");
        Intrinsics.checkNotNullParameter(bundle, "data");
        // onResultReceived runs for every result, including cancel.
        this.fragment.onResultReceived();
        if (bundle.getInt("ResultCode") != 0) {
            DataViewModel viewModel = this.fragment.getViewModel();
            CategoryList categoryList = (CategoryList) viewModel.dataLive.getValue();
            if (categoryList != null) {
                CategoryRecord selectedGroup = viewModel.selectedGroup;
                Intrinsics.checkNotNull(selectedGroup);
                // Both removals match by equals on selectedGroup, so it must be the same record
                // held in groups and itemsByGroup.
                categoryList.itemsByGroup.remove(selectedGroup);
                categoryList.groups.remove(selectedGroup);
            }

            CategoryRecord group = viewModel.selectedGroup;
            Intrinsics.checkNotNull(group);
            long j = group.categoryId;
            SQLiteDatabase sQLiteDatabase = viewModel.repository.getDb().database;
            Intrinsics.checkNotNull(sQLiteDatabase);
            // Deletes only the Categories row with this id, passing the id as a bound argument
            // string.
            sQLiteDatabase.delete("Categories", "CategoryID = ?", new String[]{String.valueOf(j)});
            MainFragment.CategoryAdapter categoryAdapter = this.fragment.adapter;
            if (categoryAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                throw null;
            }
            categoryAdapter.notifyDataSetChanged();
        }

        return Unit.INSTANCE;
    }
}
