/*
 * Holds a request that pairs an account with an optional binder and two flags, and writes it into
 * a parcel as numbered fields 1 to 5. Equality compares the account and the accessor each side's
 * binder resolves to. The version code and the two flags take no part in equality. Reading a
 * request back is left to the creator held in CREATOR.
 */
package obfuscated;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

public final class AccountAccessorRequest extends AbstractSafeParcelable {
  public static final Parcelable.Creator<AccountAccessorRequest> CREATOR = new AccountAccessorRequestCreator();
  public final AccountInfo account;
  /**
   * May be null: writeToParcel then omits field 2, and equals leaves this side's accessor null.
   */
  public final IBinder binder;
  public final boolean allowDefault;
  public final boolean allowAnonymous;
  public final int versionCode;

  public AccountAccessorRequest(int version, IBinder binder, AccountInfo account, boolean allowDefault, boolean allowAnonymous) {
    this.versionCode = version;
    this.binder = binder;
    this.account = account;
    this.allowDefault = allowDefault;
    this.allowAnonymous = allowAnonymous;
  }

  @Override
  public final boolean equals(Object o) {
    if (o == null) {
      return false;
    } else if (this == o) {
      return true;
    } else if (!(o instanceof AccountAccessorRequest)) {
      return false;
    } else {
      AccountAccessorRequest accountAccessorRequest = (AccountAccessorRequest) o;
      if (this.account.equals(accountAccessorRequest.account)) {
        AccountAccessor otherAccessor = null;
        IBinder iBinder = this.binder;
        AccountAccessor ownAccessor;
        // A null binder leaves the accessor null instead of wrapping it.
        if (iBinder == null) {
          ownAccessor = null;
        } else {
          // static field of the stub is read, its value is not used
          int stubMarker = AccountAccessor.Stub.classMarker;
          // queryLocalInterface returns the in-process implementation when the binder lives in
          // this process. Otherwise the binder is wrapped in a proxy under the same descriptor
          // string.
          IInterface localInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
          ownAccessor = localInterface instanceof AccountAccessor ? (AccountAccessor) localInterface
              : new AccountAccessorProxy(iBinder, "com.google.android.gms.common.internal.IAccountAccessor", 1);
        }
        IBinder otherBinder = accountAccessorRequest.binder;
        if (otherBinder != null) {
          int stubMarker = AccountAccessor.Stub.classMarker;
          IInterface localInterface = otherBinder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
          otherAccessor = localInterface instanceof AccountAccessor ? (AccountAccessor) localInterface
              : new AccountAccessorProxy(otherBinder, "com.google.android.gms.common.internal.IAccountAccessor", 1);
        }
        if (Objects.equal(ownAccessor, otherAccessor)) {
          return true;
        }
      }
      return false;
    }
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags) {
    // The header claimed here is closed by the last call, so every field has to be written between
    // the two.
    int claimHeader = SafeParcelWriter.beginObjectHeader(parcel, 20293);
    // Field 1 is declared with a four-byte payload, matching the single writeInt that follows.
    SafeParcelWriter.writeHeader(parcel, 1, 4);
    parcel.writeInt(this.versionCode);
    IBinder iBinder = this.binder;
    if (iBinder != null) {
      // The binder field gets its own header, closed right after the binder is written. The whole
      // field is skipped when the binder is null.
      int claimHeader2 = SafeParcelWriter.beginObjectHeader(parcel, 2);
      parcel.writeStrongBinder(iBinder);
      SafeParcelWriter.finishObjectHeader(parcel, claimHeader2);
    }
    SafeParcelWriter.writeParcelable(parcel, 3, this.account, flags);
    SafeParcelWriter.writeHeader(parcel, 4, 4);
    // Booleans travel as ints: 1 for true, 0 for false.
    parcel.writeInt(this.allowDefault ? 1 : 0);
    SafeParcelWriter.writeHeader(parcel, 5, 4);
    parcel.writeInt(this.allowAnonymous ? 1 : 0);
    SafeParcelWriter.finishObjectHeader(parcel, claimHeader);
  }
}
