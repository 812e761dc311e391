/*
 * Checks the strip of toggle buttons that names and selects tabs, and the enabled state that
 * selecting a tab gives the edit menu items listed in EDIT_ITEMS. The expected lists assume six
 * such items: all are enabled for a document tab and none for a video or reader tab.
 */
package solnotra.dataproject;

import solnotra.dataproject.tabs.VideoTab;

import java.util.List;

import javax.swing.JToggleButton;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TabStripTest extends GuiTestBase {

    @Test
    void clickingATabShowsItAndSetsTheEditItemsByWhatItAllows() throws Exception {
        DataProjectTab document = newTab("Document");
        assertEquals(List.of(true, true, true, true, true, true), onEdt(this::editItemsEnabled));
        DataProjectTab video = newTab("Video");
        assertEquals(List.of(false, false, false, false, false, false), onEdt(this::editItemsEnabled));
        newTab("Web Page");
        assertEquals(List.of(false, false, false, false, false, false), onEdt(this::editItemsEnabled));

        onEdt(() -> {
            // The Web Page type's strip label reads "Reader".
            assertEquals(List.of("Document", "Video", "Reader"), stripLabels().stream().map(JToggleButton::getText).toList());
            // Clicking a strip button selects and shows its tab, hides the others, and re-enables
            // the edit items for the document.
            stripLabels().get(0).doClick();
            assertSame(document, tabs().getSelectedContent());
            assertTrue(document.isVisible());
            assertFalse(video.isVisible());
            assertEquals(List.of(true, true, true, true, true, true), editItemsEnabled());

            // Renaming an attached tab also relabels its strip button.
            document.setTabTitle("Notes");
            assertEquals("Notes", stripLabels().get(0).getText());
            assertEquals("Notes", document.getTabTitle());
            return null;
        });
    }

    @Test
    void setTabTitleBeforeTheTabIsAttachedChangesNothing() throws Exception {
        onEdt(() -> {
            // A VideoTab that was never added to a project keeps its type title "Video", and
            // setTabTitle leaves the tab title empty.
            VideoTab loose = new VideoTab();
            loose.setTabTitle("Clip");
            assertEquals("Video", loose.getTitle());
            assertEquals("", loose.getTabTitle());
            return null;
        });
    }

    private List<JToggleButton> stripLabels() {
        return find(tabs(), JToggleButton.class);
    }

    private List<Boolean> editItemsEnabled() {
        return EDIT_ITEMS.stream().map(text -> item(text).isEnabled()).toList();
    }
}
