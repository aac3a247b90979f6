package app.linked;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A doubly linked chain of immutable entries from head to tail. Listeners are held weakly, so an
 * iterator the caller drops stops being notified once it is collected.
 */
public class NodeList<K, V> implements Iterable<Map.Entry<K, V>> {
    public Node<K, V> head;
    public final WeakHashMap<RemovalListener<K, V>, Boolean> listeners = new WeakHashMap<>();
    public Node<K, V> tail;
    public int size = 0;

    public interface RemovalListener<K, V> {
        void onRemoved(Node<K, V> node);
    }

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

        /**
         * Entries are immutable, so the value can change only by removing the key and adding it
         * again.
         */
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
            // A null key or value throws here.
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
     * Walks the chain from head, so lookups take linear time.
     */
    public Node<K, V> findNode(K k) {
        Node<K, V> node = this.head;
        while (node != null && !node.key.equals(k)) {
            node = node.next;
        }
        return node;
    }

    public V remove(K k) {
        Node<K, V> findNode = findNode(k);
        if (findNode == null) {
            return null;
        }
        this.size--;
        // Listeners run before the node is unlinked, so iterators can still follow its prev and
        // next links to step past it.
        if (!this.listeners.isEmpty()) {
            for (RemovalListener<K, V> onRemoved : this.listeners.keySet()) {
                onRemoved.onRemoved(findNode);
            }
        }
        Node<K, V> node = findNode.prev;
        if (node != null) {
            node.next = findNode.next;
        } else {
            this.head = findNode.next;
        }
        Node<K, V> node2 = findNode.next;
        if (node2 != null) {
            node2.prev = node;
        } else {
            this.tail = node;
        }
        // Clearing the links keeps the removed node from reaching back into the chain.
        findNode.next = null;
        findNode.prev = null;
        return findNode.getValue();
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof NodeList)) {
            return false;
        }
        NodeList nodeList = (NodeList) obj;
        // Lists with different sizes fail fast. Lists with equal sizes are compared entry by entry
        // in iteration order.
        if (this.size != nodeList.size) {
            return false;
        }
        // Each iterator() call registers a new listener, so equals, hashCode and toString each add
        // one.
        Iterator<Map.Entry<K, V>> it = iterator();
        Iterator it2 = nodeList.iterator();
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
        int i = 0;
        while (true) {
            NodeIterator nodeIterator = (NodeIterator) it;
            if (!nodeIterator.hasNext()) {
                return i;
            }
            // Sums the entry hashes, so the result does not depend on order.
            i += ((Map.Entry) nodeIterator.next()).hashCode();
        }
    }

    @Override
    public final Iterator<Map.Entry<K, V>> iterator() {
        // The cursor starts at head and walks through next links to tail. Registering the iterator
        // lets removals during iteration move its cursor and end.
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
                // For example, two entries give "[a=1, b=2]".
                return sb.append("]").toString();
            }
            sb.append(((Map.Entry) nodeIterator.next()).toString());
            if (nodeIterator.hasNext()) {
                sb.append(", ");
            }
        }
    }

    /**
     * Starts before head. After current is removed, current steps back to prev, or back to the
     * start when there is no prev, so the next call returns the following node.
     */
    public final class ForwardIterator implements Iterator, RemovalListener<K, V> {
        public Node<K, V> current;
        public boolean atStart = true;

        public ForwardIterator() {
        }

        @Override
        public final void onRemoved(Node<K, V> node) {
            if (node == this.current) {
                Node<K, V> node2 = this.current.prev;
                this.current = node2;
                this.atStart = node2 == null;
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

    public static abstract class NodeIterator<K, V> implements Iterator, RemovalListener<K, V> {
        public Node<K, V> cursor;
        public Node<K, V> end;

        public NodeIterator(Node<K, V> node, Node<K, V> node2) {
            this.end = node2;
            this.cursor = node;
        }

        public abstract Node<K, V> stepBackward(Node<K, V> node);

        public abstract Node<K, V> stepForward(Node<K, V> node);

        @Override
        public final boolean hasNext() {
            return this.cursor != null;
        }

        @Override
        public final Object next() {
            Node<K, V> node = this.cursor;
            Node<K, V> node2 = this.end;
            Node<K, V> node3 = null;
            // Once the cursor reaches end, or end is null, the cursor becomes null and iteration
            // stops.
            if (!(node == node2 || node2 == null)) {
                node3 = stepForward(node);
            }
            this.cursor = node3;
            return node;
        }

        @Override
        public final void onRemoved(Node<K, V> node) {
            Node<K, V> node2 = this.end;
            Node<K, V> node3 = null;
            // When the removed node is both cursor and end, iteration ends.
            if (node2 == node && node == this.cursor) {
                this.cursor = null;
                this.end = null;
            }
            if (this.end == node) {
                // A removed end moves one step toward the cursor. Its links are still intact at
                // this point.
                this.end = stepBackward(this.end);
            }
            Node<K, V> node4 = this.cursor;
            if (node4 == node) {
                node2 = this.cursor;
                Node<K, V> node5 = this.end;
                // A removed cursor advances past itself unless it is also end.
                if (!(node2 == node5 || node5 == null)) {
                    node3 = stepForward(node2);
                }
                this.cursor = node3;
            }
        }
    }

    public static final class AscendingIterator<K, V> extends NodeIterator<K, V> {
        public AscendingIterator(Node<K, V> node, Node<K, V> node2) {
            super(node, node2);
        }

        @Override
        public final Node<K, V> stepForward(Node<K, V> node) {
            return ((Node) node).next;
        }

        @Override
        public final Node<K, V> stepBackward(Node<K, V> node) {
            return ((Node) node).prev;
        }
    }

    public static final class DescendingIterator<K, V> extends NodeIterator<K, V> {
        public DescendingIterator(Node<K, V> node, Node<K, V> node2) {
            super(node, node2);
        }

        @Override
        public final Node<K, V> stepForward(Node<K, V> node) {
            return ((Node) node).prev;
        }

        @Override
        public final Node<K, V> stepBackward(Node<K, V> node) {
            return ((Node) node).next;
        }
    }
}
