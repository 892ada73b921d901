package com.lorvolia.thelastinvader;

import java.util.Comparator;

/**
 * Orders render groups by the name of their main texture, so groups sharing a texture are drawn
 * one after another and the renderers skip the repeated binds. Groups without one come first.
 */
public class MeshComparator implements Comparator<Mesh> {
	@Override
	public int compare(Mesh lhs, Mesh rhs) {
		String l = textureName(lhs), r = textureName(rhs);
		if (l == null || r == null)
			return (l == null ? 0 : 1) - (r == null ? 0 : 1);
		return l.compareTo(r);
	}

	private static String textureName(Mesh mesh) {
		Material m = mesh.material;
		return (m == null || m.texture == null) ? null : m.texture.name;
	}
}
