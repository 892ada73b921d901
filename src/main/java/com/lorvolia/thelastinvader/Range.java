package com.lorvolia.thelastinvader;

/**
 * The interval a polygon covers when projected on an axis (Polygon.project).
 */
public class Range {
	public float min;
	public float max;

	public Range(float min, float max) {
		this.min = min;
		this.max = max;
	}
}
