/*
 * Runs search-suggestion queries for a Filter-driven adapter and hands the resulting Cursor back
 * through the SuggestionOwner callbacks. performFiltering fetches the cursor on the Filter's
 * worker thread. publishResults then swaps that cursor into the owner.
 */
package search;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.Filter;

public final class SuggestionFilter extends Filter {

    public final SuggestionOwner owner;

    public SuggestionFilter(SuggestionOwner owner) {
        this.owner = owner;
    }

    @Override
    public final FilterResults performFiltering(CharSequence constraint) {
        String queryString = constraint == null ? "" : constraint.toString();
        View searchView = owner.getSearchView();
        // Queries only while both the view and its window are visible; otherwise the result is
        // empty with a count of 0.
        boolean hidden = searchView.getVisibility() != View.VISIBLE || searchView.getWindowVisibility() != View.VISIBLE;
        Cursor cursor = null;
        if(!hidden) {
            try {
                cursor = owner.getSuggestions(queryString);
                if(cursor != null) {
                    // Calls getCount here so the count is computed on the filtering thread, and so
                    // any runtime failure while counting is caught below.
                    cursor.getCount();
                }
            } catch(RuntimeException runtimeException) {
                // The failing cursor is closed and dropped, which also yields an empty result.
                Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", runtimeException);
                if(cursor != null) {
                    cursor.close();
                }
                cursor = null;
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
        Cursor oldCursor = owner.getCursor();
        // An empty result leaves the current cursor in place, and the same cursor is never set
        // twice.
        if(results.values != null) {
            if(results.values != oldCursor) {
                owner.changeCursor(((Cursor) results.values));
            }
        }
    }

    @Override
    public final CharSequence convertResultToString(Object res) {
        return this.owner.convertToString(((Cursor) res));
    }

    /**
     * Gives the filter the search view, the suggestion query and the adapter's cursor.
     */
    public interface SuggestionOwner {
        View getSearchView();

        Cursor getSuggestions(String query);

        Cursor getCursor();

        void changeCursor(Cursor cursor);

        CharSequence convertToString(Cursor cursor);
    }
}
