/*
 * Stand-in for MPAndroidChart's ColorTemplate (com.github.mikephil.charting.utils), which no
 * registry here serves: ready sets of colours for chart slices and bars (this stand-in's own
 * picks) and a holo blue.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

	/** Soft light colours. */
	public static final int[] VORDIPLOM_COLORS = {
			Color.rgb(190, 235, 160), Color.rgb(255, 250, 150), Color.rgb(255, 205, 145),
			Color.rgb(145, 220, 240), Color.rgb(255, 150, 160) };

	/** Lively warm colours. */
	public static final int[] JOYFUL_COLORS = {
			Color.rgb(215, 80, 130), Color.rgb(250, 150, 50), Color.rgb(250, 215, 50),
			Color.rgb(100, 190, 90), Color.rgb(50, 140, 200) };

	/** Strong full colours. */
	public static final int[] COLORFUL_COLORS = {
			Color.rgb(195, 45, 60), Color.rgb(240, 160, 0), Color.rgb(245, 200, 20),
			Color.rgb(105, 160, 40), Color.rgb(40, 95, 170) };

	/** Pale cool colours. */
	public static final int[] LIBERTY_COLORS = {
			Color.rgb(205, 225, 230), Color.rgb(150, 200, 205), Color.rgb(125, 170, 185),
			Color.rgb(105, 150, 160), Color.rgb(55, 110, 130) };

	/** Muted pastels. */
	public static final int[] PASTEL_COLORS = {
			Color.rgb(70, 120, 150), Color.rgb(140, 115, 160), Color.rgb(185, 130, 110),
			Color.rgb(120, 160, 120), Color.rgb(160, 150, 100) };

	public static int getHoloBlue() {
		return Color.rgb(51, 181, 229);
	}
}
