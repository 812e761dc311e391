/*
 * Shows one content component at a time. Each added tab puts a toggle label on a left-aligned
 * strip and its content under its own name in a CardLayout panel. A label click and
 * setSelectedComponent both go through select, which records the tab, marks its label, flips to
 * its card and notifies listeners in the order they were added. Adding a tab does not select it,
 * so getSelectedContent stays null until a first selection.
 */
package solnotra.ui.components;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * Tabs with a strip of labels above the content. Clicking a label, or setSelectedComponent, shows
 * that tab's content and tells the selection listeners.
 */
public class BalfTabPane extends JPanel {

    public interface TabSelectionListener {
        void tabSelected(BalfTab tab);
    }

    /**
     * One tab: its content and the label that stands for it on the strip.
     */
    public class BalfTab {

        private final Component content;
        private final JToggleButton label;
        private final String cardName;

        private BalfTab(String title, Component content, String cardName) {
            this.content = content;
            this.cardName = cardName;
            this.label = new JToggleButton(title);
            label.setFocusable(false);
            // Because BalfTab is an inner class, this lambda calls the enclosing pane's select
            // with this tab.
            label.addActionListener(e -> select(this));
        }

        public Component getContent() {
            return content;
        }

        public String getTitle() {
            return label.getText();
        }

        public void setTitle(String title) {
            label.setText(title);
        }
    }

    private final JPanel strip = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
    private final CardLayout cardLayout = new CardLayout();
    private final JPanel cards = new JPanel(cardLayout);
    /**
     * The button group keeps at most one label selected, so marking a new label unmarks the
     * previous one.
     */
    private final ButtonGroup labels = new ButtonGroup();
    private final List<BalfTab> tabs = new ArrayList<>();
    private final List<TabSelectionListener> selectionListeners = new ArrayList<>();
    private BalfTab selected;

    public BalfTabPane() {
        super(new BorderLayout());
        add(strip, BorderLayout.NORTH);
        add(cards, BorderLayout.CENTER);
    }

    public BalfTab addTab(String title, Component content) {
        // Card names come from the list size before the add, so the first tab gets "tab0" and the
        // third "tab2".
        BalfTab tab = new BalfTab(title, content, "tab" + tabs.size());
        tabs.add(tab);
        labels.add(tab.label);
        strip.add(tab.label);
        cards.add(content, tab.cardName);
        strip.revalidate();
        return tab;
    }

    public void setSelectedComponent(Component content) {
        for (BalfTab tab : tabs) {
            // Matches by identity, so a content not added through addTab selects nothing and fires
            // no listener.
            if (tab.content == content) {
                select(tab);
            }
        }
    }

    /**
     * The content of the selected tab, or null when no tab has been selected.
     */
    public Component getSelectedContent() {
        return selected == null ? null : selected.content;
    }

    public void addTabSelectionListener(TabSelectionListener listener) {
        selectionListeners.add(listener);
    }

    private void select(BalfTab tab) {
        selected = tab;
        tab.label.setSelected(true);
        cardLayout.show(cards, tab.cardName);
        // Listeners run even when the tab was already the selected one.
        for (TabSelectionListener listener : selectionListeners) {
            listener.tabSelected(tab);
        }
    }
}
