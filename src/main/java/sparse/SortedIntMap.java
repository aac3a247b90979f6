/*
 * Maps int keys to values in two parallel arrays kept sorted by key, with lookups going through
 * AppUtils.binarySearch over the current size. put appends directly when the key is larger than
 * every stored key and otherwise defers to insert. insert then overwrites an existing entry,
 * reuses a DELETED slot or shifts later entries right. Both methods grow the arrays by the same
 * rule, and get treats a slot holding DELETED as absent.
 */
package sparse;

import m3.AppUtils;

public final class SortedIntMap<E> implements Cloneable {

    /**
     * Marker for an empty slot, compared by identity, so no stored value can be mistaken for it.
     */
    public static final Object DELETED = new Object();
    public int[] keys;
    public int size;
    public Object[] values;

    public SortedIntMap() {
        // Initial capacity: the first (2^n - 12) of at least 40 bytes, divided into 4-byte slots
        int exponent = 4;
        int capacity;
        while (true) {
            if (exponent >= 32) {
                capacity = 40;
                break;
            }

            int power = 1 << exponent;
            capacity = power - 12;
            if (40 <= capacity) {
                break;
            }

            ++exponent;
        }

        // Tracing the loop: 16-12=4 and 32-12=20 are below 40, and 64-12=52 fits, so each array
        // starts with 52/4 = 13 slots.
        capacity /= 4;
        keys = new int[capacity];
        values = new Object[capacity];
    }

    public final void put(int key, E value) {
        int size = this.size;
        // Keys at or below the last stored key need a sorted position or an overwrite, so they go
        // through insert; larger keys can simply be appended.
        if (size != 0 && key <= this.keys[size - 1]) {
            insert(key, value);
            return;
        }

        if (size >= this.keys.length) {
            // Grows to the first 2^n - 12 that holds size + 1 four-byte slots. With 13 slots full,
            // needed is 56, 52 is too small and 116 fits, giving 29 slots.
            int needed = (size + 1) * 4;
            int exponent = 4;
            int capacity;
            while (true) {
                if (exponent >= 32) {
                    capacity = needed;
                    break;
                }

                capacity = 1 << exponent;
                capacity -= 12;
                if (needed <= capacity) {
                    break;
                }

                ++exponent;
            }

            capacity /= 4;
            int[] newKeys = new int[capacity];
            Object[] newValues = new Object[capacity];
            int[] oldKeys = this.keys;
            System.arraycopy(oldKeys, 0, newKeys, 0, oldKeys.length);
            Object[] oldValues = this.values;
            System.arraycopy(oldValues, 0, newValues, 0, oldValues.length);
            this.keys = newKeys;
            this.values = newValues;
        }

        this.keys[size] = key;
        this.values[size] = value;
        this.size = size + 1;
    }

    @Override
    public final SortedIntMap<E> clone() {
        try {
            // The arrays are copied so the clone can be changed on its own, but the values they
            // hold are shared between both maps.
            SortedIntMap copy = (SortedIntMap) super.clone();
            copy.keys = this.keys.clone();
            copy.values = this.values.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public final Object get(int key, Integer valueIfKeyNotFound) {
        int[] currentKeys = this.keys;
        int index = AppUtils.binarySearch(this.size, key, currentKeys);
        // A negative index or a DELETED slot both mean the key is absent, and the caller's default
        // is returned.
        return index >= 0 && this.values[index] != DELETED ? this.values[index] : valueIfKeyNotFound;
    }

    public final void insert(int key, E value) {
        int[] currentKeys = this.keys;
        int index = AppUtils.binarySearch(this.size, key, currentKeys);
        if (index >= 0) {
            this.values[index] = value;
        } else {
            // A negative search result is the complement of the position where the key belongs;
            // for keys [2, 5, 9] and key 7, the position is 2.
            index = ~index;
            // If that position holds the DELETED marker, the key takes it over without shifting
            // anything.
            if (index < this.size && this.values[index] == DELETED) {
                this.keys[index] = key;
                this.values[index] = value;
            } else {
                int count = this.size;
                if (count >= this.keys.length) {
                    int needed = (count + 1) * 4;
                    int exponent = 4;
                    int capacity;
                    while (true) {
                        if (exponent >= 32) {
                            capacity = needed;
                            break;
                        }

                        capacity = 1 << exponent;
                        capacity -= 12;
                        if (needed <= capacity) {
                            break;
                        }

                        ++exponent;
                    }

                    capacity /= 4;
                    int[] newKeys = new int[capacity];
                    Object[] newValues = new Object[capacity];
                    int[] oldKeys = this.keys;
                    System.arraycopy(oldKeys, 0, newKeys, 0, oldKeys.length);
                    Object[] oldValues = this.values;
                    System.arraycopy(oldValues, 0, newValues, 0, oldValues.length);
                    this.keys = newKeys;
                    this.values = newValues;
                }

                count = this.size;
                // Moves entries from index onward one slot right; in the example, 9 moves from
                // slot 2 to 3 and 7 goes into slot 2. System.arraycopy handles the overlapping
                // ranges.
                if (count - index != 0) {
                    currentKeys = this.keys;
                    System.arraycopy(currentKeys, index, currentKeys, index + 1, count - index);
                    Object[] currentValues = this.values;
                    count = this.size;
                    System.arraycopy(currentValues, index, currentValues, index + 1, count - index);
                }

                this.keys[index] = key;
                this.values[index] = value;
                this.size++;
            }
        }
    }

    @Override
    public final String toString() {
        int count = this.size;
        if (count <= 0) {
            return "{}";
        } else {
            // Sizes the builder at an estimate of 28 chars per entry; the builder grows beyond
            // that if needed.
            StringBuilder builder = new StringBuilder(count * 28);
            builder.append('{');

            for (int i = 0; i < this.size; ++i) {
                if (i > 0) {
                    builder.append(", ");
                }

                builder.append(this.keys[i]);
                builder.append('=');
                Object entryValue = this.values[i];
                // A value that is the map itself prints as "(this Map)", so printing it cannot
                // recurse.
                if (entryValue != this) {
                    builder.append(entryValue);
                } else {
                    builder.append("(this Map)");
                }
            }

            builder.append('}');
            return builder.toString();
        }
    }
}
