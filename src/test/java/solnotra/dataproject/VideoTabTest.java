/*
 * Tests the video tab's drop handling by calling its TransferHandler directly with hand-built
 * Transferables instead of a real drag. Files are created in a TempDir with setLength, which gives
 * them an exact size without writing any data. Checks cover the tab title, the size label, the
 * play button state and the private projectPath chosen for each drop.
 */
package solnotra.dataproject;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.TransferHandler.TransferSupport;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class VideoTabTest extends GuiTestBase {

    @TempDir
    Path folder;

    @Test
    void aDroppedFileNamesTheTabAndPlayReportsWhenItCannotOpen() throws Exception {
        DataProjectTab tab = newTab("Video");
        // 1536 bytes is 1.5 KB, shown as "1 KB" because sizes are given in whole units.
        File clip = file("Clip.MOV", 1536);
        onEdt(() -> {
            assertTrue(drop(tab, files(clip)));
            assertEquals("Clip.MOV", tab.getTabTitle());
            assertTrue(labels(tab).containsAll(List.of("Clip.MOV", "1 KB • Ready to import into project")));
            assertTrue(play(tab).isEnabled());
            return null;
        });

        // Under Xvfb no desktop player can open the file.
        SwingUtilities.invokeLater(() -> play(tab).doClick());
        assertEquals("Could not open video file.", dismissMessage("Error"));
    }

    @Test
    void sizeIsShownInWholeUnitsAndTheProjectPathKeepsTheLowerCaseExtension() throws Exception {
        DataProjectTab tab = newTab("Video");
        // 1023 stays in bytes. 5,000,000 bytes is about 4.77 MB and shows as "4 MB". 3 << 30 is
        // exactly 3 GB. A name with no extension, or with a trailing dot, gets ".mp4", and "MKV"
        // becomes ".mkv".
        Object[][] cases = {
                {"a.mp4", 1023L, "1023 B", ".mp4"},
                {"b.MKV", 5_000_000L, "4 MB", ".mkv"},
                {"c", 3L << 30, "3 GB", ".mp4"},
                {"d.", 2048L, "2 KB", ".mp4"},
        };
        for (Object[] c : cases) {
            File video = file((String) c[0], (Long) c[1]);
            onEdt(() -> drop(tab, files(video)));
            assertTrue(onEdt(() -> labels(tab)).contains(c[2] + " • Ready to import into project"));
            // The path is "files/", then 36 hex digits and dashes, then the extension; \Q and \E
            // quote the extension's dot. The second argument reports the actual path on failure.
            assertTrue(projectPath(tab).matches("files/[0-9a-f-]{36}\\Q" + c[3] + "\\E"), projectPath(tab));
        }
    }

    @Test
    void aDropOfAnythingButFilesIsRefused() throws Exception {
        DataProjectTab tab = newTab("Video");
        onEdt(() -> {
            // Plain text is refused even when it looks like a path. An empty file list is refused
            // too, leaving the title and the disabled play button untouched.
            TransferSupport text = new TransferSupport(tab, new StringSelection("/tmp/clip.mp4"));
            assertFalse(tab.getTransferHandler().canImport(text));
            assertFalse(drop(tab, files()));
            assertEquals("Video", tab.getTabTitle());
            assertFalse(play(tab).isEnabled());
            return null;
        });
    }

    private File file(String name, long length) throws Exception {
        File file = folder.resolve(name).toFile();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(length);
        }
        return file;
    }

    private static boolean drop(DataProjectTab tab, Transferable data) {
        TransferHandler handler = tab.getTransferHandler();
        TransferSupport support = new TransferSupport(tab, data);
        // The && runs importData only when canImport accepts the data.
        return handler.canImport(support) && handler.importData(support);
    }

    /**
     * Offers only the Java file list flavor and returns the given files whatever flavor is asked
     * for.
     */
    private static Transferable files(File... files) {
        return new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] {DataFlavor.javaFileListFlavor};
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }

            public Object getTransferData(DataFlavor flavor) {
                return List.of(files);
            }
        };
    }

    private static List<String> labels(DataProjectTab tab) {
        return find(tab, JLabel.class).stream().map(JLabel::getText).toList();
    }

    private static JButton play(DataProjectTab tab) {
        return find(tab, JButton.class, b -> "▶".equals(b.getText()));
    }

    /**
     * projectPath is private, so it is read reflectively by field name.
     */
    private static String projectPath(DataProjectTab tab) throws Exception {
        Field field = tab.getClass().getDeclaredField("projectPath");
        field.setAccessible(true);
        return (String) field.get(tab);
    }
}
