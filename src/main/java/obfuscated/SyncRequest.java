/*
 * Holds an optional account, a set of scopes, an authority, a token type and options. The
 * constructor replaces null scopes and null options with defaults.
 */
package obfuscated;

import android.accounts.Account;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

public final class SyncRequest {
   @Nullable
   public final Account account;
   public final String tokenType;
   public final Set scopes;
   public final Set allScopes;
   public final String authority;
   public final AuthOptions options;
   public final Map extras;
   public Integer cachedHash;

   public SyncRequest(@Nullable Account account, CompactSet requestedScopes, String authority, String tokenType, @Nullable AuthOptions requestedOptions) {
      this.account = account;
      Set scopeSet;
      // Null scopes become an empty set. Otherwise the set is wrapped as a read-only view, so
      // later changes to requestedScopes still show through.
      if (requestedScopes == null) {
         scopeSet = Collections.emptySet();
      } else {
         scopeSet = Collections.unmodifiableSet(requestedScopes);
      }

      this.scopes = scopeSet;
      this.extras = Collections.emptyMap();
      this.authority = authority;
      this.tokenType = tokenType;
      AuthOptions resolvedOptions;
      // Missing options fall back to AuthOptions.DEFAULT, so options is never null.
      if (requestedOptions == null) {
         resolvedOptions = AuthOptions.DEFAULT;
      } else {
         resolvedOptions = requestedOptions;
      }

      this.options = resolvedOptions;
      // Since extras was just set to an empty map, allScopes ends up with the same members as
      // scopes, held as an unmodifiable copy.
      HashSet combined = new HashSet(this.scopes);
      Iterator iterator = this.extras.values().iterator();

      while(iterator.hasNext()) {
         iterator.next();
         combined.addAll(null);
      }

      this.allScopes = Collections.unmodifiableSet(combined);
   }


   /**
    * Mutable holder for request parts; options is fixed at AuthOptions.DEFAULT and can't be
    * reassigned.
    */
   public static final class Builder {
      @Nullable
      public Account account;
      public CompactSet scopes;
      public String authority;
      public final AuthOptions options;
      public String tokenType;

      public Builder() {
         this.options = AuthOptions.DEFAULT;
      }
   }
}
