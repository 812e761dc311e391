/*
 * Paints a flat button itself: paintComponent fills a rounded rectangle in the background colour,
 * darker while the button is pressed, outlines it in the foreground colour, then lets Swing draw
 * the text on top.
 */
package solnotra.ui.components;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JButton;

/**
 * A flat button painted as a rounded rectangle with the given arc.
 */
public class BalfButton extends JButton {

    private final int arc;

    public BalfButton(String text, int arc) {
        super(text);
        this.arc = arc;
        // With content filling off, the look and feel paints no rectangular background, so only
        // the rounded shape shows.
        setContentAreaFilled(false);
        setFocusPainted(false);
        setBorder(BorderFactory.createEmptyBorder(6, 16, 6, 16));
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Drawing on a copy keeps the antialiasing hint off the Graphics that super.paintComponent
        // gets.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(getModel().isPressed() ? getBackground().darker() : getBackground());
        // Width and height less one keep the outline's right and bottom edges inside the
        // component.
        g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, arc, arc);
        g2.setColor(getForeground());
        g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, arc, arc);
        g2.dispose();
        super.paintComponent(g);
    }
}
