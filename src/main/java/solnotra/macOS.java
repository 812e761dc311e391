package solnotra;

import java.awt.Desktop;

/**
 * Hooks into the macOS application menu through java.awt.Desktop.
 */
public class macOS {

    public static void addAboutDialog(Runnable showAbout) {
        Desktop.getDesktop().setAboutHandler(e -> showAbout.run());
    }

    public static void addQuitHandler(Runnable quit) {
        Desktop.getDesktop().setQuitHandler((e, response) -> quit.run());
    }
}
