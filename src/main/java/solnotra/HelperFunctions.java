package solnotra;

import java.awt.Desktop;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;

import javax.swing.UIManager;

/**
 * Static helpers shared by Data Project and its UI library: platform checks, the browser and fonts.
 */
public class HelperFunctions {

    private static final String OS_NAME = System.getProperty("os.name", "");

    public static boolean isMac() {
        return OS_NAME.startsWith("Mac");
    }

    public static boolean isWindows() {
        return OS_NAME.startsWith("Windows");
    }

    /**
     * The JDK reports "Windows 11" as the os.name on that version.
     */
    public static boolean isWindows11() {
        return OS_NAME.equals("Windows 11");
    }

    /**
     * Opens the URL in the desktop's browser. Throws when there is no desktop, the desktop cannot
     * browse, or the URL is not valid.
     */
    public static void openWebsite(String url) throws IOException, URISyntaxException {
        Desktop.getDesktop().browse(new URI(url));
    }

    /**
     * Loads a TrueType font from the jar at the given size. The font is also registered with the
     * GraphicsEnvironment, so it can be asked for by its family name afterwards.
     */
    public static Font loadFontFromJar(String path, float size) throws IOException, FontFormatException {
        try (InputStream stream = HelperFunctions.class.getResourceAsStream(path)) {
            if (stream == null) {
                throw new IOException("Font not found: " + path);
            }
            Font font = Font.createFont(Font.TRUETYPE_FONT, stream);
            GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(font);
            return font.deriveFont(size);
        }
    }

    /**
     * The first installed family from a list of preferred sans-serif or serif families, else the
     * matching logical font.
     */
    public static String getBestAvailableFont(boolean sansSerif) {
        List<String> preferred = sansSerif
                ? List.of("Segoe UI", "Helvetica Neue", "Arial", "DejaVu Sans")
                : List.of("Georgia", "Times New Roman", "DejaVu Serif");
        List<String> installed = Arrays.asList(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());

        for (String family : preferred) {
            if (installed.contains(family)) {
                return family;
            }
        }
        return sansSerif ? Font.SANS_SERIF : Font.SERIF;
    }

    /**
     * The font the look and feel uses for labels, at the given size.
     */
    public static Font getSystemUserFont(int size) {
        return UIManager.getFont("Label.font").deriveFont((float) size);
    }
}
