// A small stand-in written for this project, replacing the GraphView 3.x API that ChartFragment uses; not the original library.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/** Draws each value as a filled bar from zero, centred on its x position. */
public class BarGraphView extends GraphView {

	public BarGraphView(Context context, String title) {
		super(context, title);
	}

	@Override
	void drawSeries(Canvas canvas, GraphViewData[] values, Paint paint) {
		paint.setStyle(Paint.Style.FILL);
		float halfWidth = plotWidth() / Math.max(1, values.length) * 0.8f / 2f;
		float zero = screenY(0);
		for (GraphViewData d : values) {
			if (d == null) {
				continue;
			}
			float x = screenX(d.valueX);
			float y = screenY(d.valueY);
			canvas.drawRect(x - halfWidth, Math.min(y, zero), x + halfWidth, Math.max(y, zero), paint);
		}
	}
}
