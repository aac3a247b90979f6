/*
 * Tests MapUtils.toMap for duplicate keys and for immutable results from zero or one pair. Also
 * tests copyRange, whose last argument is a bit mask that swaps given arguments for defaults, and
 * ListUtils.toList.
 */
package app.collect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.tuples.KeyValuePair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapUtilsTest {

    /**
     * Reads alternating key and value arguments. An odd count throws
     * ArrayIndexOutOfBoundsException, and a key that is not a String or a value that is not an
     * Integer throws ClassCastException.
     */
    private static ArrayList<KeyValuePair<String, Integer>> pairs(Object... keysAndValues) {
        ArrayList<KeyValuePair<String, Integer>> list = new ArrayList<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            list.add(new KeyValuePair<>((String) keysAndValues[i], (Integer) keysAndValues[i + 1]));
        }
        return list;
    }

    @Test
    public void toMapKeepsFirstPositionAndLastValueOfAKey() {
        // b occurs at positions 0 and 2. The map keeps b in its first slot, ahead of a, but holds
        // its later value 3.
        Map map = MapUtils.toMap(pairs("b", 1, "a", 2, "b", 3));
        assertEquals("{b=3, a=2}", map.toString());
    }

    @Test
    public void toMapOfNoneOrOnePairIsImmutable() {
        assertTrue(MapUtils.toMap(pairs()).isEmpty());
        Map one = MapUtils.toMap(pairs("a", 1));
        assertEquals(Collections.singletonMap("a", 1), one);
        try {
            one.put("b", 2);
            throw new AssertionError("map was mutable");
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void copyRangeUsesDefaultsForMaskedArguments() {
        Object[] source = {1, 2, 3, 4, 5};
        Object[] target = new Object[5];
        // With mask 0 every argument applies: source indices 2 and 3 (values 3 and 4) go to target
        // indices 1 and 2.
        MapUtils.copyRange(source, target, 1, 2, 4, 0);
        assertArrayEquals(new Object[]{null, 3, 4, null, null}, target);
        // With bits 2, 4 and 8 set, the 9s are ignored, and the defaults copy the whole source to
        // index 0.
        MapUtils.copyRange(source, target, 9, 9, 9, 2 | 4 | 8);
        assertArrayEquals(source, target);
    }

    @Test
    public void toListCopiesTheSourceInOrder() {
        List<Integer> items = Arrays.asList(3, 1, 2);
        assertEquals(items, ListUtils.toList(items::iterator));
    }
}
