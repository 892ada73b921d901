package com.lorvolia.thelastinvader;

/**
 * A mutable 3-D point. Polygon's 2-D geometry reads x and z; y is the height.
 */
public class Point2 {
	public float x;
	public float y;
	public float z;

	public Point2(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Point2(Point2 src) {
		this(src.x, src.y, src.z);
	}
}
