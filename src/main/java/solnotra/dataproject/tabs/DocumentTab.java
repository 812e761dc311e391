/*
 * Provides a rich-text editing tab made of a styled text pane under a toolbar of paragraph-style,
 * character-format and alignment buttons. initialise builds the editor, registers the undo manager
 * on its document and defines the named styles, and only then builds the toolbar. The toolbar's
 * button handlers look those styles up by name and act on the shared editor and document fields.
 * The clipboard, select-all, undo and redo overrides pass straight to the editor or the undo
 * manager, and every matching Allowed query answers true.
 */
package solnotra.dataproject.tabs;

import solnotra.dataproject.DataProject;
import solnotra.dataproject.DataProjectTab;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.undo.UndoManager;

public class DocumentTab extends DataProjectTab {
	/**
	 * Created in initialise, which the constructor calls, so every other method expects it to be
	 * non-null.
	 */
	private JTextPane editor;
	/**
	 * The editor's own styled document, kept so styles can be registered and paragraph attributes
	 * set without fetching it again.
	 */
	private StyledDocument document;

	public DocumentTab() {
		super("Document", DataProject.DataProjectTabType.DOCUMENT);
		initialise();
	}

	
	/**
	 * The button cannot take focus, so clicking it leaves the editor as the last focused text
	 * component. The editor-kit actions fall back to that component when the event source is a
	 * button.
	 */
	private JButton styleButton(String text) {
		JButton button = new JButton(text);
		button.setFocusable(false);
		button.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(new Color(210, 215, 220)),
				BorderFactory.createEmptyBorder(5, 12, 5, 12)));
		button.setBackground(Color.WHITE);
		button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		
		return button;
	}

	/**
	 * Records every undoable edit the document reports, both typing and attribute changes, once
	 * initialise registers it as a listener.
	 */
	private final UndoManager undoManager = new UndoManager();
	
	@Override
	public void close() {
	}

	@Override
	public void cut() {
		editor.cut();
	}

	@Override
	public void copy() {
		editor.copy();
	}

	@Override
	public void paste() {
		editor.paste();
	}

	@Override
	public void selectAll() {
		editor.selectAll();
	}

	@Override
	public void undo() {
		// Guarded with canUndo because UndoManager throws when there is nothing to undo, while
		// undoAllowed reports true regardless.
		if (undoManager.canUndo()) {
			undoManager.undo();
		}
	}

	@Override
	public void redo() {
		// Same guard as undo, since redo throws when nothing has been undone.
		if (undoManager.canRedo()) {
			undoManager.redo();
		}
	}

	@Override
	public boolean cutAllowed() {
		return true;
	}

	@Override
	public boolean copyAllowed() {
		return true;
	}

	@Override
	public boolean pasteAllowed() {
		return true;
	}

	@Override
	public boolean selectAllAllowed() {
		return true;
	}

	@Override
	public boolean undoAllowed() {
		return true;
	}

	@Override
	public boolean redoAllowed() {
		return true;
	}

	@Override
	public void save() {
	}

	@Override
	public void load() {
	}

	@Override
	public void initialise() {
		setLayout(new BorderLayout());

		editor = new JTextPane();
		editor.setFont(new Font("Inter", Font.PLAIN, 16));
		editor.setBorder(BorderFactory.createEmptyBorder(24, 32, 24, 32));
		editor.setBackground(Color.WHITE);

		document = editor.getStyledDocument();
		// Register the undo manager once so each edit is recorded a single time
		editor.getDocument().addUndoableEditListener(undoManager);

		// Styles must exist before any toolbar button is clicked, because applyParagraphStyle
		// looks them up by name on this document.
		createStyles();

		JScrollPane scrollPane = new JScrollPane(editor);
		scrollPane.setBorder(null);
		

		add(createToolbar(), BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);
	}

	private JPanel createToolbar() {
		JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 8));
		toolbar.setBackground(new Color(250, 250, 250));
		toolbar.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(220, 220, 220)));

		JButton normal = styleButton("Normal");
		// Each label maps to a style name registered in createStyles, and the two must match
		// exactly, such as H1 to Heading 1.
		normal.addActionListener(e -> applyParagraphStyle("Normal"));

		JButton h1 = styleButton("H1");
		h1.addActionListener(e -> applyParagraphStyle("Heading 1"));

		JButton h2 = styleButton("H2");
		h2.addActionListener(e -> applyParagraphStyle("Heading 2"));

		JButton h3 = styleButton("H3");
		h3.addActionListener(e -> applyParagraphStyle("Heading 3"));

		JButton quote = styleButton("Quote");
		quote.addActionListener(e -> applyParagraphStyle("Quote"));

		toolbar.add(normal);
		toolbar.add(h1);
		toolbar.add(h2);
		toolbar.add(h3);
		toolbar.add(quote);

		JButton bold = styleButton("B");
		bold.setFont(bold.getFont().deriveFont(Font.BOLD));
		// The event source here is the button, so the kit action acts on the focused text
		// component. The extra listener then returns keyboard focus to the editor.
		bold.addActionListener(new StyledEditorKit.BoldAction());
		bold.addActionListener(e -> editor.requestFocusInWindow());

		JButton italic = styleButton("I");
		italic.setFont(italic.getFont().deriveFont(Font.ITALIC));
		italic.addActionListener(new StyledEditorKit.ItalicAction());
		italic.addActionListener(e -> editor.requestFocusInWindow());

		JButton underline = styleButton("U");
		underline.addActionListener(new StyledEditorKit.UnderlineAction());
		underline.addActionListener(e -> editor.requestFocusInWindow());

		JButton left = styleButton("Left");
		left.addActionListener(e -> {
			// Firing the action with the editor as event source makes it act on this editor
			// directly rather than on whichever text component has focus.
			new StyledEditorKit.AlignmentAction(
					"Left",
					StyleConstants.ALIGN_LEFT
			).actionPerformed(new ActionEvent(editor, ActionEvent.ACTION_PERFORMED, null));

			editor.requestFocusInWindow();
		});

		JButton centre = styleButton("Centre");
		centre.addActionListener(e -> {
			new StyledEditorKit.AlignmentAction(
					"Centre",
					StyleConstants.ALIGN_CENTER
			).actionPerformed(new ActionEvent(editor, ActionEvent.ACTION_PERFORMED, null));

			editor.requestFocusInWindow();
		});

		JButton right = styleButton("Right");
		right.addActionListener(e -> {
			new StyledEditorKit.AlignmentAction(
					"Right",
					StyleConstants.ALIGN_RIGHT
			).actionPerformed(new ActionEvent(editor, ActionEvent.ACTION_PERFORMED, null));

			editor.requestFocusInWindow();
		});

		JButton justify = styleButton("Justify");
		justify.addActionListener(e -> {
			new StyledEditorKit.AlignmentAction(
					"Justify",
					StyleConstants.ALIGN_JUSTIFIED
			).actionPerformed(new ActionEvent(editor, ActionEvent.ACTION_PERFORMED, null));

			editor.requestFocusInWindow();
		});

		toolbar.add(bold);
		toolbar.add(italic);
		toolbar.add(underline);
		toolbar.add(left);
		toolbar.add(centre);
		toolbar.add(right);
		toolbar.add(justify);

		return toolbar;
	}

	private void createStyles() {
		// Normal has no parent, and every other style resolves against it. They inherit its font
		// family, colour and spacing unless they set their own, so Quote keeps size 16 and space
		// below 8.
		Style normal = document.addStyle("Normal", null);
		StyleConstants.setFontFamily(normal, "Inter");
		StyleConstants.setFontSize(normal, 16);
		StyleConstants.setForeground(normal, new Color(30, 30, 30));
		StyleConstants.setSpaceBelow(normal, 8f);

		Style h1 = document.addStyle("Heading 1", normal);
		StyleConstants.setFontSize(h1, 32);
		StyleConstants.setBold(h1, true);
		StyleConstants.setSpaceAbove(h1, 18f);
		StyleConstants.setSpaceBelow(h1, 12f);

		Style h2 = document.addStyle("Heading 2", normal);
		StyleConstants.setFontSize(h2, 24);
		StyleConstants.setBold(h2, true);
		StyleConstants.setSpaceAbove(h2, 14f);
		StyleConstants.setSpaceBelow(h2, 10f);

		Style h3 = document.addStyle("Heading 3", normal);
		StyleConstants.setFontSize(h3, 19);
		StyleConstants.setBold(h3, true);
		StyleConstants.setSpaceAbove(h3, 10f);
		StyleConstants.setSpaceBelow(h3, 8f);

		Style quote = document.addStyle("Quote", normal);
		StyleConstants.setItalic(quote, true);
		StyleConstants.setLeftIndent(quote, 24f);
		StyleConstants.setForeground(quote, new Color(90, 100, 110));
	}

	private void applyParagraphStyle(String styleName) {
		// With a selection, every paragraph it touches is restyled. With none, the caret's
		// paragraph is used: a caret in a paragraph spanning offsets 10 to 25 gives start 10 and
		// length 15, counting the trailing newline.
		int start = editor.getSelectionStart();
		int end = editor.getSelectionEnd();

		if (start == end) {
			Element paragraph = document.getParagraphElement(editor.getCaretPosition());
			start = paragraph.getStartOffset();
			end = paragraph.getEndOffset();
		}

		Style style = document.getStyle(styleName);
		// Replace is true, so earlier paragraph attributes such as alignment are dropped and the
		// paragraph takes exactly the named style.
		document.setParagraphAttributes(start, end - start, style, true);

		editor.requestFocusInWindow();
	}

	/**
	 * Uses the same range rule as applyParagraphStyle, but replace is false, so only the alignment
	 * changes and the paragraph's other attributes are kept.
	 */
	private void setAlignment(int alignment) {
		MutableAttributeSet attrs = new SimpleAttributeSet();
		StyleConstants.setAlignment(attrs, alignment);

		int start = editor.getSelectionStart();
		int end = editor.getSelectionEnd();

		if (start == end) {
			Element paragraph = document.getParagraphElement(editor.getCaretPosition());
			start = paragraph.getStartOffset();
			end = paragraph.getEndOffset();
		}

		document.setParagraphAttributes(start, end - start, attrs, false);
		editor.requestFocusInWindow();
	}
}
