/*
 * Base for placed map objects: it holds a footprint as polygons, a position and heading, a box in
 * X/Z, and the meshes and renderers that draw it. Setup adds meshes and renderers, then
 * setPolygons and computeBounds. computeBounds derives width, height and the squared radius that
 * collidesWith uses to reject far pairs before testing every polygon pair. Each frame cullAndQueue
 * runs isVisibleTo and puts visible objects into MainRenderer's shared draw list, and registered
 * ones also into GameLogic's effect list. translate and moveTo shift polygons and box together,
 * and the camera tests share one scratch vector.
 */
package com.lorvolia.thelastinvader.enemy;

import android.util.Log;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.GameLogic;
import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.GlUtil;
import com.lorvolia.thelastinvader.MainRenderer;
import com.lorvolia.thelastinvader.Point2;
import com.lorvolia.thelastinvader.Polygon;
import com.lorvolia.thelastinvader.ShadowManager;
import com.lorvolia.thelastinvader.SoundId;
import com.lorvolia.thelastinvader.event.Event;
import com.lorvolia.thelastinvader.renderer.ObjectRenderer;
import com.lorvolia.thelastinvader.shader.ShaderManager;
import com.lorvolia.thelastinvader.shader.ShaderType;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Base game object: geometry, transform, collision bounds, and rendering.
 */
public class MapObject implements Renderable {
    /**
     * Static, so it switches every MapObject at once: when true, isVisibleTo replaces the sweep
     * tracking with hitsCameraDetailed's per-point test.
     */
    public static boolean meshTest = false;
    public int typeId;
    public String objectName;
    private static String TAG = " CpMapObject";
    public ArrayList<Polygon> polygons;
    public int group;
    public boolean interactive;
    boolean hidden;
    boolean symmetric;
    CullMode collisionMode;
    MovingMapObject parent;
    SoundId alertSound;
    public float posX;
    public float posY;
    public float posZ;
    public int tag;
    /**
     * Two corners of the object's box: computeBounds sets index 0 to the smallest X and Z and
     * index 1 to the largest, with both Y values taken from the first polygon point; the stretch
     * methods and alignBehind then widen them.
     */
    Point2[] bounds;
    public boolean visible;
    public boolean paused;
    public float baseY;
    boolean flipped;
    float[] pos;
    float[] prevPos;
    float[] lastPos;
    /**
     * The first renderer passed to addRenderer; render, draw, drawAt, scaleCore and moveRenderer
     * use only this one, and clearRenderers empties the list but leaves this field set.
     */
    ObjectRenderer renderer;
    RenderableMesh pivot;
    /**
     * First mesh added; render draws it, and replaceMesh swaps it when a same-named mesh takes its
     * place.
     */
    RenderableMesh primaryMesh;
    public ArrayList renderers;
    ArrayList meshes;
    float offset;
    boolean ready;
    /**
     * Square of the radius for collidesWith's quick reject; set by updateRadius and multiplied by
     * n² in scaleCore.
     */
    float radiusSq;
    /**
     * When false, collidesWith skips the radius quick reject and tests every polygon pair;
     * updateRadius clears it for large or off-box positions, and only setBoundsValid sets it back.
     */
    boolean boundsValid;
    public int phase;
    private float pendingOffset;
    /**
     * minY/maxY hold the box's Z extent and minX/maxX its X extent, copied from bounds at the end
     * of computeBounds; getMinZ and getMaxZ add posZ to the Z pair.
     */
    float minY;
    float maxY;
    float minX;
    float maxX;
    float width;
    public float height;
    public String label;
    boolean debug;
    /**
     * Working vector for overlapsAxis, overlapsView and hitsCameraDetailed; each fills the entries
     * it reads before using them, so nothing carries from one call to the next.
     */
    float[] scratch;
    float[] tmp;
    protected boolean active;
    float[] snapshot;
    int sweepStep;
    boolean selected;
    /**
     * Lead span seeded from the first mesh's offsetX/offsetY in addMesh; moveTo shifts both ends
     * by dy and scale multiplies both, and getLeadDistance is their difference.
     */
    public float leadStart;
    public float leadEnd;
    /**
     * When set, cullAndQueue also adds the visible object to GameLogic.effects.
     */
    boolean registered;
    FloatBuffer vertexBuffer;
    public boolean enabled;
    boolean relativeX;
    public int spawnLevel;
    /**
     * -1 means no fixed level, leaving isActiveFor to go by spawnLevel.
     */
    public int fixedLevel;
    /**
     * Bounds start as two points at the origin. computeBounds must run before width, height, radiusSq
     * or the X/Z bounds mean anything.
     */
    public MapObject(int typeId,String objectName) {
        this.group = 0;
        this.interactive = false;
        this.hidden = false;
        this.symmetric = false;
        this.collisionMode = CullMode.CHECKY;
        this.bounds = new Point2[2];
        this.visible = false;
        this.paused = false;
        this.baseY = 0.0F;
        this.flipped = false;
        this.pos = new float[3];
        this.prevPos = new float[3];
        this.lastPos = new float[3];
        this.meshes = new ArrayList();
        this.offset = 0.0F;
        this.ready = false;
        this.radiusSq = 0.0F;
        // Starts true while radiusSq is 0, so before updateRadius runs, collidesWith rejects any
        // two such objects whose positions differ in X or Z.
        this.boundsValid = true;
        this.pendingOffset = 0.0F;
        this.minY = 0.0F;
        this.maxY = 0.0F;
        this.minX = 0.0F;
        this.maxX = 0.0F;
        this.debug = false;
        this.scratch = new float[4];
        this.active = false;
        this.snapshot = new float[3];
        this.sweepStep = 0;
        this.selected = false;
        this.leadStart = 0.0F;
        this.leadEnd = 0.0F;
        this.registered = false;
        this.vertexBuffer = null;
        this.enabled = true;
        this.spawnLevel = 0;
        this.fixedLevel = -1;
        this.typeId = typeId;
        this.objectName = objectName;
        this.polygons = new ArrayList();
        this.bounds[0] = new Point2(0.0F, 0.0F, 0.0F);
        this.bounds[1] = new Point2(0.0F, 0.0F, 0.0F);
        this.renderers = new ArrayList();
        this.tmp = new float[3];
    }

