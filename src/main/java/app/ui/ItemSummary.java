package app.ui;

import android.os.Parcel;
import android.os.Parcelable;

import app.model.Item;
import kotlin.jvm.internal.Intrinsics;

/**
 * An item as the lists show it: its id, name, icon index and favourite flag. It can be passed through a Parcel.
 */
public final class ItemSummary extends Item implements Parcelable {
    public static final Parcelable.Creator<ItemSummary> CREATOR = new Parcelable.Creator<ItemSummary>() {
        @Override
        public ItemSummary createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new ItemSummary(parcel);
        }

        @Override
        public ItemSummary[] newArray(int size) {
            return new ItemSummary[size];
        }
    };
    /**
     * -1 means no item id has been assigned.
     */
    public long itemId = -1L;
    public int imageId;
    public boolean favourite;

    public ItemSummary() {
        this.favourite = false;
    }

    /**
     * The write order here must match the read order in the Parcel constructor: itemId, imageId,
     * favourite, name. A mismatch misreads every later field.
     */
    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeLong(this.itemId);
        parcel.writeInt(this.imageId);
        parcel.writeByte((byte)(this.favourite ? 1 : 0));
        parcel.writeString(this.name);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public ItemSummary(Parcel parcel) {
        super();
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        this.itemId = parcel.readLong();
        this.imageId = parcel.readInt();
        this.favourite = parcel.readByte() == 1;
        this.name = parcel.readString();
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
