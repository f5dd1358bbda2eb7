/*
 * Rebuilds a BundleHolder from a safe-parcel Parcel by reading field headers up to the end offset
 * returned by SafeParcelReader.p. Only field 2 is kept, as a Bundle, and newArray supplies typed
 * arrays.
 */
package obfuscated;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class BundleCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int i = SafeParcelReader.p(parcel);
        Bundle bundle = null;
        while (parcel.dataPosition() < i) {
            int id = parcel.readInt();
            // The low 16 bits of the header are the field id, and any other id is skipped. If
            // field 2 never appears, the holder gets a null bundle.
            if ((65535 & id) != 2) {
                SafeParcelReader.o(parcel, id);
            } else {
                bundle = SafeParcelReader.a(parcel, id);
            }
        }
        SafeParcelReader.h(parcel, i);
        return new BundleHolder(bundle);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        return new BundleHolder[i];
    }
}
