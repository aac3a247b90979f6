/*
 * Tests SuggestionFilter against a fake owner: filtering asks the owner for suggestions only while
 * its search view's window is visible, turns a throwing query or cursor into empty results, and
 * publishing swaps the owner's cursor.
 */
package search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.View;
import android.widget.Filter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SuggestionFilterTest {

    /**
     * Records the last query and counts cursor changes; the query decides the cursor: "fail"
     * throws, "lazy" gives a cursor that throws when counted, and anything else gives two rows,
     * the query plus "1" and the query plus "2".
     */
    static final class Owner implements SuggestionFilter.SuggestionOwner {
        int windowVisibility = View.VISIBLE;
        // Robolectric leaves every window's visibility GONE, so the view reports its own.
        final View view = new View(RuntimeEnvironment.getApplication()) {
            @Override
            public int getWindowVisibility() {
                return windowVisibility;
            }
        };
        String query;
        Cursor cursor;
        Cursor lazyFailure;
        int changes;

        public View getSearchView() { return view; }

        public Cursor getSuggestions(String query) {
            this.query = query;
            if (query.equals("fail")) {
                throw new IllegalStateException();
            }
            if (query.equals("lazy")) {
                // A query that fails only when the cursor is first counted.
                return lazyFailure = new MatrixCursor(new String[]{"suggestion"}) {
                    @Override
                    public int getCount() {
                        throw new IllegalStateException();
                    }
                };
            }
            MatrixCursor result = new MatrixCursor(new String[]{"suggestion"});
            result.addRow(new Object[]{query + "1"});
            result.addRow(new Object[]{query + "2"});
            return result;
        }

        public Cursor getCursor() { return cursor; }

        public void changeCursor(Cursor cursor) { this.cursor = cursor; changes++; }

        public CharSequence convertToString(Cursor cursor) { return cursor.getString(0); }
    }

    // FilterResults is protected in Filter, so the results are read from a Filter subclass.
    static final class Results extends Filter {
        final FilterResults results;
        final int count;
        final Object values;

        /**
         * Filters once at construction and keeps the count and values, so a test can inspect them
         * and later publish that same results object.
         */
        Results(SuggestionFilter filter, CharSequence constraint) {
            results = filter.performFiltering(constraint);
            count = results.count;
            values = results.values;
        }

        void publishTo(SuggestionFilter filter) {
            filter.publishResults("", results);
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            return null;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
        }
    }

    @Test
    public void filteringQueriesTheOwnerAndPublishesANewCursor() {
        Owner owner = new Owner();
        SuggestionFilter filter = new SuggestionFilter(owner);
        // A null constraint reaches the owner as the empty query, so the rows are "1" and "2" and
        // the count is 2.
        Results results = new Results(filter, null);
        assertEquals("", owner.query);
        assertEquals(2, results.count);

        results.publishTo(filter);
        // changeCursor runs once: the second publish, which carries the cursor the owner already
        // holds, does not call it again.
        results.publishTo(filter);
        assertSame(results.values, owner.cursor);
        assertEquals(1, owner.changes);
        owner.cursor.moveToFirst();
        // The cursor's first row holds "1", which convertToString gives back through the filter.
        assertEquals("1", filter.convertResultToString(owner.cursor));
    }

    @Test
    public void aHiddenViewOrAFailingQueryGivesNoResults() {
        Owner hidden = new Owner();
        hidden.windowVisibility = View.GONE;
        // With the window GONE the owner is never asked (query stays null), and the results are
        // empty.
        Results results = new Results(new SuggestionFilter(hidden), "pin");
        assertNull(hidden.query);
        assertEquals(0, results.count);
        assertNull(results.values);

        Owner owner = new Owner();
        SuggestionFilter filter = new SuggestionFilter(owner);
        results = new Results(filter, "fail");
        assertEquals("fail", owner.query);
        assertEquals(0, results.count);
        // Empty results from a failed query leave the owner's cursor untouched.
        results.publishTo(filter);
        assertEquals(0, owner.changes);

        // The "lazy" cursor throws once it is counted; the filter then reports no results and has
        // closed that cursor.
        results = new Results(filter, "lazy");
        assertEquals(0, results.count);
        assertNull(results.values);
        assertTrue(owner.lazyFailure.isClosed());
    }
}
