package app.model;

import app.checks.NullChecks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import app.ui.CategoryRecord;

/**
 * Group and Item do not override equals or hashCode, so itemsByGroup matches groups by identity.
 */
public class GroupedItemStore<G extends Group, T extends Item> {
    public final boolean ascending = true;
    public final ArrayList<G> groups = new ArrayList<>();
    public final HashMap<G, ArrayList<T>> itemsByGroup = new HashMap<>();
    public final boolean useGroups = true;

    public final class GroupComparator implements Comparator<G> {
        public boolean ascending = true;

        public GroupComparator(boolean z) {
            this.ascending = z;
        }

        @Override
        public final int compare(G obj, G obj2) {
            Group group = obj;
            Group group2 = obj2;
            NullChecks.checkParameterNotNull(group, "object1");
            NullChecks.checkParameterNotNull(group2, "object2");
            if (this.ascending) {
                String str = group.title;
                NullChecks.checkNotNull(str);
                String str2 = group2.title;
                NullChecks.checkNotNull(str2);
                return str.compareTo(str2);
            }
            String str3 = group.title;
            NullChecks.checkNotNull(str3);
            String str4 = group2.title;
            NullChecks.checkNotNull(str4);
            return str3.compareTo(str4) * -1;
        }
    }

    public static final class ItemComparator implements Comparator {
        public boolean ascending = true;

        public ItemComparator(boolean z) {
            this.ascending = z;
        }

        @Override
        public final int compare(Object obj, Object obj2) {
            Item item = (Item) obj;
            Item item2 = (Item) obj2;
            NullChecks.checkParameterNotNull(item, "object1");
            NullChecks.checkParameterNotNull(item2, "object2");
            if (this.ascending) {
                String str = item.name;
                NullChecks.checkNotNull(str);
                String str2 = item2.name;
                NullChecks.checkNotNull(str2);
                return str.compareTo(str2);
            }
            String str3 = item.name;
            NullChecks.checkNotNull(str3);
            String str4 = item2.name;
            NullChecks.checkNotNull(str4);
            return str3.compareTo(str4) * -1;
        }
    }

    public static void sortList(boolean z, ArrayList arrayList) {
        NullChecks.checkParameterNotNull(arrayList, "list");
        ItemComparator itemComparator = new ItemComparator(z);
        // Lists with zero or one element are left untouched. Collections.sort is stable, so items
        // with equal names keep their relative order.
        if (arrayList.size() > 1) {
            Collections.sort(arrayList, itemComparator);
        }
    }

    public final ArrayList getItems(CategoryRecord categoryRecord) {
        NullChecks.checkParameterNotNull(categoryRecord, "group");
        // Returns null when the record is not a key of itemsByGroup.
        return (ArrayList) this.itemsByGroup.get(categoryRecord);
    }

    /**
     * An out-of-range group or item index throws from ArrayList.get. A group with no item list
     * gives null.
     */
    public final T getItem(int i, int i2) {
        G group = getGroup(i);
        ArrayList arrayList = (ArrayList) this.itemsByGroup.get(group);
        if (arrayList != null) {
            return (T) arrayList.get(i2);
        }
        return null;
    }

    public final G getGroup(int i) {
        Object obj = this.groups.get(i);
        NullChecks.checkValueNotNull(obj, "groups[index]");
        return (G) obj;
    }
}
