/*
 * Tests IndexedNodeList: insertion-order iteration, toString and size, and lookup, put and remove
 * by key. It also checks that iterators keep walking correctly when entries are removed during
 * iteration, including hand-built iterators registered in listeners. Finally it checks that
 * equality depends on the entries and their order.
 */
package app.linked;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Iterator;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NodeListTest {

    /**
     * Each key gets its 1-based position as its value, so a=1, b=2, c=3.
     */
    private static IndexedNodeList<String, Integer> list(String... keys) {
        IndexedNodeList<String, Integer> list = new IndexedNodeList<>();
        for (int i = 0; i < keys.length; i++) {
            list.put(keys[i], i + 1);
        }
        return list;
    }

    private static String keys(Iterator<?> it) {
        StringBuilder sb = new StringBuilder();
        while (it.hasNext()) {
            sb.append(((Map.Entry<?, ?>) it.next()).getKey());
        }
        return sb.toString();
    }

    @Test
    public void iteratesInInsertionOrder() {
        IndexedNodeList<String, Integer> list = list("a", "b", "c");
        assertEquals("abc", keys(list.iterator()));
        assertEquals("[a=1, b=2, c=3]", list.toString());
        assertEquals(3, list.size);
    }

    @Test
    public void indexedListFindsByKeyAndKeepsFirstValue() {
        IndexedNodeList<String, Integer> list = list("a", "b");
        assertEquals(Integer.valueOf(2), list.findNode("b").getValue());
        // put on an existing key returns its current value 1, while a new key returns null.
        assertEquals(Integer.valueOf(1), list.put("a", 9));
        assertNull(list.put("c", 3));
        assertEquals(Integer.valueOf(2), list.remove("b"));
        assertNull(list.findNode("b"));
        // Removing a key that is already gone returns null rather than throwing.
        assertNull(list.remove("b"));
        assertEquals("ac", keys(list.iterator()));
    }

    @Test
    public void iterationGoesOnWhenEntriesAreRemoved() {
        IndexedNodeList<String, Integer> list = list("a", "b", "c", "d");
        Iterator<Map.Entry<String, Integer>> it = list.iterator();
        assertEquals("a", it.next().getKey());
        list.remove("b");
        list.remove("d");
        assertEquals("c", keys(it));

        NodeList<String, Integer>.ForwardIterator forward = list.new ForwardIterator();
        // A hand-built iterator is registered in listeners before any removal. The test then
        // removes a, the entry just returned, and expects the walk to go on to c, since b was
        // removed earlier.
        list.listeners.put(forward, Boolean.FALSE);
        assertEquals("a", ((Map.Entry<?, ?>) forward.next()).getKey());
        list.remove("a");
        assertEquals("c", keys(forward));
    }

    @Test
    public void iteratorsWalkInTheDirectionTheirNamesGive() {
        IndexedNodeList<String, Integer> list = list("a", "b", "c");
        assertEquals("abc", keys(new NodeList.AscendingIterator<>(list.head, list.tail)));
        // Walks from tail to head. After c is returned, b is removed, so only a is left to visit.
        NodeList.DescendingIterator<String, Integer> down = new NodeList.DescendingIterator<>(list.tail, list.head);
        list.listeners.put(down, Boolean.FALSE);
        assertEquals("c", ((Map.Entry<?, ?>) down.next()).getKey());
        list.remove("b");
        assertEquals("a", keys(down));
    }

    @Test
    public void equalsComparesEntriesInOrder() {
        assertEquals(list("a", "b"), list("a", "b"));
        assertEquals(list("a", "b").hashCode(), list("a", "b").hashCode());
        IndexedNodeList<String, Integer> swapped = new IndexedNodeList<>();
        swapped.put("b", 2);
        swapped.put("a", 1);
        // The same entries inserted in the opposite order must not be equal.
        assertFalse(list("a", "b").equals(swapped));
        // A list that is a prefix of another is also not equal to it.
        assertFalse(list("a").equals(list("a", "b")));
    }
}
