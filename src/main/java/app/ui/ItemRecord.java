/*
 * Holds one item row read from a Cursor. The name, note, attachment and up to ten field values are
 * kept as raw byte arrays, alongside type, category, icon, favourite flag and modification time.
 * The Cursor constructor reads columns by name, and clone gives a copy whose byte arrays are
 * separate from this record's.
 */
package app.ui;

import android.database.Cursor;

import app.dialog.TimestampCalendar;
import kotlin.jvm.internal.Intrinsics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public final class ItemRecord implements Cloneable {
    public long itemId = -1;
    public long categoryId = -1;
    public int imageId;
    public long typeId;
    public byte[] name;
    public byte[] note;
    public byte[] attachedFile;
    public boolean favourite;
    public TimestampCalendar modifiedDate = new TimestampCalendar();
    /**
     * Slot i holds the Field(i+1) column, and null means that column was null.
     */
    public byte[][] fields = new byte[10][];

    @Override
    public final Object clone() {
        try {
            // super.clone copies every field by reference, so each byte array is cloned below so
            // that the copy does not share it.
            ItemRecord copied = (ItemRecord) super.clone();
            byte[] nameBytes = name;
            // name must be set; cloning a record with a null name throws here.
            Intrinsics.checkNotNull(nameBytes);
            copied.name = (byte[]) nameBytes.clone();
            copied.fields = new byte[10][];
            for (int i = 0; i < 10; i++) {
                byte[] value = fields[i];
                if (value != null) {
                    copied.fields[i] = (byte[]) value.clone();
                }
            }
            byte[] noteBytes = note;
            if (noteBytes != null) {
                copied.note = (byte[]) noteBytes.clone();
            }
            byte[] fileBytes = attachedFile;
            if (fileBytes != null) {
                copied.attachedFile = (byte[]) fileBytes.clone();
            }
            // The copy gets a fresh TimestampCalendar instead of this record's modifiedDate.
            copied.modifiedDate = new TimestampCalendar();
            return copied;
        } catch (CloneNotSupportedException e) {
            return new ItemRecord();
        }
    }

    public ItemRecord() {
    }

    public ItemRecord(Cursor goItem) {
        boolean isFavourite = true;
        itemId = goItem.getLong(goItem.getColumnIndex("ItemID"));
        categoryId = goItem.getLong(goItem.getColumnIndex("CategoryID"));
        imageId = goItem.getInt(goItem.getColumnIndex("ImageID"));
        typeId = goItem.getLong(goItem.getColumnIndex("TypeID"));
        // Only the value 1 counts as favourite; 0 or any other number gives false.
        if (goItem.getInt(goItem.getColumnIndex("Favourite")) != 1) {
            isFavourite = false;
        }
        favourite = isFavourite;
        name = goItem.getBlob(goItem.getColumnIndex("Name"));
        int i = 0;
        do {
            // Builds the column names Field1 to Field10 as i runs from 0 to 9.
            String format = String.format(Locale.US, "Field%d", Arrays.copyOf(new Object[]{Integer.valueOf(i + 1)}, 1));
            int columnIndex = goItem.getColumnIndex(format);
            if (goItem.isNull(columnIndex)) {
                fields[i] = null;
            } else {
                fields[i] = goItem.getBlob(columnIndex);
            }
            i++;
        } while (i < 10);
        int noteIndex = goItem.getColumnIndex("Note");
        if (!goItem.isNull(noteIndex)) {
            note = goItem.getBlob(noteIndex);
        }
        int fileIndex = goItem.getColumnIndex("AttachedFile");
        if (!goItem.isNull(fileIndex)) {
            attachedFile = goItem.getBlob(fileIndex);
        }
        int dateIndex = goItem.getColumnIndex("ModifiedDate");
        TimestampCalendar timestampCalendar = new TimestampCalendar();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.US);
        TimestampCalendar parsedDate = null;
        // modifiedDate ends up null when the column is null or its text does not match the pattern
        // above, because the ParseException is swallowed and parsedDate stays null.
        if (!goItem.isNull(dateIndex)) {
            try {
                Date parse = simpleDateFormat.parse(goItem.getString(dateIndex));
                timestampCalendar.setTimeInMillis(parse.getTime());
                parsedDate = timestampCalendar;
            } catch (ParseException e) {
            }
        }
        modifiedDate = parsedDate;
    }
}
