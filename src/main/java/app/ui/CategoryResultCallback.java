package app.ui;

import android.os.Bundle;
import android.widget.ExpandableListView;

import com.briderio.pifile.MainFragment;
import com.briderio.pifile.R;

import java.io.UnsupportedEncodingException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Handles a category result. It adds the returned category to the view model, refreshes the list
 * and selects the current group.
 */
public final class CategoryResultCallback extends Lambda implements Function2 {
    public final MainFragment fragment;

    public CategoryResultCallback(MainFragment mainFragment) {
        super(2);
        this.fragment = mainFragment;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        String str = (String) obj;
        Bundle bundle = (Bundle) obj2;
        Intrinsics.checkNotNullParameter(str, "<anonymous parameter 0>");
        Intrinsics.checkNotNullParameter(bundle, "data");
        // These two calls run for every result, including cancel, before the result code is
        // checked.
        this.fragment.onResultReceived();
        this.fragment.showFab();
        if (bundle.getInt("ResultCode") == -1) {
            long j = bundle.getLong("CategoryID", -1L);
            try {
                this.fragment.getViewModel().addGroup(j);
            } catch (Exception e4) {
                // Decoding and cipher failures from addGroup end the callback early. The adapter
                // is not refreshed and editItem is kept. Other exceptions propagate.
                if ((e4 instanceof UnsupportedEncodingException ? true : e4 instanceof IllegalBlockSizeException) || (e4 instanceof BadPaddingException)) {
                    ShowErrorKt.showError(e4, this.fragment.getContext(), 0);
                    return Unit.INSTANCE;
                } else {
                    throw e4;
                }
            }
            MainFragment.CategoryAdapter categoryAdapter = this.fragment.adapter;
            if (categoryAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                throw null;
            }
            categoryAdapter.notifyDataSetChanged();
            CategoryList categoryList = (CategoryList) this.fragment.getViewModel().dataLive.getValue();
            int indexOf;
            // With no category list loaded, indexOf stays -1 and no group is selected.
            if (categoryList != null) {
                CategoryRecord selectedGroup = this.fragment.getViewModel().selectedGroup;
                Intrinsics.checkNotNull(selectedGroup);
                indexOf = categoryList.groups.indexOf(selectedGroup);
            } else {
                indexOf = -1;
            }
            if (indexOf != -1) {
                ((ExpandableListView) this.fragment.findCachedView(R.id.itemlist)).setSelectedGroup(indexOf);
            }

            // editItem is cleared only on this success path.
            this.fragment.editItem = null;
        }

        return Unit.INSTANCE;
    }
}
