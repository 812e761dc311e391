/*
 * Builds and runs the main application window: a themed frame with a menu bar across the top and a
 * tab pane in the centre, where each tab holds a DataProjectTab. The constructor sets the icons
 * and then builds the menus and the tabs, and it shows the window only after that. The Edit menu
 * items are fields shared by both builders. The tab selection listener enables or disables them
 * from the selected tab's allowed flags, and their actions reach that same tab through
 * onSelectedTab. New tabs come from a modal chooser dialog, and addNewTab maps the chosen type to
 * a concrete tab class.
 */
package solnotra.dataproject;

import solnotra.HelperFunctions;
import solnotra.dataproject.tabs.DocumentTab;
import solnotra.dataproject.tabs.ReaderTab;
import solnotra.dataproject.tabs.VideoTab;
import solnotra.macOS;
import solnotra.ui.UIUtils;
import solnotra.ui.components.BalfButton;
import solnotra.ui.components.BalfMenuBar;
import solnotra.ui.components.BalfTabPane;
import solnotra.ui.dialogs.BalfAboutDialog;
import solnotra.ui.windows.BalfWindow;
import solnotra.zpe.core.ZPECore;
import solnotra.zpe.core.ZPEObject;
import solnotra.zpe.core.ZPERuntimeEnvironment;
import solnotra.zpe.gui.ZPEMacroInterface;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.function.Consumer;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The root of the Data Project 2027 software package
 */
public class DataProject extends BalfWindow {

    /**
     * Used as the owner and the positioning reference for every dialog this class opens.
     */
    private final JFrame frame = this;
    private final Color themeColour;
    private BalfTabPane tabs;

    /**
     * The version and the build are joined with a dot in the About text, so "2.1" and "1" show as
     * 2.1.1, while the footer shows only the version.
     */
    private final String version = "2.1";
    private final String build = "1";

    /**
     * These are kept as fields so the tab selection listener in buildTabs can toggle them;
     * buildMenuBar must run before any tab is selected, or they are still null.
     */
    BalfMenuBar.MenuItem cutMenuItem;
    BalfMenuBar.MenuItem copyMenuItem;
    BalfMenuBar.MenuItem pasteMenuItem;
    BalfMenuBar.MenuItem selectAllMenuItem;
    BalfMenuBar.MenuItem undoMenuItem;
    BalfMenuBar.MenuItem redoMenuItem;

    /**
     * Lists every tab kind offered in the chooser, in the order its cards appear. The title is
     * shown on the card and in the not-implemented message, and the description appears under the
     * card title. Only DOCUMENT, VIDEO and WEB_READER actually build a tab in addNewTab.
     */
    public enum DataProjectTabType {
        DOCUMENT("Document", "Notes, instructions or evidence"),
        TABLE("Table", "Spreadsheet-style data view"),
        FORM("Form", "Create a data entry form"),
        CHART("Chart", "Visualise your data"),
        VIDEO("Video", "Add a video or tutorial tab"),
        WEB_READER("Web Page", "Embed a website for reading"),
        DASHBOARD("Dashboard", "Combine multiple views"),
        KANBAN("Kanban", "Track items by status");

        public final String title;
        public final String description;

        DataProjectTabType(String title, String description) {
            this.title = title;
            this.description = description;
        }
    }

    /**
     * Entry point
     *
     * @param args arguments that are passed into the program
     */
    public static void main(String[] args) {

        // Set first, before any AWT class is used, so the macOS application name is in place when
        // the toolkit starts.
        System.setProperty("apple.awt.application.name", "Data Project 2027");

        // Passes no icon; the constructor applies getLogo to the window and the taskbar itself,
        // and 9 is the window's corner arc.
        new DataProject("Data Project 2027", 9, new Color(72, 22, 94), null);
    }

    /**
     * Gets the Data Project logo for use as the program icon.
     *
     * @return the logo as an ImageIcon
     */
    public static ImageIcon getLogo() {
        URL imagePath;
        // A separate image file is used on macOS; both are classpath resources, so getResource
        // yields null only if the file is absent from the build.
        if (HelperFunctions.isMac()) {
            imagePath = DataProject.class.getResource("/files/DataProjectIconMacOS.png");
        } else {
            imagePath = DataProject.class.getResource("/files/DataProjectIcon.png");
        }

        //This is a compile-time asset. It should never be null unless the build is damaged.
        assert imagePath != null;

        // With assertions disabled, a missing resource reaches the ImageIcon constructor as null;
        // both callers in the constructor wrap this call in try blocks, so a failure only leaves
        // the default icon.
        return new ImageIcon(imagePath);
    }

