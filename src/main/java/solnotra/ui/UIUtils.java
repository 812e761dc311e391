/*
 * Static Swing helpers for rounded windows, OpenGL detection, image scaling and conversion, and
 * rendering quality. roundFrame prepares an undecorated window and returns a non-opaque panel. On
 * each paint that panel draws a grey border ring and a rounded body, then sets the window's shape
 * to match. It caches its shapes and drops them on invalidate, on setBackground and on JFrame
 * state changes. For a BalfWindow it also repaints on focus changes, greying the body while the
 * window is unfocused.
 */
package solnotra.ui;

import solnotra.HelperFunctions;
import solnotra.ui.os.windows.WindowsEffects;
import solnotra.ui.windows.BalfWindow;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

public class UIUtils {

    /**
     * Inner panel; once its container field is assigned, background colour changes go to that
     * panel instead of this one.
     */
    public class RoundedFrame extends JPanel {

        JPanel container;
        @Override
        public void setBackground(Color c){
            // The JPanel constructor sets the look and feel's background before container is set.
            if (container == null) {
                super.setBackground(c);
            } else {
                container.setBackground(c);
            }
        }
    }

    public static JPanel roundFrame(JFrame frame, int rounding, Color backgroundColour) {
        return roundFrameInner(frame, rounding, backgroundColour);
    }

    public static JPanel roundFrame(JWindow window, int rounding, Color backgroundColour) {
        return roundFrameInner(window, rounding, backgroundColour);
    }

    public static JPanel roundFrame(JDialog dialog, int rounding, Color backgroundColour) {
        return roundFrameInner(dialog, rounding, backgroundColour);
    }

    /**
     * Swing only allows setUndecorated before a window is displayable. Off Windows, the window
     * also gets a fully transparent background, so pixels the panel leaves unpainted stay
     * transparent.
     */
    private static JPanel roundFrameInner(RootPaneContainer frame, int rounding, Color backgroundColour) {
        if (frame instanceof JFrame) {
            ((JFrame) frame).setUndecorated(true);
            if (!HelperFunctions.isWindows()) {
                ((JFrame) frame).setBackground(new Color(0, 0, 0, 0));
            }
        } else if (frame instanceof JWindow) {
            if (!HelperFunctions.isWindows()) {
                ((JWindow) frame).setBackground(new Color(0, 0, 0, 0));
            }
        } else if (frame instanceof JDialog) {
            ((JDialog) frame).setUndecorated(true);
            if (!HelperFunctions.isWindows()) {
                ((JDialog) frame).setBackground(new Color(0, 0, 0, 0));
            }
        }

        if(frame instanceof JFrame){
            ((JFrame) frame).setUndecorated(true);
        }

        JPanel container = new JPanel() {

            // paintComponent rebuilds the inner rectangle together with the outer one, so clearing
            // cachedOuterRectangle refreshes both.
            private Shape cachedOuterRectangle = null;
            private Shape cachedBorderNormal = null;
            private Shape cachedBorderMaximised = null;
            private Shape cachedInnerRectangle = null;
            private int lastWidth = -1;
            private int lastHeight = -1;

            // getInsets reports this padding on every side, so children are laid out inside the
            // border. invalidate sets it to 0 when maximised and 3 otherwise, and it stays 0
            // unless the window is a BalfWindow.
            int inset;
            @Override
            public Insets getInsets() {
                return new Insets(inset,inset,inset,inset);
            }

            @Override
            public void invalidate(){
                super.invalidate();
                cachedOuterRectangle = null;
                cachedBorderNormal = null;
                cachedBorderMaximised = null;

                if(frame instanceof BalfWindow) {
                    if(isMaximised()){
                        inset = 0;
                    }else{
                        inset = 3;
                    }
                }
            }

            // Field initialisers run after the JPanel constructor, so backgroundColour replaces
            // any look-and-feel colour set during construction. paintComponent fills with this
            // field, not the JPanel background property.
            Color background = backgroundColour;
            @Override
            public void setBackground(Color c) {
                background = c;
                cachedOuterRectangle = null; // force regeneration
                repaint();
            }

            private boolean isMaximised(){
                if(frame instanceof BalfWindow) {
                    return ((BalfWindow)frame).isMaximised();
                }
                return false;
            }

            @Override
            protected void paintComponent(Graphics g) {
                int w = getWidth();
                int h = getHeight();

                // Example: a 400x300 normal window with rounding 12 and inset 3 gets a 400x300
                // outer shape with arc 12 and an inner body at (2,2), 396x296, with arc 9. The
                // border shape at (1,1) then shows as a one-pixel ring. When maximised, both
                // rectangles are square and cover the whole panel.
                if (cachedOuterRectangle == null || w != lastWidth || h != lastHeight) {
                    // Recreate rectangles only when size changes or the cache was cleared
                    if (frame instanceof BalfWindow && isMaximised()) {
                        cachedOuterRectangle = new RoundRectangle2D.Float(0, 0, w, h, 0, 0);
                        cachedInnerRectangle = new RoundRectangle2D.Float(0, 0, w, h, 0, 0);
                    } else {
                        cachedOuterRectangle = new RoundRectangle2D.Float(0, 0, w, h, rounding, rounding);
                        float adjustedRounding = rounding - inset;
                        cachedInnerRectangle = new RoundRectangle2D.Float(2, 2, w - 4, h - 4, adjustedRounding, adjustedRounding);
                    }
                    lastWidth = w;
                    lastHeight = h;
                }

                // Recreate border shapes only if invalidated or null
                if (cachedBorderNormal == null && !isMaximised()) {
                    cachedBorderNormal = new RoundRectangle2D.Float(1, 1, w - 2, h - 2, rounding, rounding);
                }
                if (cachedBorderMaximised == null && isMaximised()) {
                    cachedBorderMaximised = new RoundRectangle2D.Float(0, 0, w, h, rounding, rounding);
                }

                // Drawing on a copy keeps these hints and colours from reaching
                // super.paintComponent and the children painted with g.
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
                g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

                // Draw border
                g2.setColor(Color.decode("#4F4F4F"));
                if (!isMaximised()) {
                    g2.fill(cachedBorderNormal);
                } else {
                    g2.fill(cachedBorderMaximised);
                }

                // Fill background
                g2.setColor(background);
                // The focus listener added below triggers the repaint that switches between the
                // normal and grey body colours.
                if (frame instanceof BalfWindow && !((BalfWindow) frame).hasFocus()) {
                    g2.setColor(UIUtils.transformToGrayscaleColour(background));
                }
                g2.fill(cachedInnerRectangle);

                g2.dispose();

                // Update frame shape
                if (frame instanceof BalfWindow) {
                    ((BalfWindow) frame).setShape(cachedOuterRectangle);
                } else if (frame instanceof JFrame) {
                    ((JFrame) frame).setShape(cachedOuterRectangle);
                } else if (frame instanceof JWindow) {
                    ((JWindow) frame).setShape(cachedOuterRectangle);
                } else if (frame instanceof JDialog) {
                    ((JDialog) frame).setShape(cachedOuterRectangle);
                }

                // Because the panel is non-opaque, the look-and-feel paint skips the background
                // fill and does not cover the shapes drawn above.
                super.paintComponent(g);
            }

        };

        if(frame instanceof BalfWindow bw){
            bw.addWindowFocusListener(new WindowFocusListener() {
                @Override
                public void windowGainedFocus(WindowEvent e) {
                    container.repaint();
                }

                @Override
                public void windowLostFocus(WindowEvent e) {
                    container.repaint();
                }
            });
        }

        container.setOpaque(false);
        container.setDoubleBuffered(true);
        // Maximising or restoring a JFrame changes the inset and the corner shapes, so each state
        // change invalidates the cache.
        if (frame instanceof JFrame) {
            ((JFrame) frame).addWindowStateListener(new WindowAdapter() {
                @Override
                public void windowStateChanged(WindowEvent e) {
                    container.invalidate();
                }
            });
        }
        return container;
    }

