/*
 * Sets window attributes through DwmSetWindowAttribute. nativeEffectsAvailable loads the library
 * once into a static field, and the apply methods each pass a named attribute and an int value for
 * a frame's native handle through setAttribute.
 */
package solnotra.ui.os.windows;

import solnotra.HelperFunctions;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import javax.swing.JFrame;

/**
 * Windows 11 window effects through the Desktop Window Manager (dwmapi.dll), called with JNA.
 */
public class WindowsEffects {

    private static final int DWMWA_USE_IMMERSIVE_DARK_MODE = 20;
    private static final int DWMWA_WINDOW_CORNER_PREFERENCE = 33;
    private static final int DWMWA_SYSTEMBACKDROP_TYPE = 38;

    private static final int DWMWCP_ROUND = 2;
    private static final int DWMSBT_MAINWINDOW = 2;

    private interface Dwmapi extends Library {
        int DwmSetWindowAttribute(Pointer hwnd, int attribute, IntByReference value, int size);
    }

    /**
     * Null until the first successful load; a failed load leaves it null, so the next check tries
     * again.
     */
    private static Dwmapi dwmapi;

    /**
     * True only on Windows when dwmapi.dll loads. Any failure gives false.
     */
    public static boolean nativeEffectsAvailable() {
        if (!HelperFunctions.isWindows()) {
            return false;
        }
        try {
            if (dwmapi == null) {
                dwmapi = Native.load("dwmapi", Dwmapi.class);
            }
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    public static void applyRoundedCorners(JFrame frame) {
        setAttribute(frame, DWMWA_WINDOW_CORNER_PREFERENCE, DWMWCP_ROUND);
    }

    public static void applyModernWindowsEffects(JFrame frame, boolean darkMode) {
        // The dark-mode attribute takes a 1 or 0 flag.
        setAttribute(frame, DWMWA_USE_IMMERSIVE_DARK_MODE, darkMode ? 1 : 0);
        setAttribute(frame, DWMWA_SYSTEMBACKDROP_TYPE, DWMSBT_MAINWINDOW);
    }

    /**
     * Callers check nativeEffectsAvailable() first, which loads dwmapi.
     */
    private static void setAttribute(JFrame frame, int attribute, int value) {
        Pointer hwnd = Native.getWindowPointer(frame);
        // Four is the byte size of the single int the reference holds; the returned status is not
        // checked.
        dwmapi.DwmSetWindowAttribute(hwnd, attribute, new IntByReference(value), 4);
    }
}
