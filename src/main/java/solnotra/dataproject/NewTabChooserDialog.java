/*
 * Shows a full-window modal picker with one card per tab type and records which card was clicked.
 * Clicking a card stores its type and disposes the dialog, while Cancel, Escape or closing dispose
 * it with the type still null. Because the dialog is application modal, setVisible blocks the
 * caller. The caller then reads getSelectedType after disposal, as both showChooser and
 * DataProject do.
 */
package solnotra.dataproject;

import solnotra.dataproject.DataProject.DataProjectTabType;
import solnotra.ui.components.BalfButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.border.Border;

/**
 * A new tab dialogue for Data Project 2027. Includes table, form, chart,
 * document, video, reader, dashboard and Kanban options.
 */
public class NewTabChooserDialog extends JDialog {

    /**
     * Null means no card was chosen; it is set only in a card's click handler.
     */
    private DataProjectTabType selectedType = null;

    public NewTabChooserDialog(Window owner) {
        super(owner, "Create New Tab", Dialog.ModalityType.APPLICATION_MODAL);

        // Undecorated and sized to the owner's bounds, the dialog covers the main window; without
        // an owner it falls back to 1200 by 700, centred on screen.
        setUndecorated(true);

        if (owner != null) {
            setBounds(owner.getBounds());
        } else {
            setSize(1200, 700);
            setLocationRelativeTo(null);
        }

        JPanel root = new JPanel(new BorderLayout(28, 28));
        root.setBorder(BorderFactory.createEmptyBorder(42, 52, 32, 52));
        root.setBackground(new Color(245, 247, 250));

        JLabel title = new JLabel("Create new tab");
        title.setFont(new Font("Inter", Font.BOLD, 32));

        JLabel subtitle = new JLabel("Choose the type of tab you want to add to this project.");
        subtitle.setFont(new Font("Inter", Font.PLAIN, 17));
        subtitle.setForeground(new Color(90, 100, 110));

        JPanel header = new JPanel(new GridLayout(2, 1, 0, 8));
        header.setOpaque(false);
        header.add(title);
        header.add(subtitle);

        // The eight enum values fill the 2 by 4 grid in declaration order.
        JPanel grid = new JPanel(new GridLayout(2, 4, 28, 28));
        grid.setOpaque(false);

        for (DataProjectTabType type : DataProjectTabType.values()) {
            grid.add(createCard(type));
        }

        // Replaces normal layout to centre the grid and cap it at 700 by 360. A 1000 by 500
        // wrapper gives the grid 700 by 360 at (150, 70), while a 600 by 300 wrapper gives it the
        // whole area at (0, 0).
        JPanel gridWrapper = new JPanel(new GridBagLayout()) {
            @Override
            public void doLayout() {
                int maxWidth = 700;
                int maxHeight = 360;
                int width = Math.min(getWidth(), maxWidth);
                int height = Math.min(getHeight(), maxHeight);
                grid.setBounds((getWidth() - width) / 2, (getHeight() - height) / 2, width, height);
            }
        };

        gridWrapper.setOpaque(false);
        gridWrapper.add(grid);

        BalfButton cancel = new BalfButton("Cancel", 7);
        // Cancel disposes without setting a type, so the caller sees null.
        cancel.addActionListener(e -> dispose());

        JPanel footer = new JPanel(new FlowLayout(FlowLayout.CENTER));
        footer.setOpaque(false);
        footer.add(cancel);

        root.add(header, BorderLayout.NORTH);
        root.add(gridWrapper, BorderLayout.CENTER);
        root.add(footer, BorderLayout.SOUTH);

        setContentPane(root);

        // Escape acts like Cancel whenever the dialog holds focus.
        getRootPane().registerKeyboardAction(
                e -> dispose(),
                KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW
        );
    }

    private JPanel createCard(DataProjectTabType type) {
        // With a null layout, the children below sit at their fixed bounds and the card's border
        // insets do not move them.
        JPanel card = new JPanel(null);
        card.setPreferredSize(new Dimension(220, 190));
        card.setBorder(normalCardBorder());
        card.setBackground(Color.WHITE);
        card.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        JLabel icon = new JLabel(getIconText(type));
        icon.setFont(new Font("Inter", Font.PLAIN, 34));
        icon.setBounds(26, 24, 70, 40);

        JLabel title = new JLabel(type.title);
        title.setFont(new Font("Inter", Font.BOLD, 14));
        title.setBounds(26, 82, 180, 34);

        JTextArea description = new JTextArea(type.description);
        description.setFont(new Font("Inter", Font.PLAIN, 11));
        description.setForeground(new Color(90, 100, 110));
        description.setOpaque(false);
        description.setLineWrap(true);
        description.setWrapStyleWord(true);
        description.setEditable(false);
        description.setFocusable(false);
        description.setBorder(null);
        // The 115 pixel width makes longer descriptions wrap by word within the 50 pixel height.
        description.setBounds(26, 124, 115, 50);

        card.add(icon);
        card.add(title);
        card.add(description);

        card.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                card.setBackground(new Color(250, 252, 255));
                card.setBorder(hoverCardBorder());
            }

            @Override
            public void mouseExited(MouseEvent e) {
                card.setBackground(Color.WHITE);
                card.setBorder(normalCardBorder());
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                // The type is stored before dispose, so the caller resuming after the modal dialog
                // closes finds it already set.
                selectedType = type;
                dispose();
            }
        });

        return card;
    }

    private Border normalCardBorder() {
        return BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(new Color(215, 220, 225)),
                BorderFactory.createEmptyBorder(22, 22, 22, 22)
        );
    }

    /**
     * A 2 pixel line plus 21 of padding gives the same 23 pixel inset as the normal 1 plus 22, so
     * the card's insets stay the same on hover.
     */
    private Border hoverCardBorder() {
        return BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(new Color(255, 128, 0), 2),
                BorderFactory.createEmptyBorder(21, 21, 21, 21)
        );
    }

    /**
     * Picks a glyph for each type; the default branch returns the same glyph as DOCUMENT.
     */
    private String getIconText(DataProjectTabType type) {
        return switch (type) {
            case TABLE ->
                "▦";
            case FORM ->
                "▤";
            case CHART ->
                "◔";
            case DOCUMENT ->
                "▣";
            case VIDEO ->
                "▶";
            case WEB_READER ->
                "◎";
            case DASHBOARD ->
                "◫";
            case KANBAN ->
                "▥";
            default ->
                "▣";
        };
    }

    public DataProjectTabType getSelectedType() {
        return selectedType;
    }

    /**
     * Runs the same flow in one call: build the dialog, block until it closes, then return the
     * chosen type or null, with the dialog keeping the bounds its constructor set.
     */
    public static DataProjectTabType showChooser(Window owner) {
        NewTabChooserDialog dialog = new NewTabChooserDialog(owner);
        dialog.setVisible(true);
        return dialog.getSelectedType();
    }
}
