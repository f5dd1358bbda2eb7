/*
 * Rebuilds a Request from a safe-parcel Parcel by reading field headers up to the end offset
 * returned by SafeParcelReader.p. Field 1 is read as an int, fields 2 and 3 as nested AccountInfo
 * and AccountAccessorRequest parcelables, and other fields are skipped. It then calls h with the
 * end offset and builds the Request.
 */
package obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class RequestCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.p(parcel);
        // A field that is absent keeps its default here: 0 for the int and null for both objects.
        int i = 0;
        AccountInfo accountInfo = null;
        AccountAccessorRequest accountAccessorRequest = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The char cast keeps the low 16 bits as the field id, so header 65538 (0x10002) gives
            // field 2.
            char field = (char) header;
            if (field == 1) {
                i = SafeParcelReader.l(parcel, header);
            } else if (field == 2) {
                accountInfo = SafeParcelReader.c(parcel, header, AccountInfo.CREATOR);
            } else if (field != 3) {
                SafeParcelReader.o(parcel, header);
            } else {
                accountAccessorRequest = SafeParcelReader.c(parcel, header, AccountAccessorRequest.CREATOR);
            }
        }
        SafeParcelReader.h(parcel, end);
        return new Request(i, accountInfo, accountAccessorRequest);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        return new Request[i];
    }
}
