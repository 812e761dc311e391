/*
 * Builds a menu bar whose menus, items and separators copy the bar's background, foreground and
 * font through the bar's private style method. The copy happens when each part is constructed, so
 * a later change to the bar does not reach parts made earlier.
 */
package solnotra.ui.components;

import solnotra.ui.BalfLafManager;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A menu bar in the given colours. Its menus, items and separators take their colours and font
 * from the bar they are made for.
 */
public class BalfMenuBar extends JMenuBar {

    public BalfMenuBar(Color background, Color foreground) {
        setBackground(background);
        setForeground(foreground);
        // The font comes from BalfLafManager, and every menu part made for this bar picks it up
        // through style.
        setFont(BalfLafManager.getBalfLafFont());
        setBorder(BorderFactory.createEmptyBorder());
    }

    private void style(JComponent component) {
        component.setBackground(getBackground());
        component.setForeground(getForeground());
        component.setFont(getFont());
    }

    public static class Menu extends JMenu {

        public Menu(String text, BalfMenuBar menuBar) {
            super(text);
            menuBar.style(this);
            // The drop-down is a separate popup component, so it is styled as well as the menu's
            // own title.
            menuBar.style(getPopupMenu());
        }
    }

    public static class MenuItem extends JMenuItem {

        public MenuItem(String text, BalfMenuBar menuBar) {
            super(text);
            menuBar.style(this);
        }
    }

    public static class Separator extends JPopupMenu.Separator {

        public Separator(BalfMenuBar menuBar) {
            menuBar.style(this);
        }
    }
}
