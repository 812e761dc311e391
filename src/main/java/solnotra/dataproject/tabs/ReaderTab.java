/*
 * Fetches a web page with jsoup, cuts it down to its readable content, and draws it as a centred
 * white card of wrapped text, headings, lists, link buttons and HTML paragraphs. Enter in the
 * address bar or the Load button normalises the URL and calls loadPage. loadPage shows a loading
 * message, fetches and prunes on a SwingWorker thread, and then, on the event thread, stores the
 * documents, builds navigation buttons, retitles the tab and renders the article. Navigation
 * buttons, standalone link buttons and paragraph links all call loadPage again, so browsing stays
 * inside the tab. initialise must run before any load, and refreshArticle follows every change to
 * articlePanel.
 */
package solnotra.dataproject.tabs;

import solnotra.dataproject.DataProject;
import solnotra.dataproject.DataProjectTab;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.HyperlinkEvent;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

public class ReaderTab extends DataProjectTab {

    private final JTextField addressBar = new JTextField();
    private final JButton loadButton = new JButton("Load");
    /**
     * Holds every rendered block in a vertical BoxLayout; showLoading, renderArticle and the error
     * path each clear it before adding.
     */
    private final JPanel articlePanel = new JPanel();
    private final JPanel navigationPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    /**
     * The card is 1080 px wide and articlePanel's border takes 80 px on each side, so 1080 - 160 =
     * 920 is the width each text block wraps to.
     */
    private static final int CARD_WIDTH = 1080;
    private static final int CONTENT_WIDTH = 920;
    private static final String FONT_FAMILY = "Instrument Sans";

    private JPanel browserCard, browserBackground;
    private JScrollPane outerScrollPane;

    /**
     * Set only in done() after a successful fetch, so a failed load leaves the previous page's
     * values in place.
     */
    private String currentUrl, pageTitle;

    /**
     * Time of the last successful fetch and prune; unlike the other page fields, it is written on
     * the worker thread.
     */
    private LocalDateTime savedAt;

    /**
     * loadedDocument is the pruned copy used for rendering; navigationDocument is an unpruned
     * clone, because pruning deletes nav and header elements that the menu is built from.
     */
    private Document loadedDocument, navigationDocument;

    /**
     * Registers the tab's display name and its tab type with the superclass.
     */
    public ReaderTab() {
        super("Reader", DataProject.DataProjectTabType.WEB_READER);
    }

    /**
     * Close, clipboard, select-all and undo/redo hooks are left empty because the tab holds no
     * editable content.
     */
    @Override
    public void close() {

    }

    @Override
    public void cut() {

    }

    @Override
    public void copy() {

    }

    @Override
    public void paste() {

    }

    @Override
    public void selectAll() {

    }

    @Override
    public void undo() {

    }

    @Override
    public void redo() {

    }

