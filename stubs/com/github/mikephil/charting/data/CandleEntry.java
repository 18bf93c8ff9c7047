/*
 * Stand-in for MPAndroidChart's CandleEntry (com.github.mikephil.charting.data), which no registry
 * here serves: a candle at an x-index, of which this app reads the high.
 */
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {

	private final float high;

	public CandleEntry(int xIndex, float high) {
		super(high, xIndex);
		this.high = high;
	}

	public float getHigh() {
		return high;
	}
}
