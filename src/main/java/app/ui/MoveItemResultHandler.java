package app.ui;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.BaseBundle;
import android.os.Bundle;

import com.briderio.pifile.MainFragment;

/**
 * Moves MainFragment.editItem to the type chosen in the result.
 */
public final class MoveItemResultHandler extends e3.g_2 implements d3.p_2 {
    public final MainFragment mainFragment;

    public MoveItemResultHandler(MainFragment mainFragment) {
        super(2);
        this.mainFragment = mainFragment;
    }

    @Override
    public final Object c(Object obj, Object obj2) {
        String key = (String) obj;
        BaseBundle bundle = (Bundle) obj2;
        e3.f_2.d(key, "<anonymous parameter 0>");
        e3.f_2.d(bundle, "data");
        MainFragment mainFragment = this.mainFragment;
        mainFragment.i0();
        // Only a nonzero ResultCode moves the item, and editItem must be set by then.
        if (bundle.getInt("ResultCode") != 0) {
            DataViewModel viewModel = mainFragment.getViewModel();
            Attachment attachment = mainFragment.editItem;
            e3.f_2.b(attachment);
            long itemId = attachment.itemId;
            // A missing TypeID becomes 0 and is written unchecked.
            long newTypeId = bundle.getLong("TypeID", 0L);

            ItemDatabase itemDatabase = viewModel.repository.getDb();

            ContentValues contentValues = new ContentValues();
            contentValues.put("TypeID", Long.valueOf(newTypeId));

            SQLiteDatabase sQLiteDatabase = itemDatabase.database;
            e3.f_2.b(sQLiteDatabase);

            String[] strArr = {String.valueOf(itemId)};
            // Only the TypeID column changes. The update runs directly on the calling thread, and
            // the count of changed rows is not read.
            sQLiteDatabase.update("Items", contentValues, "ItemID = ?", strArr);
        }
        return v2.e_2.a;
    }
}
