/*
 * Lays out a modal dialog inside the rounded panel from UIUtils.roundFrame: a transparent, padded
 * panel holds the bold title with the icon at the top, the read-only message in the middle and a
 * right-aligned button row at the bottom, and pack then sizes the dialog to fit them.
 */
package solnotra.ui.dialogs;

import solnotra.ui.UIUtils;
import solnotra.ui.components.BalfButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * A modal, rounded about dialog: the icon when there is one, the title, the message, the extra
 * button and a Close button.
 */
public class BalfAboutDialog extends JDialog {

    public BalfAboutDialog(JFrame owner, String title, String message, JButton extra, Icon icon, Color background, Color foreground) {
        // The true makes the dialog modal, so showing it blocks the caller until Close disposes
        // it.
        super(owner, title, true);

        JPanel root = UIUtils.roundFrame(this, 15, background);
        root.setLayout(new BorderLayout());

        JPanel panel = new JPanel(new BorderLayout(0, 12));
        // The panel and the message area are transparent so the rounded panel's background shows
        // through.
        panel.setOpaque(false);
        panel.setBorder(BorderFactory.createEmptyBorder(20, 24, 16, 24));

        JLabel titleLabel = new JLabel(title, icon, JLabel.LEFT);
        titleLabel.setForeground(foreground);
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 20f));

        JTextArea messageArea = new JTextArea(message);
        messageArea.setEditable(false);
        messageArea.setOpaque(false);
        messageArea.setForeground(foreground);

        BalfButton close = new BalfButton("Close", 15);
        close.addActionListener(e -> dispose());

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.setOpaque(false);
        // The extra button goes in first, so it sits to the left of Close.
        buttons.add(extra);
        buttons.add(close);

        panel.add(titleLabel, BorderLayout.NORTH);
        panel.add(messageArea, BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.SOUTH);

        root.add(panel, BorderLayout.CENTER);
        setContentPane(root);
        pack();
    }
}
