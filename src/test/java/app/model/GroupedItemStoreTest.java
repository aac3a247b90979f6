/*
 * Exercises GroupedItemStore, which holds an ordered list of groups and a map from each group to
 * its items, together with its sorting helpers and the ViewDataAdapter built on it. Tests fill the
 * public groups and itemsByGroup fields directly, then read them back by position through
 * getGroup, getItem and the adapter's count and id methods.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupedItemStoreTest {

    private static Item item(String name) {
        Item item = new Item();
        item.name = name;
        return item;
    }

    private static Group group(String title) {
        Group group = new Group();
        group.title = title;
        return group;
    }

    @Test
    public void keepsItemsUnderTheirGroups() {
        GroupedItemStore<Group, Item> store = new GroupedItemStore<>();
        Group work = group("Work");
        Group home = group("Home");
        Item pin = item("PIN");
        store.groups.addAll(Arrays.asList(work, home));
        store.itemsByGroup.put(work, new ArrayList<>(Arrays.asList(item("Mail"), pin)));

        assertSame(home, store.getGroup(1));
        assertSame(pin, store.getItem(0, 1));
        // Home is in groups but has no entry in itemsByGroup, and getItem returns null for it
        // instead of throwing.
        assertNull(store.getItem(1, 0));
        // A fresh group with the same title is not found, so the map lookup does not go by title
        // alone.
        assertNull(store.itemsByGroup.get(group("Work")));
    }

    @Test
    public void sortsItemsAndGroupsByNameEitherWay() {
        ArrayList<Item> items = new ArrayList<>(Arrays.asList(item("b"), item("c"), item("a")));
        // With false the sort is descending, so b, c, a starts with c; true then puts a first.
        GroupedItemStore.sortList(false, items);
        assertEquals("c", items.get(0).name);
        GroupedItemStore.sortList(true, items);
        assertEquals("a", items.get(0).name);

        GroupedItemStore<Group, Item> store = new GroupedItemStore<>();
        assertEquals(-1, Integer.signum(store.new GroupComparator(true).compare(group("a"), group("b"))));
        assertEquals(1, Integer.signum(store.new GroupComparator(false).compare(group("a"), group("b"))));
    }

    @Test
    public void adapterIdsAreTheRandomIdsOfItsObjects() {
        GroupedItemStore<Group, Item> store = new GroupedItemStore<>();
        Group group = group("g");
        Item item = item("i");
        store.groups.add(group);
        store.itemsByGroup.put(group, new ArrayList<>(Arrays.asList(item)));
        // The view methods return null since only counts and ids are checked.
        ViewDataAdapter<Group, Item> adapter = new ViewDataAdapter<Group, Item>(store) {
            public View getGroupView(int g, boolean expanded, View view, ViewGroup parent) { return null; }
            public View getChildView(int g, int c, boolean last, View view, ViewGroup parent) { return null; }
        };
        assertEquals(1, adapter.getChildrenCount(0));
        assertEquals(group.randomId, adapter.getGroupId(0));
        assertEquals(item.randomId, adapter.getChildId(0, 0));
    }
}
