/*
 * Comparator with two modes chosen by kind. Kind 0 orders Config.a entries by comparing their b()
 * results; any other kind orders File objects by name in descending order.
 */
package obfuscated;

import androidx.camera.core.impl.Config;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Comparator;

public final class ConfigFileComparator implements Comparator {
    public final int kind;

    public ConfigFileComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        int mode = this.kind;
        // Only 0 selects the first mode, so 1, 2 and negative values all compare files.
        switch (mode) {
            case 0:
                Config.a first = (Config.a) obj;
                Config.a second = (Config.a) obj2;
                return first.b().compareTo(second.b());
            default:
                File file1 = (File) obj;
                File file2 = (File) obj2;
                Charset charset = ReportFiles.CHARSET;
                // The arguments are swapped, so names sort in reverse: "report2" comes before
                // "report1".
                return file2.getName().compareTo(file1.getName());
        }
    }
}
