/*
 * Stand-in for ZPE's macro interface editor (see ZPECore): a window holding a plain text editor
 * for a macro. It neither checks nor runs the macro.
 */
package solnotra.zpe.gui;

import solnotra.zpe.core.ZPEObject;
import solnotra.zpe.core.ZPERuntimeEnvironment;

import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ZPEMacroInterface extends JFrame {

    /**
     * @param macro the macro text to start with; null starts empty
     */
    public ZPEMacroInterface(ZPERuntimeEnvironment runtime, ZPEObject[] objects, String macro) {
        super("ZPE Macro Interface Editor (stand-in)");
        JTextArea editor = new JTextArea(macro);
        editor.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 14));
        add(new JScrollPane(editor));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(640, 420);
    }
}
