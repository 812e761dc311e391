/*
 * Replaces the native frame decorations with a drawn title bar and footer. initialise wraps the
 * existing content pane in a rounded root panel and keeps that old pane as the body, to which add
 * and setLayout are then redirected. The inner TitleBar reads the window's colours and title,
 * drives minimise, maximise and close, and moves the window while it is dragged. getTitleBar and
 * getFooter return null until initialise has run.
 */
package solnotra.ui.windows;

import solnotra.ui.BalfLafManager;
import solnotra.ui.UIUtils;
import solnotra.ui.components.BalfMenuBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * An undecorated, rounded window with its own title bar in the theme colour, a body and a footer.
 * Once initialise() has run, add and setLayout on the window act on the body.
 */
public class BalfWindow extends JFrame {

    private final int arc;
    private final Color themeColour;
    private final Color foreground;

    private TitleBar titleBar;
    private JLabel footer;
    private Container body;

    public BalfWindow(String title, int arc, Color themeColour, Color foreground, ImageIcon icon) {
        super(title);
        this.arc = arc;
        this.themeColour = themeColour;
        this.foreground = foreground;
        if (icon != null) {
            setIconImage(icon.getImage());
        }
    }

    /**
     * Builds the window around the current content pane, which becomes the body. Must run before
     * the window is shown, because the window is made undecorated here.
     */
    public void initialise() {
        // Whatever was added before initialise already lives in this pane, so it ends up in the
        // body.
        Container content = getContentPane();
        JPanel root = UIUtils.roundFrame(this, arc, themeColour);
        root.setLayout(new BorderLayout());

        titleBar = new TitleBar();

        footer = new JLabel("", SwingConstants.CENTER);
        footer.setForeground(foreground);
        footer.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        root.add(titleBar, BorderLayout.NORTH);
        root.add(content, BorderLayout.CENTER);
        root.add(footer, BorderLayout.SOUTH);
        setContentPane(root);
        // From here on addImpl and setLayout forward to this pane instead of acting on the frame.
        body = content;

        UIUtils.attemptWindows11Rounding(this);
    }

    @Override
    protected void addImpl(Component component, Object constraints, int index) {
        // body is still null while JFrame's own constructor adds its root pane, so that call takes
        // the super path; after initialise, super would place components into the root panel's
        // BorderLayout beside the title bar and footer.
        if (body != null) {
            body.add(component, constraints, index);
        } else {
            super.addImpl(component, constraints, index);
        }
    }

    @Override
    public void setLayout(LayoutManager manager) {
        // Same redirect for the layout, so a caller cannot replace the root's BorderLayout that
        // holds the title bar and footer.
        if (body != null) {
            body.setLayout(manager);
        } else {
            super.setLayout(manager);
        }
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    public JLabel getFooter() {
        return footer;
    }

    public boolean isMaximised() {
        // Both maximised bits must be set; a window maximised only horizontally reports false.
        return (getExtendedState() & MAXIMIZED_BOTH) == MAXIMIZED_BOTH;
    }

    /**
     * Whether this window is the focused window, which UIUtils reads to grey it when it is not.
     */
    @Override
    public boolean hasFocus() {
        return isFocused();
    }

    /**
     * The title, the window buttons and, once attached, the menu bar. Dragging it moves the window.
     */
    public class TitleBar extends JPanel {

        /**
         * Defaults to disposing the window; the close button reads this field at click time, so
         * setCloseListener takes effect even after construction.
         */
        private ActionListener closeListener = e -> dispose();
        private Point pressedAt;

        private TitleBar() {
            super(new BorderLayout());
            setBackground(themeColour);
            setBorder(BorderFactory.createEmptyBorder(4, 12, 4, 4));

            // The title is read once, so a later setTitle on the window does not change this
            // label.
            JLabel title = new JLabel(getTitle());
            title.setForeground(foreground);
            title.setFont(BalfLafManager.getBalfLafFont());

            JButton minimise = titleButton("\u2013");
            minimise.addActionListener(e -> setState(ICONIFIED));
            JButton maximise = titleButton("\u2610");
            maximise.addActionListener(e -> setExtendedState(isMaximised() ? NORMAL : MAXIMIZED_BOTH));
            // Listens on the window, so the maximise button's text follows the window state
            // however it changes, not only after its own click.
            addWindowStateListener(e -> maximise.setText(isMaximised() ? "\u2750" : "\u2610"));
            JButton close = titleButton("\u2715");
            close.addActionListener(e -> closeListener.actionPerformed(e));

            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
            buttons.setOpaque(false);
            buttons.add(minimise);
            buttons.add(maximise);
            buttons.add(close);

            add(title, BorderLayout.CENTER);
            add(buttons, BorderLayout.EAST);

            MouseAdapter drag = new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    // Stores the press point in window coordinates, that is, the offset from the
                    // window's corner to the cursor.
                    pressedAt = SwingUtilities.convertPoint(TitleBar.this, e.getPoint(), BalfWindow.this);
                }

                @Override
                public void mouseDragged(MouseEvent e) {
                    Point screen = e.getLocationOnScreen();
                    // Subtracting that offset keeps the grabbed point under the cursor: with
                    // pressedAt (10, 10), dragging to screen (160, 140) puts the window's corner
                    // at (150, 130).
                    BalfWindow.this.setLocation(screen.x - pressedAt.x, screen.y - pressedAt.y);
                }
            };
            addMouseListener(drag);
            addMouseMotionListener(drag);
        }

        private JButton titleButton(String text) {
            JButton button = new JButton(text);
            button.setForeground(foreground);
            button.setContentAreaFilled(false);
            button.setBorderPainted(false);
            // Not focusable, so clicking these buttons leaves keyboard focus where it was.
            button.setFocusable(false);
            return button;
        }

        public void setCloseListener(ActionListener listener) {
            closeListener = listener;
        }

        public void attachMenu(BalfMenuBar menuBar) {
            // The menu bar goes below the title and buttons in the title bar's BorderLayout.
            add(menuBar, BorderLayout.SOUTH);
        }
    }
}
