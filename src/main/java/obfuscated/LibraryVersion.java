/*
 * Holds one shared LibraryVersion whose version is parsed from "1.4.0", and tests whether that
 * version reaches a given major.minor.
 */
package obfuscated;

public final class LibraryVersion {

    public static final LibraryVersion INSTANCE = new LibraryVersion();

    public static LibraryVersion getInstance() {
        return INSTANCE;
    }

    // compares major first, then minor
    public static boolean isAtLeast(VersionNumber versionNumber) {
        VersionNumber current = INSTANCE.version;
        int major = versionNumber.major;
        // With the current version 1.4, 1.2 gives true (same major, minor 4 ≥ 2) and 2.0 gives
        // false (major 1 < 2); the patch part is never compared.
        return (current.getMajor() == major
                ? Integer.compare(current.getMinor(), versionNumber.minor)
                : Integer.compare(current.getMajor(), major)) >= 0;
    }

    public final VersionNumber version = VersionParser.parse("1.4.0");

    public final VersionNumber getVersion() {
        return this.version;
    }

    public final String getVersionName() {
        return version.toString();
    }
}
