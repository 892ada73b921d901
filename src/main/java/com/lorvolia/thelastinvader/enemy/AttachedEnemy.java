/*
 * Keeps an enemy fixed in place. It always counts as in view for collision and cannot be targeted.
 * When its polygons are set it stores an offset taken from the first polygon. In state 100, draw
 * renders the primary mesh and then, while the extra renderer's alpha is above zero, renders the
 * extra mesh at its position plus that offset.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.Polygon;
import com.lorvolia.thelastinvader.renderer.ObjectRenderer;

import java.util.ArrayList;

/**
 * Stationary enemy whose death effect is drawn at its first polygon's offset
 */
public class AttachedEnemy extends CpEnemy {
				
	float[] effectOffset = new float[3];
	
	public AttachedEnemy(int typeId, String name) {
		super(typeId, name);
		setMoveMode(MovementPattern.STILL);
		collisionMode=CullMode.ALWAYS_IN;
		canTarget=false;
	}		
	
	@Override 
	public void setPolygons(ArrayList polygons)
	{
		super.setPolygons(polygons);
		
		// The polygon's 2D centre X and Y map to the offset's X and Z, and the height comes from
		// the first point's y.
		effectOffset[0]=((Polygon)polygons.get(0)).getCentreX();
		effectOffset[1]=((Polygon)polygons.get(0)).getPoint(0).y;
		effectOffset[2]=((Polygon)polygons.get(0)).getCentreY();
	}

	@Override
	public void draw()
	{
		ObjectRenderer renderer;
		RenderableMesh mesh;
		if(state==100)
		{
			this.renderer.draw(primaryMesh);
			// Once the extra alpha reaches zero, only the primary mesh is drawn.
			if(!(extraRenderer.alphaValue>0)) return;
			extraRenderer.updateMatrices(effectOffset[0]+posX, posY+effectOffset[1], effectOffset[2]+posZ,pos);
			renderer=extraRenderer;
			mesh=this.mesh;
		}else
		{
			renderer=this.renderer;
			mesh=primaryMesh;
		}
		renderer.draw(mesh);
	}	
}
