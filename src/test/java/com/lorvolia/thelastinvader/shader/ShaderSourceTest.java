/*
 * Builds shader programs through ShaderFactory and checks which optional source sections each one
 * gets. Fog follows the current stage's fog flag when the program is made, shadow follows the
 * program type, and the two-dimensional program gets neither. A section left off stays in the
 * source behind its //##FOG## or //##SHADOW## marker, while the #PRECISION# placeholder is
 * replaced.
 */
package com.lorvolia.thelastinvader.shader;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.Stage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShaderSourceTest {

    @Test
    public void fogShadowAndPointLightSectionsFollowTheStageAndProgram() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameManager game = new GameManager(activity, activity);
        game.stage = new Stage(game);
        // The factory reads fog from the stage at creation, so the flag is set before any program
        // is made.
        game.stage.setFogEnabled(true);

        ShaderProgram lit = ShaderFactory.createShader(activity, ShaderType.LIGHT);
        assertTrue(lit.fogEnabled && lit.shadowEnabled);
        assertTrue(lit.fragmentSource.contains("\nuniform vec4 uFogColour;"));
        assertTrue(lit.fragmentSource.contains("\nuniform sampler2D sDepthTexture;"));
        assertTrue(lit.vertexSource.contains("\nuniform mat4 uLightMPVmatrix;"));
        // The lit vertex shader declares a fixed array of 16 point light positions.
        assertTrue(lit.vertexSource.contains("uniform vec3 uPointLights[16];"));
        assertFalse(lit.vertexSource.contains("#PRECISION#"));

        ShaderProgram unshadowed = ShaderFactory.createShader(activity, ShaderType.VERTEXBLENDTERRAINNOSHADOWRECEIVE);
        assertFalse(unshadowed.shadowEnabled);
        assertTrue(unshadowed.vertexSource.contains("//##SHADOW##"));

        ShaderProgram flat = ShaderFactory.createShader(activity, ShaderType.TWODIMENSION);
        assertFalse(flat.fogEnabled || flat.shadowEnabled);

        // Creating LIGHT again with fog off shows that the fog section depends on the stage flag,
        // not on the program type.
        game.stage.setFogEnabled(false);
        ShaderProgram clear = ShaderFactory.createShader(activity, ShaderType.LIGHT);
        assertFalse(clear.fogEnabled);
        assertTrue(clear.fragmentSource.contains("//##FOG##uniform vec4 uFogColour;"));
    }
}
