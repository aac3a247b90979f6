/*
 * Checks that SortedIntMap keeps its keys array sorted whatever order keys arrive in, replaces the
 * value on a repeated put, prints as {k=v, ...}, and clones so that edits to the copy leave the
 * original unchanged.
 */
package sparse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SortedIntMapTest {

    @Test
    public void keysStaySortedThroughPutAndInsertAndEachIsFound() {
        SortedIntMap<String> map = new SortedIntMap<>();
        // Descending keys go through insert, ascending ones are appended; both paths grow the arrays.
        for (int key = 40; key > 0; key -= 2) {
            map.put(key, "v" + key);
        }
        for (int key = 41; key < 80; key += 2) {
            map.put(key, "v" + key);
        }
        for (int key = 1; key < 40; key += 4) {
            map.insert(key, "v" + key);
        }
        // 20 even keys from 2 to 40, 20 odd keys from 41 to 79, and 10 keys 1, 5, ..., 37 make 50.
        assertEquals(50, map.size);
        for (int i = 1; i < map.size; i++) {
            assertEquals(true, map.keys[i - 1] < map.keys[i]);
            assertEquals("v" + map.keys[i], map.get(map.keys[i], null));
        }
        // 11 was never added (the third loop steps 1, 5, 9, 13), so get returns the given default,
        // null or -1.
        assertNull(map.get(11, null));
        assertEquals(-1, map.get(11, -1));
    }

    @Test
    public void putOfAKnownKeyReplacesItsValue() {
        SortedIntMap<String> map = new SortedIntMap<>();
        map.put(3, "a");
        map.put(1, "b");
        map.put(3, "c");
        assertEquals("{1=b, 3=c}", map.toString());
        assertEquals("{}", new SortedIntMap<String>().toString());
    }

    @Test
    public void cloneIsIndependent() {
        SortedIntMap<String> map = new SortedIntMap<>();
        map.put(1, "a");
        SortedIntMap<String> copy = map.clone();
        copy.put(2, "b");
        // insert of a key already present replaces its value, as the printed copy shows.
        copy.insert(1, "z");
        assertEquals("{1=a}", map.toString());
        assertEquals("{1=z, 2=b}", copy.toString());
    }
}
