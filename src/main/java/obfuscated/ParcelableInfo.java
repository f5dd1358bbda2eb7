/*
 * Parcelable holder for three strings and an int code, written to a Parcel inside an object header
 * that is opened before the fields and closed after them.
 */
package obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableInfo extends ParcelableBase {
   public static final Parcelable.Creator<ParcelableInfo> CREATOR = new ParcelableInfoCreator();
   public String title;
   public String subtitle;
   public String description;
   public int code;

   public ParcelableInfo() {
   }

   @Override
   public final void writeToParcel(Parcel parcel, int flags) {
      int headerPosition = ParcelWriter.beginObjectHeader(parcel, 20293);
      // Ids 2 to 5 tag the code and the three strings, in that order.
      ParcelWriter.writeHeader(parcel, 2, 4);
      parcel.writeInt(this.code);
      ParcelWriter.writeString(parcel, 3, this.title);
      ParcelWriter.writeString(parcel, 4, this.subtitle);
      ParcelWriter.writeString(parcel, 5, this.description);
      // finishObjectHeader needs the position that beginObjectHeader returned, so the two calls
      // must wrap all field writes.
      ParcelWriter.finishObjectHeader(parcel, headerPosition);
   }

   public ParcelableInfo(int ignored) {
   }
}
