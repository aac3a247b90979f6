/*
 * Keeps an encrypted store of item types, collections, categories and items in a SQLite database,
 * with the encrypted attachments in a zip file next to it. open must run first: it picks the
 * database path for the platform level, sets attachPath beside that file and opens the
 * ItemDatabase. Values are written through encodeText with cipher and read back through decodeText
 * with textCodec, and changePassword replaces both at once. Each attachment is encrypted into a
 * temporary file named "A" plus the item id and added to the zip under that name, which
 * extraction, export and removal then look up. exportXml writes the types, then every collection
 * with its categories and items, as plain XML, and copies each attachment out as its own decrypted
 * file.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.format.DateFormat;
import android.util.Xml;

import androidx.documentfile.provider.DocumentFile;

import com.briderio.pifile.R;

import crypto.AesDecryptor;
import crypto.AesEncryptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import m3.AppUtils;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.UnzipParameters;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;

import org.xmlpull.v1.XmlSerializer;

public final class PiFileStore {
  /**
   * Stays null until open runs; open builds a new one only when this or its database is null.
   */
  public ItemDatabase db;
  /**
   * Encrypts every value written to the store; changePassword swaps in the newly keyed cipher only
   * after its transaction is marked successful.
   */
  public AesEncryptor cipher = new AesEncryptor();
  /**
   * Decrypts stored values and attachments; rebuilt from the new password, salt and vector once a
   * password change succeeds.
   */
  public AesDecryptor textCodec = new AesDecryptor();
  /**
   * Increased by one for each insertItem call and not reset anywhere in this class.
   */
  public int insertCount;
  /**
   * Zip of encrypted attachments, set by open to sit in the same folder as the database file.
   */
  public File attachPath;
  public int counter;
  
  /**
   * On API levels below 29 the folder in shared external storage is created if absent, and an
   * IOException follows if that fails; on level 29 and up the path is returned without creating
   * anything.
   */
  public static File getLegacyDbFile() throws IOException {

    File file = new File(Environment.getExternalStorageDirectory(), "PIFile");

    if (Build.VERSION.SDK_INT < 29 && !file.exists() && !file.mkdir()) {
      String fmt = "Unable to create directory: %s";
      Object[] args = {file.getAbsolutePath()};
      throw new IOException(String.format(Locale.US, fmt, args));
    }

    return new File(file, "pidata.apdb");
  }

  /**
   * Uses the app-specific external files folder, which is null when shared storage is unavailable,
   * and creates any missing parent folders.
   */
  public static File getDbFile(Context context) throws IOException {

    File exDir = context.getExternalFilesDir(null);
    if (exDir == null) {
      throw new IllegalStateException("No storage available");
    }

    File file = new File(exDir, "PIFile");

    if (!file.exists() && !file.mkdirs()) {
      String fmt = String.format(Locale.US, "Unable to create directory: %s", file.getAbsolutePath());
      throw new IOException(fmt);
    }

    return new File(file, "pidata.apdb");
  }

  /**
   * Only the file's own name, not its path, is stored encrypted on the item. For item 42 the
   * temporary file and zip entry are both "A42". The zip and the database are already updated when
   * a failed delete of the temporary file throws.
   */
  public final void addAttachment(Context context, long itemID, String srcName) throws IOException, GeneralSecurityException {

    // Attach the file to a zipfile, store as encrypted blob.
    File outFile = new File(context.getFilesDir(), String.format(Locale.US, "A%d", itemID));
    cipher.encryptStream(new FileInputStream(srcName), new FileOutputStream(outFile));
    ZipFile zipFile = new ZipFile(attachPath);

    ZipParameters params = new ZipParameters();
    params.setCompressionMethod(CompressionMethod.DEFLATE);
    params.setCompressionLevel(CompressionLevel.NORMAL);

    zipFile.addFile(outFile, params);
    db.setAttachmentName(itemID, encodeText(new File(srcName).getName()));
    if (!outFile.delete()) {
      throw new IOException("Unable to delete temporary file.");
    }
  }

  /**
   * Same steps as addAttachment, but the caller supplies the bytes and the name stored on the
   * item.
   */
  public final void addAttachmentStream(Context context, long itemID, String fileName,
                                        FileInputStream strm) throws IOException, GeneralSecurityException {

    // Attach the file to a zipfile, store as encrypted blob.
    File outFile = new File(context.getFilesDir(), String.format(Locale.US, "A%d", itemID));
    cipher.encryptStream(strm, new FileOutputStream(outFile));
    ZipFile zipFile = new ZipFile(attachPath);

    ZipParameters params = new ZipParameters();
    params.setCompressionMethod(CompressionMethod.DEFLATE);
    params.setCompressionLevel(CompressionLevel.NORMAL);

    zipFile.addFile(outFile, params);
    db.setAttachmentName(itemID, encodeText(fileName));
    if (!outFile.delete()) {
      throw new IOException("Unable to delete temporary file.");
    }
  }

  /**
   * The stored ModifiedDate text replaces whatever itemToValues put there, using a US-locale
   * "yyyy-MM-dd HH:mm:ss" pattern, so modifiedDate must not be null.
   */
  public final void insertItem(ItemRecord item) {

    ContentValues row = ItemDatabase.itemToValues(item);
    Calendar date = item.modifiedDate;
    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.US);

    row.put("ModifiedDate", fmt.format(date.getTime()));

    SQLiteDatabase database = db.database;
    // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails, and that value
    // becomes the item's id either way.
    item.itemId = database.insert("Items", null, row);
    insertCount++;
  }

  public final void insertType(ItemType itemType) {

    // The type row must exist first, because each field row is keyed by the id it returns.
    itemType.typeId = db.insertType(encodeText(itemType.name));

    for (TypeField text : itemType.fields) {
      text.fieldId = db.addTypeField(itemType.typeId, encodeText(text.fieldName), text.fieldType, text.fieldOrder);
    }
  }

  public final void changePassword(char[] pword, Context context) throws IOException, GeneralSecurityException {

    // Create a temporary cipher
    AesEncryptor tempCipher = new AesEncryptor();

    // A fresh random salt means every stored value must be re-encrypted; nothing written under the
    // old key stays readable with the new one.
    tempCipher.initRandomSalt(pword);

    // Attachments are re-encrypted into a copy of the zip file, which replaces it only once every
    // update has succeeded, so a failure part way leaves the zip file under the old key.
    final File newAttach = new File(attachPath.getPath() + ".new");
    if (attachPath.exists()) {
      AppUtils.copyStream(new FileInputStream(attachPath), new FileOutputStream(newAttach));
    }

    SQLiteDatabase database = db.database;
    // Every database change below rolls back unless setTransactionSuccessful is reached.
    database.beginTransaction();

    try {
      ItemDatabase db = this.db;
      // Salt goes to StoreData3, vector to StoreData1 and the verifier encrypted under the new key
      // to StoreData2; with a null where clause each update touches every StoreData row.
      byte[] encoded = tempCipher.getSalt();

      ContentValues contentValues = new ContentValues();
      contentValues.put("StoreData3", encoded);

      database = db.database;
      database.update("StoreData", contentValues, null, null);

      ItemDatabase db1 = this.db;
      byte[] vec = tempCipher.getVector();

      ContentValues values1 = new ContentValues();
      values1.put("StoreData1", vec);

      database = db1.database;
      database.update("StoreData", values1, null, null);

      ItemDatabase db2 = this.db;
      byte[] encText = tempCipher.encrypt("AEEAdAAgAHQAaABlACAAUwBrAHkAZgBhAGwAbA==");

      ContentValues values2 = new ContentValues();
      values2.put("StoreData2", encText);

      database = db2.database;
      database.update("StoreData", values2, null, null);

      // Types are read with the old textCodec, since it is not replaced until the end.
      List<ItemType> typeList = this.db.getAllTypes(textCodec);

      for (ItemType type : typeList) {
        this.db.loadTypeFields(type, textCodec);
        this.db.updateTypeName(type.typeId, tempCipher.encrypt(type.name));

        ItemDatabase typeDb = this.db;
        long tId = type.typeId;
        database = typeDb.database;
        // Field rows are deleted and re-added rather than updated, so every field of the type gets
        // a new id.
        database.delete("TypeFields", "TypeID = ?",
            new String[] {String.valueOf(tId)});

        for (final TypeField field : type.fields) {
          this.db.addTypeField(type.typeId, tempCipher.encrypt(field.fieldName), field.fieldType,
              field.fieldOrder);
        }
      }

      List<CollectionRecord> cols = this.db.getCollections();
      for (final CollectionRecord coll : cols) {
        // Each name is decrypted with the old key and encrypted again with the new one.
        coll.name = tempCipher.encrypt(decodeText(coll.name));
        this.db.updateCollection(coll);

        for (final CategoryRecord cat : this.db.getCategories(coll.collectionId)) {
          cat.name = tempCipher.encrypt(decodeText(cat.name));
          this.db.updateCategory(cat);
          final List<ItemRecord> items = this.db.getItems(cat.categoryId, textCodec);

          for (ItemRecord item : items) {
            item.name = tempCipher.encrypt(decodeText(item.name));

            // Items have ten fixed field slots, and empty slots stay null.
            for (int inxItm = 0; inxItm < 10; inxItm++) {
              if (item.fields[inxItm] != null) {
                item.fields[inxItm] = tempCipher.encrypt(decodeText(item.fields[inxItm]));
              }
            }

            if (item.note != null) {
              item.note = tempCipher.encrypt(decodeText(item.note));
            }

            if (item.attachedFile != null) {
              // The decrypted original name is also the file extractAttachment writes into the app
              // files folder, and it is read back from there.
              final String fName = decodeText(item.attachedFile);
              item.attachedFile = tempCipher.encrypt(fName);
              // Extract the file as it's encrypted with
              // the old key
              final File fl = new File(context.getFilesDir(), fName);
              // Reads from attachPath, the zip still under the old key, and decrypts with the old
              // textCodec.
              extractAttachment(context, item.itemId, context.getFilesDir());
              // Encrypt the extracted file with the new key
              final File encZip = new File(context.getFilesDir(), String.format("A%d", item.itemId));
              tempCipher.encryptStream(new FileInputStream(fl),
                  new FileOutputStream(encZip));

              // Store the re-encrypted data in the zipfile
              ZipFile zipFile = new ZipFile(newAttach);
              ZipParameters params = new ZipParameters();
              params.setCompressionMethod(CompressionMethod.DEFLATE);
              params.setCompressionLevel(CompressionLevel.NORMAL);
              zipFile.addFile(encZip, params);
              fl.delete();
              encZip.delete();
            }
            this.db.updateItem(item);
          }
        }
      }

      database = this.db.database;
      // The copy exists only if a zip existed before, so a store with no attachment file skips the
      // rename.
      if (newAttach.exists() && !newAttach.renameTo(attachPath)) {
        throw new IOException("Unable to replace the attachment file.");
      }
      database.setTransactionSuccessful();
      // Only accept the new cipher if successfully updated
      cipher = tempCipher;
      textCodec = new AesDecryptor();
      textCodec.initCipher(pword, tempCipher.getSalt(), tempCipher.getVector());

    } finally {
      // After a successful rename the copy no longer exists, so this only discards a copy left by
      // a failed change.
      newAttach.delete();
      // Here db is the field, since the local db declared inside the try block is out of scope.
      db.endTransaction();
    }
  }

  /**
   * Rebuilds a cipher from the stored salt and vector and compares the fixed verifier encrypted
   * with it against StoreData2. This relies on encrypt giving the same bytes for the same
   * password, salt and vector. With no StoreData row, etext stays null and the result is false.
   */
  public final boolean checkPassword(char[] pword) {
    // Create a temporary cipher object to decrypt locker id, compare to
    // crypted stored id
    final AesEncryptor tempCipher = new AesEncryptor();

    byte[] salt = db.getSalt();
    byte[] vect = db.getIv();

    tempCipher.initWithSalt(pword, salt, vect);
    final String sql = "SELECT StoreData2 FROM StoreData";

    byte[] etext = null;
    SQLiteDatabase database = db.database;
    try (Cursor c = database.rawQuery(sql, null)) {
      if (c.moveToFirst()) {
        etext = c.getBlob(0);
      }
    }

    // Compare the stored verifier with the verifier encrypted by this password
    byte[] verifyText = tempCipher.encrypt("AEEAdAAgAHQAaABlACAAUwBrAHkAZgBhAGwAbA==");
    return Arrays.equals(etext, verifyText);
  }

  /**
   * Decrypts the text passed to it. Returning an empty string if it's null.
   *
   * @param text Byte array to decrypt
   * @return Decrypted string
   */
  public final String decodeText(byte[] text) {
    // Because null maps to "", XML export writes empty elements for unset values instead of
    // failing.
    return text == null
        ? ""
        : textCodec.decrypt(text);
  }

  /**
   * The item's attachment name is cleared before the zip is checked, so the item loses it even
   * when the zip is missing. When the zip holds one entry or none, the whole file is deleted
   * instead of removing that entry, on the assumption that the only entry belongs to this item.
   */
  public final void removeAttachment(long itemID) throws IOException {
    // Remove attachment ID from item record.
    db.setAttachmentName(itemID, null);

    if (!attachPath.exists()) {
      return;
    }

    // Remove the attachment from the associated zip file
    ZipFile zipFile = new ZipFile(attachPath);

    // Make sure there's always 1 file.
    List<FileHeader> fileList = zipFile.getFileHeaders();
    if (fileList.size() > 1) {
      String fName = String.format(Locale.US, "A%d", itemID);
      zipFile.removeFile(fName);
    } else {
      attachPath.delete();
    }
  }

  /**
   * An empty string is stored as null, and decodeText maps null back to "", so empty text makes
   * the round trip. text must not be null.
   */
  public final byte[] encodeText(String text) {
    return text.length() == 0
        ? null
        : cipher.encrypt(text);
  }

  /**
   * createTempFile only reserves a unique name, which extraction then overwrites with the
   * encrypted "A"+id entry. The destination is opened for writing through the content resolver.
   * The temporary file and both handles are released in finally, even if decryption fails.
   */
  public final void exportAttachment(Context context, long itemID, Uri destUri) throws IOException {

    String srcName = String.format(Locale.US, "A%d", itemID);

    // Extract encrypted file to temp location
    File tmpZip = File.createTempFile("name", null, context.getFilesDir());
    ZipFile zipFile = new ZipFile(attachPath);

    zipFile.extractFile(srcName, context.getFilesDir().getAbsolutePath(), tmpZip.getName(),
        new UnzipParameters());

    // Open the destination output stream at the file location
    FileOutputStream os = null;
    ParcelFileDescriptor pfd = null;
    try {
      pfd = context.getContentResolver().openFileDescriptor(destUri, "w");
      os = new FileOutputStream(pfd.getFileDescriptor());

      //Decrypt it to the destination location
      textCodec.decryptStream(new FileInputStream(tmpZip), os);

    } finally {
      tmpZip.delete();
      if (os != null) {
        os.close();
      }

      if (pfd != null) {
        pfd.close();
      }
    }
  }

  /**
   * The item's decrypted attachment name names the output file; for item 7 named "photo.jpg",
   * entry "A7" is decrypted to destPath/photo.jpg.
   */
  public final void extractAttachment(Context context, long itemID, File destPath) throws IOException {

    final String name = decodeText(db.getItemAttachment(itemID));
    final String srcName = String.format(Locale.US, "A%d", itemID);

    // Extract raw file to temp location
    final File tmpZip = File.createTempFile("name", null, context.getFilesDir());
    final File destFile = new File(destPath, name);

    ZipFile zipFile = new ZipFile(attachPath);
    zipFile.extractFile(srcName, context.getFilesDir().getAbsolutePath(), tmpZip.getName(),
        new UnzipParameters());

    // Decrypt to destination location
    textCodec.decryptStream(new FileInputStream(tmpZip), new FileOutputStream(destFile));
    tmpZip.delete();
  }

  /**
   * Writes one Collection element holding its Category elements and their Item elements. Items are
   * listed by summary only to get ids, then each full record is loaded with getItem. All ten Info
   * elements are written, empty where a slot is null. Every attachment is also exported into
   * sourceFolder under its decrypted name.
   */
  public final void writeCollection(Context context, XmlSerializer serializer, CollectionRecord coll,
                                    DocumentFile sourceFolder) throws IOException {

    serializer.startTag("", "Collection");
    serializer.attribute("", "ColID", String.valueOf(coll.collectionId));
    serializer.attribute("", "Name", decodeText(coll.name));
    serializer.attribute("", "Icon", String.valueOf(coll.imageId));

    final List<CategoryRecord> catlist = db.getCategories(coll.collectionId);

    for (CategoryRecord cat : catlist) {
      serializer.startTag("", "Category");
      serializer.attribute("", "Name", decodeText(cat.name));
      serializer.attribute("", "Icon", String.valueOf(cat.imageId));
      serializer.attribute("", "DefaultIcon", String.valueOf(cat.defaultImageId));
      final List<ItemSummary> alist = db.getItemSummaries(cat.categoryId, textCodec);

      for (ItemSummary item : alist) {
        final ItemRecord irec = getItem(item.itemId);

        serializer.startTag("", "Item");
        serializer.attribute("", "Icon", String.valueOf(irec.imageId));
        serializer.attribute("", "TypeID", String.valueOf(irec.typeId));
        serializer.attribute("", "Favourite", irec.favourite
            ? "true"
            : "false");
        serializer.startTag("", "Description");
        serializer.text(decodeText(irec.name));
        serializer.endTag("", "Description");
        for (int inxInfo = 0; inxInfo < 10; inxInfo++) {
          String sxInfo = String.format("Info%d", inxInfo);
          serializer.startTag("", sxInfo);
          serializer.text(decodeText(irec.fields[inxInfo]));
          serializer.endTag("", sxInfo);
        }
        serializer.startTag("", "Note");
        // CDATA keeps note text with markup characters as it is.
        serializer.cdsect(decodeText(irec.note));
        serializer.endTag("", "Note");
        serializer.startTag("", "Updated");
        CharSequence fmtDate = DateFormat.format("yyyy-MM-dd'T'kk:mm:ss", irec.modifiedDate);
        serializer.text(fmtDate.toString());
        serializer.endTag("", "Updated");
        serializer.startTag("", "Attachment");
        serializer.text(decodeText(irec.attachedFile));
        serializer.endTag("", "Attachment");
        serializer.endTag("", "Item");

        if (irec.attachedFile != null) {
          String fmt = decodeText(irec.attachedFile);
          String fname = fmt;
          final DocumentFile expFile = sourceFolder.createFile("*/*",
              fname);

          if (expFile == null) {
            // createFile returns null when the document cannot be made, which is turned into an
            // IOException with a localized message.
            throw new IOException(context.getString(R.string.cantcreatefile, fname));
          }

          exportAttachment(context, irec.itemId, expFile.getUri());
        }
      }

      serializer.endTag("", "Category");
    }

    serializer.endTag("", "Collection");
  }

  /**
   * If the export file cannot be created the method returns without writing anything or signalling
   * the caller. The output stream is closed in finally even when serialization fails part way.
   */
  public final void exportXml(Context context, DocumentFile destFolder) throws IOException {

    XmlSerializer serializer = Xml.newSerializer();
    // Create the export file in the destination folder.
    DocumentFile expFile = destFolder.createFile("text/xml", "AnPIFileData.xml");

    if (expFile == null) {
      return;
    }

    OutputStream outs = null;

    try {
      outs = context.getContentResolver().openOutputStream(expFile.getUri());

      serializer.setOutput(outs, "UTF-8");
      serializer.startDocument("UTF-8", true);
      serializer.startTag("", "PIFileItems");
      serializer.attribute("", "Version", "600");
      serializer.startTag("", "Types");

      List<ItemType> tlist = db.getAllTypes(textCodec);
      if (tlist.size() > 1) {
        // Orders types by ItemType's own comparison before writing.
        Collections.sort(tlist);
      }
      for (ItemType itm : tlist) {
        db.loadTypeFields(itm, textCodec);
        serializer.startTag("", "Type");
        serializer.attribute("", "TypeID", String.valueOf(itm.typeId));
        // Type and field names are written without decodeText, as they come from getAllTypes and
        // loadTypeFields, which are given textCodec.
        serializer.attribute("", "Name", itm.name);

        // Write the TypeFields
        List<TypeField> flist = itm.fields;
        for (TypeField field : flist) {
          String fname = field.fieldName;
          int editType = field.fieldType;
          int order = field.fieldOrder;
          serializer.startTag("", "Field");
          serializer.attribute("", "Name", fname);
          serializer.attribute("", "EditType", String.valueOf(editType));
          serializer.attribute("", "Order", String.valueOf(order));
          serializer.endTag("", "Field");
        }
        serializer.endTag("", "Type");
      }
      serializer.endTag("", "Types");

      List<CollectionRecord> clist = db.getCollections();
      for (CollectionRecord col : clist) {
        writeCollection(context, serializer, col, destFolder);
      }

      serializer.endTag("", "PIFileItems");
      serializer.endDocument();
      serializer.flush();
    } finally {
      if (outs != null) {
        outs.close();
      }
    }
  }

  /**
   * Gets the specified row from the Categories table
   *
   * @param catID ID of the record to fetch
   */
  public final CategoryRecord getCategory(long catID) {

    final String str = "SELECT * FROM Categories WHERE CategoryID = ?";
    SQLiteDatabase database = db.database;
    try (Cursor c = database.rawQuery(str, new String[] {String.valueOf(catID)})) {
      CategoryRecord rec = !c.moveToFirst()
          ? null
          : new CategoryRecord(c);

      return rec == null
          ? new CategoryRecord()
          : rec;
    }


  }

  /**
   * Returns the NumValue of option row 1; simpleQueryForLong throws SQLiteDoneException when that
   * row is absent, which leaves 0.
   */
  public final long getStoredOptionValue() {

    long value = 0;
    try {
      SQLiteDatabase database = db.database;
      SQLiteStatement stmt = database.compileStatement("SELECT NumValue FROM StoreOptions " +
          "WHERE OptionID = ?");
      stmt.bindLong(1, 1);
      try {
        value = stmt.simpleQueryForLong();
      } finally {
        stmt.close();
      }
    } catch (SQLiteDoneException e) {
      // value is already 0
    }

    return value;
  }

  /**
   * Reads the name, image and favourite flag of an item.
   *
   * @param itemID ID of the item
   * @return The item summary, or null if the item doesn't exist
   */
  public final ItemSummary getItemSummary(long itemID) {
    AesDecryptor decryptor = textCodec;
    SQLiteDatabase database = db.database;
    try (Cursor c = database.rawQuery("SELECT Name, ImageID, Favourite FROM Items WHERE ItemID = ?",
        new String[] {Long.toString(itemID)})) {
      if (!c.moveToFirst()) {
        return null;
      }

      ItemSummary summary = new ItemSummary();
      summary.name = decryptor.decrypt(c.getBlob(0));
      summary.imageId = c.getInt(1);
      summary.favourite = c.getInt(2) == 1;
      summary.itemId = itemID;
      return summary;
    }
  }

  /**
   * Returns null when no row matches; the record's text fields are still encrypted and are read
   * through decodeText.
   */
  public final ItemRecord getItem(long itemID) {
    SQLiteDatabase database = db.database;
    try (Cursor c = database.rawQuery("SELECT * FROM Items WHERE ItemID = ?",
        new String[] {Long.toString(itemID)})) {
      return !c.moveToFirst()
          ? null
          : new ItemRecord(c);
    }
  }

  /**
   * Safe to call repeatedly: an already open store is left as it is. Below API 29 the shared
   * legacy path is used, otherwise the app-specific one.
   */
  public final void open(Context context) throws IOException {

    if (db == null || db.database == null) {
      File file;
      if (Build.VERSION.SDK_INT < 29) {
        file = getLegacyDbFile();

      } else {
        file = getDbFile(context);
      }


      attachPath = new File(file.getParentFile(), "PIAttachments.zip");
      db = new ItemDatabase();
      db.open(file.getAbsolutePath());
    }
  }

  /**
   * Updates option row 1 when it exists and inserts it otherwise, checking with the same query
   * getStoredOptionValue uses.
   */
  public final void setOption(long value) {

    SQLiteStatement stmt = null;
    final ItemDatabase database = this.db;

    ContentValues contentValues = new ContentValues();
    contentValues.put("NumValue", Long.valueOf(value));

    try {
      SQLiteDatabase database1 = database.database;
      stmt = database1.compileStatement("SELECT NumValue FROM StoreOptions WHERE OptionID = ?");
      stmt.bindLong(1, 1);
      // Throws SQLiteDoneException if the option row doesn't exist yet
      stmt.simpleQueryForLong();

      stmt.close();
      database1 = database.database;
      database1.update("StoreOptions", contentValues, "OptionID = ?",
          new String[] {String.valueOf(1)});

    } catch (SQLiteDoneException e) {
      if (stmt != null) {
        stmt.close();
      }

      // The insert needs the key column, which the update path leaves out because it matches on
      // OptionID.
      contentValues.put("OptionID", Integer.valueOf(1));

      SQLiteDatabase database1 = database.database;
      database1.insert("StoreOptions", null, contentValues);
    }
  }

  public final ItemDatabase getDb() {
    return db;
  }

  // Other names callers use for the members above.
  public final ItemDatabase getDao() { return db; }
  public final String decryptText(byte[] text) { return decodeText(text); }
  /**
   * Both aliases route to setOption, so the value always lands in option row 1.
   */
  public final void selectCollection(long value) { setOption(value); }
  public final void setCollectionId(long value) { setOption(value); }
  public static File getDataFile(Context context) throws IOException { return getDbFile(context); }
  public static File getLegacyDataFile() throws IOException { return getLegacyDbFile(); }
}
