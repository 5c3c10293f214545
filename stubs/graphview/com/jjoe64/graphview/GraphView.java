// A small stand-in written for this project, replacing the GraphView 3.x API that ChartFragment uses; not the original library.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain chart view: optional title, value labels on the left, x labels below and the series
 * in between, scaled to the data (always including 0) or to the viewport when one is set.
 */
public abstract class GraphView extends View {

	/** One point of a series. */
	public static class GraphViewData {
		final double valueX;
		final double valueY;

		public GraphViewData(double valueX, double valueY) {
			this.valueX = valueX;
			this.valueY = valueY;
		}
	}

	private static final int VERTICAL_LABELS = 5;

	private final String title;
	private final GraphViewStyle style;
	private final List<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
	private final float density;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint gridPaint = new Paint();
	private final Paint seriesPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String[] horizontalLabels;
	private boolean viewPortSet;
	private double viewPortStart;
	private double viewPortSize;

	// Scale of the last draw, read by the subclasses through screenX, screenY and plotWidth.
	private float plotLeft, plotTop, plotRight, plotBottom;
	private double minX, maxX, minY, maxY;

	public GraphView(Context context, String title) {
		super(context);
		this.title = title != null ? title : "";
		this.style = new GraphViewStyle(this);
		density = context.getResources().getDisplayMetrics().density;
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextSize(12 * density);
		gridPaint.setColor(Color.LTGRAY);
		setMinimumHeight((int) (200 * density));
	}

	public GraphViewStyle getGraphViewStyle() {
		return style;
	}

	public void addSeries(GraphViewSeries s) {
		if (s != null && !series.contains(s)) {
			series.add(s);
		}
		invalidate();
	}

	public void removeSeries(GraphViewSeries s) {
		series.remove(s);
		invalidate();
	}

	/** Shows x values from start to start + size instead of the data's own x range. */
	public void setViewPort(double start, double size) {
		viewPortSet = true;
		viewPortStart = start;
		viewPortSize = size;
		invalidate();
	}

	/** Labels spread evenly from the left to the right edge, replacing the numeric x labels. */
	public void setHorizontalLabels(String[] labels) {
		horizontalLabels = labels;
		invalidate();
	}

	/** Draws one series inside the plot area; the paint already has its colour and thickness. */
	abstract void drawSeries(Canvas canvas, GraphViewData[] values, Paint paint);

	float screenX(double x) {
		return (float) (plotLeft + (x - minX) / (maxX - minX) * (plotRight - plotLeft));
	}

	float screenY(double y) {
		return (float) (plotBottom - (y - minY) / (maxY - minY) * (plotBottom - plotTop));
	}

	float plotWidth() {
		return plotRight - plotLeft;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		computeRanges();

		float pad = 6 * density;
		float textSize = textPaint.getTextSize();
		String[] valueLabels = new String[VERTICAL_LABELS];
		float labelWidth = 0;
		for (int i = 0; i < VERTICAL_LABELS; i++) {
			valueLabels[i] = formatLabel(maxY - (maxY - minY) * i / (VERTICAL_LABELS - 1));
			labelWidth = Math.max(labelWidth, textPaint.measureText(valueLabels[i]));
		}
		plotLeft = pad + labelWidth + pad;
		plotRight = getWidth() - pad;
		plotTop = pad + textSize / 2 + (title.length() > 0 ? textSize + pad : 0);
		plotBottom = getHeight() - pad - textSize - pad;
		if (plotRight <= plotLeft || plotBottom <= plotTop) {
			return;
		}

		if (title.length() > 0) {
			textPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(title, getWidth() / 2f, pad + textSize, textPaint);
		}

		textPaint.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; i < VERTICAL_LABELS; i++) {
			float y = plotTop + (plotBottom - plotTop) * i / (VERTICAL_LABELS - 1);
			canvas.drawLine(plotLeft, y, plotRight, y, gridPaint);
			canvas.drawText(valueLabels[i], plotLeft - pad, y + textSize / 3, textPaint);
		}
		canvas.drawLine(plotLeft, plotTop, plotLeft, plotBottom, gridPaint);

		String[] xLabels = horizontalLabels;
		if (xLabels == null) {
			xLabels = new String[style.getNumHorizontalLabels()];
			for (int i = 0; i < xLabels.length; i++) {
				xLabels[i] = formatLabel(minX + (maxX - minX) * i / Math.max(1, xLabels.length - 1));
			}
		}
		textPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < xLabels.length; i++) {
			if (xLabels[i] == null) {
				continue;
			}
			float x = plotLeft + plotWidth() * i / Math.max(1, xLabels.length - 1);
			float half = textPaint.measureText(xLabels[i]) / 2;
			x = Math.max(half, Math.min(getWidth() - half, x));
			canvas.drawText(xLabels[i], x, plotBottom + pad + textSize, textPaint);
		}

		canvas.save();
		canvas.clipRect(plotLeft, plotTop, plotRight, plotBottom);
		for (GraphViewSeries s : series) {
			seriesPaint.setColor(s.style.color);
			seriesPaint.setStrokeWidth(s.style.thickness);
			drawSeries(canvas, s.values, seriesPaint);
		}
		canvas.restore();
	}

	/** Sets minX..maxX from the viewport or the data, and minY..maxY from the data plus 0. */
	private void computeRanges() {
		boolean any = false;
		minY = 0;
		maxY = 0;
		for (GraphViewSeries s : series) {
			for (GraphViewData d : s.values) {
				if (d == null) {
					continue;
				}
				minX = any ? Math.min(minX, d.valueX) : d.valueX;
				maxX = any ? Math.max(maxX, d.valueX) : d.valueX;
				minY = Math.min(minY, d.valueY);
				maxY = Math.max(maxY, d.valueY);
				any = true;
			}
		}
		if (viewPortSet) {
			minX = viewPortStart;
			maxX = viewPortStart + viewPortSize;
		} else if (!any) {
			minX = 0;
			maxX = 1;
		}
		if (maxX <= minX) {
			maxX = minX + 1;
		}
		if (maxY <= minY) {
			maxY = minY + 1;
		}
	}

	private static String formatLabel(double value) {
		double rounded = Math.round(value * 10) / 10.0;
		if (rounded == Math.rint(rounded)) {
			return String.valueOf((long) rounded);
		}
		return String.valueOf(rounded);
	}
}