    // Checks the point against the camera's vertical field of view, using only the Y/Z plane.
    private boolean overlapsAxis(Point2 point, GameCamera camera) {
        // Only Y and Z are written, since dotYZ ignores index 0. The point passes when its offset
        // along cameraUp is within ±(depth along forwardVector × tanHalfFov): depth 100 and
        // tanHalfFov 0.5 give a limit of 50, so 40 passes and 60 fails. A point behind the camera
        // gives a negative limit, and then no offset passes.
        float[] delta = this.scratch;
        delta[1] = point.y - camera.eyePosition[1];
        delta[2] = point.z - camera.eyePosition[2];
        float limit = this.dotYZ(delta, camera.forwardVector) * camera.tanHalfFov;
        float vertical = this.dotYZ(this.scratch, camera.cameraUp);
        boolean inside;
        if (!(vertical > limit) && !(vertical < -limit)) {
            inside = true;
        } else {
            inside = false;
        }

        return inside;
    }

    /**
     * Mean X/Z distance of every polygon point from the origin, ignoring Y; count rises in the
     * loop header and i in the body, so each point adds once to both. Points with X/Z (3, 4) and
     * (0, 2) give (5 + 2) / 2 = 3.5.
     */
    float averageRadius() {
        float total = 0.0F;
        int count = 0;
        Iterator iterator = this.polygons.iterator();

        while(iterator.hasNext()) {
            Polygon polygon = (Polygon)iterator.next();

            for(int i = 0; i < polygon.getPointCount(); ++count) {
                Point2 point = polygon.getPoint(i);
                float x = point.x;
                float z = point.z;
                total += (float)Math.sqrt(x * x + z * z);
                ++i;
            }
        }

        return total / (float)count;
    }

