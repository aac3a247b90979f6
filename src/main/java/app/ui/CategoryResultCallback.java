/*
 * Handles the category editor's result for MainFragment. Every result calls onResultReceived and
 * showFab. Only ResultCode -1 adds the category with the returned CategoryID through the view
 * model, redraws the adapter, selects the view model's selectedGroup in the item list and clears
 * editItem. A decoding or cipher failure while adding shows an error and stops there.
 */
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

public final class CategoryResultCallback extends Lambda implements Function2 {
    public final MainFragment fragment;

    public CategoryResultCallback(MainFragment fragment) {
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
        this.fragment.showFab();
        // This acts only on -1, whereas the delete callback accepts any non-zero code.
        if (data.getInt("ResultCode") == -1) {
            // A missing CategoryID reaches addGroup as -1.
            long categoryId = data.getLong("CategoryID", -1L);
            try {
                this.fragment.getViewModel().addGroup(categoryId);
            } catch (Exception e) {
                if ((e instanceof UnsupportedEncodingException ? true : e instanceof IllegalBlockSizeException) || (e instanceof BadPaddingException)) {
                    ShowErrorKt.showError(e, this.fragment.getContext(), 0);
                    // Returning early leaves the adapter, the list selection and editItem as they
                    // were.
                    return Unit.INSTANCE;
                } else {
                    throw e;
                }
            }
            MainFragment.CategoryAdapter categoryAdapter = this.fragment.adapter;
            if (categoryAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                throw null;
            }
            categoryAdapter.notifyDataSetChanged();
            CategoryList categoryList = (CategoryList) this.fragment.getViewModel().dataLive.getValue();
            int groupIndex;
            if (categoryList != null) {
                CategoryRecord selectedGroup = this.fragment.getViewModel().selectedGroup;
                Intrinsics.checkNotNull(selectedGroup);
                // indexOf gives -1 when selectedGroup is not among the current groups.
                groupIndex = categoryList.groups.indexOf(selectedGroup);
            } else {
                groupIndex = -1;
            }
            // A group that is not found, or a list that is not loaded, leaves the list's selection
            // unchanged.
            if (groupIndex != -1) {
                ((ExpandableListView) this.fragment.findCachedView(R.id.itemlist)).setSelectedGroup(groupIndex);
            }

            // editItem is cleared only after a successful add.
            this.fragment.editItem = null;
        }

        return Unit.INSTANCE;
    }
}
