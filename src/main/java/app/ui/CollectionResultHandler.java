package app.ui;

import android.os.Bundle;
import android.widget.BaseExpandableListAdapter;

import app.model.GroupedItemStore;

import com.briderio.pifile.MainFragment;

/**
 * Handles the result of moving the selected category to another collection. Nothing changes unless
 * ResultCode is nonzero.
 */
public final class CollectionResultHandler extends e3.g_2 implements d3.p_2 {
    public final MainFragment fragment;

    public CollectionResultHandler(MainFragment fragment) {
        super(2);
        this.fragment = fragment;
    }

    @Override
    public final Object c(Object key, Object data) {
        String str = (String) key;
        Bundle bundle = (Bundle) data;
        e3.f_2.d(str, "<anonymous parameter 0>");
        e3.f_2.d(bundle, "data");
        // The progress indicator is hidden before the result is checked, so it also goes away when
        // the result is zero.
        this.fragment.hideProgress();
        if (bundle.getInt("ResultCode") != 0) {
            DataViewModel viewModel = this.fragment.getViewModel();
            long collectionId = bundle.getLong("CollectionID", -1);
            CategoryRecord categoryRecord = viewModel.selectedGroup;
            e3.f_2.b(categoryRecord);
            // CollectionID falls back to -1 when the bundle has none. The id is set on
            // selectedGroup first because updateCategory saves that same record.
            categoryRecord.collectionId = collectionId;
            CategoryRecord categoryRecord2 = viewModel.selectedGroup;
            e3.f_2.b(categoryRecord2);
            viewModel.repository.getDb().updateCategory(categoryRecord2);
            CategoryRecord categoryRecord3 = viewModel.selectedGroup;
            e3.f_2.b(categoryRecord3);
            viewModel.refreshCollection(categoryRecord3.collectionId);
            Object value = viewModel.groupsLive.d();
            e3.f_2.b(value);
            GroupedItemStore store = (CategoryGroupStore) value;
            CategoryRecord categoryRecord4 = viewModel.selectedGroup;
            e3.f_2.b(categoryRecord4);
            // The moved category no longer belongs to the shown collection
            store.children.remove(categoryRecord4);
            store.groups.remove(categoryRecord4);
            BaseExpandableListAdapter adapter = this.fragment.adapter;
            if (adapter == null) {
                e3.f_2.g("adapter");
                throw null;
            }
            // A null adapter throws here, after the store has already been changed.
            adapter.notifyDataSetChanged();
        }
        return v2.e_2.a;
    }
}
