/*
 * Implements several single-method callback and factory interfaces, each override working on its
 * own arguments, alongside static helpers for string building, hash mixing and surface-combination
 * assembly. The only state reaching beyond a single call is the static LibraryRegistry.instance,
 * which create fills once and then reuses.
 */
package unnamed;

import android.util.JsonReader;

import androidx.camera.core.impl.SurfaceCombination;
import androidx.camera.core.impl.SurfaceConfig;
import androidx.compose.runtime.b;
import androidx.fragment.app.Fragment;

import com.urbanairship.UAirship;
import com.urbanairship.json.JsonException;
import com.urbanairship.push.c;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import obfuscated.ConfigBuilder;
import obfuscated.Container;
import obfuscated.Dispatcher;
import obfuscated.Function2;
import obfuscated.Holder;
import obfuscated.HttpStatus;
import obfuscated.InstanceFactory;
import obfuscated.InstanceSupplier;
import obfuscated.JsonData;
import obfuscated.JsonParser;
import obfuscated.JsonReaders;
import obfuscated.Key;
import obfuscated.LibraryInfo;
import obfuscated.LibraryInfoPublisher;
import obfuscated.LibraryRegistry;
import obfuscated.Mapper;
import obfuscated.Options;
import obfuscated.ValueProvider;

public final class ComponentFactory implements InstanceFactory, ValueProvider, InstanceSupplier, Mapper, Dispatcher.Listener, JsonReaders.Reader, JsonParser, c.a {
    /**
     * Integer overflow wraps silently; e.g. value 1L hashes to 1, so seed 2 and multiplier 31 give
     * (1 + 2) * 31 = 93.
     */
    public static int combineHash(long value, int seed, int multiplier) {
        return (Long.hashCode(value) + seed) * multiplier;
    }

    /**
     * The config goes into combination, but next, not combination, is added to the list; the
     * returned empty combination is for the caller to fill next.
     */
    public static SurfaceCombination addConfigAndStartNext(SurfaceConfig.ConfigType configType, SurfaceConfig.ConfigSize configSize, SurfaceCombination combination, ArrayList combinations, SurfaceCombination next) {
        combination.addSurfaceConfig(SurfaceConfig.create(configType, configSize));
        combinations.add(next);
        return new SurfaceCombination();
    }

    /**
     * For example ("a", 3, "b") yields "a3b".
     */
    public static String concatWithInt(String str, int i, String str2) {
        return new StringBuilder(str).append(i).append(str2).toString();
    }

    /**
     * The fragment is appended through its toString, and a null fragment appears as "null".
     */
    public static String concatWithFragment(String str, Fragment fragment, String str2) {
        return new StringBuilder(str).append(fragment).append(str2).toString();
    }

    public static String concatStrings(String str, String str2, String str3, String str4) {
        return new StringBuilder(str).append(str2).append(str3).append(str4).toString();
    }

    public static String concatWithJson(String str, JsonData json) {
        return new StringBuilder(str).append(json).toString();
    }

    /**
     * Appends to the caller's builder, so the result includes anything it already held and the
     * builder stays changed.
     */
    public static String appendStrings(StringBuilder sb, String str, String str2) {
        sb.append(str);
        sb.append(str2);
        return sb.toString();
    }

    /**
     * The flag is written as "true" or "false", so a builder holding "x" with true and ';' returns
     * "xtrue;".
     */
    public static String appendBooleanAndChar(StringBuilder sb, boolean flag, char c) {
        sb.append(flag);
        sb.append(c);
        return sb.toString();
    }

    public static StringBuilder newBuilder(String str, String str2) {
        return new StringBuilder().append(str).append(str2);
    }

    public static Options newOptions(HashMap map) {
        Collections.unmodifiableMap(new HashMap(map));
        return new Options();
    }

    public static ConfigBuilder newConfigBuilder(HashMap map) {
        Collections.unmodifiableMap(new HashMap(map));
        return new ConfigBuilder();
    }

    /**
     * The two composer calls are always made in this order, i before i2 and block.
     */
    public static void startGroupAndApply(int i, b composer, int i2, Function2 block) {
        composer.C(i);
        composer.v(i2, block);
    }

    public static void startGroupAndApplyImpl(int i, androidx.compose.runtime.c composer, int i2, Function2 block) {
        composer.C(i);
        composer.v(i2, block);
    }

    /**
     * throw null raises a NullPointerException whatever the argument, so this method never returns
     * normally.
     */
    public static void throwNull(Object obj) {
        throw null;
    }

    @Override
    public final Object read(JsonReader jsonReader) throws IOException {
        return JsonReaders.readValue(jsonReader);
    }

    @Override
    public final Object get() {
        return UAirship.g().j;
    }

    @Override
    public final Object newInstance() {
        return new Holder();
    }

    @Override
    public final Object apply(Object obj) {
        // Returns true only when some element equals Boolean.TRUE; an empty list gives false, and
        // a non-List argument fails with ClassCastException.
        return Boolean.valueOf(((List) obj).contains(Boolean.TRUE));
    }

    @Override
    public final void onStateChanged(Dispatcher.Handle handle, Dispatcher dispatcher, boolean flag) {
        // The dispatcher and flag are ignored, and the handle is completed on every state change.
        handle.complete();
    }

    @Override
    public final Object parse(int status, LinkedHashMap headers, String body) throws JsonException {
        com.urbanairship.automation.audiencecheck.a.b result = null;
        // The body is only parsed for successful status codes
        if (HttpStatus.isSuccess(status)) {
            // A null parse result leaves result null, as any non-success status does.
            JsonData json = JsonData.parse(body);
            if (json != null) {
                ((com.urbanairship.automation.audiencecheck.a.b) null).c.getClass();
                result = com.urbanairship.automation.audiencecheck.a.b.c.a(json);
            }
        }
        return result;
    }

    @Override
    public final Object create(Container container) {
        // Gathers every LibraryInfo bound in the container, so the publisher sees all of them at
        // once.
        Set set = container.setOf(Key.of(LibraryInfo.class));
        // Lazily creates the shared registry with double-checked locking
        LibraryRegistry registry = LibraryRegistry.instance;
        if (registry == null) {
            synchronized (LibraryRegistry.class) {
                // Reading the field again under the lock stops a second thread, which waited at
                // the lock, from building another registry.
                registry = LibraryRegistry.instance;
                if (registry == null) {
                    LibraryRegistry created = new LibraryRegistry();
                    LibraryRegistry.instance = created;
                    registry = created;
                }
            }
        }
        // Every call builds a new publisher, but all of them share the single registry.
        return new LibraryInfoPublisher(set, registry);
    }
}
