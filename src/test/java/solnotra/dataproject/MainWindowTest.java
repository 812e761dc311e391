/*
 * Checks the main window as GuiTestBase builds it: its size, icon, title bar, menus and footer,
 * and that dragging the title bar moves it. It then checks the about dialog's text and the message
 * shown when its More button cannot open a browser. Finally it checks that each macro editor menu
 * click opens a separate window over the main one.
 */
package solnotra.dataproject;

import solnotra.ui.dialogs.BalfAboutDialog;
import solnotra.zpe.gui.ZPEMacroInterface;

import java.awt.Color;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MainWindowTest extends GuiTestBase {

    @Test
    void startsAsOneRoundedWindowWithTitleBarMenuAndFooter() throws Exception {
        onEdt(() -> {
            assertTrue(window.isVisible() && window.isUndecorated());
            assertEquals("Data Project 2027", window.getTitle());
            assertEquals(1000, window.getWidth());
            assertEquals(600, window.getHeight());
            assertEquals(256, window.getIconImage().getWidth(null));
            assertEquals(new Color(72, 22, 94), window.getTitleBar().getBackground());
            assertNotNull(find(window.getTitleBar(), JLabel.class, l -> "Data Project 2027".equals(l.getText())));
            // Three title bar buttons: minimise, maximise and close.
            assertEquals(3, find(window.getTitleBar(), JButton.class).size());
            assertEquals(List.of("File", "Edit", "Tools", "Help"), find(window, JMenu.class).stream().map(JMenu::getText).toList());
            assertTrue(window.getFooter().getText().contains("&copy; Sam Carter 2026 version 2.1"));
            return null;
        });
        // The drag is tried only after a shape has been set on the window.
        waitUntil(() -> window.getShape() != null);

        Point start = onEdt(window::getLocation);
        onEdt(() -> {
            Point onScreen = window.getTitleBar().getLocationOnScreen();
            // A press at (10, 10) and a drag to (60, 40) in title bar coordinates, with screen
            // points offset the same, move the cursor by (50, 30), which the window must follow.
            window.getTitleBar().dispatchEvent(new MouseEvent(window.getTitleBar(), MouseEvent.MOUSE_PRESSED, 0, 0, 10, 10, onScreen.x + 10, onScreen.y + 10, 1, false, MouseEvent.BUTTON1));
            window.getTitleBar().dispatchEvent(new MouseEvent(window.getTitleBar(), MouseEvent.MOUSE_DRAGGED, 0, 0, 60, 40, onScreen.x + 60, onScreen.y + 40, 0, false, MouseEvent.BUTTON1));
            return null;
        });
        assertEquals(new Point(start.x + 50, start.y + 30), onEdt(window::getLocation));
    }

    @Test
    void aboutShowsVersionsAndMoreReportsWhenNoBrowserOpens() throws Exception {
        // The about dialog is modal, so click queues it and the test thread finds it with
        // waitForWindow.
        click("About Data Project");
        BalfAboutDialog about = waitForWindow(BalfAboutDialog.class, d -> true);
        String text = onEdt(() -> find(about, JTextArea.class).get(0).getText());
        assertTrue(text.startsWith("Data Project 2.1.1"));
        assertTrue(text.contains("ZPE version 1.14.6.stand-in [St Andrewgate]\nBuilt on: "));

        // Under Xvfb no desktop browser can open the website.
        onEdt(() -> {
            JButton more = find(about, JButton.class, b -> "More".equals(b.getText()));
            // More is clicked later for the same reason: the failure message it raises is modal
            // too.
            javax.swing.SwingUtilities.invokeLater(more::doClick);
            return null;
        });
        assertEquals("Could not open the Data Project 2027 website", dismissMessage("Failure"));
    }

    @Test
    void eachClickOpensANewMacroEditorOverTheWindow() throws Exception {
        click("Open ZPE Macro Interface Editor");
        click("Open ZPE Macro Interface Editor");
        // Each click is queued separately, and two visible editors must appear.
        waitUntil(() -> macroEditors().size() == 2);
        List<Window> editors = onEdt(this::macroEditors);
        // Different objects show that each click opens its own editor.
        assertNotSame(editors.get(0), editors.get(1));
        onEdt(() -> {
            // The first editor's top-left corner must lie within the main window's bounds.
            assertTrue(window.getBounds().contains(editors.get(0).getBounds().getLocation()));
            assertNotNull(find(editors.get(0), JTextArea.class).get(0));
            return null;
        });
    }

    private List<Window> macroEditors() {
        // Counts only visible macro interface windows.
        return Arrays.stream(Window.getWindows()).filter(w -> w instanceof ZPEMacroInterface && w.isVisible()).toList();
    }
}
