/*
 * Handles the move-to-group result in MainFragment. It finds the group whose title equals
 * GroupName and moves the edited item from its current group's child list into that group's list.
 * It then re-sorts that list and writes the new CategoryID and a ModifiedDate to the Items table.
 * After that the list view refreshes, expanding and selecting a group. The view model's dataLive
 * value must be non-null and editItem set, or checkNotNull throws.
 */
package app.ui;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.lifecycle.LiveData;

import com.briderio.pifile.MainFragment;
import com.briderio.pifile.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import app.dialog.TimestampCalendar;
import app.model.Group;
import app.model.GroupedItemStore;
import app.model.ViewDataAdapter;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class MoveItemResultListener extends Lambda implements Function2 {
    public final MainFragment fragment;

    @Override
    public final Object invoke(Object p1, Object p2) {
        String key = (String) p1;
        Bundle data = (Bundle) p2;
        Intrinsics.checkNotNullParameter(key, "<anonymous parameter 0>");
        Intrinsics.checkNotNullParameter(data, "data");
        MainFragment owner = this.fragment;
        owner.setRunningState();
        Object value = owner.getViewModel().dataLive.getValue();
        Intrinsics.checkNotNull(value);
        GroupedItemStore dataList = (CategoryList) value;
        String groupName = data.getString("GroupName");
        // A missing name is treated as an empty name instead of failing.
        if (groupName == null) {
            groupName = "";
        }

        // Find the group whose title matches the chosen name
        Iterator iterator = dataList.groups.iterator();
        Group element;
        String title;
        // This is a linear search. element stays null when no title matches. A group with a null
        // title throws before it can be compared.
        do {
            if (!iterator.hasNext()) {
                element = null;
                break;
            }
            element = (Group) iterator.next();
            title = element.title;
            Intrinsics.checkNotNull(title);
        } while (title.compareTo(groupName) != 0);

        CategoryRecord newGroup = (CategoryRecord) element;
        DataViewModel viewModel = owner.getViewModel();
        ItemSummary item = owner.editItem;
        Intrinsics.checkNotNull(item);
        ViewDataAdapter adapter = owner.adapter;

        // The item's current group is the one at the fragment's groupPos in the adapter.
        CategoryRecord oldGroup = (CategoryRecord) adapter.getGroup(owner.groupPos);
        // With no matching group, nothing moves and the list is not refreshed.
        if (newGroup != null) {
            LiveData dataLive = viewModel.dataLive;
            Object current = dataLive.getValue();
            Intrinsics.checkNotNull(current);
            ArrayList<ItemSummary> oldList = ((CategoryList) current).children.get(oldGroup);
            // Each list step needs that group to have a child list in the map. Without the old
            // group's list, nothing changes in memory or in the database.
            if (oldList != null) {
                oldList.remove(item);
                Object target = dataLive.getValue();
                Intrinsics.checkNotNull(target);
                ArrayList<ItemSummary> newList = ((CategoryList) target).children.get(newGroup);
                if (newList != null) {
                    newList.add(item);
                    Object sortSource = dataLive.getValue();
                    Intrinsics.checkNotNull(sortSource);
                    // Re-sorting keeps the target group in the store's ascending or descending
                    // order after the append.
                    GroupedItemStore.sortList(((CategoryList) sortSource).ascending, newList);
                    ItemDatabase database = viewModel.repository.getDb();
                    long itemId = item.itemId;
                    long categoryId = newGroup.categoryId;
                    Calendar calendar = new TimestampCalendar();
                    ContentValues values = new ContentValues();
                    values.put("CategoryID", Long.valueOf(categoryId));
                    // Locale.US keeps the digits and the yyyy-MM-dd HH:mm:ss layout fixed,
                    // whatever the device language.
                    String modified = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.US).format(calendar.getTime());
                    values.put("ModifiedDate", modified);
                    SQLiteDatabase db = database.database;
                    Intrinsics.checkNotNull(db);
                    // Only the row with a matching ItemID changes. The id is bound as a string
                    // selection argument.
                    db.update("Items", values, "ItemID = ?", new String[]{String.valueOf(itemId)});
                }
            }

            BaseExpandableListAdapter listAdapter = owner.adapter;

            // The expanded and selected group is Position plus one. For example, Position 2 gives
            // group 3, and a missing Position gives group 1.
            listAdapter.notifyDataSetChanged();
            ((ExpandableListView) owner.findCachedView(R.id.itemlist)).expandGroup(data.getInt("Position", 0) + 1);
            ((ExpandableListView) owner.findCachedView(R.id.itemlist)).setSelectedGroup(data.getInt("Position", 0) + 1);
        }

        return Unit.INSTANCE;
    }

    public MoveItemResultListener(MainFragment fragment) {
        super(2);
        this.fragment = fragment;
    }
}
