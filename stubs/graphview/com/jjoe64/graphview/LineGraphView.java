// A small stand-in written for this project, replacing the GraphView 3.x API that ChartFragment uses; not the original library.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/** Draws each series as connected line segments in array order. */
public class LineGraphView extends GraphView {

	public LineGraphView(Context context, String title) {
		super(context, title);
	}

	@Override
	void drawSeries(Canvas canvas, GraphViewData[] values, Paint paint) {
		paint.setStyle(Paint.Style.STROKE);
		GraphViewData previous = null;
		int drawn = 0;
		for (GraphViewData d : values) {
			if (d == null) {
				continue;
			}
			if (previous != null) {
				canvas.drawLine(screenX(previous.valueX), screenY(previous.valueY),
						screenX(d.valueX), screenY(d.valueY), paint);
			}
			previous = d;
			drawn++;
		}
		if (drawn == 1) {
			// A single point has no segment, so mark it with a dot.
			paint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(screenX(previous.valueX), screenY(previous.valueY),
					Math.max(2f, paint.getStrokeWidth()), paint);
		}
	}
}
