/*
 * Builds a solid, rounded GradientDrawable. The radius is in pixels, and the colour is an ARGB
 * value as setColor takes it.
 */
package com.zenbefen.android.factory.util.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class ShapeUtil {
	/**
	 * 纯色圆角矩形
	 */
	public static Drawable getDrawable(int radius, int color) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadius(radius);
		drawable.setColor(color);
		return drawable;
	}
}
