package com.calsatro.skydstore.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 长度限制 counting a Chinese (non-ASCII) character as 2 and any other as 1, so
 * new LengthFilter(20) allows 20 letters or 10 Chinese characters. Typed text that does not fit is
 * cut to what fits.
 */
public class LengthFilter implements InputFilter {
	private int max;

	public LengthFilter(int max) {
		this.max = max;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
			int dend) {
		int keep = max - (length(dest, 0, dstart) + length(dest, dend, dest.length()));
		int used = 0;
		for (int i = start; i < end; i++) {
			used += weight(source.charAt(i));
			if (used > keep) {
				return source.subSequence(start, i);
			}
		}
		return null;
	}

	private static int length(CharSequence s, int from, int to) {
		int length = 0;
		for (int i = from; i < to; i++) {
			length += weight(s.charAt(i));
		}
		return length;
	}

	private static int weight(char c) {
		return c > 0x7f ? 2 : 1;
	}
}
