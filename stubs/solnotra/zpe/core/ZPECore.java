/*
 * Stand-in for ZPE, the maker's macro language, which no package registry serves. It holds only
 * what Data Project calls: the build facts shown in its About dialog. They describe this stand-in:
 * its build version is "stand-in", and its build date and time are those of this compiled class.
 */
package solnotra.zpe.core;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ZPECore {

    public static String getBuildVersion() {
        return "stand-in";
    }

    public static String getBuildDate() {
        return new SimpleDateFormat("dd/MM/yyyy").format(builtAt());
    }

    public static String getBuildTime() {
        return new SimpleDateFormat("HH:mm").format(builtAt());
    }

    private static Date builtAt() {
        try {
            return new Date(ZPECore.class.getResource("ZPECore.class").openConnection().getLastModified());
        } catch (Exception e) {
            return new Date(0);
        }
    }
}
