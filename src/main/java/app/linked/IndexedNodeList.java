/*
 * Adds a HashMap from key to node on top of the linked list, so findNode, and through it the
 * inherited remove, becomes a hash lookup instead of a scan; put appends new keys at the tail.
 */
package app.linked;

import java.util.HashMap;

public final class IndexedNodeList<K, V> extends NodeList<K, V> {
    public final HashMap<K, NodeList.Node<K, V>> index = new HashMap<>();

    @Override
    public final V remove(K key) {
        V removed = super.remove(key);
        // Dropped after unlinking; a stale entry would let findNode return the detached node and
        // make put skip that key.
        this.index.remove(key);
        return removed;
    }

    // Adds the entry only when the key is absent; otherwise returns the value already stored.
    public final V put(K key, V value) {
        NodeList.Node<K, V> existing = findNode(key);
        if (existing != null) {
            return existing.getValue();
        }
        NodeList.Node<K, V> node = new NodeList.Node<>(key, value);
        this.size++;
        NodeList.Node<K, V> last = this.tail;
        if (last == null) {
            this.head = node;
            this.tail = node;
        } else {
            last.next = node;
            node.prev = this.tail;
            this.tail = node;
        }
        this.index.put(key, node);
        return null;
    }

    @Override
    public final NodeList.Node<K, V> findNode(K key) {
        return this.index.get(key);
    }
}
