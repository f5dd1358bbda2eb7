/*
 * Reads a parcel of numbered fields into a FidoResponse. Fields 1 to 3 are byte arrays, field 4 is
 * an int, and any other field is passed to o. Each non-null array is handed to zzgx.H with its
 * full length before construction.
 */
package obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.fido.zzgx;

public final class FidoResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.p(parcel);
        int i = 0;
        byte[] firstBytes = null;
        byte[] secondBytes = null;
        byte[] thirdBytes = null;
        // Fields may come in any order. A repeated id overwrites the earlier value, and an absent
        // field keeps its null or 0 default.
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // The cast keeps only the low 16 bits of the header as the field id.
            char c = (char) readInt;
            if (c == 1) {
                firstBytes = SafeParcelReader.b(parcel, readInt);
            } else if (c == 2) {
                secondBytes = SafeParcelReader.b(parcel, readInt);
            } else if (c == 3) {
                thirdBytes = SafeParcelReader.b(parcel, readInt);
            } else if (c != 4) {
                SafeParcelReader.o(parcel, readInt);
            } else {
                i = SafeParcelReader.l(parcel, readInt);
            }
        }
        SafeParcelReader.h(parcel, end);
        return new FidoResponse(firstBytes == null ? null : zzgx.H(firstBytes, firstBytes.length),
                secondBytes == null ? null : zzgx.H(secondBytes, secondBytes.length),
                thirdBytes == null ? null : zzgx.H(thirdBytes, thirdBytes.length), i);
    }

    @Override
    public final Object[] newArray(int i) {
        return new FidoResponse[i];
    }
}
