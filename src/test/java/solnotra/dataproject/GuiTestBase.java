/*
 * Gives each GUI test a fresh main window built on the event thread and disposes all windows
 * afterwards. onEdt runs a call there and hands back its result, waitUntil polls a condition
 * there, and find walks component trees including menu contents. The other helpers build on these
 * to reach menu items, wait for dialogs, dismiss messages and open a new tab through its chooser.
 */
package solnotra.dataproject;

import solnotra.ui.components.BalfTabPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Starts the program as main does, and drives it on the event thread: menu items by their text,
 * modal dialogs from the test thread while the event thread waits in them.
 */
abstract class GuiTestBase {

    static final List<String> EDIT_ITEMS = List.of("Cut", "Copy", "Paste", "Select All", "Undo", "Redo");

    DataProject window;

    @BeforeEach
    void start() throws Exception {
        window = onEdt(() -> new DataProject("Data Project 2027", 9, new Color(72, 22, 94), null));
    }

    @AfterEach
    void closeAll() throws Exception {
        onEdt(() -> {
            // Disposing every window, dialogs and macro editors included, keeps one test's windows
            // out of the next.
            Arrays.stream(Window.getWindows()).forEach(Window::dispose);
            return null;
        });
    }

    static <T> T onEdt(Callable<T> call) throws Exception {
        // The AtomicReference carries the result from the event thread back to the test thread.
        AtomicReference<T> result = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                // A Callable may throw checked exceptions, which a Runnable cannot, so they are
                // wrapped; invokeAndWait rethrows anything thrown in the call inside an
                // InvocationTargetException, so failures reach the test.
                throw new RuntimeException(e);
            }
        });
        return result.get();
    }

    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // 200 tries 50 ms apart give roughly ten seconds before the test fails.
        for (int i = 0; i < 200; i++) {
            if (onEdt(condition)) {
                return;
            }
            Thread.sleep(50);
        }
        fail("Timed out waiting");
    }

    /**
     * Every component under root in depth-first order, menus' items included.
     */
    static <T extends Component> List<T> find(Component root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        // JMenu is tested first: it is a Container too, but its items live in its popup and only
        // getMenuComponents returns them.
        Component[] children = root instanceof JMenu menu ? menu.getMenuComponents()
                : root instanceof Container container ? container.getComponents() : new Component[0];
        for (Component child : children) {
            found.addAll(find(child, type));
        }
        return found;
    }

    static <T extends Component> T find(Component root, Class<T> type, Predicate<T> test) {
        // orElseThrow fails the lookup with NoSuchElementException when nothing matches.
        return find(root, type).stream().filter(test).findFirst().orElseThrow();
    }

    JMenuItem item(String text) {
        return find(window, JMenuItem.class, i -> text.equals(i.getText()));
    }

    /**
     * Clicks later, so a modal dialog that the click opens does not hold up the test thread.
     */
    void click(String menuItemText) {
        SwingUtilities.invokeLater(() -> item(menuItemText).doClick());
    }

    static <T extends Window> T waitForWindow(Class<T> type, Predicate<T> test) throws Exception {
        AtomicReference<T> found = new AtomicReference<>();
        waitUntil(() -> {
            // Only visible windows count, since getWindows also lists hidden or disposed windows
            // that still exist.
            Arrays.stream(Window.getWindows()).filter(w -> w.isVisible() && type.isInstance(w))
                    .map(type::cast).filter(test).findFirst().ifPresent(found::set);
            return found.get() != null;
        });
        return found.get();
    }

    /**
     * Waits for the message dialog with the given title, closes it with OK and returns its message.
     */
    static String dismissMessage(String title) throws Exception {
        JDialog dialog = waitForWindow(JDialog.class, d -> title.equals(d.getTitle()));
        return onEdt(() -> {
            String message = String.valueOf(find(dialog, JOptionPane.class).get(0).getMessage());
            // The first button found is clicked as OK.
            find(dialog, JButton.class).get(0).doClick();
            return message;
        });
    }

    static void clickCard(Window chooser, String title) throws Exception {
        onEdt(() -> {
            Component card = find(chooser, JLabel.class, l -> title.equals(l.getText())).getParent();
            // The card is the label's parent; a MOUSE_CLICKED event with one click at (5, 5) is
            // sent to it and handled at once on the event thread.
            card.dispatchEvent(new MouseEvent(card, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false));
            return null;
        });
    }

    BalfTabPane tabs() {
        return find(window, BalfTabPane.class).get(0);
    }

    /**
     * Adds a tab through File > New Tab and the chooser's card, and returns the selected tab.
     */
    DataProjectTab newTab(String cardTitle) throws Exception {
        // Records the content selected before, so the wait can tell by identity when the new tab's
        // content has been selected.
        Component before = onEdt(() -> tabs().getSelectedContent());
        click("New Tab");
        clickCard(waitForWindow(NewTabChooserDialog.class, d -> true), cardTitle);
        waitUntil(() -> tabs().getSelectedContent() != before);
        // The cast fails if the selected content is not a DataProjectTab.
        return onEdt(() -> (DataProjectTab) tabs().getSelectedContent());
    }
}
