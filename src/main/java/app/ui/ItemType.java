/*
 * Describes an item type: its id, display name and ordered list of fields. toString returns the
 * name for display, and compareTo orders types by name using case-sensitive String.compareTo.
 */
package app.ui;

import java.util.ArrayList;

public final class ItemType implements Comparable {
    public String name;
    public long typeId;
    public ArrayList<TypeField> fields;

    public ItemType() {
        this.name = "";
        this.typeId = -1;
        this.fields = new ArrayList<>();
    }

    public ItemType(long typeId, String name) {
        this.typeId = typeId;
        this.name = name;
        this.fields = new ArrayList<>();
    }

    @Override
    public final String toString() {
        return name;
    }

    @Override
    public final int compareTo(Object obj) {
        ItemType itemType = (ItemType) obj;
        return this.name.compareTo(itemType.name);
    }

}
