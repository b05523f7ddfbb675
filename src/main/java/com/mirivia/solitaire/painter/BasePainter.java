/*
 * Holds the Android context, layout and resources that painters draw with; subclasses set context
 * in their constructors, and the setters supply layout and resources before drawing.
 */
package com.mirivia.solitaire.painter;

import android.content.Context;
import android.content.res.Resources;

import com.mirivia.solitaire.r.Layout;

public class BasePainter {
	protected Context context;
	protected Layout layout;
	protected Resources resources;

	public void setLayout(Layout layout) {
		this.layout = layout;

	}

	public void setResources(Resources resources) {
		this.resources = resources;
	}
}
