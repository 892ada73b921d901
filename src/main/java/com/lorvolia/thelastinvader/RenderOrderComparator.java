package com.lorvolia.thelastinvader;

import com.lorvolia.thelastinvader.enemy.MapObject;

import java.util.Comparator;

/**
 * Orders by group ascending, then posY ascending, then objectName. If either name is null,
 * the two objects compare as equal.
 */
public class RenderOrderComparator implements Comparator
{
	public int compareRenderables(MapObject lhs, MapObject rhs)
	{
		int transparencyOrderComparison = lhs.group - rhs.group;

		if (transparencyOrderComparison == 0)
		{
			if (lhs.posY == rhs.posY)
			{
				if (lhs.objectName != null && rhs.objectName != null)
					return lhs.objectName.compareTo(rhs.objectName);
				else
					return 0;
			}

			// Float.compare gives NaN and -0.0 a consistent order, which plain subtraction would
			// not.
			return Float.compare(lhs.posY, rhs.posY);
		}

		return transparencyOrderComparison;
	}

	@Override
	public int compare(Object lhs, Object rhs)
	{
		return compareRenderables((MapObject)lhs, (MapObject)rhs);
	}
}
