/*
 * Builds a shader program for a ShaderType. Each case reads a vertex source and a fragment source
 * from raw resources through ResourceLoader, wraps them in the matching subclass, and turns
 * specular on for most lit variants. After the switch, any program whose supportsFog() returns
 * true gets the point-light source through setPointLights; that source is read once and kept in a
 * static field. The result is null for SCROLLINGNOLIGHT and in the default branch, so callers must
 * check it. No compile or fetchLocations() call happens here.
 */
package com.lorvolia.thelastinvader.shader;

import android.content.Context;
import android.util.Log;

import com.lorvolia.thelastinvader.R;
import com.lorvolia.thelastinvader.mapload.ResourceLoader;

public class ShaderFactory {
    private static String tag = " CpGLShaderFactory";
    /**
     * Point-light shader text shared across calls, filled on first need by loadPointLightCode.
     */
    private static String pointLightCode;

    /**
     * Names the fragment source shared by LIGHT, LIGHT_PLUS_SCROLLING, LIGHTNOSPECULAR,
     * LIGHTANIMATION and WATER, so changing this one value changes all five.
     */
    private static int vertexLightFragmentResource() {
        return R.raw.fragment_shader_vertextlight;
    }

    public static ShaderProgram createShader(final Context context, final ShaderType type) {
        // Stays null when no case assigns it, and both the fog check and the return rely on that.
        ShaderProgram shaderProgram = null;
        // Switching on a null type throws NullPointerException before any case runs.
        switch (type) {
            case LIGHT: {
                String fragment = ResourceLoader.readRawText(context, vertexLightFragmentResource());
                String vertex = ResourceLoader.readRawText(context, R.raw.vertex_shader_vertexlight);
                shaderProgram = new ShaderProgram(vertex, fragment, type);
                // Specular is what separates LIGHT from LIGHTNOSPECULAR, which uses a nospecular
                // vertex source and never calls setSpecularEnabled.
                shaderProgram.setSpecularEnabled(true);
            }
                break;

            case NOLIGHT: {
                String fragment = ResourceLoader.readRawText(context, R.raw.fragment_shader);
                String vertex = ResourceLoader.readRawText(context, R.raw.vertex_shader);
                shaderProgram = new NoLightShader(vertex, fragment, type);
            }
                break;

            case POINT: {
                String fragment = ResourceLoader.readRawText(context, R.raw.fragment_shader_point);
                String vertex = ResourceLoader.readRawText(context, R.raw.vertex_shader_point);
                shaderProgram = new PointShader(vertex, fragment, type);
            }
                break;

            case TWODIMENSION: {
                String fragment = ResourceLoader.readRawText(context, R.raw.fragment_shader2d);
                String vertex = ResourceLoader.readRawText(context, R.raw.vertex_shader2d);
                shaderProgram = new TwoDimensionShader(vertex, fragment, type);
            }
                break;

            // Loads no sources, so this type yields null.
            case SCROLLINGNOLIGHT:

                break;

            case GLOW: {
                String fragment = ResourceLoader.readRawText(context, R.raw.fragment_shader_glow);
                String vertex = ResourceLoader.readRawText(context, R.raw.vertex_shader_glow);
                shaderProgram = new GlowShader(vertex, fragment, type);
            }
                break;

            // Same fragment as LIGHT, but with a scrolling vertex source and ScrollingLightShader
            // for the extra scroll uniforms.
            case LIGHT_PLUS_SCROLLING: {
                String fragment = ResourceLoader.readRawText(context, vertexLightFragmentResource());
                String vertex = ResourceLoader.readRawText(context, R.raw.vertex_shader_vertexlightscrolling);
                shaderProgram = new ScrollingLightShader(vertex, fragment, type);
                shaderProgram.setSpecularEnabled(true);
            }
                break;

            case BULLET: {
                String fragment = ResourceLoader.readRawText(context, R.raw.fragment_shader_bullet);
                String vertex = ResourceLoader.readRawText(context, R.raw.vertex_shader_bullet);
                shaderProgram = new BulletShader(vertex, fragment, type);
            }
                break;

            case LIGHTNOSPECULAR: {
                String fragment = ResourceLoader.readRawText(context, vertexLightFragmentResource());
                String vertex = ResourceLoader.readRawText(context, R.raw.vertex_shader_vertexlightnospecular);
                shaderProgram = new ShaderProgram(vertex, fragment, type);
            }
                break;

            case SIMPLEFROMFRAMEBUFFER: {
                String fragment = ResourceLoader.readRawText(context, R.raw.fragment_shader_framebuffercopy);
                String vertex = ResourceLoader.readRawText(context, R.raw.vertex_shader_framebuffercopy);
                shaderProgram = new FrameBufferShader(vertex, fragment, type);
            }
                break;

            case PARTICLE: {
                String fragment = ResourceLoader.readRawText(context, R.raw.fragment_shader_particle);
                // Reuses the NOLIGHT vertex source, paired with a particle fragment.
                String vertex = ResourceLoader.readRawText(context, R.raw.vertex_shader);
                shaderProgram = new ParticleShader(vertex, fragment, type);
            }
                break;

            case LIGHTANIMATION: {
                String fragment = ResourceLoader.readRawText(context, vertexLightFragmentResource());
                String vertex = ResourceLoader.readRawText(context, R.raw.vertex_shader_vertexlightanimation);
                shaderProgram = new ShaderProgram(vertex, fragment, type);
                shaderProgram.setSpecularEnabled(true);
            }
                break;

            case LIGHTTERRAIN: {
                // LIGHTTERRAIN and VERTEXBLENDTERRAIN share the blend fragment and differ only in
                // their vertex source.
                String fragment = ResourceLoader.readRawText(context, R.raw.fragment_shader_blend);
                String vertex = ResourceLoader.readRawText(context, R.raw.vertex_shader_blend);
                shaderProgram = new ShaderProgram(vertex, fragment, type);
                shaderProgram.setSpecularEnabled(true);
            }
                break;

            case VERTEXBLENDTERRAIN: {
                String fragment = ResourceLoader.readRawText(context, R.raw.fragment_shader_blend);
                String vertex = ResourceLoader.readRawText(context, R.raw.vertex_shader_blendonvc);
                shaderProgram = new ShaderProgram(vertex, fragment, type);
                shaderProgram.setSpecularEnabled(true);
            }
                break;

            case WATER: {
                String fragment = ResourceLoader.readRawText(context, vertexLightFragmentResource());
                String vertex = ResourceLoader.readRawText(context, R.raw.vertex_shader_water);
                shaderProgram = new ShaderProgram(vertex, fragment, type);
                shaderProgram.setSpecularEnabled(true);
            }
                break;

            case SHADOWDEPTHSHADER: {
                String fragment = ResourceLoader.readRawText(context, R.raw.fragment_shader_shadowmap);
                String vertex = ResourceLoader.readRawText(context, R.raw.vertex_shader_shadowmap);
                shaderProgram = new DepthShader(vertex, fragment, type);
            }
                break;

            // This case has no braces, so the fragment and vertex declared here live in the
            // switch's scope. The next two cases assign them without declaring them; wrapping this
            // case in braces would break those cases.
            case LIGHTNONSHADOWRECEIVENOFOG:
                String fragment = ResourceLoader.readRawText(context, R.raw.fragment_shader_vertextlightnoshadownofog);
                String vertex = ResourceLoader.readRawText(context, R.raw.vertex_shader_vertexlight);
                shaderProgram = new ShaderProgram(vertex, fragment, type);
                shaderProgram.setSpecularEnabled(true);
                break;

            case LIGHTNONSHADOWRECEIVE:
                // Uses the LIGHT vertex source with a fragment that does not receive shadows.
                fragment = ResourceLoader.readRawText(context, R.raw.fragment_shader_vertextlightnoshadow);
                vertex = ResourceLoader.readRawText(context, R.raw.vertex_shader_vertexlight);
                shaderProgram = new ShaderProgram(vertex, fragment, type);
                shaderProgram.setSpecularEnabled(true);
                break;

            case VERTEXBLENDTERRAINNOSHADOWRECEIVE:
                fragment = ResourceLoader.readRawText(context, R.raw.fragment_shader_blend);
                vertex = ResourceLoader.readRawText(context, R.raw.vertex_shader_blendonvc);
                // The only case that uses the four-argument constructor; ShaderProgram defines
                // what the trailing true does.
                shaderProgram = new ShaderProgram(vertex, fragment, type, true);
                shaderProgram.setSpecularEnabled(true);
                break;

            default:
                // Every current constant has its own case, so this branch is reached only by a
                // newly added ShaderType. It logs the type and leaves the result null.
                Log.e(tag, "Default shader called- shouldn't happen: Type chosen=" + type);
                break;

        }

        // The null check covers SCROLLINGNOLIGHT and the default branch. NoLightShader and its
        // subclasses, TwoDimensionShader, FrameBufferShader and DepthShader all return false. Only
        // the plain ShaderProgram, PointShader and ScrollingLightShader results can reach
        // setPointLights, depending on ShaderProgram's supportsFog().
        if (shaderProgram != null && shaderProgram.supportsFog()) {
            shaderProgram.setPointLights(loadPointLightCode(context));
        }

        return shaderProgram;
    }

    /**
     * The first call reads the resource using the given context. Later calls return the stored
     * text and ignore their context. If the read yields null, the next call reads again.
     */
    private static String loadPointLightCode(final Context context) {
        if (pointLightCode == null) {
            pointLightCode = ResourceLoader.readRawText(context, R.raw.vertexshaderpointlightcode);
        }
        return pointLightCode;
    }

}
