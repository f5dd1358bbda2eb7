/*
 * Holds a map of typed options and feeds them into a message digest as a cache key; equality and
 * hashing come from the map alone.
 */
package obfuscated;

import java.security.MessageDigest;

public final class OptionSet implements CacheKey {
    public final HashCachingArrayMap values = new HashCachingArrayMap<>();

    @Override
    public final void updateDigest(MessageDigest digest) {
        int count = values.size;

        // Each entry contributes its encoded key bytes and its value through that option's own
        // updater, in map index order.
        for (int i = 0; i < count; ++i) {
            OptionKey option = (OptionKey) values.keyAt(i);
            Object value = values.valueAt(i);
            OptionKey.DigestUpdater updater = option.updater;
            byte[] cachedBytes = option.keyBytes;
            byte[] keyBytes = cachedBytes;
            // Key bytes are encoded once per option and stored on the option, so later digests
            // reuse them.
            if (cachedBytes == null) {
                keyBytes = option.key.getBytes(CacheKey.CHARSET);
                option.keyBytes = keyBytes;
            }

            updater.update(keyBytes, value, digest);
        }

    }

    public final <T> T getOption(OptionKey<T> option) {
        IndexedArrayMap map = this.values;
        Object fallback;
        // Presence is checked rather than a null result: a key mapped to null returns null, while
        // an absent key returns the option's default, which may itself be null.
        return map.containsKey(option) ? (T) map.get(option) : (fallback = option.defaultValue) != null ? (T) fallback : null;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof OptionSet) {
            OptionSet other = (OptionSet) o;
            return this.values.equals(other.values);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        return this.values.hashCode();
    }

    @Override
    public final String toString() {
        return "Options{values=" + this.values + "}";
    }
}
