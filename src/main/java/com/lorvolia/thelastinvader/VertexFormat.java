/*
 * Vertex layouts, each with an index and a float count per vertex.
 */
package com.lorvolia.thelastinvader;

public enum VertexFormat
{
	XYZ_NXNYNZ_TXTY 		(0, 8),
	XYZ_NXNYNZ_TXTY_VC 	(1, 9);


	private int index;
	private int componentCount;

	private VertexFormat(int i, int componentCount)
	{
		this.index = i;
	   setComponentCount(componentCount);
	}

	/**
	 * Four bytes per float, so 8 components give 32 bytes and 9 give 36.
	 */
	public int getByteStride()
	{
		return 4 * componentCount;
	}

	public void setComponentCount(int componentCount)
	{
		this.componentCount = componentCount;
	}

	public int getComponentCount()
	{
		return componentCount;
	}
}
