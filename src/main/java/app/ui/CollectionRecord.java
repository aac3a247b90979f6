package app.ui;

import android.database.Cursor;

//Corresponds to db collections table to logically combine categories at top level
public final class CollectionRecord {
    public CollectionRecord() {
        // -1 until insertCollection stores the row id.
        collectionId = -1;
        imageId = 0;
    }

    /**
     * The cursor must contain CollectionID, Name and ImageID.
     */
    public CollectionRecord(Cursor c) {
        collectionId = c.getLong(c.getColumnIndex("CollectionID"));
        name = c.getBlob(c.getColumnIndex("Name"));
        imageId = c.getInt(c.getColumnIndex("ImageID"));
    }

    public long collectionId;
    public byte[] name;
    public int imageId;

}
