/*
 * Flips an item's favourite flag, writes the new flag and a modification timestamp to the "Items"
 * table, then mirrors the change in the first group's in-memory list and refreshes the fragment's
 * adapter. It runs as a two-argument function taking (view, item), and the view is not used. The
 * steps run in a fixed order: the item is changed first, then the row is updated, then the list,
 * and the adapter is notified last so it redraws the final state.
 */
package app.ui;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.BaseExpandableListAdapter;

import androidx.annotation.NonNull;

import app.dialog.TimestampCalendar;
import app.model.Group;
import app.model.GroupedItemStore;

import com.briderio.pifile.MainFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Toggles the favourite flag of an item, stores it and updates the first group's list.
 */
public final class FavouriteToggler extends Lambda<Unit> implements Function2<View, ItemSummary, Unit> {

    public final MainFragment fragment;

    public FavouriteToggler(@NonNull MainFragment mainFragment) {
        // The 2 passed to Lambda is the function's arity, matching the two parameters of invoke.
        super(2);

        fragment = mainFragment;
    }

    @Override
    public Unit invoke(@NonNull View view, @NonNull ItemSummary item) {
        DataViewModel viewModel = fragment.getViewModel();
        // value is the new flag as 0 or 1: an item that was not a favourite gives 1 and becomes a
        // favourite, and a favourite gives 0 and is cleared.
        int value = !item.favourite ? 1 : 0;
        item.favourite = value != 0;

        ItemDatabase db = viewModel.repository.getDb();
        long itemId = item.itemId;
        Calendar calendar = new TimestampCalendar();
        ContentValues values = new ContentValues();
        values.put("Favourite", Integer.valueOf(value));
        // Locale.US keeps the digits ASCII whatever the device locale, and the quoted space
        // separates the date and time parts.
        String modified = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.US).format(calendar.getTime());
        values.put("ModifiedDate", modified);
        SQLiteDatabase database = db.database;
        database.update("Items", values, "ItemID = ?", new String[]{String.valueOf(itemId)});

        // The first group's list gains the item when it becomes a favourite and loses it
        // otherwise; with no loaded data or no list for that group, only the row and the adapter
        // are updated.
        GroupedItemStore store = (CategoryList) viewModel.dataLive.getValue();
        ArrayList list;
        if (store != null) {
            Group group = store.getGroup(0);
            list = (ArrayList) store.itemsByGroup.get(group);
        } else {
            list = null;
        }
        if (list != null) {
            if (value != 0) {
                list.add(item);
            } else {
                list.remove(item);
            }
            // The list is sorted by the items' natural ordering, and only when it holds two or
            // more entries.
            if (list.size() > 1) {
                Collections.sort(list);
            }
        }

        BaseExpandableListAdapter adapter = fragment.adapter;
        adapter.notifyDataSetChanged();

        return Unit.INSTANCE;
    }
}