    /**
     * Creates browserCard, browserBackground and outerScrollPane, which refreshArticle and done()
     * use, so it must run before the first load.
     */
    @Override
    public void initialise() {
        setLayout(new BorderLayout());

        //BUILD BAR
        JPanel addressBarPanel = new JPanel(new BorderLayout(5, 5));
        addressBarPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        addressBarPanel.add(addressBar, BorderLayout.CENTER);
        addressBarPanel.add(loadButton, BorderLayout.EAST);

        JPanel top = new JPanel(new BorderLayout(5, 5));
        top.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        top.add(addressBarPanel, BorderLayout.NORTH);
        top.add(navigationPanel, BorderLayout.SOUTH);

        add(top, BorderLayout.NORTH);

        //BUILD PREVIEW WINDOW
        browserBackground = new JPanel();
        // A vertical box lets the card sit between two 20 px struts and be centred by its
        // CENTER_ALIGNMENT when the viewport is wider than 1080.
        browserBackground.setLayout(new BoxLayout(browserBackground, BoxLayout.Y_AXIS));
        browserBackground.setBackground(new Color(232, 240, 245));

        browserCard = new JPanel(new BorderLayout());
        browserCard.setBackground(Color.WHITE);
        // Caps the width but not the height for now; refreshArticle later pins the height to the
        // article's preferred height.
        browserCard.setMaximumSize(new Dimension(CARD_WIDTH, Integer.MAX_VALUE));
        browserCard.setAlignmentX(CENTER_ALIGNMENT);

        articlePanel.setLayout(new BoxLayout(articlePanel, BoxLayout.Y_AXIS));
        articlePanel.setBackground(Color.WHITE);
        articlePanel.setBorder(BorderFactory.createEmptyBorder(70, 80, 70, 80));

        browserCard.add(articlePanel, BorderLayout.CENTER);

        browserBackground.add(Box.createVerticalStrut(20));
        browserBackground.add(browserCard);
        browserBackground.add(Box.createVerticalStrut(20));

        outerScrollPane = new JScrollPane(browserBackground);
        outerScrollPane.setBorder(null);
        // Only vertical scrolling is offered; the card width stays fixed at CARD_WIDTH.
        outerScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        outerScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        outerScrollPane.getVerticalScrollBar().setUnitIncrement(32);
        add(outerScrollPane, BorderLayout.CENTER);

        // Clicking the button and pressing Enter in the field run the same load.
        loadButton.addActionListener(e -> loadFromAddressBar());
        addressBar.addActionListener(e -> loadFromAddressBar());
    }

    private void loadFromAddressBar() {
        String url = addressBar.getText().trim();

        if (url.isEmpty()) {
            return;
        }

        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "https://" + url;
        }