    /**
     * Returns true when the OpenGL render queue class loads. Otherwise it checks the default
     * screen configuration's class name, and any exception there, such as HeadlessException, gives
     * false.
     */
    public static boolean isOpenGLPipelineAvailable() {
        try {
            Class.forName("sun.java2d.opengl.OGLRenderQueue");
            return true;
        } catch (ClassNotFoundException e) {
            try {
                GraphicsConfiguration gc = GraphicsEnvironment
                        .getLocalGraphicsEnvironment()
                        .getDefaultScreenDevice()
                        .getDefaultConfiguration();

                String clsName = gc.getClass().getName();
                if (!clsName.contains("OGLGraphicsConfig")) {
                    return false;
                }
                return true;
            } catch (Exception ex) {
                return false;
            }
        }
    }




    /**
     * Halves each side per pass, clamping at the target, until neither side is larger. For
     * example, 1000x800 to 200x150 goes 500x400, then 250x200, then 200x150. Each axis is clamped
     * on its own. A source that is already no larger than the target comes back unchanged.
     */
    public static BufferedImage getMultiStepScaledImage(BufferedImage img, int targetWidth, int targetHeight) {
        int w = img.getWidth();
        int h = img.getHeight();

        BufferedImage scaled = img;

        // Step in half resolutions until near the target
        while (w > targetWidth || h > targetHeight) {
            w = Math.max(w / 2, targetWidth);
            h = Math.max(h / 2, targetHeight);

            BufferedImage tmp = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2 = tmp.createGraphics();
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g2.drawImage(scaled, 0, 0, w, h, null);
            g2.dispose();

            scaled = tmp;
        }

        return scaled;
    }

    /**
     * Any other Image is drawn into a new ARGB image. Its size must already be known, because
     * getWidth(null) gives -1 while loading and BufferedImage rejects that.
     */
    public static BufferedImage toBufferedImage(Image img) {
        if (img instanceof BufferedImage) {
            return (BufferedImage) img;
        }

        BufferedImage bimage = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        Graphics2D bGr = bimage.createGraphics();
        bGr.drawImage(img, 0, 0, null);
        bGr.dispose();

        return bimage;
    }


    /**
     * The toolkit reads these properties at startup, so call this before the first Swing component
     * is created.
     */
    public static void setSwingQuality() {
        System.setProperty("awt.useSystemAAFontSettings", "lcd");
        System.setProperty("swing.aatext", "true");
    }

    static boolean isNativeSupported = false;
    /**
     * Acts only on Windows 11 and only when native effects are available. The effects are queued
     * with invokeLater, so they run on the event dispatch thread after the current work.
     */
    public static void attemptWindows11Rounding(JFrame frame){
        if (HelperFunctions.isWindows11()) {
            isNativeSupported = WindowsEffects.nativeEffectsAvailable();
            if (isNativeSupported) {
                SwingUtilities.invokeLater(() -> {
                    WindowsEffects.applyRoundedCorners(frame);
                    WindowsEffects.applyModernWindowsEffects(frame, false);
                });
            }
        }
    }

    /**
     * Averages the three channels with integer division and keeps alpha: (200, 100, 30) becomes
     * (110, 110, 110).
     */
    public static Color transformToGrayscaleColour(Color color){
        int avg = (color.getRed() + color.getGreen() + color.getBlue()) / 3;
        return new Color(avg, avg, avg, color.getAlpha());
    }

    public static void applyTextRenderingHints(Graphics2D g2) {
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
        g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    }
}
