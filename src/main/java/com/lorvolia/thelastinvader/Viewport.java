package com.lorvolia.thelastinvader;

public class Viewport {

	public float[] viewport = new float[] { 0, 0, 0, 0 };
	public float width = 800;
	public float height = 450;

	/**
	 * The fog of the current stage: colour in viewport, far and near depth in width and height.
	 */
	public static Viewport getInstance()
	{
		return GameManager.getInstance().stage.fog;
	}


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
