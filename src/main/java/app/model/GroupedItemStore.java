/*
 * Holds an ordered list of groups and a map from each group to its item list, and resolves a group
 * position and child position by indexing the groups, then that group's list. The comparators
 * order groups by title and items by name, reversing the sign of String.compareTo when descending.
 */
package app.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import app.ui.CategoryRecord;

public class GroupedItemStore<G extends Group, T extends Item> {
    public final boolean ascending = true;
    public final ArrayList<G> groups = new ArrayList<>();
    public final HashMap<G, ArrayList<T>> itemsByGroup = new HashMap<>();
    public final boolean useGroups = true;

    public final class GroupComparator implements Comparator<G> {
        public boolean ascending = true;

        public GroupComparator(boolean ascending) {
            this.ascending = ascending;
        }

        @Override
        public final int compare(G group, G group2) {
            if (this.ascending) {
                return group.title.compareTo(group2.title);
            }
            // Negating the comparison reverses the order: titles A and B give a negative result,
            // times -1 a positive one, so B sorts first.
            return group.title.compareTo(group2.title) * -1;
        }
    }

    public static final class ItemComparator implements Comparator {
        public boolean ascending = true;

        public ItemComparator(boolean ascending) {
            this.ascending = ascending;
        }

        @Override
        public final int compare(Object obj, Object obj2) {
            Item item = (Item) obj;
            Item item2 = (Item) obj2;
            if (this.ascending) {
                return item.name.compareTo(item2.name);
            }
            return item.name.compareTo(item2.name) * -1;
        }
    }

    public static void sortList(boolean ascending, ArrayList list) {
        ItemComparator itemComparator = new ItemComparator(ascending);
        // Lists of zero or one element are already sorted, so Collections.sort is skipped.
        if (list.size() > 1) {
            Collections.sort(list, itemComparator);
        }
    }

    public final ArrayList getItems(CategoryRecord group) {
        return this.itemsByGroup.get(group);
    }

    public final T getItem(int groupPosition, int childPosition) {
        G group = getGroup(groupPosition);
        ArrayList<T> items = this.itemsByGroup.get(group);
        // A group with no list in the map yields null rather than an exception; positions out of
        // range still throw IndexOutOfBoundsException.
        if (items != null) {
            return items.get(childPosition);
        }
        return null;
    }

    public final G getGroup(int index) {
        return this.groups.get(index);
    }
}
