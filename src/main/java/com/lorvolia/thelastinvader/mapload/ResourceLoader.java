/*
 * Turns Android resources into game objects: drawable bitmaps into Texture objects, raw text into
 * a String, and two binary raw formats into collision polygons and mesh models. Binary header
 * fields are read with DataInputStream, which is big-endian. loadCachedTexture sits in front of
 * loadTexture with a name-keyed map owned by the caller. loadModel draws each mesh's texture
 * through that cache, so meshes that name the same texture share one Texture object.
 */
package com.lorvolia.thelastinvader.mapload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.lorvolia.thelastinvader.Material;
import com.lorvolia.thelastinvader.Mesh;
import com.lorvolia.thelastinvader.Polygon;
import com.lorvolia.thelastinvader.Texture;
import com.lorvolia.thelastinvader.VertexFormat;
import com.lorvolia.thelastinvader.enemy.RenderableMesh;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;

public class ResourceLoader {

    /**
     * Log tag for the errors below.
     */
    private static String tag = "CpObjFileReader";

    /**
     * Processes a drawable resource to a texture. This doesn't set any GL texture parameters.
     *
     * @param textureName the drawable resource name.
     * @param context - the context needed for looking up resources such as bitmaps.
     * @return the processed texture, loaded but not uploaded to GL.
     * @throws IOException if the texture wasn't found or couldn't be decoded.
     */
    public static Texture loadTexture(String textureName, Context context)
        throws IOException {
        // getIdentifier returns 0 when no drawable has that name; the name is given without a file
        // extension.
        int imgId = context.getResources().getIdentifier(textureName, "drawable",
                context.getPackageName());
        if (imgId == 0) {
            throw new IOException("Couldn't find texture: " + textureName);
        }

        // Use decodeBitmap for extra logging if things go wrong.
        Bitmap bitmap = decodeBitmap(context, imgId);
        // decodeBitmap returns null on failure, and that is turned into an IOException so callers
        // handle one failure path.
        if (bitmap == null){
            throw new IOException("Couldn't load bitmap: " + imgId + ", texture: "+ textureName);
        }

        Texture texture = new Texture(bitmap);
        texture.name = textureName;

        return texture;
    }

    public static Texture loadCachedTexture(String imageName, Context context, HashMap textureCache)
        throws IOException {
        // A name that fails to load throws before put, so the cache only ever holds textures that
        // loaded.
        Texture t = (Texture)textureCache.get(imageName);
        if (t == null) {
            t = loadTexture(imageName, context);
            textureCache.put(imageName, t); // Put in loaded texture cache to avoid reloading.
        }
        return t;
    }

