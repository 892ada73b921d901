/*
 * Robolectric tests of engine pieces that need no running game: polygon overlap on the x-z plane,
 * packing mesh groups into one vertex buffer, animated material frames, per-texture visibility of
 * a TextObject, and the scale an instanced renderer keeps across frames. Each test builds its
 * objects directly and checks fields, or the shared TextObject.lastTexture, after one or a few
 * calls.
 */
package com.lorvolia.thelastinvader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.lorvolia.thelastinvader.enemy.Particle;
import com.lorvolia.thelastinvader.enemy.RenderableMesh;
import com.lorvolia.thelastinvader.renderer.InstancedRenderer;
import com.lorvolia.thelastinvader.shader.NoLightShader;
import com.lorvolia.thelastinvader.shader.ShaderType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@RunWith(RobolectricTestRunner.class)
public class EngineCoreTest {

    /**
     * Builds a polygon in the y = 0 plane from (x, z) pairs, so polygon(0, 0, 0, 10, 10, 10, 10,
     * 0) is the square from 0 to 10 on both axes; updateNormals runs once, after all points are
     * added.
     */
    private static Polygon polygon(float... xz) {
        Polygon p = new Polygon();
        for (int i = 0; i < xz.length; i += 2) p.addPoint(xz[i], 0, xz[i + 1]);
        p.updateNormals();
        return p;
    }

    @Test
    public void collisionSeparatesOnEveryEdgeAxis() {
        Polygon box = polygon(0, 0, 0, 10, 10, 10, 10, 0);
        assertTrue(box.intersects(polygon(5, 5, 5, 15, 15, 15, 15, 5)));
        // This square starts at x = 10, on the box's own edge, so the two only share a line;
        // starting it at x = 11 leaves a one-unit gap and no overlap.
        assertTrue("touching counts", box.intersects(polygon(10, 0, 10, 10, 20, 10, 20, 0)));
        assertFalse(box.intersects(polygon(11, 0, 11, 10, 20, 10, 20, 0)));
        // The boxes around these triangles overlap; only the diagonal edge's axis separates them.
        Polygon lower = polygon(0, 0, 10, 0, 0, 10);
        // Along the diagonal's direction x + z the lower triangle spans 0 to 10 while this one
        // spans 16 to 20, though both cover 6 to 10 on each axis.
        Polygon upper = polygon(10, 10, 10, 6, 6, 10);
        assertFalse(lower.intersects(upper));
        assertFalse(upper.intersects(lower));
    }

    @Test
    public void rotatedShapeCollidesWhereItNowLies() {
        Polygon bar = polygon(-10, -1, -10, 1, 10, 1, 10, -1);
        Polygon offAxis = polygon(4.5f, -0.5f, 4.5f, 0.5f, 5.5f, 0.5f, 5.5f, -0.5f);
        assertTrue(bar.intersects(offAxis));
        // 45 degrees lays the bar along x = z; only its refreshed normals separate it from offAxis.
        bar.rotate(0, 0, 45);
        assertFalse(bar.intersects(offAxis));
        assertTrue(bar.intersects(polygon(4.5f, 4.5f, 4.5f, 5.5f, 5.5f, 5.5f, 5.5f, 4.5f)));
    }

    /**
     * One mesh group of the given vertex count at 32 bytes, eight floats, per vertex, filled with
     * ascending values in little-endian order.
     */
    private static Mesh group(int vertices) {
        ByteBuffer data = ByteBuffer.allocateDirect(vertices * 32).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < vertices * 8; i++) data.putFloat(i);
        Mesh m = new Mesh();
        m.setData(data, vertices * 32);
        m.setMaterial(new Material("m"));
        return m;
    }

    @Test
    public void groupsArePackedBackToBackInOneBuffer() throws Exception {
        RenderableMesh mesh = new RenderableMesh("model");
        Mesh first = group(3), second = group(6);
        mesh.addGroup(first);
        mesh.addGroup(second);
        mesh.uploadBuffers(true);
        assertEquals(0, first.vertexOffset);
        // The second group starts right after the first: 3 vertices times 32 bytes gives 96, and
        // its first vertex is 3; totalStride comes to 9, the 3 + 6 vertices of both groups.
        assertEquals(3 * 32, second.vertexOffset);
        assertEquals(3, second.firstVertex);
        assertEquals(6, second.vertexCount);
        assertEquals(9, mesh.totalStride);
    }

    @Test
    public void animatedMaterialStepsThroughFramesAndStopsAfterItsRepeats() {
        Material m = new Material("anim");
        Texture a = new Texture(null), b = new Texture(null);
        m.addTexture(a);
        m.addTexture(b);
        m.setAnimationFrequency(2);
        // With two textures, frequency 2 and one repeat, the first prepare stays on frame 0 and
        // the second moves to frame 1 and its texture; later calls stay there until reload brings
        // back the first texture.
        m.setRepeats(1);
        m.prepare();
        assertEquals(0, m.getFrame());
        m.prepare();
        assertEquals(1, m.getFrame());
        assertEquals(b, m.texture);
        for (int i = 0; i < 10; i++) m.prepare();
        assertEquals("stays on the last frame", 1, m.getFrame());
        m.reload();
        assertEquals(a, m.texture);
    }

    @Test
    public void removingATextureKeepsTheOthersVisibility() {
        TextObject button = new TextObject(0, 0, 1, 1);
        button.setRenderMode(RenderMode.RENDER_ALL);
        Texture[] textures = new Texture[3];
        for (int i = 0; i < 3; i++) {
            textures[i] = new Texture(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
            textures[i].textureId = 100 + i;
            button.addTexture(textures[i]);
        }
        // Index 2 is hidden before index 0 is removed, so the flag must follow textures[2]; the
        // last id that TexturedQuad.draw records is then 101, not 102.
        button.setTextureVisible(2, false);
        button.removeTexture(0);
        button.draw(new float[16]);
        assertEquals("the hidden texture stays hidden", textures[1].textureId, TextObject.lastTexture);
    }

    @Test
    public void instancedParticlesKeepTheirScaleFrameAfterFrame() {
        InstancedRenderer renderer = new InstancedRenderer(16, new NoLightShader("", "", ShaderType.NOLIGHT), new GameCamera(null));
        renderer.scale = 2;
        Particle[] particles = {new Particle()};
        for (int frame = 0; frame < 3; frame++) {
            renderer.updateMatrices(0, 0, 0, new float[3]);
            renderer.renderParticles(new RenderableMesh("spray"), particles);
        }
        // Were the scale multiplied in again on each frame, this entry would go 2, 4, 8 over the
        // three frames; it must stay 2.
        assertEquals(2f, renderer.viewProjMatrix[0], 1e-6);
    }
}
