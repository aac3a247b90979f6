/*
 * Checks model ordering: groups compare by title and items by name, equal names give 0 yet
 * distinct random ids, a clone keeps its id, and a group without a title makes compareTo throw
 * NullPointerException.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupTest {

    @Test
    public void groupsOrderByTitleAndItemsByName() throws Exception {
        Group a = new Group();
        a.title = "a";
        Group b = new Group();
        b.title = "b";
        // Only the sign is checked, since compareTo may return any negative value for "a" before
        // "b".
        assertEquals(-1, Integer.signum(a.compareTo(b)));
        Item x = new Item();
        x.name = "x";
        Item y = new Item();
        y.name = "x";
        assertEquals(0, x.compareTo(y));
        assertNotEquals(x.randomId, y.randomId);
        assertEquals(x.randomId, ((Item) x.clone()).randomId);
    }

    @Test(expected = NullPointerException.class)
    public void comparingWithAnUntitledGroupThrows() {
        Group a = new Group();
        a.title = "a";
        a.compareTo(new Group());
    }
}
