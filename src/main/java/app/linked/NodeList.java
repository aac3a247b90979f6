/*
 * Keeps key/value nodes in a doubly linked list and lets iterators keep working when nodes are
 * removed during iteration. iterator() registers each new iterator in a weak-keyed listener map,
 * and remove notifies every listener before unlinking, so a listener can still follow the removed
 * node's links to move its cursor or end past it. Lookup by key is a linear scan that subclasses
 * may override, and equals, hashCode and toString all walk the list through these registered
 * iterators.
 */
package app.linked;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class NodeList<K, V> implements Iterable<Map.Entry<K, V>> {
    /**
     * head and tail are both null when the list is empty and the same node when it holds one.
     */
    public Node<K, V> head;
    /**
     * Weak keys drop an iterator once nothing else holds it; the map acts as a set, storing only
     * Boolean.FALSE.
     */
    public final WeakHashMap<RemovalListener<K, V>, Boolean> listeners = new WeakHashMap<>();
    public Node<K, V> tail;
    public int size = 0;

    public interface RemovalListener<K, V> {
        void onRemoved(Node<K, V> node);
    }

    /**
     * Read-only entry: setValue throws, and equals and hashCode follow the Map.Entry rule, hashing
     * as key hash XOR value hash.
     */
    public static final class Node<K, V> implements Map.Entry<K, V> {
        public final K key;
        public Node<K, V> next;
        public Node<K, V> prev;
        public final V value;

        public Node(K k, V v) {
            this.key = k;
            this.value = v;
        }

        @Override
        public final K getKey() {
            return this.key;
        }

        @Override
        public final V getValue() {
            return this.value;
        }

        @Override
        public final V setValue(V v) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public final boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Node)) {
                return false;
            }
            Node node = (Node) obj;
            return this.key.equals(node.key) && this.value.equals(node.value);
        }

        @Override
        public final int hashCode() {
            return this.key.hashCode() ^ this.value.hashCode();
        }

        @Override
        public final String toString() {
            return this.key + "=" + this.value;
        }
    }

    /**
     * Walks from head comparing keys with equals, returning the first match, or null when the key
     * is absent or the list is empty.
     */
    public Node<K, V> findNode(K key) {
        Node<K, V> node = this.head;
        while (node != null && !node.key.equals(key)) {
            node = node.next;
        }
        return node;
    }

    public V remove(K key) {
        Node<K, V> removed = findNode(key);
        if (removed == null) {
            return null;
        }
        this.size--;
        // Listeners run while the node's links are intact, so an iterator sitting on it can still
        // step to a neighbour; once the links are cleared they would see null.
        if (!this.listeners.isEmpty()) {
            for (RemovalListener<K, V> listener : this.listeners.keySet()) {
                listener.onRemoved(removed);
            }
        }
        // A missing neighbour means the node was head or tail, so that end of the list moves
        // instead. Example: removing B from A,B,C links A and C directly.
        Node<K, V> previous = removed.prev;
        if (previous != null) {
            previous.next = removed.next;
        } else {
            this.head = removed.next;
        }
        Node<K, V> next = removed.next;
        if (next != null) {
            next.prev = previous;
        } else {
            this.tail = previous;
        }
        removed.next = null;
        removed.prev = null;
        return removed.getValue();
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof NodeList)) {
            return false;
        }
        NodeList other = (NodeList) obj;
        // Different sizes are unequal at once; otherwise entries are compared pairwise in order,
        // so lists with the same entries in another order are unequal.
        if (this.size != other.size) {
            return false;
        }
        Iterator<Map.Entry<K, V>> it = iterator();
        Iterator it2 = other.iterator();
        while (true) {
            NodeIterator nodeIterator = (NodeIterator) it;
            if (nodeIterator.hasNext()) {
                NodeIterator nodeIterator2 = (NodeIterator) it2;
                if (nodeIterator2.hasNext()) {
                    Map.Entry entry = (Map.Entry) nodeIterator.next();
                    Object next = nodeIterator2.next();
                    if (entry == null && next != null || entry != null && !entry.equals(next)) {
                        return false;
                    }
                    continue;
                }
            }
            return !nodeIterator.hasNext() && !((NodeIterator) it2).hasNext();
        }
    }

    @Override
    public final int hashCode() {
        Iterator<Map.Entry<K, V>> it = iterator();
        int hash = 0;
        while (true) {
            NodeIterator nodeIterator = (NodeIterator) it;
            if (!nodeIterator.hasNext()) {
                return hash;
            }
            // Summing entry hashes is order-independent and gives equal lists equal hashes;
            // entries hashing to 3 and 5 give 8.
            hash += ((Map.Entry) nodeIterator.next()).hashCode();
        }
    }

    @Override
    public final Iterator<Map.Entry<K, V>> iterator() {
        AscendingIterator ascendingIterator = new AscendingIterator(this.head, this.tail);
        this.listeners.put(ascendingIterator, Boolean.FALSE);
        return ascendingIterator;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("[");
        Iterator<Map.Entry<K, V>> it = iterator();
        while (true) {
            NodeIterator nodeIterator = (NodeIterator) it;
            if (!nodeIterator.hasNext()) {
                return sb.append("]").toString();
            }
            sb.append(((Map.Entry) nodeIterator.next()).toString());
            if (nodeIterator.hasNext()) {
                sb.append(", ");
            }
        }
    }

    /**
     * Walks forward from head with no fixed end; atStart means next has not run yet, so the first
     * next returns head.
     */
    public final class ForwardIterator implements Iterator, RemovalListener<K, V> {
        public Node<K, V> current;
        public boolean atStart = true;

        public ForwardIterator() {
        }

        @Override
        public final void onRemoved(Node<K, V> node) {
            // Stepping back to the predecessor lets the following next reach the removed node's
            // successor; with no predecessor, atStart makes next restart from head.
            if (node == this.current) {
                Node<K, V> previous = this.current.prev;
                this.current = previous;
                this.atStart = previous == null;
            }
        }

        @Override
        public final boolean hasNext() {
            if (this.atStart) {
                if (NodeList.this.head != null) {
                    return true;
                }
                return false;
            } else if (this.current == null || this.current.next == null) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        public final Object next() {
            if (this.atStart) {
                this.atStart = false;
                this.current = NodeList.this.head;
            } else {
                Node<K, V> node = this.current;
                this.current = node != null ? node.next : null;
            }
            return this.current;
        }
    }

    /**
     * Visits cursor through end inclusive; subclasses choose the direction, stepForward moving
     * toward end and stepBackward away from it.
     */
    public static abstract class NodeIterator<K, V> implements Iterator, RemovalListener<K, V> {
        public Node<K, V> cursor;
        public Node<K, V> end;

        public NodeIterator(Node<K, V> start, Node<K, V> end) {
            this.end = end;
            this.cursor = start;
        }

        public abstract Node<K, V> stepBackward(Node<K, V> node);

        public abstract Node<K, V> stepForward(Node<K, V> node);

        @Override
        public final boolean hasNext() {
            return this.cursor != null;
        }

        @Override
        public final Object next() {
            Node<K, V> current = this.cursor;
            Node<K, V> end = this.end;
            Node<K, V> following = null;
            // Once the returned node is end, or end is null, cursor becomes null and iteration
            // stops. Example: on A,B,C next returns A, B, then C, then hasNext is false.
            if (!(current == end || end == null)) {
                following = stepForward(current);
            }
            this.cursor = following;
            return current;
        }

        @Override
        public final void onRemoved(Node<K, V> removed) {
            Node<K, V> node = this.end;
            Node<K, V> following = null;
            if (node == removed && removed == this.cursor) {
                this.cursor = null;
                this.end = null;
            }
            // Pulling end back first stops the cursor advance below from passing the new end.
            // Example: cursor B, end C, C removed: end becomes B, so B is returned last.
            if (this.end == removed) {
                this.end = stepBackward(this.end);
            }
            Node<K, V> cursor = this.cursor;
            // A removed cursor is skipped by advancing as next does, using links that are still
            // intact during notification.
            if (cursor == removed) {
                node = this.cursor;
                Node<K, V> end = this.end;
                if (!(node == end || end == null)) {
                    following = stepForward(node);
                }
                this.cursor = following;
            }
        }
    }

    public static final class AscendingIterator<K, V> extends NodeIterator<K, V> {
        public AscendingIterator(Node<K, V> start, Node<K, V> end) {
            super(start, end);
        }

        @Override
        public final Node<K, V> stepForward(Node<K, V> node) {
            return node.next;
        }

        @Override
        public final Node<K, V> stepBackward(Node<K, V> node) {
            return node.prev;
        }
    }

    /**
     * Follows prev links, so start should be the later node and end the earlier one.
     */
    public static final class DescendingIterator<K, V> extends NodeIterator<K, V> {
        public DescendingIterator(Node<K, V> start, Node<K, V> end) {
            super(start, end);
        }

        @Override
        public final Node<K, V> stepForward(Node<K, V> node) {
            return node.prev;
        }

        @Override
        public final Node<K, V> stepBackward(Node<K, V> node) {
            return node.next;
        }
    }
}
