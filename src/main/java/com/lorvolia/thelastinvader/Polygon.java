/*
 * A 2D shape for collision tests, stored as Point2 vertices whose x and z act as the plane's two
 * axes, so every "Y" getter here reads z. updateNormals must run after the points are set and
 * before intersects or rotate, because both rely on its per-edge unit normals. The bound getters
 * and project read point 0 first, so they throw on an empty polygon.
 */
package com.lorvolia.thelastinvader;

import java.util.ArrayList;

public class Polygon {
	/**
	 * Raw list of Point2 vertices in order; edge i runs from point i to the next point, wrapping
	 * from the last one back to point 0.
	 */
	public ArrayList points = new ArrayList();
	@SuppressWarnings("rawtypes")
	ArrayList normals;
	/**
	 * How many leading normals intersects tests: 2 for an axis-aligned rectangle, since opposite
	 * edges give the same axis, otherwise one per edge.
	 */
	int normalCount = 0;
	/**
	 * Shared result of project, overwritten on each call, so read it before projecting this
	 * polygon again.
	 */
	Range bounds = new Range(0, 0);

	public Polygon() {
	}

	/**
	 * Deep-copies each vertex, then builds normals so the copy is ready for intersects.
	 */
	public Polygon(Polygon other) {
		for (int i = 0; i < other.points.size(); i++) {
			Point2 srcPoint = (Point2) other.points.get(i);
			Point2 dstPoint = new Point2(srcPoint);
			this.points.add(dstPoint);
		}
		updateNormals();
	}

	public Point2 getPoint(int index) {
		return (Point2) this.points.get(index);
	}

	/**
	 * Recomputes the existing normals in place, so the list must already hold one entry per point.
	 * Example: the edge from (0,0) to (1,0) gives (-1,0), and the swap turns it into (0,1), the
	 * same result as Vector2.perpendicular.
	 */
	void refreshNormals() {
		for (int i = 0; i < this.points.size(); i++) {
			Point2 point = (Point2) this.points.get(i);
			int nextIndex;
			if (i + 1 == this.points.size())
				nextIndex = 0;
			else
				nextIndex = i + 1;

			Point2 nextPoint = (Point2) this.points
					.get(nextIndex);
			Vector2 normal = (Vector2) this.normals.get(i);
			normal.dx = (point.x - nextPoint.x);
			normal.dy = (point.z - nextPoint.z);
			normal.normalize();

			float temp = normal.dx;
			normal.dx = normal.dy;
			normal.dy = (-temp);
		}
	}

	public float getWidth() {
		float width = 0.0F;

		float minX = ((Point2) this.points.get(0)).x;
		float maxX = minX;
		for (int i = 0; i < this.points.size(); i++) {
			float val = ((Point2) this.points.get(i)).x;
			if (val < minX) {
				minX = val;
			} else if (val > maxX) {
				maxX = val;
			}
		}

		width = maxX - minX;

		return width;
	}

	public float getHeight() {
		float height = 0.0F;

		float minY = ((Point2) this.points.get(0)).z;
		float maxY = minY;
		for (int i = 0; i < this.points.size(); i++) {
			float val = ((Point2) this.points.get(i)).z;
			if (val < minY) {
				minY = val;
			} else if (val > maxY) {
				maxY = val;
			}
		}

		height = maxY - minY;

		return height;
	}

	public float getMaxX() {
		Point2 geoTest = (Point2) this.points.get(0);
		for (int i = 0; i < this.points.size(); i++) {
			Point2 pt = (Point2) this.points.get(i);
			if (pt.x > geoTest.x) {
				geoTest = pt;
			}
		}
		return geoTest.x;
	}

	public float getMinX() {
		Point2 geoTest = (Point2) this.points.get(0);
		for (int i = 0; i < this.points.size(); i++) {
			Point2 pt = (Point2) this.points.get(i);
			if (pt.x < geoTest.x) {
				geoTest = pt;
			}
		}
		return geoTest.x;
	}

