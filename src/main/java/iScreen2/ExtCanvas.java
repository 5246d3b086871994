/*
 * Empty abstract subclass of the full-screen soft-key canvas, adding no behaviour.
 */
package iScreen2;

import iScreen.SoftKey.SoftKeyCanvas;

public abstract class ExtCanvas extends SoftKeyCanvas {
}
