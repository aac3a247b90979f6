/*
 * Applies a move-category result to MainFragment: the selected category gets the returned
 * collection id and is saved, the target collection is refreshed, and the category is dropped from
 * the list currently shown. It depends on the view model's selectedGroup and dataLive being set,
 * since each is checked non-null and a null throws.
 */
package app.ui;

import android.os.Bundle;
import android.widget.BaseExpandableListAdapter;

import app.model.GroupedItemStore;

import com.briderio.pifile.MainFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class CategoryMovedHandler extends Lambda implements Function2 {
    public final MainFragment fragment;

    public CategoryMovedHandler(MainFragment fragment) {
        super(2);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object requestKey, Object result) {
        String key = (String) requestKey;
        Bundle data = (Bundle) result;
        Intrinsics.checkNotNullParameter(key, "<anonymous parameter 0>");
        Intrinsics.checkNotNullParameter(data, "data");
        // Called for every result, including ResultCode 0, which leaves the category untouched.
        this.fragment.onResultReceived();
        if (data.getInt("ResultCode") != 0) {
            DataViewModel viewModel = this.fragment.getViewModel();
            // A missing CollectionID gives -1, which is stored and saved as is.
            long collectionId = data.getLong("CollectionID", -1);
            CategoryRecord group = viewModel.selectedGroup;
            Intrinsics.checkNotNull(group);
            group.collectionId = collectionId;
            CategoryRecord group2 = viewModel.selectedGroup;
            Intrinsics.checkNotNull(group2);
            // The row is saved before the target collection is refreshed.
            viewModel.repository.getDb().updateCategory(group2);
            CategoryRecord group3 = viewModel.selectedGroup;
            Intrinsics.checkNotNull(group3);
            viewModel.refreshCollection(group3.collectionId);
            Object value = viewModel.dataLive.getValue();
            Intrinsics.checkNotNull(value);
            CategoryList store = (CategoryList) value;
            CategoryRecord group4 = viewModel.selectedGroup;
            Intrinsics.checkNotNull(group4);
            // The moved category no longer belongs to the shown collection
            store.children.remove(group4);
            store.groups.remove(group4);
            BaseExpandableListAdapter adapter = this.fragment.adapter;
            // If the adapter was never assigned this throws UninitializedPropertyAccessException,
            // after the database change has already been made.
            if (adapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                throw null;
            }
            adapter.notifyDataSetChanged();
        }
        return Unit.INSTANCE;
    }
}
