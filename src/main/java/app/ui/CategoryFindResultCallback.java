package app.ui;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Reloads one category in the search results when a category result returns with a nonzero code.
 */
public final class CategoryFindResultCallback extends Lambda implements Function2 {
    public final FindResultsFragment target;

    public CategoryFindResultCallback(FindResultsFragment findResultsFragment) {
        super(2);
        this.target = findResultsFragment;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        String str = (String) obj;
        Bundle bundle = (Bundle) obj2;
        Intrinsics.checkNotNullParameter(str, "<anonymous parameter 0>");
        Intrinsics.checkNotNullParameter(bundle, "data");
        if (bundle.getInt("ResultCode") != 0) {
            try {
                long j = bundle.getLong("CategoryID", -1L);
                // -1 is the default for a missing "CategoryID"; then nothing is reloaded or
                // filtered again.
                if (j != -1) {
                    int staticInit = FindResultsFragment.STATIC_INIT;
                    FindResultsFragment findResultsFragment = this.target;
                    findResultsFragment.getResultsModel().reloadCategory(j);
                    Bundle arguments = findResultsFragment.requireArguments();
                    String string = arguments.getString("FindText", "");
                    Intrinsics.checkNotNullExpressionValue(string, "requireArguments().getString(\"FindText\", \"\")");
                    findResultsFragment.filterResults(string);
                }
            } catch (Exception e4) {
                // Decoding and cipher errors from the reload stop the refresh without propagating;
                // any other exception is rethrown.
                if ((e4 instanceof UnsupportedEncodingException ? true : e4 instanceof IllegalBlockSizeException) || (e4 instanceof BadPaddingException)) {
                    ShowErrorKt.showError(e4, this.target.getContext(), 0);
                } else {
                    throw e4;
                }
            }
        }
        return Unit.INSTANCE;
    }
}
