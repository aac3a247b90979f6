/*
 * Wraps an SQLiteDatabase holding collections, categories, items, types and type fields. open must
 * run before any other method, since each one uses the database field it sets. Insert methods
 * write the new row id back into the record passed in, and update methods find their row by that
 * id. Names are stored as blobs; read methods turn them into strings with the AesDecryptor they
 * are given. getType builds a type from its Types row and then calls loadTypeFields to fill its
 * fields.
 */
package app.ui;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import app.dialog.TimestampCalendar;
import crypto.AesDecryptor;

//Wrapper to the DB containing item, category, type, collections info.
public final class ItemDatabase {

    /**
     * Null until open is called.
     */
    public SQLiteDatabase database;
    /**
     * Keeps the path given to the last open call.
     */
    public String path;

    public ItemDatabase() {
    }

    public void open(String path) {
        this.path = path;
        // The flags do not include CREATE_IF_NECESSARY, so opening a path with no database file
        // fails rather than creating one.
        database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        // SQLite turns foreign key checks on per connection and leaves them off by default, so
        // they are enabled on every open.
        database.execSQL("PRAGMA foreign_keys=ON;");
        database.getVersion();
        // IF NOT EXISTS lets open run again on a store that already has this table and index.
        database.execSQL("CREATE TABLE IF NOT EXISTS StoreOptions ( OptionID INTEGER NOT NULL, NumValue NUMERIC NULL, StrValue TEXT NULL);");
        database.execSQL("CREATE INDEX IF NOT EXISTS Idx_StoreOptions_OptionID ON StoreOptions(OptionID);");
        // Writes user_version 700 on every open, whatever value was stored before.
        database.setVersion(700);
    }

    /**
     * StoreOptions puts no unique constraint on OptionID, so this method makes its own upsert: it
     * updates option 1000 to NumValue 1 and inserts a row only when the update matched none. A
     * first call therefore inserts, and later calls update.
     */
    public void upsertDefaultOption()
    {
        ContentValues values = new ContentValues();
        values.put("OptionID", 1000);
        values.put("NumValue", 1);
        int count = database.update("StoreOptions", values, "OptionID = ?", new String[] {String.valueOf(1000)});
        if(count == 0)
            database.insert("StoreOptions", null, values);
    }

    public void insertCollection(CollectionRecord col) {
        ContentValues values = new ContentValues();
        values.put("Name", col.name);
        values.put("ImageID", col.imageId);
        // insert returns the new row id, or -1 on error, which is the same id a record from the
        // default constructor starts with.
        col.collectionId = database.insert("Collections", null, values);
    }

    public void insertCategory(CategoryRecord cat)
    {
        ContentValues values = new ContentValues();
        values.put("CollectionID", cat.collectionId);
        values.put("Name", cat.name);
        values.put("ImageID", cat.imageId);
        values.put("DefaultImageID", cat.defaultImageId);
        // The row id goes into categoryId, or -1 if the insert failed.
        cat.categoryId = database.insert("Categories", null, values);
    }

    /**
     * Builds the column values shared by item writes; ModifiedDate is not included and is added by
     * the caller. fields must hold at least 10 entries.
     */
    public static ContentValues itemToValues(ItemRecord item)
    {
        ContentValues values = new ContentValues();
        values.put("CategoryID", item.categoryId);
        values.put("Name", item.name);
        values.put("ImageID", item.imageId);
        values.put("TypeID", item.typeId);
        values.put("Favourite", item.favourite);
        // Maps fields[i - 1] to the column Field<i>; for example i = 3 writes fields[2] to Field3.
        for (int i = 1; i <= 10; i++)
        {
            String colname = String.format("Field%d", i);
            // Null entries are still written, as explicit NULLs, so an update clears the old value
            // in that column instead of leaving it.
            if (item.fields[i - 1] == null)
                values.putNull(colname);
            else
                values.put(colname, item.fields[i-1]);
        }
        if (item.note == null)
            values.putNull("Note");
        else
            values.put("Note", item.note);
        if (item.attachedFile == null)
            values.putNull("AttachedFile");
        else
            values.put("AttachedFile", item.attachedFile);
        return values;
    }

    public void updateCollection(CollectionRecord col) {
        ContentValues values = new ContentValues();
        values.put("Name", col.name);
        values.put("ImageID", col.imageId);
        // If no row has this id, nothing changes and no error is raised.
        database.update("Collections", values, "CollectionID = ?",
                new String[] {java.lang.Long.toString(col.collectionId)});
    }

