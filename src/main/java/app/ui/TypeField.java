/*
 * Describes one field of a type by id, name, type code and order, and can be passed through a
 * Parcel. writeToParcel writes id, name, type and order in that sequence. CREATOR reads them back
 * the same way and turns a null name into an empty string.
 */
package app.ui;

import android.os.Parcel;
import android.os.Parcelable;
import kotlin.jvm.internal.Intrinsics;

public final class TypeField implements Parcelable {
    public static final Creator<TypeField> CREATOR = new Creator<TypeField>() {
        @Override
        public TypeField createFromParcel(Parcel in) {
            long id = in.readLong();
            String name = in.readString();
            if (name == null) {
                name = "";
            }
            // Arguments are evaluated left to right, so the first readInt becomes fieldType and
            // the second fieldOrder, matching the write order.
            return new TypeField(in.readInt(), in.readInt(), id, name);
        }

        @Override
        public TypeField[] newArray(int size) {
            return new TypeField[size];
        }
    };
    public long fieldId;
    public String fieldName;
    public int fieldType;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(this.fieldId);
        parcel.writeString(this.fieldName);
        parcel.writeInt(this.fieldType);
        parcel.writeInt(this.fieldOrder);
    }

    /**
     * Only the order is fixed after construction; id, name and type can be changed.
     */
    public final int fieldOrder;

    public TypeField() {
        // Uses id 0, unlike the three-argument constructor, which uses -1.
        this(0, 0, 0L, "");
    }

    public TypeField(int fieldType, int fieldOrder, long fieldId, String fieldName) {
        this.fieldId = fieldId;
        this.fieldName = fieldName;
        this.fieldType = fieldType;
        this.fieldOrder = fieldOrder;
    }

    public TypeField(int fieldType, int fieldOrder, String fieldName) {
        this(fieldType, fieldOrder, -1, fieldName);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TypeField)) {
            return false;
        }
        TypeField typeField = (TypeField) obj;
        return this.fieldId == typeField.fieldId && Intrinsics.areEqual(this.fieldName, typeField.fieldName) && this.fieldType == typeField.fieldType && this.fieldOrder == typeField.fieldOrder;
    }

    @Override
    public int hashCode() {
        long id = this.fieldId;
        // Hashes the same four fields that equals compares, folding the id to an int as
        // Long.hashCode does.
        return (((((((int) (id ^ (id >>> 32))) * 31) + this.fieldName.hashCode()) * 31) + this.fieldType) * 31) + this.fieldOrder;
    }

    @Override
    public String toString() {
        return "TypeField(fieldID=" + this.fieldId + ", fieldName=" + this.fieldName + ", fieldType=" + this.fieldType + ", fieldOrder=" + this.fieldOrder + ')';
    }
}
