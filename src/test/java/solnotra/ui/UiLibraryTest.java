/*
 * Unit tests for the solnotra.ui helpers: BalfLafManager listeners, theme, dark mode and font, and
 * UIUtils window rounding, image scaling, greyscale and rendering hints. BalfLafManager comes from
 * getInstance, so its state is shared between tests; the first test leaves dark mode off.
 */
package solnotra.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class UiLibraryTest {

    @Test
    void listenersAreCalledOnAddAndOnChangeAndStopAfterRemoval() {
        BalfLafManager laf = BalfLafManager.getInstance();
        List<Object> heard = new ArrayList<>();
        // A dark mode listener receives the new boolean, so heard::add records each value.
        BalfLafManager.DarkModeListener dark = heard::add;
        BalfLafManager.ThemeChangeListener theme = () -> heard.add(laf.getTheme());
        UITheme first = new UITheme();

        laf.addDarkModeListener(dark);
        laf.toggleDarkMode(true);
        laf.removeDarkModeListener(dark);
        laf.toggleDarkMode(false);
        laf.addThemeChangeListener(theme);
        laf.setTheme(first);
        laf.removeThemeChangeListener(theme);
        laf.setTheme(new UITheme());

        // Trace: adding the dark listener reports the current state false at once, and toggling
        // reports true. After removal the toggle to false goes unheard. Adding the theme listener
        // reports the current theme, null here, and setTheme(first) reports first; the last theme
        // is set after removal and is not heard.
        assertEquals(java.util.Arrays.asList(false, true, null, first), heard);
        // The last toggle took effect even though no listener heard it.
        assertFalse(laf.isDarkModeEnabled());
    }

    @Test
    void theLibraryFontIsTheBundledInstrumentSansAt14() {
        Font font = BalfLafManager.getBalfLafFont();
        assertEquals("Instrument Sans", font.getFamily());
        assertEquals(14, font.getSize());
    }

    @Test
    void roundFrameMakesFramesWindowsAndDialogsUndecoratedAndClear() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame();
            JWindow window = new JWindow();
            JDialog dialog = new JDialog();
            List<JPanel> panels = List.of(UIUtils.roundFrame(frame, 12, Color.RED),
                    UIUtils.roundFrame(window, 12, Color.RED), UIUtils.roundFrame(dialog, 12, Color.RED));
            // JWindow has no decorations to remove, so only the frame and the dialog are checked.
            assertTrue(frame.isUndecorated() && dialog.isUndecorated());
            assertEquals(0, frame.getBackground().getAlpha());
            assertEquals(0, window.getBackground().getAlpha());
            assertEquals(0, dialog.getBackground().getAlpha());
            panels.forEach(panel -> assertFalse(panel.isOpaque()));
            // Painting the panel at 100x80 is what sets the dialog's shape, whose bounds must then
            // match the panel.
            panels.get(2).setSize(100, 80);
            panels.get(2).paint(new BufferedImage(100, 80, BufferedImage.TYPE_INT_ARGB).createGraphics());
            assertEquals(new Rectangle(0, 0, 100, 80), dialog.getShape().getBounds());
            // Called only to check that it runs without throwing on this platform.
            UIUtils.attemptWindows11Rounding(frame);
            frame.dispose();
            window.dispose();
            dialog.dispose();
        });
    }

    @Test
    void aRoundedFrameCanBeBuiltAndPassesItsBackgroundToItsContainer() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // RoundedFrame is an inner class, so it needs a UIUtils instance; setting container
            // first lets setBackground pass the colour on to it.
            UIUtils.RoundedFrame frame = new UIUtils().new RoundedFrame();
            frame.container = new JPanel();
            frame.setBackground(Color.RED);
            assertEquals(Color.RED, frame.container.getBackground());
        });
    }

    @Test
    void imagesScaleInHalvingStepsToTheTargetAndConvertToBufferedImages() {
        BufferedImage large = new BufferedImage(1000, 800, BufferedImage.TYPE_INT_ARGB);
        // Only the final size is checked: 1000x800 must end at exactly 100x100.
        BufferedImage scaled = UIUtils.getMultiStepScaledImage(large, 100, 100);
        assertEquals(List.of(100, 100), List.of(scaled.getWidth(), scaled.getHeight()));
        // A target no smaller than the image, 200x100 against 100x100, gives back the same
        // instance.
        assertSame(scaled, UIUtils.getMultiStepScaledImage(scaled, 200, 100));
        assertSame(large, UIUtils.toBufferedImage(large));

        // ImageIcon loads the scaled image fully, so its size is known; as it is not a
        // BufferedImage, toBufferedImage must draw a new 40x30 copy.
        Image loaded = new ImageIcon(large.getScaledInstance(40, 30, Image.SCALE_FAST)).getImage();
        BufferedImage converted = UIUtils.toBufferedImage(loaded);
        assertEquals(List.of(40, 30), List.of(converted.getWidth(), converted.getHeight()));
    }

    @Test
    void greyscaleIsThePlainMeanAndKeepsAlpha() {
        // (255 + 0 + 0) / 3 = 85 for each channel, and alpha 40 is carried over unchanged.
        assertEquals(new Color(85, 85, 85, 40), UIUtils.transformToGrayscaleColour(new Color(255, 0, 0, 40)));
    }

    @Test
    void textRenderingHintsAreSet() {
        Graphics2D g2 = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        UIUtils.applyTextRenderingHints(g2);
        // Each of the three hints must read back as the exact value that applyTextRenderingHints
        // set.
        assertEquals(RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB, g2.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING));
        assertEquals(RenderingHints.VALUE_FRACTIONALMETRICS_ON, g2.getRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS));
        assertEquals(RenderingHints.VALUE_RENDER_QUALITY, g2.getRenderingHint(RenderingHints.KEY_RENDERING));
        g2.dispose();
    }
}