    public void updateCategory(CategoryRecord cat) {
        ContentValues values = new ContentValues();
        values.put("CollectionID", cat.collectionId);
        values.put("Name", cat.name);
        values.put("ImageID", cat.imageId);
        values.put("DefaultImageID", cat.defaultImageId);
        database.update("Categories", values, "CategoryID = ?",
                new String[] {java.lang.String.valueOf(cat.categoryId)});
    }

    public void updateItem(ItemRecord item)
    {
        ContentValues values = itemToValues(item);
        // Locale.US keeps the stored timestamp in ASCII digits in the fixed year-month-day
        // hour:minute:second form, whatever the device locale.
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.US);
        // modifiedDate must not be null, or getTime throws.
        Calendar dt = item.modifiedDate;
        String valueDT = myFormat.format(dt.getTime());
        values.put("ModifiedDate", valueDT);
        database.update("Items", values, "ItemID = ?", new String[] {String.valueOf(item.itemId)});
    }

    public void setAttachmentName(long itemID, byte[] data)
    {
        ContentValues values = new ContentValues();
        if (data == null)
            values.putNull("AttachedFile");
        else
            values.put("AttachedFile", data);
        // Unlike updateItem, the stamp comes from a new TimestampCalendar, not from a record.
        Calendar dt = new TimestampCalendar();
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.US);
        String valueDT = myFormat.format(dt.getTime());
        values.put("ModifiedDate", valueDT);
        database.update("Items", values, "ItemID = ?", new String[] {String.valueOf(itemID)});
    }

    /**
     * Returns the new TypeID, or -1 if the insert failed.
     */
    public long insertType(byte[] name)
    {
        ContentValues values = new ContentValues();
        values.put("Name", name);
        return database.insert("Types", null, values);
    }

    public void updateTypeName(long typeID, byte[] name)
    {
        ContentValues values = new ContentValues();
        values.put("Name", name);
        database.update("Types", values, "TypeID = ?", new String[] {String.valueOf(typeID)});
    }

    /**
     * Returns the new row id; fieldIndex is stored as FieldOrder.
     */
    public long addTypeField(long typeID, byte[] name, int fieldType, int fieldIndex)
    {
        ContentValues values = new ContentValues();
        values.put("TypeID", typeID);
        values.put("FieldName", name);
        values.put("EditType", fieldType);
        values.put("FieldOrder", fieldIndex);
        return database.insert("TypeFields", null, values);
    }

    public byte[] getItemAttachment(long itemID)
    {
        try (Cursor c = database.rawQuery("SELECT AttachedFile FROM Items WHERE ItemID = ?",
                new String[] {String.valueOf(itemID)})) {
            // Gives null when no item has this id.
            return c.moveToFirst() ? c.getBlob(0) : null;
        }
    }

    //returns null when the type does not exist
    public ItemType getType(long typeID, AesDecryptor decryptObj)
    {
        try (Cursor c = database.rawQuery("SELECT Name FROM Types WHERE TypeID = ?",
                new String[] {String.valueOf(typeID)})) {
            ItemType type;
            if (c.moveToFirst()) {
                String name = decryptObj.decrypt(c.getBlob(0));
                type = new ItemType(typeID, name);
                // Only getType loads fields; the types from getAllTypes come with their fields
                // unloaded.
                loadTypeFields(type, decryptObj);
            } else {
                type = null;
            }
            return type;
        }
    }

    //number of items using the type, 0 when the query yields no row
    public long countItemsOfType(long typeID)
    {
        // Count(*) always yields one row, so the catch below covers only the case where
        // simpleQueryForLong finds no row; try-with-resources closes the statement either way.
        try (SQLiteStatement statement = database.compileStatement("SELECT Count(*) FROM Items WHERE TypeID = ?")) {
            statement.bindLong(1, typeID);
            return statement.simpleQueryForLong();
        } catch (SQLiteDoneException e) {
            return 0L;
        }
    }

    public ArrayList<ItemType> getAllTypes(AesDecryptor decryptObj)
    {
        ArrayList<ItemType> list = new ArrayList<>();
        try (Cursor c = database.rawQuery("SELECT TypeID, Name FROM Types", null)) {
            if (c.moveToFirst()) {
                do {
                    long typeID = c.getLong(0);
                    String name = decryptObj.decrypt(c.getBlob(1));
                    list.add(new ItemType(typeID, name));
                } while (c.moveToNext());
            }
            // Sorts by ItemType's natural ordering; lists of zero or one entries are left as they
            // are.
            if (list.size() > 1)
                Collections.sort(list);
        }
        return list;
    }

    /**
     * Reads StoreData1 from the first StoreData row, or gives null when the table is empty.
     */
    public byte[] getIv()
    {
        try (Cursor c = database.rawQuery("SELECT StoreData1 FROM StoreData", null)) {
            if (!c.moveToFirst())
                return null;
            return c.getBlob(0);
        }
    }

    /**
     * Same as getIv for the StoreData3 column.
     */
    public byte[] getSalt()
    {
        try (Cursor c = database.rawQuery("SELECT StoreData3 FROM StoreData", null)) {
            if (!c.moveToFirst())
                return null;
            return c.getBlob(0);
        }
    }

    public ArrayList<CategoryRecord> getCategories(long collectionID)
    {
        ArrayList<CategoryRecord> list = new ArrayList<>();
        try (Cursor c = database.rawQuery("SELECT * FROM Categories WHERE CollectionID = ?",
                new String[] {String.valueOf(collectionID)})) {
            if (c.moveToFirst()) {
                do {
                    // Each CategoryRecord is built from the cursor at its current row; no match
                    // yields an empty list.
                    list.add(new CategoryRecord(c));
                } while (c.moveToNext());
            }
        }
        return list;
    }

    /**
     * Reads only the four columns a list entry needs, not the full item row.
     */
    public ArrayList<ItemSummary> getItemSummaries(long categoryID, AesDecryptor decryptObj)
    {
        ArrayList<ItemSummary> list = new ArrayList<>();
        try (Cursor c = database.rawQuery("SELECT ItemID, Name, ImageID, Favourite FROM Items WHERE CategoryID = ?",
                new String[] {String.valueOf(categoryID)})) {
            if (c.moveToFirst()) {
                do {
                    ItemSummary item = new ItemSummary();
                    item.itemId = c.getLong(0);
                    item.name = decryptObj.decrypt(c.getBlob(1));
                    item.imageId = c.getInt(2);
                    // Favourite counts as true only when the stored value is exactly 1; for
                    // example 2 reads as false.
                    item.favourite = c.getInt(3) == 1;
                    list.add(item);
                } while (c.moveToNext());
            }
        }
        return list;
    }

    public ArrayList<ItemRecord> getItems(long categoryID, AesDecryptor decryptObj)
    {
        ArrayList<ItemRecord> list = new ArrayList<>();
        try (Cursor c = database.rawQuery("SELECT * FROM Items WHERE CategoryID = ?",
                new String[] {String.valueOf(categoryID)})) {
            if (c.moveToFirst()) {
                do {
                    // Each ItemRecord is built from the full row at the cursor's current position.
                    list.add(new ItemRecord(c));
                } while (c.moveToNext());
            }
        }
        return list;
    }

    public ArrayList<CollectionRecord> getCollections()
    {
        ArrayList<CollectionRecord> list = new ArrayList<>();
        // Must select exactly the columns CollectionRecord(Cursor) reads by name; a missing one makes
        // getColumnIndex return -1 and the read fails.
        try (Cursor c = database.rawQuery("SELECT CollectionID, Name, ImageID FROM Collections", null)) {
            if (c.moveToFirst()) {
                do {
                    list.add(new CollectionRecord(c));
                } while (c.moveToNext());
            }
        }
        return list;
    }

    //adds the stored fields of the type to its field list
    public void loadTypeFields(ItemType type, AesDecryptor decryptObj)
    {
        // Appends to the list the type already has instead of replacing it, so a second call on
        // the same type adds every field again. There is no ORDER BY, so rows arrive in the order
        // SQLite returns them, not sorted by FieldOrder.
        ArrayList<TypeField> fields = type.fields;
        try (Cursor c = database.rawQuery("SELECT FieldName, EditType, FieldOrder FROM TypeFields WHERE TypeID = ?",
                new String[] {String.valueOf(type.typeId)})) {
            if (c.moveToFirst()) {
                do {
                    String name = decryptObj.decrypt(c.getBlob(0));
                    int editType = c.getInt(1);
                    int fieldOrder = c.getInt(2);
                    fields.add(new TypeField(editType, fieldOrder, name));
                } while (c.moveToNext());
            }
        }
    }

    /**
     * Ends a transaction the caller began on database; Android commits it only if
     * setTransactionSuccessful was called, and otherwise rolls it back.
     */
    public void endTransaction() {
        database.endTransaction();
    }
}
