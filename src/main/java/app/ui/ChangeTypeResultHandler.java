/*
 * Applies the result of a type-change dialog. After the main fragment's running state is set, a
 * result that is not cancelled writes the returned TypeID into the Items row of the item being
 * edited.
 */
package app.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.BaseBundle;
import android.os.Bundle;

import com.briderio.pifile.MainFragment;

public final class ChangeTypeResultHandler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function2 {
    public final MainFragment mainFragment;

    public ChangeTypeResultHandler(MainFragment mainFragment) {
        super(2);
        this.mainFragment = mainFragment;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        BaseBundle bundle = (Bundle) obj2;
        MainFragment mainFragment = this.mainFragment;
        mainFragment.setRunningState();
        // getInt defaults to 0, which is RESULT_CANCELED, so a bundle with no ResultCode also
        // skips the update.
        if (bundle.getInt("ResultCode") != Activity.RESULT_CANCELED) {
            DataViewModel viewModel = mainFragment.getViewModel();
            ItemSummary attachment = mainFragment.editItem;
            long itemId = attachment.itemId;
            // A missing TypeID is read as 0, and that 0 is what gets written.
            long newTypeId = bundle.getLong("TypeID", 0L);

            ItemDatabase itemDatabase = viewModel.repository.getDb();

            ContentValues contentValues = new ContentValues();
            contentValues.put("TypeID", Long.valueOf(newTypeId));

            SQLiteDatabase sQLiteDatabase = itemDatabase.database;

            String[] strArr = {String.valueOf(itemId)};
            // The row is updated directly in SQLite by ItemID, and the returned row count is not
            // checked.
            sQLiteDatabase.update("Items", contentValues, "ItemID = ?", strArr);
        }
        return kotlin.Unit.INSTANCE;
    }
}
