package app.ui;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import app.model.Group;
import kotlin.jvm.internal.Intrinsics;

public final class CategoryRecord extends Group implements Parcelable {
   /**
    * Rebuilds a record with the Parcel constructor, whose read order must match writeToParcel.
    */
   public static final Creator CREATOR = new Creator() {
      public CategoryRecord createFromParcel(Parcel parcel) {
         Intrinsics.checkNotNullParameter(parcel, "parcel");
         return new CategoryRecord(parcel);
      }

      public CategoryRecord[] newArray(int size) {
         return new CategoryRecord[size];
      }
   };
   /**
    * categoryId of the search results group, which is no stored category.
    */
   public static final long GROUP_SEARCH = -2L;
   public long categoryId;
   public long collectionId;
   public byte[] name;

   public CategoryRecord() {
      // A record made this way has defaultImageId 7 and no name.
      this.collectionId = -1L;
      this.defaultImageId = 7;
   }

   public CategoryRecord(long collectionId, byte name[]) {
      // categoryId -1 marks a record with no stored category id; imageId starts at 1.
      this.categoryId = -1L;
      this.collectionId = collectionId;
      this.name = name;
      this.imageId = 1;
      this.defaultImageId = 7;
   }

   public CategoryRecord(Cursor cursor) {
      this.categoryId = cursor.getLong(cursor.getColumnIndex("CategoryID"));
      this.collectionId = cursor.getLong(cursor.getColumnIndex("CollectionID"));
      this.name = cursor.getBlob(cursor.getColumnIndex("Name"));
      // ImageID fills imageId and DefaultImageID fills defaultImageId.
      this.imageId = cursor.getInt(cursor.getColumnIndex("ImageID"));
      this.defaultImageId = cursor.getInt(cursor.getColumnIndex("DefaultImageID"));
   }

   public CategoryRecord(Parcel parcel) {
      super();
      Intrinsics.checkNotNullParameter(parcel, "parcel");
      this.categoryId = parcel.readLong();
      this.collectionId = parcel.readLong();
      int size = parcel.readInt();
      // A length of 0 leaves name null, so an empty name comes back as null.
      if (size > 0) {
         byte[] buffer = new byte[size];
         this.name = buffer;
         parcel.readByteArray(buffer);
      }

      this.imageId = parcel.readInt();
      this.defaultImageId = parcel.readInt();
   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      return super.clone();
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel parcel, int flags) {
      Intrinsics.checkNotNullParameter(parcel, "parcel");
      // The write order is categoryId, collectionId, name length, name bytes, imageId, defaultImageId. Reading
      // must follow the same order.
      parcel.writeLong(this.categoryId);
      parcel.writeLong(this.collectionId);
      if (this.name != null && this.name.length > 0) {
         byte[] nameBytes = this.name;
         Intrinsics.checkNotNull(nameBytes);
         parcel.writeInt(nameBytes.length);
         byte[] data = this.name;
         Intrinsics.checkNotNull(data);
         parcel.writeByteArray(data, 0, data.length);
      } else {
         // A null name is written as length 0 with no bytes.
         parcel.writeInt(0);
      }

      parcel.writeInt(this.imageId);
      parcel.writeInt(this.defaultImageId);
   }
}
