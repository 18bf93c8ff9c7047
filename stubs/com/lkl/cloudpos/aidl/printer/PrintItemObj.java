/*
 * Stand-in for the Lakala cloud POS SDK's PrintItemObj (com.lkl.cloudpos.aidl.printer), which no
 * registry here serves: one line to print, with its font size, boldness and alignment.
 */
package com.lkl.cloudpos.aidl.printer;

public class PrintItemObj {

	public enum ALIGN {
		LEFT, CENTER
	}

	private final String text;
	private final int fontSize;
	private final boolean bold;
	private final ALIGN align;

	public PrintItemObj(String text, int fontSize) {
		this(text, fontSize, false, ALIGN.LEFT);
	}

	public PrintItemObj(String text, int fontSize, boolean bold, ALIGN align) {
		this.text = text;
		this.fontSize = fontSize;
		this.bold = bold;
		this.align = align;
	}

	public String getText() {
		return text;
	}

	public int getFontSize() {
		return fontSize;
	}

	public boolean isBold() {
		return bold;
	}

	public ALIGN getAlign() {
		return align;
	}
}