    /**
     * The main constructor for the program
     *
     * @param name the name of the program
     * @param arc the arc size of the over all window
     * @param themeColour the theme colour of the main window
     * @param icon the icon for the window taskbar
     */
    public DataProject(String name, int arc, Color themeColour, ImageIcon icon) {
        super(name, arc, themeColour, Color.WHITE, icon);
        this.themeColour = themeColour;
        // Icon failures are swallowed so a missing or unreadable logo never stops the window from
        // opening.
        try {
            this.setIconImage(getLogo().getImage());
        } catch (Exception e) {

        }

        try {
            // Taskbar support varies by platform, and getTaskbar throws
            // UnsupportedOperationException where it is absent, hence the check; any other failure
            // is caught below.
            if (java.awt.Taskbar.isTaskbarSupported()) {
                java.awt.Taskbar.getTaskbar().setIconImage(getLogo().getImage());
            }
        } catch (Exception e) {

        }

        // This replaces the title the superclass set from name, so the window title is fixed
        // whatever name is passed.
        this.setTitle("Data Project 2027");
        this.setLayout(new BorderLayout());
        this.setSize(1000, 600);

        UIUtils.setSwingQuality();

        // initialise comes from the superclass and runs before the menu bar and tabs are added.
        initialise();

        // Closing from the custom title bar ends the whole process, not just this window.
        this.getTitleBar().setCloseListener(e -> {
            System.exit(0);
        });

        // On macOS, About and Quit are registered through the macOS helper, and Quit exits the
        // process just like the close button.
        if (HelperFunctions.isMac()) {
            macOS.addAboutDialog(this::showAbout);
            macOS.addQuitHandler(() -> {
                System.exit(0);
            });
        }

        // The menu bar is built first because it creates the Edit item fields that the tab
        // selection listener from buildTabs writes to.
        buildMenuBar();
        buildTabs();

        String footerText = "<html><center>&copy; Sam Carter 2026 version " + version + "</center></html>";

        this.getFooter().setText(footerText);

        // The window is shown last, after every component is added, so the first paint has the
        // full layout.
        this.setVisible(true);
    }

    /**
     * Builds the menu bar, attaches it to the title bar and also places it in a panel along the
     * window's north edge.
     */
    private void buildMenuBar() {

        JPanel top = new JPanel(new BorderLayout());

        BalfMenuBar menuBar = new BalfMenuBar(themeColour, Color.WHITE);
        this.getTitleBar().attachMenu(menuBar);

        BalfMenuBar.Menu file = new BalfMenuBar.Menu("File", menuBar);
        BalfMenuBar.Menu edit = new BalfMenuBar.Menu("Edit", menuBar);
        BalfMenuBar.Menu tools = new BalfMenuBar.Menu("Tools", menuBar);
        BalfMenuBar.Menu help = new BalfMenuBar.Menu("Help", menuBar);

        BalfMenuBar.MenuItem newTab = new BalfMenuBar.MenuItem("New Tab", menuBar);
        // The chooser is modal, so this listener blocks until the user picks a type or cancels.
        newTab.addActionListener(e -> showNewTabChooser());

        BalfMenuBar.MenuItem saveProject = new BalfMenuBar.MenuItem("Save Project", menuBar);

        cutMenuItem = new BalfMenuBar.MenuItem("Cut", menuBar);
        copyMenuItem = new BalfMenuBar.MenuItem("Copy", menuBar);
        pasteMenuItem = new BalfMenuBar.MenuItem("Paste", menuBar);
        selectAllMenuItem = new BalfMenuBar.MenuItem("Select All", menuBar);

        undoMenuItem = new BalfMenuBar.MenuItem("Undo", menuBar);
        redoMenuItem = new BalfMenuBar.MenuItem("Redo", menuBar);

        // Each Edit action looks up the selected tab at click time instead of capturing one, so it
        // always acts on whichever tab is current.
        cutMenuItem.addActionListener(e -> onSelectedTab(DataProjectTab::cut));
        copyMenuItem.addActionListener(e -> onSelectedTab(DataProjectTab::copy));
        pasteMenuItem.addActionListener(e -> onSelectedTab(DataProjectTab::paste));
        selectAllMenuItem.addActionListener(e -> onSelectedTab(DataProjectTab::selectAll));
        undoMenuItem.addActionListener(e -> onSelectedTab(DataProjectTab::undo));
        redoMenuItem.addActionListener(e -> onSelectedTab(DataProjectTab::redo));

        BalfMenuBar.MenuItem about = new BalfMenuBar.MenuItem("About Data Project", menuBar);
        about.addActionListener(e -> showAbout());

        file.add(newTab);
        file.add(saveProject);

        edit.add(undoMenuItem);
        edit.add(redoMenuItem);
        edit.add(new BalfMenuBar.Separator(menuBar));
        edit.add(cutMenuItem);
        edit.add(copyMenuItem);
        edit.add(pasteMenuItem);
        edit.add(new BalfMenuBar.Separator(menuBar));
        edit.add(selectAllMenuItem);

        // On other platforms About goes under Help; on macOS it is registered with the macOS
        // helper instead, so it is never added to Help there.
        if (!HelperFunctions.isMac()) {
            help.add(about);
        } else {
            macOS.addAboutDialog(this::showAbout);
        }

        BalfMenuBar.MenuItem openMacroEditorMenuItem = new BalfMenuBar.MenuItem("Open ZPE Macro Interface Editor", menuBar);
        // Each click builds a fresh runtime and an editor with an empty object array, so no state
        // carries over between editors.
        openMacroEditorMenuItem.addActionListener(e -> {
            // Create macro interface editor.

            ZPERuntimeEnvironment runtime = new ZPERuntimeEnvironment();

            ZPEMacroInterface macroInterface = new ZPEMacroInterface(runtime, new ZPEObject[0], null);

            macroInterface.setVisible(true);
            // The editor is positioned after it is made visible, relative to the main window.
            macroInterface.setLocationRelativeTo(frame);
        });
        tools.add(openMacroEditorMenuItem);

        menuBar.add(file);
        menuBar.add(edit);
        menuBar.add(tools);
        menuBar.add(help);

        top.add(menuBar, BorderLayout.NORTH);
        this.add(top, BorderLayout.NORTH);
    }

