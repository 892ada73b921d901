/*
 * Draws each mesh with the renderer at the same index, so renderers must be at least as long as
 * meshes.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.ShadowManager;
import com.lorvolia.thelastinvader.renderer.ObjectRenderer;

public class CompositeEnemy extends MapObject
{
	public CompositeEnemy(int id, String n)
	{
		super(id,n);
	}
	@Override
	public void render(ShadowManager sm)
	{
		for (int k=0;k<meshes.size();k++)
		{
			ObjectRenderer r = (ObjectRenderer)renderers.get(k);
			r.drawSimple((RenderableMesh) meshes.get(k), sm, interactive);
		}
	}
	
	@Override
	public void draw()
	{
		for (int k=0;k<meshes.size();k++)
		{
			ObjectRenderer r = (ObjectRenderer)renderers.get(k);
			// Each renderer gets its matrices from the shared position before drawing.
			r.updateMatrices(posX, posY, posZ, pos);
			r.draw((RenderableMesh) meshes.get(k));			
		}		
	}
}
