/*
 * Maps an integer renderer type to a shader from ShaderManager.getOrCreateCached and the renderer
 * class that drives it, then returns that renderer. Type 5 and any unlisted value, such as 4, give
 * null; the unlisted ones log an error first. Callers must check the result.
 */
package com.lorvolia.thelastinvader.renderer;

import android.util.Log;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.shader.ShaderManager;
import com.lorvolia.thelastinvader.shader.ShaderProgram;
import com.lorvolia.thelastinvader.shader.ShaderType;

public class RendererFactory
{
    public static ObjectRenderer createRenderer(int renderType, GameCamera renderState)
    {
        ObjectRenderer renderer = null;
        ShaderProgram program;

        switch (renderType)
        {
            // Types 0, 10, 11, 12 and 17 all build a plain ObjectRenderer and differ only in the
            // shader type they request.
            case 0:
                program = ShaderManager.getOrCreateCached(ShaderType.LIGHTNOSPECULAR);
                renderer = new ObjectRenderer(renderType, program, renderState);
                break;

            case 1:
                program = ShaderManager.getOrCreateCached(ShaderType.NOLIGHT);
                renderer = new NoLightRenderer(renderType, program, renderState);
                break;

            // Types 2, 3 and 6 request the same ShaderType.GLOW but wrap it in different renderer
            // classes.
            case 2:
                program = ShaderManager.getOrCreateCached(ShaderType.GLOW);
                renderer = new GlowRenderer2(renderType, program, renderState);
                break;

            case 3:
                program = ShaderManager.getOrCreateCached(ShaderType.GLOW);
                renderer = new OffsetObject(renderType, program, renderState);
                break;

            case 6:
                program = ShaderManager.getOrCreateCached(ShaderType.GLOW);
                renderer = new AxisConstrainedObject(renderType, program, renderState);
                break;

            // Type 7 uses ScrollingLightRenderer, which repoints its scroll uniforms in
            // locateUniforms.
            case 7:
                program = ShaderManager.getOrCreateCached(ShaderType.LIGHT_PLUS_SCROLLING);
                renderer = new ScrollingLightRenderer(renderType, program, renderState);
                break;

            // Returns null without logging, unlike the default branch.
            case 5:
                // No renderer for this type
                break;

            case 8:
                program = ShaderManager.getOrCreateCached(ShaderType.BULLET);
                renderer = new GlowRenderer(renderType, program, renderState);
                break;

            // Types 9 and 16 give renderers that also implement ParticleDrawable.
            case 9:
                program = ShaderManager.getOrCreateCached(ShaderType.PARTICLE);
                renderer = new ParticleRenderer(renderType, program, renderState);
                break;

            case 10:
                program = ShaderManager.getOrCreateCached(ShaderType.LIGHTANIMATION);
                renderer = new ObjectRenderer(renderType, program, renderState);
                break;

            case 11:
                program = ShaderManager.getOrCreateCached(ShaderType.LIGHTTERRAIN);
                renderer = new ObjectRenderer(renderType, program, renderState);
                break;

            case 12:
                program = ShaderManager.getOrCreateCached(ShaderType.VERTEXBLENDTERRAIN);
                renderer = new ObjectRenderer(renderType, program, renderState);
                break;

            case 13:
                program = ShaderManager.getOrCreateCached(ShaderType.WATER);
                renderer = new WaterRenderer(renderType, program, renderState);
                break;

            // Types 14 and 15 share ShadowReceiveRenderer with different shaders. Type 16 requests
            // the same shader as 15 but draws through InstancedRenderer.
            case 14:
                program = ShaderManager.getOrCreateCached(ShaderType.LIGHTNONSHADOWRECEIVENOFOG);
                renderer = new ShadowReceiveRenderer(renderType, program, renderState);
                break;

            case 15:
                program = ShaderManager.getOrCreateCached(ShaderType.LIGHTNONSHADOWRECEIVE);
                renderer = new ShadowReceiveRenderer(renderType, program, renderState);
                break;

            case 16:
                program = ShaderManager.getOrCreateCached(ShaderType.LIGHTNONSHADOWRECEIVE);
                renderer = new InstancedRenderer(renderType, program, renderState);
                break;

            case 17:
                program = ShaderManager.getOrCreateCached(ShaderType.VERTEXBLENDTERRAINNOSHADOWRECEIVE);
                renderer = new ObjectRenderer(renderType, program, renderState);
                break;

            // Type 4 is not listed and lands here; the method still returns, with renderer left
            // null.
            default:
                Log.e("CpRendererFactory", "Unknown Renderer selected: " + renderType);
        }

        return renderer;
    }
}
