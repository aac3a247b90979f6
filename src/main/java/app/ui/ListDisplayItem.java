/*
 * Immutable value for one display row: a prefix, the shown text, whether it is a link, and an item
 * id. Equality, hashing and the text form all use these four fields.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class ListDisplayItem {
    public final String dispText;
    public final boolean isLink;
    public final long itemID;
    public final String prefix;

    /**
     * Builds a plain row that is not a link and has item id -1.
     */
    public ListDisplayItem(String prefix, String dispText) {
        this(prefix, dispText, false, -1);
    }

    public ListDisplayItem(String prefix, String dispText, boolean isLink, long itemID) {
        this.prefix = prefix;
        this.dispText = dispText;
        this.isLink = isLink;
        this.itemID = itemID;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ListDisplayItem)) {
            return false;
        }
        ListDisplayItem listDisplayItem = (ListDisplayItem) obj;
        if (!Intrinsics.areEqual(this.prefix, listDisplayItem.prefix)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.dispText, listDisplayItem.dispText)) {
            return false;
        }
        if (this.isLink != listDisplayItem.isLink) {
            return false;
        }
        return this.itemID == listDisplayItem.itemID;
    }

    @Override
    public final int hashCode() {
        // Combines the fields with the multiply-by-31 scheme. The long id is folded by xoring its
        // high and low halves, so an id of -1 gives 0xFFFFFFFF ^ 0xFFFFFFFF = 0 and adds nothing.
        int hashCode = ((((this.prefix.hashCode() * 31) + this.dispText.hashCode()) * 31) + (this.isLink ? 1 : 0)) * 31;
        long j = this.itemID;
        return ((int) (j ^ (j >>> 32))) + hashCode;
    }

    @Override
    public final String toString() {
        return "ListDisplayItem(prefix=" + this.prefix + ", dispText=" + this.dispText + ", isLink=" + this.isLink + ", itemID=" + this.itemID + ')';
    }
}
