/*
 * Exercises the "Web Page" reader tab against a loopback HttpServer that answers from the pages
 * map, keyed by request path. Each test fills pages, types an address and clicks Load, waits for
 * the tab title to change, then reads back the article panel's texts in component order. article
 * and navigation locate panels by background colour and BorderLayout position, and texts reads a
 * private field by reflection, so these helpers are tied to the tab's component layout.
 */
package solnotra.dataproject;

import com.sun.net.httpserver.HttpServer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ReaderTabTest extends GuiTestBase {

    /**
     * The sentence is 80 characters, so LONG is 240 and LONG.trim() is 239, safely over the
     * 200-character bar; the 200-character stub below sits exactly on it.
     */
    private static final String LONG = "This sentence is long enough to count as real article text for the reader view. ".repeat(3);

    /**
     * Filled by each test before it loads a page; any path not present is answered with 404 and
     * the body "missing".
     */
    private final Map<String, String> pages = new HashMap<>();
    private HttpServer server;
    private DataProjectTab tab;

    @BeforeEach
    void serve() throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 takes the system default; url
        // reads the chosen port back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String page = pages.get(exchange.getRequestURI().getPath());
            byte[] body = (page == null ? "missing" : page).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            // The body length is known up front, so it is sent as a fixed Content-Length.
            exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Runs before every test, so each test gets a fresh reader tab.
        tab = newTab("Web Page");
    }

    @AfterEach
    void stop() {
        // Delay 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    void readsAPageAndFollowsItsNavigationInTheSameTab() throws Exception {
        pages.put("/article", "<html><head><title>Field Notes</title>"
                + "<meta name='description' content='Notes from the field'>"
                + "<meta name='author' content='Ann'><meta name='date' content='2026-12-01'></head><body>"
                + "<nav><ul><li><a href='/other'>Other</a></li><li><span><a href='/article'>Home</a></span></li></ul></nav>"
                + "<article><h2>Findings</h2><p>" + LONG + "<a href='/other'>see more</a></p>"
                + "<ul><li>first point</li><li>second point</li></ul><pre>x = 1</pre>"
                + "<a href='/other'>Next page</a><img src='/p.png'><script>hidden()</script></article></body></html>");
        pages.put("/other", "<html><head><title>Other Page</title></head><body><p>Other body.</p></body></html>");

        List<String> shown = load(url("/article"), "Field Notes");
        // Order of the header: title, meta description, then "By author • date", then the first
        // heading.
        assertEquals(List.of("Field Notes", "Notes from the field", "By Ann • 2026-12-01", "Findings"), shown.subList(0, 4));
        // The inline link stays part of the paragraph's text, so the paragraph ends with its
        // anchor text "see more".
        assertTrue(shown.get(4).startsWith(LONG.trim()) && shown.get(4).endsWith("see more"));
        // List items gain a "• " prefix, pre text is kept, and a standalone link becomes a button;
        // with a size of 9, the image and script add nothing.
        assertEquals(List.of("• first point", "• second point", "x = 1", "Next page"), shown.subList(5, 9));
        assertEquals(9, shown.size());
        // Navigation buttons come from the nav list's links, including the one nested in a span.
        assertEquals(List.of("Other", "Home"), onEdt(() -> navigation().isVisible() ? texts(navigation()) : List.of()));
        assertEquals(url("/article"), onEdt(() -> find(tab, JTextField.class).get(0).getText()));

        onEdt(() -> {
            // Clicking the first navigation button loads /other in this same tab; that page has no
            // nav, so the navigation panel hides.
            find(navigation(), JButton.class).get(0).doClick();
            return null;
        });
        waitUntil(() -> "Other Page".equals(tab.getTabTitle()));
        assertEquals(List.of("Other Page", "Other body."), onEdt(() -> texts(article())));
        assertFalse(onEdt(() -> navigation().isVisible()));
    }

    @Test
    void picksTheFirstSelectorWithOver200CharactersElseTheBody() throws Exception {
        // Exactly 200 characters, which is not over 200. So the article selector is passed over:
        // main, holding LONG, wins on /main, and /body falls back to the whole body, "Outside."
        // included.
        String stub = "x".repeat(200);
        pages.put("/main", "<html><head><title>Main</title></head><body><article><p>" + stub + "</p></article>"
                + "<main><p>" + LONG + "</p></main><p>Outside.</p></body></html>");
        pages.put("/body", "<html><head><title>Body</title></head><body><article><p>" + stub + "</p></article>"
                + "<p>Outside.</p></body></html>");

        assertEquals(List.of("Main", LONG.trim()), load(url("/main"), "Main"));
        assertEquals(List.of("Body", stub, "Outside."), load(url("/body"), "Body"));
    }

    @Test
    void prunesListsOfMostlyLinksAndTakesNavigationFromTheFirstListOnly() throws Exception {
        pages.put("/lists", "<html><head><title>Lists</title></head><body>"
                + "<nav><ul><li><a href='/a'>One</a></li></ul><ul><li><a href='/b'>Two</a></li></ul></nav>"
                + "<p>" + LONG + "</p>"
                + "<ul><li><a href='/a'>all link text here</a> x</li></ul>"
                + "<ul><li><a href='/a'>link</a> and plenty of plain words</li></ul></body></html>");

        // The first list's item is almost all anchor text and is pruned; the second is mostly
        // plain words and is kept.
        assertEquals(List.of("Lists", LONG.trim(), "• link and plenty of plain words"), load(url("/lists"), "Lists"));
        // Only the nav's first list yields buttons, so "Two" never appears.
        assertEquals(List.of("One"), onEdt(() -> texts(navigation())));
    }

    @Test
    void aTitledSectionShowsItsOwnChildrenAndAContainerKeepsItsOwnText() throws Exception {
        pages.put("/parts", "<html><head><title>Parts</title></head><body><article>"
                + "<section><div class='title'>Part one</div><p>Words of the <b>section</b> paragraph.</p><ul><li>a point</li></ul></section>"
                + "<div>Text of the div <b>beside</b> its child.</div></article></body></html>");

        // The section's title div shows as its own block, and inline b text merges into the
        // surrounding paragraph or div text.
        assertEquals(List.of("Parts", "Part one", "Words of the section paragraph.", "• a point", "Text of the div beside its child."),
                load(url("/parts"), "Parts"));
    }

    @Test
    void theMetaLineShowsWhicheverOfAuthorAndDateThePageHas() throws Exception {
        pages.put("/author", "<html><head><title>A</title><meta name='author' content='Ann'></head><body><p>Text.</p></body></html>");
        pages.put("/date", "<html><head><title>D</title><meta property='article:published_time' content='2026-01-02'></head><body><p>Text.</p></body></html>");

        // With only an author the meta line is "By Ann". A date from article:published_time shows
        // alone, without "By".
        assertEquals(List.of("A", "By Ann", "Text."), load(url("/author"), "A"));
        assertEquals(List.of("D", "2026-01-02", "Text."), load(url("/date"), "D"));
    }

    @Test
    void aPageThatFailsToLoadSaysWhyAndABlankAddressDoesNothing() throws Exception {
        // The socket is bound and then closed, so nothing should be listening on this port and the
        // fetch fails with ConnectException, whose simple name is shown under the heading.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        type("http://127.0.0.1:" + closedPort + "/page");
        waitUntil(() -> texts(article()).contains("Could not load page"));
        assertEquals(List.of("Could not load page", "ConnectException"), onEdt(() -> texts(article())));

        // A blank address loads nothing, so the earlier error is still shown.
        type("   ");
        assertEquals("Could not load page", onEdt(() -> texts(article())).get(0));
    }

    @Test
    void anAddressWithoutSchemeIsFetchedOverHttps() throws Exception {
        // A plain ServerSocket stands in for a server. The 10 s timeout makes accept fail rather
        // than hang if the tab never connects. A first byte of 0x16 marks a TLS handshake, which
        // shows that https was assumed.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            socket.setSoTimeout(10000);
            type("127.0.0.1:" + socket.getLocalPort() + "/page");
            try (Socket client = socket.accept(); InputStream in = client.getInputStream()) {
                assertEquals(0x16, in.read(), "a TLS handshake record");
            }
        }
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void type(String address) throws Exception {
        onEdt(() -> {
            find(tab, JTextField.class).get(0).setText(address);
            find(tab, JButton.class, b -> "Load".equals(b.getText())).doClick();
            return null;
        });
    }

    /**
     * Fetching finishes later than the click, so this waits for the expected title before reading
     * the shown texts.
     */
    private List<String> load(String address, String title) throws Exception {
        type(address);
        waitUntil(() -> title.equals(tab.getTabTitle()));
        return onEdt(() -> texts(article()));
    }

    /**
     * The top bar is the tab's first component; navigation is the panel in the SOUTH slot of its
     * BorderLayout.
     */
    private JPanel navigation() {
        Container top = (Container) tab.getComponent(0);
        return (JPanel) ((BorderLayout) top.getLayout()).getLayoutComponent(BorderLayout.SOUTH);
    }

    private Container article() {
        // The white BorderLayout panel is the article card; the text blocks sit in its first
        // child.
        Container card = find(tab, JPanel.class, p -> p.getBackground().equals(java.awt.Color.WHITE) && p.getLayout() instanceof BorderLayout);
        return (Container) card.getComponent(0);
    }

    /**
     * What the reader shows, in order: painted text blocks, paragraphs and buttons.
     */
    private static List<String> texts(Container root) throws Exception {
        List<String> texts = new ArrayList<>();
        for (Component c : find(root, Component.class)) {
            // TextBlock is matched by simple class name and its private text field is read
            // reflectively, so renaming either breaks this helper.
            if (c.getClass().getSimpleName().equals("TextBlock")) {
                Field text = c.getClass().getDeclaredField("text");
                text.setAccessible(true);
                texts.add((String) text.get(c));
            } else if (c instanceof JEditorPane pane) {
                texts.add(pane.getDocument().getText(0, pane.getDocument().getLength()).trim());
            } else if (c instanceof JButton button) {
                texts.add(button.getText());
            }
        }
        return texts;
    }
}
