/*
 * Reacts to a category result returned to FindResultsFragment. On a non-zero result that carries a
 * CategoryID, it reloads that category in the results model and filters the results again with the
 * fragment's FindText argument. Decoding and cipher failures are shown as an error, and any other
 * exception is rethrown.
 */
package app.ui;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class CategoryFindResultCallback extends Lambda implements Function2 {
    public final FindResultsFragment target;

    public CategoryFindResultCallback(FindResultsFragment fragment) {
        super(2);
        this.target = fragment;
    }

    @Override
    public final Object invoke(Object requestKey, Object result) {
        String key = (String) requestKey;
        Bundle data = (Bundle) result;
        Intrinsics.checkNotNullParameter(key, "<anonymous parameter 0>");
        Intrinsics.checkNotNullParameter(data, "data");
        // A zero ResultCode means nothing changed, so no reload happens.
        if (data.getInt("ResultCode") != 0) {
            try {
                long categoryId = data.getLong("CategoryID", -1L);
                // -1 is the default when the bundle has no CategoryID, and in that case nothing is
                // reloaded.
                if (categoryId != -1) {
                    FindResultsFragment fragment = this.target;
                    fragment.getResultsModel().reloadCategory(categoryId);
                    Bundle arguments = fragment.requireArguments();
                    // A missing FindText argument filters with the empty string.
                    String findText = arguments.getString("FindText", "");
                    fragment.filterResults(findText);
                }
            } catch (Exception e) {
                // These three types come from text encoding and javax.crypto decryption, so they
                // are shown to the user, while any other exception propagates.
                if ((e instanceof UnsupportedEncodingException ? true : e instanceof IllegalBlockSizeException) || (e instanceof BadPaddingException)) {
                    ShowErrorKt.showError(e, this.target.getContext(), 0);
                } else {
                    throw e;
                }
            }
        }
        return Unit.INSTANCE;
    }
}