    private void buildTabs() {

        tabs = new BalfTabPane();
        this.add(tabs, BorderLayout.CENTER);

        // Syncs the Edit items to the newly selected tab's allowed flags, while content that is
        // not a DataProjectTab leaves them as they were. The flags are read only on selection, so
        // a later change in a tab's allowed state shows only when it is selected again.
        tabs.addTabSelectionListener(new BalfTabPane.TabSelectionListener() {

            @Override
            public void tabSelected(BalfTabPane.BalfTab tab) {

                if (tab.getContent() instanceof DataProjectTab tabContent) {

                    cutMenuItem.setEnabled(tabContent.cutAllowed());
                    copyMenuItem.setEnabled(tabContent.copyAllowed());
                    pasteMenuItem.setEnabled(tabContent.pasteAllowed());
                    selectAllMenuItem.setEnabled(tabContent.selectAllAllowed());
                    undoMenuItem.setEnabled(tabContent.undoAllowed());
                    redoMenuItem.setEnabled(tabContent.redoAllowed());

                }

            }
        });

    }

    /**
     * Runs an edit action on the selected tab. With no tab, or content that is not a
     * DataProjectTab, nothing happens.
     */
    private void onSelectedTab(Consumer<DataProjectTab> action) {
        if (tabs.getSelectedContent() instanceof DataProjectTab tabContent) {
            action.accept(tabContent);
        }
    }

    private void showNewTabChooser() {
        // The dialog is application modal, so setVisible blocks here until a card click, Cancel or
        // Escape disposes it; the selected type is then read from the disposed dialog.
        NewTabChooserDialog dialog = new NewTabChooserDialog(frame);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setLocationRelativeTo(frame);
        dialog.setVisible(true);

        DataProjectTabType type = dialog.getSelectedType();

        // Null means the dialog closed without a card click, through Cancel, Escape or the
        // dispose-on-close path.
        if (type == null) {
            return;
        }

        addNewTab(type);
    }

    private void addNewTab(DataProjectTabType type) {

        // Only three kinds have a tab class. For example, choosing CHART shows "Chart tabs are not
        // implemented yet." and adds nothing.
        switch (type) {

            case DOCUMENT -> addDataProjectTab(new DocumentTab());

            case VIDEO -> addDataProjectTab(new VideoTab());

            case WEB_READER -> addDataProjectTab(new ReaderTab());

            default ->
                JOptionPane.showMessageDialog(this, type.title + " tabs are not implemented yet.", "Coming soon", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    private void addDataProjectTab(DataProjectTab tab) {

        // The order matters: the tab is added first and then linked back to its entry so
        // setTabTitle and getTabTitle work. It is then selected and only then initialised, so
        // initialise runs on an attached, selected tab.
        BalfTabPane.BalfTab tabEntry = tabs.addTab(tab.getTitle(), tab);

        tab.parentTabbedPane = tabEntry;

        tabs.setSelectedComponent(tab);

        tab.initialise();
    }

    private void showAbout() {
        // The build number, date and time of the runtime come from ZPECore each time the dialog is
        // opened.
        String msg = "Data Project " + version + "." + build + "\n\n"
                + "Copyright Sam R Carter 2026 - 2027\n\n"
                + "Powered by:\n"
                + "ZPE version 1.14.6." + ZPECore.getBuildVersion() + " [St Andrewgate]\n"
                + "Built on: " + ZPECore.getBuildDate() + " at " + ZPECore.getBuildTime() + "\n"
                + "Copyright Sam R Carter 2011 - 2026\n\n"
                + "For more information visit\n"
                + "https://www.dataproject.example/projects/data-project/";

        BalfButton visitWebsiteButton = new BalfButton("More", 15);
        // If opening the browser throws, an error dialog is shown and the exception goes no
        // further.
        visitWebsiteButton.addActionListener((ActionEvent e) -> {
            try {
                HelperFunctions.openWebsite("https://www.dataproject.example/projects/data-project/");
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(getContentPane(), "Could not open the Data Project 2027 website", "Failure", JOptionPane.ERROR_MESSAGE);
            }
        });

        JDialog dialog = new BalfAboutDialog(
                frame,
                "Data Project 2027",
                msg,
                visitWebsiteButton,
                null, themeColour, Color.WHITE
        );

        // Disposing on close means each About request builds a fresh dialog and the previous one
        // is released.
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setLocationRelativeTo(frame);
        dialog.setVisible(true);
    }
}
