/*
 * Rebuilds PrefBundle objects from a Parcel for Android's Parcelable machinery, with all reading
 * done by PrefBundle's parcel constructor.
 */
package cn.jiguang.remote;

import android.os.Parcel;
import android.os.Parcelable;

final class BundleCreator implements Parcelable.Creator {
    BundleCreator() {
        super();
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new PrefBundle(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new PrefBundle[size];
    }
}
