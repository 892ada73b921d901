/*
 * Moves a projectile along negative z, culls it against the camera's vertical view and queues it
 * into MainRenderer.drawables. state is 0 after launch, 1 during a countdown drawn with
 * extraRenderer and mesh, and 2 once it leaves view, its countdown ends or its lifetime runs out.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.MainRenderer;
import com.lorvolia.thelastinvader.Point2;
import com.lorvolia.thelastinvader.ShadowManager;
import com.lorvolia.thelastinvader.renderer.ObjectRenderer;

public class Bullet extends MovingMapObject
{
	public static float levelStep = 0.35f;
	/**
	 * With levelStep 0.35 this is 6 + 3.85 = 9.85; ShotSpeedUpgrade derives its level cap from it.
	 */
	public static final float levelLimit = 6 + levelStep * 11;
	private static String typeLabel = "CpBullet";
	public int state = 2;
	public int countdown = 0;
	float spawnX = 0;
	float lifetime = 0;

	public Bullet(int id, String n)
	{
		super(id, n);
		velocity[2] = 6f;
	}

	/**
	 * colour is copied only when the renderer has a self-illumination array, and scale is applied
	 * only above 1.
	 */
	void launch(float speed, float lScale, float[] colour, float scale)
	{
		state = 0;
		velocity[2] = speed;
		spawnX = lScale;
		float[] col = renderer.selfIlluminationColour;
		if (col != null)
		{
			col[0] = colour[0];col[1] = colour[1];col[2] = colour[2];
		}
		lifetime = 300;

		if (scale > 1f)
			setScale(scale);
	}

	@Override
	public void cullAndQueue(float dt, GameCamera cam)
	{
		if (!isVisibleTo(cam))
		{
			state = 2;
			return;
		}
		if (state == 1)
		{
			if (--countdown == 0)
				state = 2;
			else
				MainRenderer.drawables[MainRenderer.drawCount++] = this;
			return;
		}

		// Starting from 300, at dt 1 the bullet moves on 300 calls and expires on the 301st.
		if ((lifetime -= dt) < 0)
		{
			state = 2;
			return;
		}

		pos[1] += prevPos[1] * dt;
		translate(0, 0, -velocity[2] * dt); // frame-rate independent

		MainRenderer.drawables[MainRenderer.drawCount++] = this;
	}

	@Override
	public void render(ShadowManager mgr)
	{
	}

	@Override
	public boolean isVisibleTo(GameCamera cam)
	{
		Point2 p = bounds[1];
		scratch[1] = p.y - cam.eyePosition[1];
		scratch[2] = p.z - cam.eyePosition[2];
		// furthest is the half-height of the view at the bullet's depth, using y and z only;
		// tanHalfFov 0.5 at depth 100 gives 50, so an up offset of 60 is hidden.
		float furthest = cam.tanHalfFov * dotYZ(scratch, cam.forwardVector);

		float proj = dotYZ(scratch, cam.cameraUp);

		// Visible only while the vertical projection stays within plus or minus furthest.
		if (proj > furthest)
			return false;
		else if (proj < -furthest)
			return false;
		else
			return true;
	}
	
	@Override
	public void draw()
	{
		ObjectRenderer r;
		RenderableMesh m;
		if (state == 1)
		{
			extraRenderer.updateMatrices(posX, posY, posZ, pos);
			r = extraRenderer;
			m = mesh;
		}
		else
		{
			renderer.updateMatrices(posX, posY, posZ, pos);
			r = renderer;
			m = (RenderableMesh)meshes.get(0);			
		}
		r.draw(m);
	}

}