    /**
     * Appends '\n' after every line, so non-empty output always ends with a newline and '\r\n'
     * endings come out as '\n'. On a read error it logs and returns the text read so far.
     */
    public static String readRawText(Context context, int resourceId) {
        InputStream inputStream = context.getResources().openRawResource(resourceId);
        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        String line;
        StringBuilder text = new StringBuilder();

        try {
            while (( line = buffreader.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
        } catch (IOException e) {
            Log.e(e.getMessage(), e.getStackTrace().toString());
        } finally {
            // Closing the underlying stream also releases the reader chain wrapped around it.
            closeStream(inputStream);
        }

        return text.toString();
    }

    /**
     * Format: an int shape count, then for each shape an int point count followed by that many x,
     * y, z floats. Any IOException, including EOF on a truncated file, logs and ends the process
     * through System.exit.
     */
    public static ArrayList loadCollisionShapes(Context context, int id, String imageName) {
        InputStream inputStream = null;
        inputStream = context.getResources().openRawResource(id);
        DataInputStream in = new DataInputStream(inputStream);
        ArrayList shapes = new ArrayList();

        try { // Read the shape data
            int numShapes = in.readInt(); // # shapes.
            for (int i = 0; i < numShapes; i++) {
                Polygon shape = new Polygon();
                int numPoints = in.readInt();
                for (int j = 0; j < numPoints; j++) {
                    float x = in.readFloat();
                    float y = in.readFloat();
                    float z = in.readFloat();
                    shape.addPoint(x, y, z);
                }
                // Normals are computed once all of the shape's points have been added.
                shape.updateNormals();
                shapes.add(shape);
            }
            in.close();
        } catch (IOException e) {
            Log.e(tag, "Error reading collision shape:" + e.getMessage());
            System.exit(-1);
        }
        return shapes;
    }

    /**
     * @param context
     * @param resourceId
     * @return null if it can't be decoded.
     */
    public static Bitmap decodeBitmap(Context context, int resourceId) {
        // A raw resource stream yields the file's bytes without the density scaling that
        // decodeResource would apply.
        InputStream inputStream = context.getResources().openRawResource(resourceId);
        Bitmap bitmap = null;
        try {
            // decodeStream returns null for data it can't recognize; the catch only handles thrown
            // Exceptions.
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            Log.e(tag, "Couldn't make bitmap: resourceID=" + resourceId + ", resource Name=" + context.getResources().getResourceEntryName(resourceId));
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds reads only the image size, without allocating pixels, for the log
            // line.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(context.getResources(), resourceId, options);
            Log.e(tag, "Image dimensions were: " + options.outHeight + ", " + options.outWidth);

            e.printStackTrace();
            return null;
        }finally {
            closeStream(inputStream);
        }

        return bitmap;
    }

    /**
     * Errors from closing are ignored.
     */
    private static void closeStream(InputStream stream){
        try {
            stream.close();
        } catch (IOException e) {}
    }

    /**
     * A missing resource returns null, unlike loadTexture, which throws. Format: an int header, an
     * int mesh count, two floats of offsets, then per mesh an int attribute signature, UTF
     * material and texture names, three RGB floats, an int count of 4-byte words, and those words.
     */
    public static RenderableMesh loadModel(String fileName, Context context, HashMap textureCache) throws IOException {
        InputStream inputStream = null;

        // Locate the resource as it has many buffers.
        int resourceId = context.getResources().getIdentifier(fileName, "raw",
                context.getPackageName());
        if (resourceId == 0) {

            return null;
        }
        inputStream = context.getResources().openRawResource(resourceId);
        DataInputStream in = new DataInputStream(inputStream);
        RenderableMesh objGroup = null;

        in.readInt(); // Header value, not used.
        int numMeshes = in.readInt(); // # of Mesh objects.
        float yOffset = in.readFloat();
        float secondOffset = in.readFloat();

        objGroup = new RenderableMesh(fileName);
        objGroup.setOffset(yOffset, secondOffset);

        for (int o = 0; o < numMeshes; o++) {
            int attribSignature = in.readInt();

            String name = in.readUTF(); // read material
            String texName = in.readUTF(); // Material.textureName.
            float[] color = new float[] { in.readFloat(),
                    in.readFloat(), in.readFloat() };
            int packBuf = in.readInt();
            // packBuf counts 4-byte values; for example, 24 means 96 bytes.
            byte[] buf = new byte[packBuf * 4];
            in.readFully(buf, 0, buf.length);

            // The header fields are big-endian, but the vertex block is read little-endian through
            // this direct buffer; the byte order only affects later typed reads.
            ByteBuffer bb = ByteBuffer.allocateDirect(buf.length);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.put(buf);

            Mesh mesh = new Mesh();
            Material material = new Material(name);

            // vertexFormat must be set before setData.
            if (attribSignature == 1) {
                // Only signature 1 sets a format; any other value keeps the Mesh default.
                mesh.setFormat(VertexFormat.XYZ_NXNYNZ_TXTY_VC);
            }
            // A texture that can't be found throws IOException out of loadModel.
            material.setTexture(ResourceLoader.loadCachedTexture(
                    texName, context, textureCache));
            material.color = color; // Material color format for RGB now.
            mesh.setData(bb, buf.length); // Must happen after VertexFormat has been set
            mesh.setMaterial(material);

            objGroup.addGroup(mesh);
        }
        // Closing the DataInputStream also closes inputStream, so the second close repeats it.
        in.close();
        inputStream.close();
        return objGroup;
    }
}
