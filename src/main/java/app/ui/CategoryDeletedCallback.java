package app.ui;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.briderio.pifile.MainFragment;

/**
 * On a nonzero result, removes the selected category from the in-memory list and the Categories
 * table, then refreshes the adapter.
 */
public final class CategoryDeletedCallback extends e3.g_2 implements d3.p_2 {
    public final MainFragment fragment;

    public CategoryDeletedCallback(MainFragment mainFragment) {
        super(2);
        this.fragment = mainFragment;
    }

    @Override
    public final Object c(Object obj, Object obj2) {
        String str = (String) obj;
        Bundle bundle = (Bundle) obj2;
        e3.f_2.d(str, "<anonymous parameter 0>");
        e3.f_2.d(bundle, "data");
        // onResultReceived runs for every result, including cancel.
        this.fragment.onResultReceived();
        if (bundle.getInt("ResultCode") != 0) {
            DataViewModel viewModel = this.fragment.getViewModel();
            CategoryList categoryList = (CategoryList) viewModel.dataLive.d();
            if (categoryList != null) {
                CategoryRecord selectedGroup = viewModel.selectedGroup;
                e3.f_2.b(selectedGroup);
                // Both removals match by equals on selectedGroup, so it must be the same record
                // held in groups and itemsByGroup.
                categoryList.itemsByGroup.remove(selectedGroup);
                categoryList.groups.remove(selectedGroup);
            }

            CategoryRecord group = viewModel.selectedGroup;
            e3.f_2.b(group);
            long j = group.categoryId;
            SQLiteDatabase sQLiteDatabase = viewModel.repository.getDb().database;
            e3.f_2.b(sQLiteDatabase);
            // Deletes only the Categories row with this id, passing the id as a bound argument
            // string.
            sQLiteDatabase.delete("Categories", "CategoryID = ?", new String[]{String.valueOf(j)});
            MainFragment.CategoryAdapter categoryAdapter = this.fragment.adapter;
            if (categoryAdapter == null) {
                e3.f_2.g("adapter");
                throw null;
            }
            categoryAdapter.notifyDataSetChanged();
        }

        return v2.e_2.a;
    }
}
