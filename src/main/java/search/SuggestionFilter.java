package search;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.Filter;

import androidx.appcompat.widget.c1_2;

public final class SuggestionFilter extends Filter {

    public final SuggestionOwner owner;

    public SuggestionFilter(SuggestionOwner owner) {
        this.owner = owner;
    }

    @Override
    public final FilterResults performFiltering(CharSequence constraint) {
        c1_2 owner = (c1_2) this.owner;
        String queryString = constraint == null ? "" : constraint.toString();
        View searchView = owner.m;
        boolean hidden = searchView.getVisibility() != 0 || searchView.getWindowVisibility() != 0;
        Cursor cursor = null;
        if(!hidden) {
            try {
                cursor = owner.h(owner.n, queryString);
                if(cursor != null) {
                    cursor.getCount();
                }
            } catch(RuntimeException runtimeException) {
                Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", runtimeException);
            }
        }

        FilterResults results = new FilterResults();
        if(cursor != null) {
            results.count = cursor.getCount();
            results.values = cursor;
        } else {
            results.count = 0;
            results.values = null;
        }

        return results;
    }

    @Override
    public final void publishResults(CharSequence constraint, FilterResults results) {
        c1_2 owner = (c1_2) this.owner;
        Cursor oldCursor = owner.e;
        if(results.values != null) {
            if(results.values != oldCursor) {
                owner.c(((Cursor) results.values));
            }
        }
    }

    @Override
    public final CharSequence convertResultToString(Object res) {
        return ((c1_2) this.owner).d(((Cursor) res));
    }

    public interface SuggestionOwner {
    }
}