	public float getMinY() {
		Point2 geoTest = (Point2) this.points.get(0);
		for (int i = 0; i < this.points.size(); i++) {
			Point2 pt = (Point2) this.points.get(i);
			if (pt.z < geoTest.z) {
				geoTest = pt;
			}
		}
		return geoTest.z;
	}

	public float getMaxY() {
		Point2 geoTest = (Point2) this.points.get(0);
		for (int i = 0; i < this.points.size(); i++) {
			Point2 pt = (Point2) this.points.get(i);
			if (pt.z > geoTest.z) {
				geoTest = pt;
			}
		}
		return geoTest.z;
	}

	/**
	 * Midpoint of the x range; for example, xs of 2 and 6 give 2 + 4 * 0.5 = 4.
	 */
	public float getCentreX() {
		float minX = ((Point2) this.points.get(0)).x;
		float maxX = minX;
		for (int i = 0; i < this.points.size(); i++) {
			float val = ((Point2) this.points.get(i)).x;
			if (val < minX) {
				minX = val;
			} else if (val > maxX) {
				maxX = val;
			}
		}

		return minX + (maxX - minX) * 0.5F;
	}

	public float getCentreY() {
		float minY = ((Point2) this.points.get(0)).z;
		float maxY = minY;
		for (int i = 0; i < this.points.size(); i++) {
			float val = ((Point2) this.points.get(i)).z;
			if (val < minY) {
				minY = val;
			} else if (val > maxY) {
				maxY = val;
			}
		}
		return minY + (maxY - minY) * 0.5F;
	}

	public int getPointCount() {
		return this.points.size();
	}

	/**
	 * Scales the y coordinate, which the 2D tests ignore; getHeight measures z instead.
	 */
	public void scaleY(float heightRatio) {
		for (int i = 0; i < this.points.size(); i++) {
			((Point2) this.points.get(i)).y *= heightRatio;
		}
	}

	public void translate(float newX, float newY, float newZ) {
		for (int i = 0; i < this.points.size(); i++) {
			((Point2) this.points.get(i)).x += newX;
			((Point2) this.points.get(i)).y += newY;
			((Point2) this.points.get(i)).z += newZ;
		}
	}

	public void updateNormals() {
		boolean boxPolygon = getPointCount() == 4;

		if (boxPolygon) {
			Point2 p1 = getPoint(0);
			Point2 p2 = getPoint(1);
			Point2 p3 = getPoint(2);

			// Treated as a rectangle when the first two edges are axis-aligned, one along z and
			// one along x. For example, (0,0),(0,2),(3,2),(3,0) passes, because p1.x equals p2.x
			// and p2.z equals p3.z.
			boxPolygon = (((p1.x == p2.x) && (p2.z == p3.z)) || ((p1.z == p2.z) && (p2.x == p3.x)));
		}

		this.normals = new ArrayList();
		for (int j = 0; j < this.points.size(); j++) {
			Point2 p1 = (Point2) this.points.get(j);
			int i = j + 1 == this.points.size() ? 0 : j + 1;

			Point2 p2 = (Point2) this.points.get(i);

			Vector2 normal = new Vector2(p1.x - p2.x, p1.z - p2.z);
			normal.normalize();
			normal = normal.perpendicular();
			this.normals.add(normal);
		}

		this.normalCount = (boxPolygon ? 2 : this.normals.size());
	}

	/**
	 * Returns the min and max of dot(axis, (x, z)) over all vertices, in the shared bounds object.
	 */
	public Range project(Vector2 axis) {
		Point2 p0 = (Point2) this.points.get(0);
		float min = axis.dx * p0.x + axis.dy * p0.z;
		float max = min;

		int size = this.points.size();
		for (int i = 1; i < size; i++) {
			Point2 pz = (Point2) this.points.get(i);
			float dp = axis.dx * pz.x + axis.dy * pz.z;
			if (dp < min) {
				min = dp;
			} else if (dp > max) {
				max = dp;
			}
		}
		this.bounds.min = min;
		this.bounds.max = max;

		return this.bounds;
	}

