package app.linked;

import java.util.HashMap;

/**
 * The index maps each key to its node in the chain, so findNode is a hash lookup instead of a walk
 * from head.
 */
public final class IndexedNodeList<K, V> extends NodeList<K, V> {
    public final HashMap<K, NodeList.Node<K, V>> index = new HashMap<>();

    @Override
    public final V remove(K k) {
        V remove = super.remove(k);
        // The key is dropped from the index only after super.remove, because super.remove finds
        // the node through this class's findNode.
        this.index.remove(k);
        return remove;
    }

    // Adds the entry only when the key is absent; otherwise returns the value already stored.
    public final V put(K k, V v) {
        NodeList.Node<K, V> findNode = findNode(k);
        if (findNode != null) {
            return findNode.getValue();
        }
        HashMap<K, NodeList.Node<K, V>> hashMap = this.index;
        NodeList.Node<K, V> node = new NodeList.Node<>(k, v);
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
        // The key is indexed only after the node is linked in at the tail.
        hashMap.put(k, node);
        return null;
    }

    @Override
    public final NodeList.Node<K, V> findNode(K k) {
        return (NodeList.Node) this.index.get(k);
    }
}
