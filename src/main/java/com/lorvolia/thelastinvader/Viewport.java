package com.lorvolia.thelastinvader;

public class Viewport {

	public float[] viewport = new float[] { 0, 0, 0, 0 };
	public float width = 800;
	public float height = 450;


	public void setWidth(float newWidth)
	{
		width = newWidth;
	}

	public void setViewport(float[] newViewport)
		//Sets the viewport.
	{
		// Stores the caller's array itself; later changes to that array show up here.
		viewport = newViewport;
	}
	public void setHeight(float newHeight)
	{
		height = newHeight;
	}
}
