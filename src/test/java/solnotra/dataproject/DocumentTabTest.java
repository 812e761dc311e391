/*
 * Drives a Document tab created through GuiTestBase.newTab. The first test focuses the editor with
 * a real mouse click, types by dispatching key events, and checks the StyledDocument's paragraph
 * and character attributes after each toolbar button. The second checks Edit menu items against
 * the selected tab's text, and the third clicks every Edit item with no tab open. All document
 * checks run inside onEdt.
 */
package solnotra.dataproject;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DocumentTabTest extends GuiTestBase {

    @Test
    void typingThenParagraphStylesCharacterStylesAndAlignment() throws Exception {
        DataProjectTab tab = newTab("Document");
        JTextPane editor = editor(tab);
        // Screen coordinates need the editor to be showing, and are read on the event thread.
        Point centre = onEdt(() -> {
            Point onScreen = editor.getLocationOnScreen();
            return new Point(onScreen.x + editor.getWidth() / 2, onScreen.y + editor.getHeight() / 2);
        });
        Robot robot = new Robot();
        // A real click through Robot gives the editor focus; focus arrives later, so waitUntil
        // polls until the editor owns it.
        robot.mouseMove(centre.x, centre.y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        waitUntil(editor::isFocusOwner);
        onEdt(() -> {
            for (char c : "Plan".toCharArray()) {
                // KEY_TYPED events with an undefined key code carry only the character, which the
                // editor inserts; dispatchEvent handles each one at once, so the text is there for
                // the next check.
                editor.dispatchEvent(new KeyEvent(editor, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
            }
            StyledDocument doc = editor.getStyledDocument();
            assertEquals("Plan", doc.getText(0, doc.getLength()));

            button(tab, "H1").doClick();
            assertEquals(32, StyleConstants.getFontSize(doc.getParagraphElement(0).getAttributes()));
            // Quote applied after H1 sets italic and size 16, so the later paragraph style
            // replaces H1's size.
            button(tab, "Quote").doClick();
            assertTrue(StyleConstants.isItalic(doc.getParagraphElement(0).getAttributes()));
            assertEquals(16, StyleConstants.getFontSize(doc.getParagraphElement(0).getAttributes()));

            button(tab, "Normal").doClick();
            // Selects "Pl"; after styling, character element 0 holds exactly those two characters.
            editor.select(0, 2);
            for (String style : List.of("B", "I", "U")) {
                button(tab, style).doClick();
            }
            AttributeSet chars = doc.getCharacterElement(0).getAttributes();
            assertEquals(List.of(true, true, true), List.of(StyleConstants.isBold(chars), StyleConstants.isItalic(chars), StyleConstants.isUnderline(chars)));

            // The two arrays pair by index, and each click is checked before the next.
            int[] alignments = {StyleConstants.ALIGN_CENTER, StyleConstants.ALIGN_RIGHT, StyleConstants.ALIGN_JUSTIFIED, StyleConstants.ALIGN_LEFT};
            String[] buttons = {"Centre", "Right", "Justify", "Left"};
            for (int i = 0; i < buttons.length; i++) {
                button(tab, buttons[i]).doClick();
                assertEquals(alignments[i], StyleConstants.getAlignment(doc.getParagraphElement(0).getAttributes()));
            }
            return null;
        });
    }

    @Test
    void editMenuCutsPastesUndoesRedoesAndSelectsAllInTheSelectedTab() throws Exception {
        JTextPane editor = editor(newTab("Document"));
        onEdt(() -> {
            // In "alpha beta", offsets 6 to 10 select "beta", so Cut leaves "alpha " with its
            // space, and Paste at offset 0 gives "betaalpha ".
            editor.replaceSelection("alpha beta");
            editor.select(6, 10);
            item("Cut").doClick();
            assertEquals("alpha ", editor.getText());
            editor.setCaretPosition(0);
            item("Paste").doClick();
            assertEquals("betaalpha ", editor.getText());
            // Undo reverts only the paste, and Redo restores it.
            item("Undo").doClick();
            assertEquals("alpha ", editor.getText());
            item("Redo").doClick();
            assertEquals("betaalpha ", editor.getText());
            item("Select All").doClick();
            assertEquals("betaalpha ", editor.getSelectedText());
            item("Copy").doClick();
            // Copying all of "betaalpha " and pasting at the end doubles the text.
            editor.setCaretPosition(editor.getText().length());
            item("Paste").doClick();
            assertEquals("betaalpha betaalpha ", editor.getText());
            return null;
        });
    }

    @Test
    void editItemsDoNothingWithoutATab() throws Exception {
        onEdt(() -> {
            // doClick runs each item's action on this thread, so an exception from any of them
            // fails the test; the selection must still be null afterwards.
            for (String text : EDIT_ITEMS) {
                item(text).doClick();
            }
            assertNull(tabs().getSelectedContent());
            return null;
        });
    }

    /**
     * The shown editor and toolbar: initialise() runs in the constructor and again when the tab is
     * added, and the later one is laid out.
     */
    private static JTextPane editor(DataProjectTab tab) {
        List<JTextPane> editors = find(tab, JTextPane.class);
        return editors.get(editors.size() - 1);
    }

    private static JButton button(DataProjectTab tab, String text) {
        // An exact text match, so "B" does not pick up longer labels; get throws when no button
        // carries the text.
        List<JButton> buttons = find(tab, JButton.class).stream().filter(b -> text.equals(b.getText())).toList();
        return buttons.get(buttons.size() - 1);
    }
}
