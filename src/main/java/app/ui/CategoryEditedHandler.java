/*
 * Fragment-result callback for the category editor. It always returns the main screen to its
 * running state with the FAB shown. When the editor reports success, it reloads the edited
 * category through the view model and refreshes the list.
 */
package app.ui;

import android.os.Bundle;
import android.widget.BaseExpandableListAdapter;

import com.briderio.pifile.MainFragment;

import java.io.UnsupportedEncodingException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

public final class CategoryEditedHandler extends Lambda implements Function2 {
    public final MainFragment fragment;

    public Object invoke( Object requestKey, Object  result) {
        String key = (String)requestKey;
        Bundle data = (Bundle)result;
        Intrinsics.checkNotNullParameter(key, "<anonymous parameter 0>");
        Intrinsics.checkNotNullParameter(data, "data");
        MainFragment fragment = this.fragment;
        fragment.setRunningState();
        fragment.showFab();
        // -1 is Activity.RESULT_OK. Any other code, a cancel for example, returns without
        // reloading and leaves editItem as it is.
        if (data.getInt("ResultCode") != -1) {
            return Unit.INSTANCE;
        } else {
            try {
                // A missing CategoryID reaches updateGroup as -1.
                fragment.getViewModel().updateGroup(data.getLong("CategoryID", -1L));
            } catch (Exception e) {
                // Encoding and cipher failures from the reload are shown to the user and end the
                // callback before the list is refreshed. Any other exception is rethrown.
                if (e instanceof UnsupportedEncodingException || e instanceof IllegalBlockSizeException || e instanceof BadPaddingException) {
                    ShowErrorKt.showError(e, fragment.getContext(), 0);
                    return Unit.INSTANCE;
                }
                throw e;
            }

            BaseExpandableListAdapter adapter = fragment.adapter;
            // An unset adapter throws the Kotlin uninitialized-property exception rather than
            // failing on a null access.
            if (adapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
            }

            adapter.notifyDataSetChanged();
            // editItem is cleared only on this success path, after the list has been told to
            // redraw.
            fragment.editItem = null;
            return Unit.INSTANCE;
        }
    }

    public CategoryEditedHandler(MainFragment fragment) {
        super(2);
        this.fragment = fragment;
    }
}
