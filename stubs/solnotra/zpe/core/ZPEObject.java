/*
 * Stand-in for ZPE (see ZPECore): an object that may be exposed to a macro. Data Project exposes
 * none, so it has no members.
 */
package solnotra.zpe.core;

public class ZPEObject {
}
