/*
 * Empty abstract Canvas subclass that only supplies a base type under this package name.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas { }
