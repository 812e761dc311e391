/*
 * Stand-in for ZPE (see ZPECore): the runtime a macro editor is opened with. This stand-in runs no
 * macros, so it has no members.
 */
package solnotra.zpe.core;

public class ZPERuntimeEnvironment {
}
