/*
 * Holds a named list of Mesh render groups and packs their vertex data into one GL vertex buffer,
 * storing each group's byte offset and first vertex index. Groups can be found or replaced by
 * material name (ignoring case), sorted with MeshComparator, and have their materials reloaded.
 * hasVertexColor turns on when any added group uses the vertex-colour format.
 */
package com.lorvolia.thelastinvader.enemy;

import android.opengl.GLES20;
import android.util.Log;

import com.lorvolia.thelastinvader.GlUtil;
import com.lorvolia.thelastinvader.Mesh;
import com.lorvolia.thelastinvader.MeshComparator;
import com.lorvolia.thelastinvader.VertexFormat;
import com.lorvolia.thelastinvader.shader.ShaderException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class RenderableMesh implements Renderable {
	public ArrayList renderGroups;
	public boolean hasVertexColor = false;
	public int vboHandle = -1;
    public int stride = 0;
    public int floatCount = 0;
    /**
     * After uploadBuffers this holds the total vertex count over all groups.
     */
    public int totalStride = 0;
    private String name;
    float offsetX = 0;
    float offsetY = 0;
	int handle = -1;
    public RenderableMesh(String name) {
        initialize(name);
    }
    /**
     * Each group is copied via the Mesh copy constructor. vboHandle stays -1, so the copy uploads
     * its own buffer.
     */
    public RenderableMesh(RenderableMesh mesh) {
        initialize(mesh.name);
        for (int i = 0; i < mesh.renderGroups.size(); i++) {
            addGroup(new Mesh((Mesh) mesh.renderGroups.get(i)));
        }
        this.hasVertexColor = mesh.hasVertexColor;
    }
    public int getHandle() { return handle; }
    public Mesh getGroup(int groupIndex) {
    	return (Mesh)renderGroups.get(groupIndex);
    }

    /**
     * Returns the first group whose material name matches, ignoring case, or null.
     */
    public Mesh findGroup(String material) {
        Iterator groupsIterator = renderGroups.iterator();
        while (groupsIterator.hasNext()) {
            Mesh group = (Mesh) groupsIterator.next();
            if (group.material.name.equalsIgnoreCase(material)) {
                return group;
            }
        }

        return null;
    }
    
    public void setOffset(float x, float y) {
    	this.offsetX = x;
    	this.offsetY = y;
    }
    /**
     * Replaces by index without updating hasVertexColor.
     */
    public void setGroup(int groupIndex, Mesh group) {
    	renderGroups.set(groupIndex, group);
    }
    public void addGroup(Mesh group) {
        boolean hasXnnyNnz = hasVertexColor;
        renderGroups.add(group);
        if (group.getFormat() == VertexFormat.XYZ_NXNYNZ_TXTY_VC) {
            hasVertexColor = true;
        }
    }
    // Packs the vertex data of all groups into a single VBO
    public void uploadBuffers(boolean glContextLost) throws ShaderException {
        // An already uploaded mesh is skipped unless the context was lost, in which case a new
        // buffer is generated.
        if (vboHandle != -1 && !glContextLost) return;

        int[] vbo = new int[1];
        GLES20.glGenBuffers(1, vbo, 0);
        vboHandle = vbo[0];
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vboHandle);
        totalStride = 0;
        int totalSize = 0;
        for (int i = 0; i < renderGroups.size(); i++) {
            Mesh group = (Mesh) renderGroups.get(i);
            // vertexOffset is a byte offset. Example: groups of 960 and 480 bytes get offsets 0
            // and 960, with totalSize 1440.
            group.vertexOffset = totalSize;
            int size = group.getByteSize(); // (byte sizes)
            totalSize += size;
            totalStride += group.vertexCount;
        }
        // A direct buffer in native byte order, as glBufferData needs.
        FloatBuffer gameBuffer = ByteBuffer.allocateDirect(totalSize)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        int groupOffset = 0;
        int totalFloatOffset = 0;

        // Copy each group's vertex data into the shared buffer
        for(int i = 0; i < renderGroups.size(); i++) {
            Mesh group = (Mesh) renderGroups.get(i);
            group.firstVertex = groupOffset;
            // Rewind the group's data and seek to its slot in the shared buffer
            group.data.position(0);
            gameBuffer.position(totalFloatOffset);
            gameBuffer.put(group.data.asFloatBuffer());

            totalFloatOffset += group.floatCount;
            // firstVertex receives the running vertex count, while the write position advances by
            // float counts.
            groupOffset += group.vertexCount;
        }

        // Rewound so glBufferData reads from the start.
        gameBuffer.position(0);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, totalSize, gameBuffer, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GlUtil.checkGlError("BufferData");
    }
    public String getName() { return name; }
    public void setHandle(int handle) { this.handle = handle; }

    public void replaceGroup(Mesh group) {
        boolean success = false;
        for (int i = 0; i < renderGroups.size(); i++) {
            Mesh existingGroup = (Mesh) renderGroups.get(i);
            // Every group with a matching material is replaced, not just the first. An error is
            // logged only if none match.
            if (existingGroup.material.name.equalsIgnoreCase(group.getMaterial().name)) {
                renderGroups.set(i, group);
                success = true;
            }
        }
        if (!success) {
            Log.e("CpRenderableMeshObject", "Couldn't find RenderGroup by material: " +
                    group.getMaterial().name + ", in: " + name);
        }
    }

    void initialize(String name) {
        renderGroups = new ArrayList();
        this.name = name;
    }

    public void refreshGroups() {
        for (Mesh group : (ArrayList<Mesh>)renderGroups) {
            group.material.reload();
        }
    }
    public void sortGroups() {
        Collections.sort(renderGroups, new MeshComparator());
    }
}
