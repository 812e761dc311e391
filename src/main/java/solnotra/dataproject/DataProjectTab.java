/*
 * Base panel for every tab's content: it stores a title and a type, declares the lifecycle and
 * edit operations each subclass must supply, and defaults all six allowed flags to false.
 * DataProject sets parentTabbedPane when it adds the tab, and the tab-title methods work through
 * that link.
 */
package solnotra.dataproject;

import solnotra.dataproject.DataProject.DataProjectTabType;
import solnotra.ui.components.BalfTabPane.BalfTab;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public abstract class DataProjectTab extends JPanel {

    private String title;

    private final DataProjectTabType type;

    /**
     * Package-private so DataProject can set it; it is null until the tab is added.
     */
    BalfTab parentTabbedPane;

    public DataProjectTab(String title, DataProjectTabType type) {
        this.title = title;
        this.type = type;
        this.setLayout(new BorderLayout());
        this.setOpaque(true);
    }

    public String getTitle() {
        return this.title;
    }

    public DataProjectTabType getType() {
        return this.type;
    }

    public abstract void close();

    public abstract void cut();

    public abstract void copy();

    public abstract void paste();

    public abstract void selectAll();

    public abstract void undo();

    public abstract void redo();

    public abstract void initialise();

    public abstract void save();

    public abstract void load();

    /**
     * Returning false by default keeps the matching Edit item disabled while this tab is selected,
     * unless a subclass overrides it.
     */
    public boolean cutAllowed() {
        return false;
    }

    public boolean copyAllowed() {
        return false;
    }

    public boolean pasteAllowed() {
        return false;
    }

    public boolean selectAllAllowed() {
        return false;
    }

    public boolean undoAllowed() {
        return false;
    }

    public boolean redoAllowed() {
        return false;
    }

    public void setTabTitle(String title) {
        // Before the tab is attached, the call changes nothing, not even the local title field.
        if (parentTabbedPane == null) {
            return;
        }
        this.title = title;

        parentTabbedPane.setTitle(title);
    }

    public String getTabTitle() {
        if (parentTabbedPane == null) {
            // An unattached tab reports an empty title rather than its stored title.
            return "";
        }

        return parentTabbedPane.getTitle();
    }

}