    protected final float dot(float[] a, float[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    /**
     * Linear search by name; returns the first match in insertion order, or null when none
     * matches.
     */
    public RenderableMesh findMesh(String name) {
        Iterator iterator = this.meshes.iterator();

        while(iterator.hasNext()) {
            RenderableMesh mesh = (RenderableMesh)iterator.next();
            if (mesh.getName().equals(name)) {
                return mesh;
            }
        }

        return null;
    }

    /**
     * Widens the box by amount at both Z ends; the cached width, height and radius keep their
     * values, and a later computeBounds rebuilds the box from the polygons without this widening.
     */
    public void stretchZ(float amount) {
        this.bounds[0].z -= amount;
        this.bounds[1].z += amount;
    }

    /**
     * Shifts position, every polygon and both box corners by the same delta; unlike moveTo it
     * leaves leadStart and leadEnd in place.
     */
    public void translate(float dx, float dy, float dz) {
        this.posX += dx;
        this.posY += dy;
        this.posZ += dz;
        int count = this.polygons.size();

        for(int i = 0; i < count; ++i) {
            this.polygons.get(i).translate(dx, dy, dz);
        }

        this.bounds[0].x += dx;
        this.bounds[0].y += dy;
        this.bounds[0].z += dz;
        this.bounds[1].x += dx;
        this.bounds[1].y += dy;
        this.bounds[1].z += dz;
    }

    /**
     * Each visible call takes the next free slot in the static draw array by post-incrementing its
     * counter, and the effect array likewise when registered.
     */
    public void cullAndQueue(float delta, GameCamera camera) {
        this.visible = this.isVisibleTo(camera);
        if (this.visible) {
            MainRenderer.drawables[MainRenderer.drawCount++] = this;
            if (this.registered) {
                GameLogic.effects[GameLogic.effectCount++] = this;
            }
        }
    }

    public void setFixedLevel(int level) {
        this.fixedLevel = level;
    }

    public void render(ShadowManager shadows) {
        this.renderer.drawSimple(this.primaryMesh, shadows, this.interactive);
    }

    public void setAlertSound(SoundId sound) {
        this.alertSound = sound;
    }

    /**
     * The first renderer added becomes this.renderer; later ones only join the list.
     */
    public void addRenderer(ObjectRenderer renderer) {
        this.renderers.add(renderer);
        if (this.renderers.size() == 1) {
            this.renderer = renderer;
        }

    }

    public void setCollisionMode(CullMode mode) {
        this.collisionMode = mode;
    }

    /**
     * Only the first mesh seeds leadStart/leadEnd and becomes primaryMesh: the size check before
     * add handles the former, the one after it the latter.
     */
    public void addMesh(RenderableMesh mesh) {
        if (this.meshes.size() == 0) {
            this.leadStart = mesh.offsetX;
            this.leadEnd = mesh.offsetY;
        }

        this.meshes.add(mesh);
        if (this.meshes.size() == 1) {
            this.primaryMesh = mesh;
        }

    }

    /**
     * The new renderer takes the primary renderer's scale; if it is the first one, addRenderer has
     * just made it primary, so it copies its own scale.
     */
    public void addMeshWithRenderer(RenderableMesh mesh, ObjectRenderer meshRenderer) {
        this.addMesh(mesh);
        this.addRenderer(meshRenderer);
        meshRenderer.scale = this.renderer.scale;
        meshRenderer.setVertexFormat(mesh);
    }

    /**
     * Uses the checkpoint's position when one is set, else the stage start. An object whose far Z
     * bound lies past that point starts at sweepStep 1, so isVisibleTo treats it as already
     * entered and draws it without waiting for its far corner to come into view.
     */
    public void checkCameraDepth(GameManager game, int depth) {
        Event overlay = game.checkpoint;
        float startZ;
        if (overlay != null) {
            startZ = overlay.getPosition();
        } else {
            startZ = game.stage.getStartZ();
        }

        if (this.bounds[1].z > startZ) {
            this.sweepStep = 1;
        }

    }

    /**
     * Keeps the given list itself and reads the first point of the first polygon for baseY, so the
     * list must hold a polygon with a point; ready lets isReady and alignBehind accept the object.
     */
    public void setPolygons(ArrayList polygons) {
        this.polygons = polygons;
        this.baseY = this.polygons.get(0).getPoint(0).y;
        this.ready = true;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    /**
     * The array is cloned, so later edits by the caller do not reach pos, and snapshot gets its
     * own copy. Every polygon is then turned by position[1] around (posX, posZ), so a second call
     * turns them again.
     */
    public void setPosition(float[] position) {
        this.pos = (float[])position.clone();
        this.snapshot = (float[])this.pos.clone();
        Iterator iterator = this.polygons.iterator();

        while(iterator.hasNext()) {
            Polygon polygon = (Polygon)iterator.next();
            polygon.rotate(this.posX, this.posZ, position[1]);
        }

    }

    /**
     * Does nothing unless the object is interactive and ready. By default the lead is leadEnd −
     * leadStart at height leadStart; the first other object that is ready, overlaps this one's
     * first polygon, starts lower and is wider than 300 replaces them with leadEnd −
     * other.leadStart and other.leadStart.
     */
    public void alignBehind(MapObject[] others, float[] direction) {
        float boundY = this.leadStart;
        if (!this.interactive || !this.ready) {
            return;
        }

        float lead = this.getLeadDistance();

        for(int i = 0; i < others.length; ++i) {
            MapObject other = others[i];
            if (other.isReady() && other.polygons.get(0).intersects(this.polygons.get(0)) && other.leadStart < this.leadStart && other.getWidth() > 300.0F) {
                lead = this.leadEnd - other.leadStart;
                boundY = other.leadStart;
                break;
            }
        }

        if (lead > 0.0F) {
            // tan(atan2(z, y)) is z / y, so the box grows by lead × z / y along Z: lead 100 with
            // direction Y 1, Z 0.5 gives 50, moving bounds[0].z back by 50. A negative result
            // moves bounds[1].z forward instead, and either way the growth is capped at 200.
            float extension = (float)(lead * Math.tan((float)Math.atan2(direction[2], direction[1])));
            if (extension > 0.0F) {
                extension = Math.min(extension, 200.0F);
                this.bounds[0].z -= extension;
            } else if (extension < 0.0F) {
                extension = Math.max(extension, -200.0F);
                this.bounds[1].z -= extension;
            }

            this.bounds[1].y = boundY;
            this.bounds[0].y = boundY;
        }
    }

    /**
     * The radius quick-reject runs only when both objects have valid bounds. It rejects when dx² +
     * dz² exceeds the square of the sum of the two radii. Otherwise every polygon pair is tested.
     */
    boolean collidesWith(MapObject other) {
        if (this.boundsValid && other.boundsValid) {
            float dx = this.posX - other.posX;
            float dz = this.posZ - other.posZ;
            // Sum of squares plus 2√(r1²·r2²) is (r1 + r2)²: radiusSq 9 and 16 give 9 + 16 + 24 =
            // 49 = 7², so centres more than 7 apart in X/Z are rejected.
            if (dx * dx + dz * dz > this.radiusSq + other.radiusSq + 2.0F * (float)Math.sqrt(this.radiusSq * other.radiusSq)) {
                return false;
            }
        }

        // Exact test: true on the first intersecting polygon pair, and false when either list is
        // empty.
        int count = this.polygons.size();
        int otherCount = other.polygons.size();

        for(int i = 0; i < count; ++i) {
            for(int j = 0; j < otherCount; ++j) {
                if (this.polygons.get(i).intersects(other.polygons.get(j))) {
                    return true;
                }
            }
        }

        return false;
    }

    // sweepStep follows the object past the camera: 0 not yet seen, 1 entered, 2 leaving, 3 passed.
    public boolean isVisibleTo(GameCamera camera) {
        // Objects more than 1500 from the camera in Z are rejected before any other test, whatever
        // sweepStep holds.
        float dz = camera.eyePosition[2] - this.posZ;
        if (!(dz > 1500.0F) && !(dz < -1500.0F)) {
            if (meshTest) {
                return hitsCameraDetailed(camera);
            } else {
                // Step 0 waits for the far corner bounds[1] to come into view; step 1 stays
                // visible and advances once the camera's Z is below posZ and the near corner
                // bounds[0] is in view; step 2 stays visible while that corner is in view, then
                // moves to 3, which always returns false.
                switch(this.sweepStep) {
                    case 0:
                        if (this.overlapsAxis(this.bounds[1], camera)) {
                            this.sweepStep = 1;
                            return true;
                        }
                        break;
                    case 1:
                        if (camera.eyePosition[2] < this.posZ && this.overlapsAxis(this.bounds[0], camera)) {
                            this.sweepStep = 2;
                        }

                        return true;
                    case 2:
                        if (this.overlapsAxis(this.bounds[0], camera)) {
                            return true;
                        }

                        this.sweepStep = 3;
                }

                return false;
            }
        } else {
            return false;
        }
    }

    protected final float dotYZ(float[] a, float[] b) {
        return a[1] * b[1] + a[2] * b[2];
    }

    /**
     * Computes radiusSq only for boxes no larger than 200 on either side that contain posX and
     * posZ; otherwise it clears boundsValid. The radius is the half-diagonal, doubled when the
     * polygon centre lies more than 10 from the position: a 40 × 20 box centred on it gives 20² +
     * 10² = 500, the same box off-centre gives 40² + 20² = 2000.
     */
    void updateRadius() {
        if (!(this.width > 200.0F) && !(this.height > 200.0F)) {
            if (!(this.bounds[0].x > this.posX) && !(this.bounds[1].x < this.posX)) {
                if (!(this.bounds[0].z > this.posZ) && !(this.bounds[1].z < this.posZ)) {
                    float centerX = this.centerX();
                    float centerZ = this.centerZ();
                    float halfWidth = this.width * 0.5F;
                    float halfHeight = this.height * 0.5F;
                    if (Math.abs(centerX - this.posX) > 10.0F || Math.abs(centerZ - this.posZ) > 10.0F) {
                        halfWidth *= 2.0F;
                        halfHeight *= 2.0F;
                    }

                    this.radiusSq = halfWidth * halfWidth + halfHeight * halfHeight;
                    if (this.radiusSq == 0.0F) {
                        Log.e(TAG, "Object has 0 radius!?!?!: " + this.objectName + ", " + this.posX + "," + this.posY + "," + this.posZ + ", " + this.typeId + ", " + halfWidth + "," + halfHeight);
                    }
                } else {
                    this.boundsValid = false;
                }
            } else {
                this.boundsValid = false;
            }
        } else {
            this.boundsValid = false;
        }
    }

    public void stretchX(float amount) {
        this.bounds[0].x -= amount;
        this.bounds[1].x += amount;
    }

    /**
     * Turns only the polygons; position, pos and bounds stay as they are.
     */
    void rotatePolygons(float centerX, float centerZ, float angle) {
        for(int i = 0; i < this.polygons.size(); ++i) {
            this.polygons.get(i).rotate(centerX, centerZ, angle);
        }

    }

    public void setSpawnLevel(int level) {
        this.spawnLevel = level;
    }

    /**
     * Replaces the first mesh with the same name in its list slot, and as primaryMesh if it was
     * primary; when none matches, the list is left unchanged and every existing name is logged.
     */
    public void replaceMesh(RenderableMesh mesh) {
        int found = 0;

        int i;
        RenderableMesh existing;
        for (i = 0; i < this.meshes.size(); ++i) {
            existing = (RenderableMesh) this.meshes.get(i);
            if (existing.getName().equals(mesh.getName())) {
                if (existing == this.primaryMesh) {
                    this.primaryMesh = mesh;
                }

                this.meshes.set(i, mesh);
                found = 1;
                break;
            }
        }

        if (found == 0) {
            Log.e(TAG, "Couldn't find: mesh with name: " + mesh.getName());

            for (i = 0; i < this.meshes.size(); ++i) {
                existing = (RenderableMesh) this.meshes.get(i);
                Log.e(TAG, existing.getName());
            }

        }
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    /**
     * Both come from the same clone of position, so prevPos and lastPos start equal and apart from
     * the caller's array.
     */
    public void setPrevPos(float[] position) {
        this.prevPos = (float[])position.clone();
        this.lastPos = (float[])this.prevPos.clone();
    }

    boolean canCollideWith(MapObject other) {
        // The base isCollidable returns false, so here collidesWith is never evaluated.
        return other.isCollidable() && this.collidesWith(other);
    }

    /**
     * The same vertical test as overlapsAxis, but on the normalised 3D direction to each polygon
     * point, returning true on the first point in view; with unit vectors the depth is a cosine,
     * so the limit is that cosine times tan of the half field of view.
     */
    boolean overlapsView(GameCamera camera) {
        for(int i = 0; i < this.polygons.size(); ++i) {
            Polygon polygon = this.polygons.get(i);

            for(int j = 0; j < polygon.getPointCount(); ++j) {
                Point2 point = polygon.getPoint(j);
                float[] delta = this.scratch;
                delta[0] = point.x - camera.eyePosition[0];
                delta[1] = point.y - camera.eyePosition[1];
                delta[2] = point.z - camera.eyePosition[2];
                GlUtil.normalize(delta);
                float limit = (float)(this.dot(this.scratch, camera.forwardVector) * Math.tan(camera.halfFovRadians));
                float vertical = this.dot(this.scratch, camera.cameraUp);
                if (!(vertical > limit) && !(vertical < -limit)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Polygon getMinY/getMaxY values become the box's Z range; a null or empty list leaves
     * everything unchanged.
     */
    public void computeBounds() {
        if (this.polygons != null && this.polygons.size() != 0) {
            float minX = this.polygons.get(0).getMinX();
            float minY = this.polygons.get(0).getMinY();
            float pointY = this.polygons.get(0).getPoint(0).y;
            float maxX = minX;
            float maxY = minY;
            Iterator iterator = this.polygons.iterator();

            while(iterator.hasNext()) {
                Polygon polygon = (Polygon)iterator.next();
                float value = polygon.getMinX();
                if (value < minX) {
                    minX = value;
                }

                value = polygon.getMaxX();
                if (value > maxX) {
                    maxX = value;
                }

                value = polygon.getMinY();
                if (value < minY) {
                    minY = value;
                }

                value = polygon.getMaxY();
                if (value > maxY) {
                    maxY = value;
                }
            }

            // Symmetric objects get one square range covering both axes: X −10..10 and Y −30..20
            // give −30..20 on both X and Z.
            if (this.symmetric) {
                if (minY < minX) {
                    minX = minY;
                }

                if (maxY > maxX) {
                    maxX = maxY;
                }

                this.bounds[0].x = minX;
                this.bounds[0].z = minX;
                this.bounds[1].x = maxX;
                this.bounds[1].z = maxX;
            } else {
                this.bounds[0].x = minX;
                this.bounds[0].z = minY;
                this.bounds[1].x = maxX;
                this.bounds[1].z = maxY;
            }

            // Both corners take the height of the first polygon's first point, not a min or max.
            this.bounds[0].y = pointY;
            this.bounds[1].y = pointY;
            this.width = this.bounds[1].x - this.bounds[0].x;
            this.height = this.bounds[1].z - this.bounds[0].z;
            if (this.height == 0.0F || this.width == 0.0F) {
                Log.e(TAG, "Object has 0 width or height: " + this.objectName);
            }

            this.minY = this.bounds[0].z;
            this.maxY = this.bounds[1].z;
            this.minX = this.bounds[0].x;
            this.maxX = this.bounds[1].x;
            // Runs last, as it reads width, height and the new bounds.
            this.updateRadius();
        }
    }

    /**
     * scaleCore scales the renderer, the polygons around (posX, posZ) and radiusSq, and stretch
     * scales polygon Y; the lead values and box Z are then multiplied as they stand, while box X
     * is not touched.
     */
    public void scale(final float n) {
        this.scaleCore(n);
        this.stretch(n);
        this.leadStart *= n;
        this.leadEnd *= n;
        this.bounds[0].z *= n;
        this.bounds[1].z *= n;
    }

    /**
     * Passes the three values to the primary renderer as its self-illumination; other renderers in
     * the list are unchanged.
     */
    public void moveRenderer(float red, float green, float blue) {
        this.renderer.setSelfIllumination(red, green, blue);
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public void setPivot(RenderableMesh pivot) {
        this.pivot = pivot;
    }

    public void setSymmetric(boolean symmetric) {
        this.symmetric = symmetric;
    }

    public void onPositionChanged(float[] topLeft, float[] bottomRight) {
    }

    public boolean collidesWithBox(MapObject other) {
        return this.collidesWith(other);
    }

    /**
     * The do-while skips polygons without points. A point counts when it lies within the vertical
     * limit, no deeper than cameraDistance along forwardVector, and within the horizontal limit,
     * which is the vertical limit times zoom; the offset is not normalised, so both limits grow
     * with depth.
     */
    protected boolean hitsCameraDetailed(GameCamera camera) {
        Iterator iterator = this.polygons.iterator();

        while(true) {
            Polygon polygon;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                polygon = (Polygon)iterator.next();
            } while(polygon.getPointCount() <= 0);

            for(int i = 0; i < polygon.getPointCount(); ++i) {
                Point2 point = (Point2)polygon.points.get(i);
                float[] delta = this.scratch;
                delta[0] = point.x - camera.eyePosition[0];
                delta[1] = point.y - camera.eyePosition[1];
                delta[2] = point.z - camera.eyePosition[2];
                float depth = this.dot(delta, camera.forwardVector);
                float limit = camera.tanHalfFov * depth;
                float vertical = this.dot(this.scratch, camera.cameraUp);
                if (!(vertical > limit) && !(vertical < -limit) && !(depth > camera.cameraDistance)) {
                    float horizontal = this.dot(this.scratch, camera.rightVector);
                    float horizontalLimit = limit * camera.zoom;
                    if (!(horizontal > horizontalLimit) && !(horizontal < -horizontalLimit)) {
                        return true;
                    }
                }
            }
        }
    }

    /**
     * Changes pos[1] only; unlike lift, the polygons keep their orientation.
     */
    void addHeading(float amount) {
        this.pos[1] += amount;
    }

    /**
     * Works in deltas from the current position so polygons and box follow; the lead values shift
     * by dy as well, which translate does not do.
     */
    public void moveTo(final float posX, final float posY, final float posZ) {
        final float dx = posX - this.posX;
        final float dy = posY - this.posY;
        final float dz = posZ - this.posZ;
        this.posX = posX;
        this.posY = posY;
        this.posZ = posZ;
        for (int size = this.polygons.size(), i = 0; i < size; ++i) {
            this.polygons.get(i).translate(dx, dy, dz);
        }
        this.bounds[0].x += dx;
        this.bounds[0].y += dy;
        this.bounds[0].z += dz;
        this.bounds[1].x += dx;
        this.bounds[1].y += dy;
        this.bounds[1].z += dz;
        this.leadStart += dy;
        this.leadEnd += dy;
    }

    public void setSolid(boolean solid) {
        this.interactive = solid;
    }

    boolean isCollidable() {
        return false;
    }

    /**
     * A fixed level means that level only: fixedLevel 2 is active for level 2 alone. Otherwise the
     * object is active from spawnLevel up: spawnLevel 3 is active for 3, 4 and beyond.
     */
    public boolean isActiveFor(int level) {
        return this.fixedLevel != -1 ? this.fixedLevel == level : this.spawnLevel <= level;
    }

    public boolean collides(MapObject other) {
        return this.collidesWith(other);
    }

    public void markSurfaceReady() {
    }

    /**
     * Adds amount to pos[1], the entry setPosition turns by, and turns every polygon by the same
     * amount around (posX, posZ) to match.
     */
    void lift(float amount) {
        this.pos[1] += amount;

        for(int i = 0; i < this.polygons.size(); ++i) {
            this.polygons.get(i).rotate(this.posX, this.posZ, amount);
        }

    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * No radius quick reject here: every polygon pair goes to containsNthPoint with 2 until one
     * returns true.
     */
    public boolean collidesWithSegments(MapObject other) {
        int count = this.polygons.size();
        int otherCount = other.polygons.size();

        for(int i = 0; i < count; ++i) {
            for(int j = 0; j < otherCount; ++j) {
                if (this.polygons.get(i).containsNthPoint(other.polygons.get(j), 2)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Midpoint of the smallest and largest X over all points, starting from the first point of the
     * first polygon, which must therefore exist; else-if is enough because min and max both start
     * at that point.
     */
    float centerX() {
        Point2 point = (Point2)this.polygons.get(0).points.get(0);
        float maxX = point.x;
        float minX = point.x;

        for(int i = 0; i < this.polygons.size(); ++i) {
            Polygon polygon = this.polygons.get(i);

            for(int j = 0; j < polygon.points.size(); ++j) {
                point = (Point2)polygon.points.get(j);
                if (point.x < minX) {
                    minX = point.x;
                } else if (point.x > maxX) {
                    maxX = point.x;
                }
            }
        }

        return minX + (maxX - minX) * 0.5F;
    }

    public void setBoundsValid(boolean valid) {
        this.boundsValid = valid;
    }

    /**
     * Needs a primary renderer. radiusSq takes n², so the radius itself scales by n: n = 2 turns
     * 500 into 2000.
     */
    public void scaleCore(final float n) {
        this.renderer.scale *= n;
        for (int size = this.polygons.size(), i = 0; i < size; ++i) {
            this.polygons.get(i).scale(this.posX, this.posZ, n);
        }
        this.radiusSq *= n * n;
    }

    float centerZ() {
        Point2 point = (Point2)this.polygons.get(0).points.get(0);
        float maxZ = point.z;
        float minZ = point.z;

        for(int i = 0; i < this.polygons.size(); ++i) {
            Polygon polygon = this.polygons.get(i);

            for(int j = 0; j < polygon.points.size(); ++j) {
                point = (Point2)polygon.points.get(j);
                if (point.z < minZ) {
                    minZ = point.z;
                } else if (point.z > maxZ) {
                    maxZ = point.z;
                }
            }
        }

        return minZ + (maxZ - minZ) * 0.5F;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void stretch(final float n) {
        for (int size = this.polygons.size(), i = 0; i < size; ++i) {
            this.polygons.get(i).scaleY(n);
        }
    }

    public RenderableMesh getFirstMesh() {
        return (RenderableMesh)this.meshes.get(0);
    }

    /**
     * Makes n the absolute scale: with a current scale of 2, setScale(3) calls scaleCore(1.5).
     */
    public void setScale(final float n) {
        this.scaleCore(n / this.renderer.scale);
    }

    public ObjectRenderer getRenderer() {
        return (ObjectRenderer)this.renderers.get(0);
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    /**
     * 0 with no polygons; otherwise the value computeBounds last stored.
     */
    public float getHeight() {
        return this.polygons.size() == 0 ? 0.0F : this.height;
    }

    public float getWidth() {
        return this.polygons.size() == 0 ? 0.0F : this.width;
    }

    public float getMaxZ() {
        return this.posZ + this.maxY;
    }

    public float getMinZ() {
        return this.posZ + this.minY;
    }

    float getLeadDistance() {
        return this.leadEnd - this.leadStart;
    }

    public boolean hasMeshes() {
        return this.meshes.size() > 0;
    }

    public void updateRenderers() {
        Iterator iterator = this.renderers.iterator();

        while(iterator.hasNext()) {
            ((ObjectRenderer)iterator.next()).locateUniforms();
        }

    }

    /**
     * ALWAYS_IN passes at any height; CHECKY passes once posY + offset reaches 145, for example
     * posY 140 with offset 10; other modes fail.
     */
    boolean isInRange() {
        return this.collisionMode == CullMode.ALWAYS_IN || this.collisionMode == CullMode.CHECKY && this.posY + this.offset >=145;
    }

    boolean isReady() {
        return this.ready ? true : false;
    }

    public void onLoad() {
    }

    public void drawAt() {
        this.renderer.updateMatrices(this.posX, this.posY, this.posZ, this.pos);
    }

    public void enqueue() {
        MainRenderer.drawables[MainRenderer.drawCount++] = this;
    }

    /**
     * Empties the list only: hasRenderer turns false while render and draw still use the renderer
     * field.
     */
    public void clearRenderers() {
        this.renderers.clear();
    }

    /**
     * Draws the first mesh through the primary renderer; with no meshes, get(0) throws
     * IndexOutOfBoundsException.
     */
    public void draw() {
        this.renderer.draw((RenderableMesh)this.meshes.get(0));
    }

    public void onDestroy() {
    }

    public boolean hasRenderer() {
        return !this.renderers.isEmpty();
    }

    /**
     * x is then a lane position from 0 to 99, mapped across the view once the view's width at
     * the flight plane is known (MovingMapObject.onPositionChanged).
     */
    public void setRelativeX(boolean relative) {
        this.relativeX = relative;
    }

    /**
     * An object that receives no shadows draws its lit renderer with the program that skips the
     * shadow lookup.
     */
    public void setShadowReceiver(boolean receiver) {
        // Only the switch to non-receiving is handled: passing true, or having no renderer yet,
        // changes nothing, and program types other than the three listed keep their program.
        if (receiver || this.renderer == null) {
            return;
        }
        ShaderType type = this.renderer.getShaderProgram().getProgramType();
        if (type == ShaderType.LIGHT || type == ShaderType.LIGHTNOSPECULAR) {
            this.renderer.setShaderProgram(ShaderManager.getOrCreateCached(ShaderType.LIGHTNONSHADOWRECEIVE));
        } else if (type == ShaderType.VERTEXBLENDTERRAIN) {
            this.renderer.setShaderProgram(ShaderManager.getOrCreateCached(ShaderType.VERTEXBLENDTERRAINNOSHADOWRECEIVE));
        }
    }

    /**
     * Visibility is worked out afresh, from "not yet seen", for the finished object, and its
     * renderer takes the object's place: objects that never move are drawn from these matrices.
     */
    public void updateCulling() {
        this.sweepStep = 0;
        this.visible = false;
        this.drawAt();
    }
}
