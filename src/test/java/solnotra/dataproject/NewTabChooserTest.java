/*
 * Drives the New Tab chooser dialog through the helpers inherited from GuiTestBase: it opens the
 * dialog from the "New Tab" action, reads its card labels, and closes it by Cancel, by Escape or
 * by a card click, checking the tab or type each path yields. NewTabChooserDialog.showChooser
 * blocks until the dialog closes. So choose and the second test call it through
 * CompletableFuture.supplyAsync, wait for the window to appear, act on it, and then collect the
 * result with a ten-second limit.
 */
package solnotra.dataproject;

import solnotra.dataproject.DataProject.DataProjectTabType;
import solnotra.dataproject.tabs.DocumentTab;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

class NewTabChooserTest extends GuiTestBase {

    @Test
    void newTabShowsEightCardsInOrderAndAddsTheChosenTab() throws Exception {
        click("New Tab");
        // The predicate d -> true accepts the first chooser window that turns up.
        NewTabChooserDialog chooser = waitForWindow(NewTabChooserDialog.class, d -> true);
        onEdt(() -> {
            // The chooser must cover exactly the main window's bounds.
            assertEquals(window.getBounds(), chooser.getBounds());
            // Labels are filtered down to those equal to some tab type title, so other label text
            // drops out. What is left must equal every DataProjectTabType title in enum
            // declaration order, which checks both the count and the order of the cards.
            assertEquals(Arrays.stream(DataProjectTabType.values()).map(t -> t.title).toList(),
                    find(chooser, JLabel.class).stream().map(JLabel::getText)
                            .filter(text -> Arrays.stream(DataProjectTabType.values()).anyMatch(t -> t.title.equals(text))).toList());
            return null;
        });
        clickCard(chooser, "Document");
        // A tab need not exist the moment clickCard returns, so this polls until one is selected
        // before checking its type.
        waitUntil(() -> tabs().getSelectedContent() != null);
        assertInstanceOf(DocumentTab.class, onEdt(tabs()::getSelectedContent));
    }

    @Test
    void showChooserGivesNullOnCancelAndEscapeAndThePickedType() throws Exception {
        // The Cancel button closes the dialog and makes showChooser return null.
        assertNull(choose(chooser -> find(chooser, JButton.class, b -> "Cancel".equals(b.getText())).doClick()));
        // Escape is tested by firing the action bound to the root pane's Escape key stroke with a
        // synthetic ActionEvent, not by a real key press. This also must give null.
        assertNull(choose(chooser -> {
            JRootPane root = chooser.getRootPane();
            root.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0))
                    .actionPerformed(new ActionEvent(root, ActionEvent.ACTION_PERFORMED, null));
        }));
        // Clicking a card makes showChooser return that card's type.
        CompletableFuture<DataProjectTabType> picked = CompletableFuture.supplyAsync(() -> NewTabChooserDialog.showChooser(window));
        clickCard(waitForWindow(NewTabChooserDialog.class, d -> true), "Kanban");
        assertEquals(DataProjectTabType.KANBAN, picked.get(10, TimeUnit.SECONDS));
    }

    @Test
    void aCardNotYetImplementedSaysComingSoonAndAddsNoTab() throws Exception {
        click("New Tab");
        clickCard(waitForWindow(NewTabChooserDialog.class, d -> true), "Table");
        // An unimplemented type shows a "Coming soon" message instead of adding a tab, so no tab
        // ends up selected.
        assertEquals("Table tabs are not implemented yet.", dismissMessage("Coming soon"));
        assertNull(onEdt(tabs()::getSelectedContent));
    }

    /**
     * Opens the chooser off the calling thread, hands it to close inside onEdt, and returns what
     * showChooser gave. get throws a TimeoutException after 10 s if close never shuts the dialog.
     */
    private DataProjectTabType choose(java.util.function.Consumer<NewTabChooserDialog> close) throws Exception {
        CompletableFuture<DataProjectTabType> picked = CompletableFuture.supplyAsync(() -> NewTabChooserDialog.showChooser(window));
        NewTabChooserDialog chooser = waitForWindow(NewTabChooserDialog.class, d -> true);
        onEdt(() -> {
            close.accept(chooser);
            return null;
        });
        return picked.get(10, TimeUnit.SECONDS);
    }
}
