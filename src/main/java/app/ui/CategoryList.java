/*
 * Builds the grouped view of one collection. Each category of the collection becomes a group that
 * holds its item summaries. An extra favourites group, titled from the favs string and shown with
 * the star drawable, sits first and collects the favourite items from every category.
 * loadCategories fills groups and itemsByGroup from the store and counts the items. sortGroups
 * reorders every group except the one at index 0, so it must only run once the favourites group is
 * in that place.
 */
package app.ui;

import android.app.Application;

import app.model.GroupedItemStore;

import com.briderio.pifile.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import kotlin.jvm.internal.Intrinsics;

public final class CategoryList extends GroupedItemStore<CategoryRecord, ItemSummary> {
    /**
     * Counts every summary added by loadCategories, once per item, and not again for the
     * favourites copy; two categories with 3 and 2 items give 5.
     */
    public int itemCount;
    public final String favsTitle;
    /**
     * The same map as itemsByGroup: each category with its items.
     */
    public final java.util.HashMap<CategoryRecord, ArrayList<ItemSummary>> children = this.itemsByGroup;
    /**
     * The same list as groups.
     */
    public final ArrayList<CategoryRecord> categories = this.groups;
    /**
     * The sort direction, the same as ascending.
     */
    public final boolean sortOrder = this.ascending;

    /**
     * Only the favourites title is read here; the groups and the map stay empty until
     * loadCategories runs.
     */
    public CategoryList(Application application) {
        String title = application.getResources().getString(R.string.favs);
        this.favsTitle = title;
    }

    public final void loadCategories(PiFileStore piFileStore, long collectionId) {
        ArrayList favourites = new ArrayList();
        ArrayList records = piFileStore.getDb().getCategories(collectionId);
        this.groups.ensureCapacity(records.size());
        Iterator categoryIterator = records.iterator();
        while (categoryIterator.hasNext()) {
            CategoryRecord categoryRecord = (CategoryRecord) categoryIterator.next();
            // Each display title is decoded from the stored name through the store before the
            // record is added.
            categoryRecord.title = piFileStore.decodeText(categoryRecord.name);
            this.groups.add(categoryRecord);
            // An empty list is put into the map and read back, so the loop below fills the same
            // list the map holds.
            this.itemsByGroup.put(categoryRecord, new ArrayList());
            ArrayList items = (ArrayList) this.itemsByGroup.get(categoryRecord);
            Intrinsics.checkNotNull(items);
            ArrayList itemSummaries = piFileStore.getDb().getItemSummaries(categoryRecord.categoryId, piFileStore.textCodec);
            items.ensureCapacity(itemSummaries.size());
            Iterator itemIterator = itemSummaries.iterator();
            while (itemIterator.hasNext()) {
                ItemSummary attachment = (ItemSummary) itemIterator.next();
                items.add(attachment);
                // A favourite item ends up in two lists: its own category's list and the
                // favourites list.
                if (attachment.favourite) {
                    favourites.add(attachment);
                }
                this.itemCount++;
            }
            // Each category's items are sorted once loaded, using the store's ascending flag.
            GroupedItemStore.sortList(this.ascending, items);
        }

        GroupedItemStore.sortList(this.ascending, favourites);
        CategoryRecord favouritesGroup = new CategoryRecord();
        favouritesGroup.title = this.favsTitle;
        favouritesGroup.imageId = R.drawable.star;
        // The favourites group goes in at index 0 before sortGroups, which lifts it out, sorts the
        // rest and puts it back first.
        this.groups.add(0, favouritesGroup);
        this.itemsByGroup.put(favouritesGroup, favourites);
        sortGroups(this.ascending);
    }

    /**
     * The items of one category, as getItems gives them.
     */
    public final ArrayList itemsOf(CategoryRecord categoryRecord) {
        return getItems(categoryRecord);
    }

    public final void sortGroups(boolean ascending) {
        // This relies on groups being non-empty; get(0) on an empty list throws.
        CategoryRecord favourites = this.groups.get(0);
        this.groups.remove(0);
        GroupedItemStore.GroupComparator comparator = new GroupedItemStore.GroupComparator(ascending);
        // With zero or one remaining group there is nothing to sort.
        if (this.groups.size() > 1) {
            Collections.sort(this.groups, comparator);
        }

        this.groups.add(0, favourites);
    }
}