	/**
	 * Separating-axis test: if the two projected ranges are apart on any tested normal of either
	 * polygon, the shapes do not overlap. Ranges that only touch count as intersecting, since the
	 * comparison is strict. Example: [0,2] and [3,5] give 3 > 2, so the result is false.
	 */
	public boolean intersects(Polygon other) {
		ArrayList otherNormals = other.normals;
		ArrayList thisNormals = this.normals;

		for (int j = 0; j < 2; j++) {
			int count = j == 0 ? this.normalCount : other.normalCount;
			for (int i = 0; i < count; i++) {
				Vector2 axis = j == 0 ? (Vector2) thisNormals
						.get(i) : (Vector2) otherNormals
						.get(i);
				Range r1 = project(axis);
				Range r2 = other.project(axis);
				if ((r1.min > r2.max) || (r2.min > r1.max)) {
					return false;
				}
			}
		}

		return true;
	}

	boolean contains(Point2 cPoint) {
		boolean result = false;
		float x = cPoint.x;
		float y = cPoint.z;
		int size = this.points.size();

		// Ray casting: each edge crossed to the right of the point flips the result
		int j = size - 1;
		for (int i = 0; i < size; i++) {
			Point2 p = (Point2) this.points.get(i);
			Point2 r = (Point2) this.points.get(j);

			// Only edges that straddle the horizontal line through the point are counted; this
			// also keeps r.z - p.z nonzero in the division below.
			if ((p.z > y) != (r.z > y)) {
				float xbreak = (r.x - p.x) * (y - p.z) / (r.z - p.z) + p.x;
				if (x < xbreak)
					result = !result;
			}

			j = i;
		}

		return result;
	}

	/**
	 * True when every vertex of cP lies inside this polygon; an empty cP gives true.
	 */
	public boolean containsPolygon(Polygon cP) {
		for (int i = 0; i < cP.points.size(); i++) {
			Point2 cPoint = (Point2) cP.points.get(i);
			if (!contains(cPoint))
				return false;
		}
		return true;
	}

	/**
	 * The roles are reversed here: it counts this polygon's vertices that lie inside cP and
	 * returns true once n are found. An n of 0 or less never matches, so it gives false.
	 */
	public boolean containsNthPoint(Polygon cP, int n) {
		int count = 0;
		for (int i = 0; i < this.points.size(); i++) {
			Point2 cPoint = (Point2) this.points.get(i);
			if (cP.contains(cPoint)) {
				count++;
				if (count == n) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Rotates each vertex by angle degrees about (x, y) in the x-z plane; for example, (1,0)
	 * turned 90 degrees about the origin ends near (0,1).
	 */
	public void rotate(final float x, final float y, float angle) {
		float rAngle = (float) Math.toRadians(angle);
		float cos = (float) Math.cos(rAngle);
		float sin = (float) Math.sin(rAngle);

		for (int i = 0; i < this.points.size(); i++) {
			Point2 dPoint = (Point2) this.points.get(i);
			dPoint.x -= x;
			dPoint.z -= y;

			float nx = dPoint.x * cos - dPoint.z * sin;
			float ny = dPoint.x * sin + dPoint.z * cos;

			dPoint.x = (nx + x);
			dPoint.z = (ny + y);
		}

		// Edges turn with the points, so the normals must be recomputed. translate and scale by a
		// positive factor keep edge directions, so they leave the normals as they are.
		refreshNormals();
	}

	public void scale(float x, float y, float scaleFactor) {
		for (int i = 0; i < this.points.size(); i++) {
			Point2 p = (Point2) this.points.get(i);

			p.x -= x;
			p.z -= y;

			p.x = (p.x * scaleFactor);
			p.z = (p.z * scaleFactor);

			p.x += x;
			p.z += y;
		}
	}

	public void addPoint(float x, float y, float z) {
		this.points.add(new Point2(x, y, z));
	}

	public String toString() {
		String theString = "";
		for (int i = 0; i < this.points.size(); i++) {
			theString = theString + "   Point (" + i + ") x="
					+ ((Point2) this.points.get(i)).x + ", y="
					+ ((Point2) this.points.get(i)).y + ", z="
					+ ((Point2) this.points.get(i)).z;
		}
		return theString;
	}
}