        loadPage(url);
    }

    /**
     * Runs on the event thread: the loading message appears at once, and only the fetch and the
     * pruning run off-thread.
     */
    private void loadPage(String url) {
        showLoading();

        new SwingWorker<Void, Void>() {
            private String error;
            // This load's own copies. They reach the tab's fields only in done(), on the event
            // thread, so a second load running at the same time cannot swap them mid-pruning.
            private Document loaded, navigation;

            @Override
            protected Void doInBackground() {
                try {
                    // Sends a browser-like user agent and waits up to 10000 ms; a timeout, an HTTP
                    // error status or a bad URL throws and is caught below.
                    Document fetchedDocument = Jsoup.connect(url).userAgent("Mozilla/5.0").timeout(10000).get();
                    // Two independent clones are made, so pruning `loaded` in place cannot remove
                    // the nav markup that buildNavigation needs later.
                    navigation = fetchedDocument.clone();
                    loaded = fetchedDocument.clone();

                    buildReaderData(loaded);
                    savedAt = LocalDateTime.now();
                } catch (Exception ex) {
                    // Falls back to the exception's class name so the error paragraph is never
                    // empty; for example, a message-less NullPointerException shows
                    // "NullPointerException".
                    error = ex.getMessage() == null ? ex.getClass().getSimpleName() : ex.getMessage();
                }
                return null;
            }

            @Override
            protected void done() {
                // On failure only the article area changes: the stored documents, URL, navigation
                // bar and tab title keep the previous page.
                if (error != null) {
                    articlePanel.removeAll();
                    articlePanel.add(makeHeading("Could not load page", 24));
                    articlePanel.add(makeParagraph(error, 16, Color.DARK_GRAY));
                    refreshArticle();
                    return;
                }

                navigationDocument = navigation;
                loadedDocument = loaded;
                currentUrl = url;
                pageTitle = loadedDocument.title();

                addressBar.setText(currentUrl);

                // Rebuilds the menu from the unpruned clone, replacing the previous page's
                // buttons.
                if (navigationDocument != null) {
                    buildNavigation(navigationDocument);
                }

                // Tab name reflects the currently loaded webpage.
                setTabTitle(pageTitle == null || pageTitle.isBlank() ? "Reader" : pageTitle);

                renderArticle(loadedDocument, currentUrl);

                // renderArticle's refreshArticle has already queued the card resize, so this
                // later-queued reset scrolls to the top after the new height is applied.
                SwingUtilities.invokeLater(() -> {
                    outerScrollPane.getVerticalScrollBar().setValue(0);
                });
            }
        }.execute();
    }

    /**
     * Each selector is tried in order against only its first match in the document, which wins if
     * its text exceeds 200 characters. For example, a 150-character article element is passed over
     * for main. A clone is returned so that pruning does not touch the document tree until
     * buildReaderData appends it.
     */
    private Element findMainContent(Document doc) {
        String[] selectors = {
                "article",
                "main",
                "[role=main]",
                "#content",
                ".content",
                ".post-content",
                ".entry-content",
                ".article-content",
                ".story-body"
        };

        for (String selector : selectors) {
            Element element = doc.selectFirst(selector);
            if (element != null && element.text().length() > 200) {
                return element.clone();
            }
        }

        return doc.body().clone();
    }


    /**
     * Saving and loading tab state are not implemented; both hooks are empty.
     */
    @Override
    public void save() {

    }

    @Override
    public void load() {

    }

    /**
     * Own text is preferred so child labels such as dropdown markers are left out; full text is
     * used when the label sits inside a child such as a span.
     */
    private void addNavButton(Element link) {
        String text = link.ownText().trim();
        if (text.isEmpty()) text = link.text().trim();

        // absUrl resolves a relative href against the page's base URL and gives an empty string
        // when that is not possible, so such links get no button.
        String href = link.absUrl("href");

        if (text.isEmpty() || href.isEmpty()) {
            return;
        }

        JButton button = new JButton(removeEmoji(text));
        button.setFocusable(false);

        button.addActionListener(e -> loadPage(href));

        navigationPanel.add(button);
    }

    /**
     * Builds one button per top-level item of the first ul in the first matching nav container. A
     * group selector's selectFirst returns the earliest match in document order, not the first
     * selector listed. Nested submenus are not walked.
     */
    private void buildNavigation(Document doc) {
        navigationPanel.removeAll();

        Element navContainer = doc.selectFirst("nav, header nav, [role=navigation], .nav, .navbar, .navigation, .menu, #nav, #navbar, #navigation, #menu");

        if (navContainer == null) {
            navigationPanel.setVisible(false);
            navigationPanel.revalidate();
            navigationPanel.repaint();
            return;
        }

        Element navList = navContainer.selectFirst("ul");

        if (navList == null) {
            navigationPanel.setVisible(false);
            navigationPanel.revalidate();
            navigationPanel.repaint();
            return;
        }

        for (Element li : navList.children()) {
            if (!li.tagName().equalsIgnoreCase("li")) {
                continue;
            }

            // The leading child combinator is evaluated relative to li, so only a direct anchor,
            // or one wrapped by a direct span or div, is used.
            Element link = li.selectFirst("> a[href]");

            if (link == null) {
                link = li.selectFirst("> span > a[href], > div > a[href]");
            }

            if (link == null) {
                continue;
            }

            addNavButton(link);
        }

        // The bar is shown only when at least one item produced a button.
        navigationPanel.setVisible(navigationPanel.getComponentCount() > 0);
        navigationPanel.revalidate();
        navigationPanel.repaint();
    }

    private void showLoading() {
        articlePanel.removeAll();
        articlePanel.add(makeParagraph("Loading...", 16, Color.DARK_GRAY));
        refreshArticle();
    }

    /**
     * Prunes a clone of the main content and then makes it the body's only child, which is where
     * renderArticle looks for it. The head, with its title and meta tags, is left untouched for
     * renderArticle.
     */
    private void buildReaderData(Document doc) {
        Element main = findMainContent(doc);

        main.select("script, style, nav, header, footer, aside, form, iframe").remove();
        main.select(".button, button").remove();

        // Drop link-heavy lists, which are usually menus rather than content.
        main.select("ul").forEach(ul -> {
            // Density is link text over all text; for example, a list with 100 characters of text,
            // 80 of them in links, has 0.8 and is removed, while exactly 0.7 is kept.
            int linkText = ul.select("a").text().length();
            int totalText = ul.text().length();

            if (totalText > 0) {
                double density = (double) linkText / totalText;

                if (density > 0.7) {
                    ul.remove();
                }
            }
        });

        // The *= selectors match substrings, so a class such as "gallery-caption" or an id
        // containing "slider" is removed too.
        main.select(
                ".slideshow, .slider, .carousel, .gallery, " +
                        "[class*=slideshow], [class*=slider], [class*=carousel], [class*=gallery], " +
                        "[id*=slideshow], [id*=slider], [id*=carousel], [id*=gallery]"
        ).remove();

        // Media elements are removed because the renderer only draws text.
        main.select("img, picture, svg, figure").remove();

        doc.body().empty().appendChild(main);
    }

    /**
     * Draws the title, an optional description, an optional author/date line and a separator, then
     * walks the pruned content. The method reads only the first child element of the body.
     */
    private void renderArticle(Document doc, String baseUrl) {
        articlePanel.removeAll();

        Element main = doc.body().children().first();

        if (main == null) {
            articlePanel.add(makeParagraph("No readable content was found.", 16, Color.DARK_GRAY));
            refreshArticle();
            return;
        }

        String title = removeEmoji(doc.title());

        // Each getMeta call takes the first matching tag in document order among its alternatives
        // and returns "" when none exists, so the blank checks below decide what is shown.
        String author = getMeta(doc, "meta[name=author], meta[property=article:author]");
        String publishDate = getMeta(doc, "meta[property=article:published_time], meta[property=article:modified_time], meta[name=date]");
        String description = getMeta(doc, "meta[name=description], meta[property=og:description], meta[name=twitter:description]");

        articlePanel.add(makeTitle(title));

        if (!description.isBlank()) {
            articlePanel.add(Box.createVerticalStrut(18));
            articlePanel.add(makeParagraph(removeEmoji(description), 18, new Color(120, 120, 120)));
        }

        // An author alone gives "By name", a date alone gives the raw content value, and both are
        // joined with a bullet.
        if (!author.isBlank() || !publishDate.isBlank()) {
            articlePanel.add(Box.createVerticalStrut(14));

            String meta = "";
            if (!author.isBlank()) {
                meta += "By " + author;
            }
            if (!author.isBlank() && !publishDate.isBlank()) {
                meta += " • ";
            }
            if (!publishDate.isBlank()) {
                meta += publishDate;
            }

            articlePanel.add(makeParagraph(meta, 12, new Color(80, 80, 80)));
        }

        articlePanel.add(Box.createVerticalStrut(36));
        articlePanel.add(new JSeparator());
        articlePanel.add(Box.createVerticalStrut(36));

        renderElements(main);

        refreshArticle();
    }

    private void renderElements(Element parent) {
        // Text of the parent's own beside its child elements is drawn with them as one paragraph,
        // like p, because the walk below would visit the child elements alone.
        if (!parent.ownText().isBlank()) {
            addParagraphElement(parent);
            return;
        }

        for (Element el : parent.children()) {

            // Elements with these classes become 26 pt headings from their whole text, whatever
            // their tag, and their children are not walked.
            if (
                    el.hasClass("section_heading") ||
                            el.hasClass("section_title") ||
                            el.hasClass("title")
            ) {
                articlePanel.add(makeHeading(removeEmoji(el.text()), 26));
                continue;
            }

            // A section with a direct .title child gets one heading. The title is then taken out
            // so that walking the section draws its other children, and not the title again.
            if (
                    el.tagName().equalsIgnoreCase("section") &&
                            el.selectFirst("> .title") != null
            ) {
                Element title = el.selectFirst("> .title");

                articlePanel.add(makeHeading(removeEmoji(title.text()), 26));

                title.remove();
                renderElements(el);

                continue;
            }

            // Heading sizes step down 32, 26, 21 and 18; h4 to h6 share 18 pt.
            String tag = el.tagName().toLowerCase();

            switch (tag) {
                case "h1" -> articlePanel.add(makeHeading(removeEmoji(el.text()), 32));
                case "h2" -> articlePanel.add(makeHeading(removeEmoji(el.text()), 26));
                case "h3" -> articlePanel.add(makeHeading(removeEmoji(el.text()), 21));
                case "h4", "h5", "h6" -> articlePanel.add(makeHeading(removeEmoji(el.text()), 18));
                // Only an anchor reached directly in the walk becomes a button; anchors inside
                // paragraphs are handled by LinkTextBlock instead.
                case "a" -> addLink(el);
                case "p" -> addParagraphElement(el);
                case "ul", "ol" -> addList(el);
                case "pre", "code" -> {
                    articlePanel.add(makeCodeBlock(removeEmoji(el.text())));
                    articlePanel.add(Box.createVerticalStrut(14));
                }
                // Containers such as div or span with children are walked recursively, and the
                // own-text check at the top of that call decides whether they become one
                // paragraph. Childless elements become a paragraph if their text is not blank.
                default -> {
                    if (el.childrenSize() > 0) {
                        renderElements(el);
                    } else {
                        addParagraphIfUseful(el.text());
                    }
                }
            }
        }
    }

    /**
     * Emoji are removed before the blank test, so text made only of emoji adds nothing.
     */
    private void addParagraphIfUseful(String text) {
        text = removeEmoji(text).trim();

        if (text.isBlank()) {
            return;
        }

        articlePanel.add(makeParagraph(text, 16, new Color(35, 35, 35)));
        articlePanel.add(Box.createVerticalStrut(14));
    }

    /**
     * Only direct li children are drawn. A nested list's text is merged into its parent item's
     * line, and ordered lists get bullets, not numbers. Items use a 24 px indent and a 6 px line
     * gap, and a 14 px strut ends the list.
     */
    private void addList(Element list) {
        for (Element li : list.select("> li")) {
            String text = removeEmoji(li.text()).trim();

            if (text.isBlank()) {
                continue;
            }

            articlePanel.add(makeParagraph("• " + text, 16, new Color(35, 35, 35), 24, 6));
            articlePanel.add(Box.createVerticalStrut(6));
        }

        articlePanel.add(Box.createVerticalStrut(14));
    }

    /**
     * The title has no top padding and 18 px below; headings get 34 px above and 22 px below,
     * which spaces sections apart.
     */
    private TextBlock makeTitle(String text) {
        return new TextBlock(
                removeEmoji(text),
                new Font(FONT_FAMILY, Font.BOLD, 34),
                new Color(35, 35, 35),
                CONTENT_WIDTH,
                6,
                new Insets(0, 0, 18, 0),
                null
        );
    }

    private TextBlock makeHeading(String text, int size) {
        return new TextBlock(
                removeEmoji(text),
                new Font(FONT_FAMILY, Font.BOLD, size),
                new Color(35, 35, 35),
                CONTENT_WIDTH,
                6,
                new Insets(34, 0, 22, 0),
                null
        );
    }

    /**
     * Default paragraph: no indent and an 8 px gap between wrapped lines.
     */
    private TextBlock makeParagraph(String text, int size, Color colour) {
        return makeParagraph(text, size, colour, 0, 8);
    }

    private TextBlock makeParagraph(String text, int size, Color colour, int leftIndent, int lineGap) {
        return new TextBlock(
                removeEmoji(text),
                new Font(FONT_FAMILY, Font.PLAIN, size),
                colour,
                CONTENT_WIDTH,
                lineGap,
                new Insets(0, leftIndent, 0, 0),
                null
        );
    }

    /**
     * A grey background with 12 px padding on every side, so the code wraps at 920 - 24 = 896 px.
     */
    private TextBlock makeCodeBlock(String text) {
        return new TextBlock(
                removeEmoji(text),
                new Font("Monospaced", Font.PLAIN, 15),
                new Color(30, 30, 30),
                CONTENT_WIDTH,
                6,
                new Insets(12, 12, 12, 12),
                new Color(245, 245, 245)
        );
    }

    /**
     * The first revalidate updates articlePanel. The deferred step reads its new preferred height
     * and pins the card to 1080 x that height, so the background column and the scroll range match
     * the content exactly.
     */
    private void refreshArticle() {
        articlePanel.revalidate();
        articlePanel.repaint();

        SwingUtilities.invokeLater(() -> {
            Dimension articleSize = articlePanel.getPreferredSize();

            browserCard.setPreferredSize(new Dimension(CARD_WIDTH, articleSize.height));
            browserCard.setMinimumSize(new Dimension(CARD_WIDTH, articleSize.height));
            browserCard.setMaximumSize(new Dimension(CARD_WIDTH, articleSize.height));

            browserCard.revalidate();
            browserCard.repaint();

            browserBackground.revalidate();
            browserBackground.repaint();

            outerScrollPane.revalidate();
            outerScrollPane.repaint();
        });
    }

    /**
     * Reads the tag's content attribute; an absent tag gives "".
     */
    private String getMeta(Document doc, String selector) {
        Element el = doc.selectFirst(selector);

        if (el == null) {
            return "";
        }

        return removeEmoji(el.attr("content")).trim();
    }

    /**
     * Removes code points in U+1F300–U+1FAFF and U+2600–U+27BF; null becomes "" so callers can
     * trim and test safely.
     */
    private String removeEmoji(String text) {
        if (text == null) {
            return "";
        }

        return text.replaceAll(
                "[\\x{1F300}-\\x{1FAFF}\\x{2600}-\\x{27BF}]",
                ""
        );
    }


    /**
     * Draws word-wrapped text at a fixed width; getPreferredSize and paintComponent both call
     * wrapText with the same width, so the reserved height matches the drawn lines.
     */
    private static class TextBlock extends JComponent {

        private final String text;
        private final Font font;
        private final Color textColour;
        private final int width;
        private final int lineGap;
        private final Insets padding;
        private final Color backgroundColour;

        public TextBlock(String text, Font font, Color textColour, int width, int lineGap, Insets padding, Color backgroundColour) {
            this.text = text == null ? "" : text;
            this.font = font;
            this.textColour = textColour;
            this.width = width;
            this.lineGap = lineGap;
            this.padding = padding == null ? new Insets(0, 0, 0, 0) : padding;
            this.backgroundColour = backgroundColour;

            setFont(font);
            setForeground(textColour);
            setAlignmentX(LEFT_ALIGNMENT);
            setOpaque(backgroundColour != null);
        }

        @Override
        public Dimension getPreferredSize() {
            FontMetrics fm = getFontMetrics(font);

            // Padding is taken out of the fixed width; for example, 920 - 0 - 0 = 920 for a
            // paragraph, and the minimum of 1 keeps wrapping defined if the padding exceeds the
            // width.
            int textWidth = Math.max(1, width - padding.left - padding.right);
            List<String> lines = wrapText(text, fm, textWidth);

            int lineHeight = fm.getHeight();
            int height = padding.top + padding.bottom;

            if (!lines.isEmpty()) {
                height += (lines.size() * lineHeight);
                height += Math.max(0, lines.size() - 1) * lineGap;
            }

            return new Dimension(width, Math.max(height, lineHeight + padding.top + padding.bottom));
        }

        /**
         * Capping the maximum height at the preferred height stops the vertical BoxLayout from
         * stretching the block.
         */
        @Override
        public Dimension getMaximumSize() {
            Dimension preferred = getPreferredSize();
            return new Dimension(width, preferred.height);
        }

        @Override
        protected void paintComponent(Graphics g) {
            // Works on a copy of the Graphics so the hints, font and colour do not leak to other
            // painting; the copy is disposed at the end.
            Graphics2D g2 = (Graphics2D) g.create();

            if (backgroundColour != null) {
                g2.setColor(backgroundColour);
                g2.fillRect(0, 0, getWidth(), getHeight());
            }

            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2.setFont(font);
            g2.setColor(textColour);

            FontMetrics fm = g2.getFontMetrics();

            int textWidth = Math.max(1, width - padding.left - padding.right);
            List<String> lines = wrapText(text, fm, textWidth);

            int x = padding.left;
            // The first baseline sits one ascent below the top padding, and each later line moves
            // down by the font height plus lineGap.
            int y = padding.top + fm.getAscent();

            for (String line : lines) {
                g2.drawString(line, x, y);
                y += fm.getHeight() + lineGap;
            }

            g2.dispose();
        }

        /**
         * Splits at line breaks, then fills each line greedily with space-joined words while the
         * measured width fits. A word wider than maxWidth goes alone on its own line without being
         * broken. A blank paragraph adds no line, so empty lines between paragraphs disappear.
         */
        private static List<String> wrapText(String text, FontMetrics fm, int maxWidth) {
            List<String> lines = new ArrayList<>();

            if (text == null || text.isBlank()) {
                return lines;
            }

            String[] paragraphs = text.split("\\R");

            for (String paragraph : paragraphs) {
                String[] words = paragraph.trim().split("\\s+");
                StringBuilder line = new StringBuilder();

                for (String word : words) {
                    String test = line.length() == 0 ? word : line + " " + word;

                    if (fm.stringWidth(test) <= maxWidth) {
                        line = new StringBuilder(test);
                    } else {
                        if (line.length() > 0) {
                            lines.add(line.toString());
                        }

                        if (fm.stringWidth(word) > maxWidth) {
                            lines.add(word);
                            line = new StringBuilder();
                        } else {
                            line = new StringBuilder(word);
                        }
                    }
                }

                if (line.length() > 0) {
                    lines.add(line.toString());
                }
            }

            return lines;
        }
    }

    /**
     * Callback through which LinkTextBlock hands a clicked link's URL back to the tab.
     */
    private interface LinkClickListener {
        void linkClicked(String url);
    }

    /**
     * Rebuilds one paragraph as simple HTML. Text nodes are escaped, direct anchor children become
     * coloured links with absolute hrefs, and other child elements are reduced to their escaped
     * text, so any links nested inside them become plain text.
     */
    private static class LinkTextBlock extends JEditorPane {

        private LinkClickListener listener;

        public LinkTextBlock(Element paragraph, Font font, Color textColour, Color linkColour, int width, int lineSpacing, Insets padding) {
            setContentType("text/html");
            setEditable(false);
            setOpaque(false);
            setFocusable(false);
            putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);

            StringBuilder html = new StringBuilder();
            // Font size and line height are written in pt; for example, a 16 pt font with spacing
            // 8 gives line-height 24 pt.
            html.append("<html><body style='")
                    .append("font-family:\"").append(font.getFamily()).append("\";")
                    .append("font-size:").append(font.getSize()).append("pt;")
                    .append("color:rgb(")
                    .append(textColour.getRed()).append(",")
                    .append(textColour.getGreen()).append(",")
                    .append(textColour.getBlue())
                    .append(");")
                    .append("line-height:").append(font.getSize() + lineSpacing).append("pt;")
                    .append("margin:0; padding:0;")
                    .append("'>");

            for (Node node : paragraph.childNodes()) {
                if (node instanceof TextNode textNode) {
                    html.append(escapeHtml(textNode.getWholeText()));
                    continue;
                }

                if (node instanceof Element el) {
                    if (el.tagName().equalsIgnoreCase("a")) {
                        // An unresolvable href becomes an empty attribute; the quotes are escaped
                        // so a quote in the URL cannot end the single-quoted attribute.
                        String href = el.absUrl("href");
                        html.append("<a href='")
                                .append(escapeHtml(href))
                                .append("' style='color:rgb(")
                                .append(linkColour.getRed()).append(",")
                                .append(linkColour.getGreen()).append(",")
                                .append(linkColour.getBlue())
                                .append("); text-decoration:none;'>")
                                .append(escapeHtml(el.text()))
                                .append("</a>");
                    } else {
                        html.append(escapeHtml(el.text()));
                    }
                }
            }

            html.append("</body></html>");

            setText(html.toString());
            setBorder(BorderFactory.createEmptyBorder(padding.top, padding.left, padding.bottom, padding.right));

            // Giving the pane its target width first makes the HTML view wrap at that width, so
            // getPreferredSize returns the wrapped height that is then pinned as preferred,
            // minimum and maximum.
            setSize(width, Short.MAX_VALUE);
            Dimension pref = getPreferredSize();
            setPreferredSize(new Dimension(width, pref.height));
            setMaximumSize(new Dimension(width, pref.height));
            setMinimumSize(new Dimension(width, pref.height));
            setAlignmentX(LEFT_ALIGNMENT);

            addHyperlinkListener(e -> {
                // Only clicks (ACTIVATED) are forwarded, not hover events; a link whose URL could
                // not be formed has a null getURL and is ignored.
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && listener != null) {
                    if (e.getURL() != null) {
                        listener.linkClicked(e.getURL().toString());
                    }
                }
            });
        }

        /**
         * Until this is called, the listener is null and clicks do nothing.
         */
        public void setLinkClickListener(LinkClickListener listener) {
            this.listener = listener;
        }
    }

    /**
     * The & replacement runs first so the entities added afterwards are not escaped again; for
     * example, "<a&b>" becomes "&lt;a&amp;b&gt;".
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return "";
        }

        return text
                .replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&#39;");
    }


    /**
     * A standalone anchor becomes a borderless, link-coloured button that loads its target in this
     * tab; blank text or an unresolvable href adds nothing.
     */
    private void addLink(Element link) {
        String text = removeEmoji(link.text()).trim();
        String href = link.absUrl("href");

        if (text.isBlank() || href.isBlank()) {
            return;
        }

        JButton button = new JButton(text);

        button.setFont(new Font(FONT_FAMILY, Font.PLAIN, 16));
        button.setForeground(new Color(70, 103, 214));

        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        button.setFocusPainted(false);

        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        button.setAlignmentX(LEFT_ALIGNMENT);

        button.addActionListener(e -> loadPage(href));

        articlePanel.add(button);
        articlePanel.add(Box.createVerticalStrut(8));
    }

    /**
     * Paragraphs whose text is only whitespace add nothing; otherwise the paragraph becomes an
     * HTML block followed by a 14 px strut.
     */
    private void addParagraphElement(Element p) {
        if (p.text().trim().isBlank()) {
            return;
        }

        LinkTextBlock block = new LinkTextBlock(
                p,
                new Font(FONT_FAMILY, Font.PLAIN, 16),
                new Color(35, 35, 35),
                new Color(70, 103, 214),
                CONTENT_WIDTH,
                8,
                new Insets(0, 0, 0, 0)
        );

        // Paragraph link clicks arrive on the event thread and start a normal load, replacing the
        // current page.
        block.setLinkClickListener(this::loadPage);

        articlePanel.add(block);
        articlePanel.add(Box.createVerticalStrut(14));
    }
}
