// A small stand-in written for this project, replacing the GraphView 3.x API that ChartFragment uses; not the original library.
package com.jjoe64.graphview;

import android.view.View;

/** Display settings of one chart. Only the horizontal label count is configurable. */
public class GraphViewStyle {

	private final View owner;
	private int numHorizontalLabels = 5;

	GraphViewStyle(View owner) {
		this.owner = owner;
	}

	/** Number of numeric x labels drawn when no explicit labels were given; 0 draws none. */
	public void setNumHorizontalLabels(int numHorizontalLabels) {
		this.numHorizontalLabels = Math.max(0, numHorizontalLabels);
		owner.invalidate();
	}

	int getNumHorizontalLabels() {
		return numHorizontalLabels;
	}
}
