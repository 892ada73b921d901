package com.lorvolia.thelastinvader.mapload;

import android.content.Context;
import android.util.Log;

import com.lorvolia.thelastinvader.GameManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Loads level content from XML map resources.
 */
public class XmlMapLoader  {

    /**
     * The handler, parser and reader are created once and reused; each load hands the handler its
     * game and context. Loads must not overlap.
     */
    static MapDataHandler mapHandler;
    private static SAXParser saxParser;
    private static SAXParserFactory saxFactory;
    private static XMLReader xmlReader;

    public static final void loadMap(
            Context context,
            int mapFileId,
            GameManager game,
            boolean clearCache,
            boolean fromCheckpoint
    ){
        if(mapHandler == null){
            mapHandler = new MapDataHandler();
        }
        mapHandler.setGame(game);
        mapHandler.setContext(context);
        mapHandler.setClearCacheOnLoad(clearCache);
        mapHandler.setFromCheckpoint(fromCheckpoint);
        mapHandler.setProgressListener(game.hudRenderer.getLoadingBackground());
        InputStream in = context.getResources().openRawResource(mapFileId);
        InputStreamReader r = new InputStreamReader(in);
        BufferedReader reader = new BufferedReader(r);

        try {
            // get a factory
            if(saxFactory == null){
                saxFactory = SAXParserFactory.newInstance();
                // MapDataHandler matches localName, which only a namespace-aware parser fills in
                // (Android's default).
                saxFactory.setNamespaceAware(true);

                // get a new SAXParser from the SAXPArserFactory
                saxParser = saxFactory.newSAXParser();

                // create the reader (scanner)
                xmlReader = saxParser.getXMLReader();

                // External entities are never loaded.
                xmlReader.setEntityResolver(new EntityResolver() {
                    // Every external entity resolves to empty input, so DTD or entity references
                    // add no content and no file or network source is read.
                    @Override
                    public InputSource resolveEntity(String publicId, String systemId) {
                        return new InputSource(new StringReader(""));
                    }
                });
            }

            xmlReader.setContentHandler(mapHandler);
            xmlReader.parse(new InputSource(reader));
            // Reached only when parsing succeeds. On an exception the error is logged and the
            // stage is not notified.
            game.stage.onMapLoaded();
        } catch (ParserConfigurationException ex) {
            Log.e("CpXMLMapReader", "SAX Error "+ ex.getMessage());
        } catch (SAXException ex) {
            Log.e("CpXMLMapReader", "SAX Error "+ ex.getMessage());
        } catch (IOException ex) {
            Log.e("CpXMLMapReader", "Input Error "+ ex.getMessage());
        }
        finally
        {

            try {
                in.close();
                reader.close();
            } catch (IOException e) {

            }
        }
    }

}
