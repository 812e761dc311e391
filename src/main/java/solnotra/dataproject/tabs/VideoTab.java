/*
 * Lets the user pick one video, through a file chooser or by dropping files on the tab, then shows
 * its name and size and enables a play button that opens it in the system's default player.
 * initialise builds the layout and wires the buttons and drop handler, so nothing responds before
 * it runs. Both input routes go through setVideoFile, which records the file, a fresh asset id and
 * a project-relative path, and openVideo reads those fields to choose what to open.
 */
package solnotra.dataproject.tabs;

import solnotra.dataproject.DataProject;
import solnotra.dataproject.DataProjectTab;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.util.List;
import java.util.UUID;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;

public class VideoTab extends DataProjectTab {

	private File sourceFile;
	private String assetId;
	private String originalName;
	/**
	 * Takes the form files/<assetId>.<extension> and is built by setVideoFile.
	 */
	private String projectPath;

	private JLabel thumbnailLabel = new JLabel("No video selected", SwingConstants.CENTER);
	private JLabel titleLabel = new JLabel("Video");
	private JLabel detailsLabel = new JLabel("Choose a video file");

	private JButton playButton = new JButton("▶");
	private JButton chooseButton = new JButton("Choose Video");

	/**
	 * openVideo checks this first and uses it only when it is non-null and still exists.
	 */
	private File tempPlaybackFile;

	public VideoTab() {
		super("Video", DataProject.DataProjectTabType.VIDEO);
	}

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

	@Override
	public void initialise () {
		setLayout(new BorderLayout());

		JPanel previewPanel = new JPanel(new BorderLayout());

		previewPanel.add(thumbnailLabel, BorderLayout.NORTH);

		playButton.setFont(playButton.getFont().deriveFont(Font.BOLD, 48f));
		playButton.setEnabled(false);

		JPanel centre = new JPanel(new GridBagLayout());
		centre.add(playButton);

		// BorderLayout keeps one component per region, so thumbnailLabel sits above this panel.
		previewPanel.add(centre, BorderLayout.CENTER);

		JPanel infoPanel = new JPanel(new GridLayout(2, 1));
		infoPanel.add(titleLabel);
		infoPanel.add(detailsLabel);

		JPanel bottom = new JPanel(new BorderLayout());
		bottom.add(infoPanel, BorderLayout.CENTER);
		bottom.add(chooseButton, BorderLayout.EAST);

		add(previewPanel, BorderLayout.CENTER);
		add(bottom, BorderLayout.SOUTH);

		chooseButton.addActionListener(e -> chooseVideo());

		playButton.addActionListener(e -> openVideo());

		// Only drops that carry a file list are accepted. The first file is taken and the rest are
		// ignored. Any failure while reading the drop makes importData return false, so the drop
		// is refused.
		setTransferHandler(new TransferHandler() {
			@Override
			public boolean canImport(TransferSupport support) {
				return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
			}

			@Override
			public boolean importData(TransferSupport support) {
				try {
					@SuppressWarnings("unchecked")
					List<File> files = (List<File>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);

					if (files.isEmpty()) {
						return false;
					}

					setVideoFile(files.get(0));

					return true;

				} catch (Exception e) {
					return false;
				}
			}
		});
	}

	@Override
	public void save () {
	}

	@Override
	public void load () {
	}

	private void chooseVideo() {
		JFileChooser chooser = new JFileChooser();

		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			setVideoFile(chooser.getSelectedFile());
		}
	}

	private void setVideoFile(File file) {
		this.sourceFile = file;
		// Every call makes a new random id, so choosing the same file twice gives two different
		// asset ids and paths.
		this.assetId = UUID.randomUUID().toString();
		this.originalName = file.getName();

		setTabTitle(file.getName());

		// For Clip.MOV the path becomes files/<assetId>.mov.
		String extension = getExtension(file.getName());
		this.projectPath = "files/" + assetId + "." + extension;

		titleLabel.setText(originalName);
		detailsLabel.setText(getFileSize(file) + " • Ready to import into project");

		playButton.setEnabled(true);

		// Basic placeholder only.
		thumbnailLabel.setText("Video thumbnail");
	}

	private void openVideo() {
		// setVideoFile sets both fields together, so this returns early only before any file has
		// been chosen.
		if (projectPath == null && sourceFile == null) {
			return;
		}

		try {
			File fileToOpen;

			if (tempPlaybackFile != null && tempPlaybackFile.exists()) {
				fileToOpen = tempPlaybackFile;
			} else if (sourceFile != null && sourceFile.exists()) {
				fileToOpen = sourceFile;
			} else {
				JOptionPane.showMessageDialog(
						this,
						"This video needs to be extracted from the project file before it can be opened.",
						"Video unavailable",
						JOptionPane.WARNING_MESSAGE
				);
				return;
			}

			// If the platform does not support Desktop or no application is associated with the
			// file, this throws and the error dialog below is shown.
			Desktop.getDesktop().open(fileToOpen);

		} catch (Exception ex) {
			JOptionPane.showMessageDialog(
					this,
					"Could not open video file.",
					"Error",
					JOptionPane.ERROR_MESSAGE
			);
		}
	}

	/**
	 * Integer division truncates, so 1,572,864 bytes (1.5 MB) shows as 1 MB. A missing file shows
	 * 0 B because File.length returns 0.
	 */
	private String getFileSize(File file) {
		long bytes = file.length();

		if (bytes < 1024) {
			return bytes + " B";
		}

		if (bytes < 1024 * 1024) {
			return (bytes / 1024) + " KB";
		}

		if (bytes < 1024 * 1024 * 1024) {
			return (bytes / 1024 / 1024) + " MB";
		}

		return (bytes / 1024 / 1024 / 1024) + " GB";
	}

	/**
	 * Returns the lowercased text after the last dot. A name with no dot, or one ending in a dot,
	 * falls back to mp4, and .hidden yields hidden.
	 */
	private String getExtension(String filename) {
		int dot = filename.lastIndexOf('.');

		if (dot == -1 || dot == filename.length() - 1) {
			return "mp4";
		}

		return filename.substring(dot + 1).toLowerCase();
	}
}
