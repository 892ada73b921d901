package com.lorvolia.thelastinvader;

import java.nio.ByteBuffer;

/**
 * One vertex group of a model: its vertex bytes in one format, drawn with one material. The
 * offsets are filled in when the group is packed into a VBO.
 */
public class Mesh {
	public ByteBuffer data;
	public Material material;
	private VertexFormat format = VertexFormat.XYZ_NXNYNZ_TXTY;
	public int vertexCount;
	public int floatCount;
	/**
	 * Byte offset of the first vertex within the VBO the group is packed into.
	 */
	public int vertexOffset;
	/**
	 * Index of the first vertex within that VBO.
	 */
	public int firstVertex;

	public Mesh() {
	}

	/**
	 * Shares the source's vertex data and material; the copy is not yet in any VBO.
	 */
	public Mesh(Mesh src) {
		this.data = src.data;
		this.material = src.material;
		this.format = src.format;
		this.vertexCount = src.vertexCount;
		this.floatCount = src.floatCount;
	}

	public void setFormat(VertexFormat format) {
		this.format = format;
	}

	public VertexFormat getFormat() {
		return format;
	}

	/**
	 * The vertex count follows from the format's stride, so the format must be set first.
	 */
	public void setData(ByteBuffer data, int byteLength) {
		this.data = data;
		this.floatCount = byteLength / 4;
		this.vertexCount = byteLength / format.getByteStride();
	}

	public int getByteSize() {
		return floatCount * 4;
	}

	public Material getMaterial() {
		return material;
	}

	public void setMaterial(Material material) {
		this.material = material;
	}
}
