// A small stand-in written for this project, replacing the GraphView 3.x API that ChartFragment uses; not the original library.
package com.jjoe64.graphview;

/** One set of points drawn by a graph, with its colour and line thickness. */
public class GraphViewSeries {

	/** Colour (ARGB) and thickness (pixels) used to draw a series. */
	public static class GraphViewSeriesStyle {
		final int color;
		final int thickness;

		public GraphViewSeriesStyle(int color, int thickness) {
			this.color = color;
			this.thickness = thickness;
		}
	}

	private static final int DEFAULT_COLOR = 0xFF0077CC;
	private static final int DEFAULT_THICKNESS = 3;

	final GraphViewSeriesStyle style;
	final GraphView.GraphViewData[] values;

	public GraphViewSeries(GraphView.GraphViewData[] values) {
		this(null, null, values);
	}

	/** The description would only label a legend, which this stand-in does not draw. */
	public GraphViewSeries(String description, GraphViewSeriesStyle style,
			GraphView.GraphViewData[] values) {
		this.style = style != null ? style
				: new GraphViewSeriesStyle(DEFAULT_COLOR, DEFAULT_THICKNESS);
		this.values = values != null ? values : new GraphView.GraphViewData[0];
	}
}
