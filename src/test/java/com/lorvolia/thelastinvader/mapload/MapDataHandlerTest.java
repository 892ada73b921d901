/*
 * Feeds small map documents through MapDataHandler with a SAX parser and checks what the stage
 * holds afterwards: a material with no textures registered under its name, and a custom mesh built
 * from a map object's newcustommaterial child.
 */
package com.lorvolia.thelastinvader.mapload;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.Stage;
import com.lorvolia.thelastinvader.shader.ShaderManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

@RunWith(RobolectricTestRunner.class)
public class MapDataHandlerTest {

    /** Reads a map into a fresh stage as XmlMapLoader.loadMap does when it keeps the mesh cache. */
    private Stage load(String body) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameManager game = new GameManager(activity, activity);
        game.stage = new Stage(game);
        ShaderManager.setContext(activity);
        MapDataHandler handler = new MapDataHandler();
        handler.setGame(game);
        handler.setContext(activity);
        // A listener that ignores every report, so progress callbacks during the parse have a
        // target.
        handler.setProgressListener((code, data) -> { });
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // With namespace awareness on, SAX passes each element's local name to the handler;
        // without it that argument may be empty.
        factory.setNamespaceAware(true);
        factory.newSAXParser().parse(new InputSource(new StringReader(
                "<mapdata title=\"T\" startz=\"0\">" + body + "</mapdata>")), handler);
        return game.stage;
    }

    @Test
    public void aMaterialWithoutTexturesIsRegistered() throws Exception {
        assertNotNull(load("<material new_material_name=\"plain\"/>").findMaterial("plain"));
    }

    @Test
    public void aCustomMaterialIsBuiltOnTheFirstLoadThatKeepsTheCache() throws Exception {
        Stage stage = load("<mapobject type_number=\"0\" objfilename=\"scenery.obj\" x=\"0\" y=\"0\""
                + " z=\"0\"><newcustommaterial material_to_replace=\"_FIRST_\""
                + " filenames=\"pickuptexture.png\"/></mapobject>");
        // Only that something exists at index 1 is checked, not what the mesh contains.
        assertNotNull(stage.getCustomMesh(1));
    }
}
