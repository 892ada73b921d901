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
     * When set, isVisibleTo uses the per-point frustum test and never advances sweepStep.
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
    Point2[] bounds;
    public boolean visible;
    public boolean paused;
    public float baseY;
    boolean flipped;
    float[] pos;
    float[] prevPos;
    float[] lastPos;
    ObjectRenderer renderer;
    RenderableMesh pivot;
    RenderableMesh primaryMesh;
    public ArrayList renderers;
    ArrayList meshes;
    float offset;
    boolean ready;
    float radiusSq;
    boolean boundsValid;
    public int phase;
    private float pendingOffset;
    float minY;
    float maxY;
    float minX;
    float maxX;
    float width;
    public float height;
    public String label;
    boolean debug;
    float[] scratch;
    float[] tmp;
    protected boolean active;
    float[] snapshot;
    int sweepStep;
    boolean selected;
    public float leadStart;
    public float leadEnd;
    boolean registered;
    FloatBuffer vertexBuffer;
    public boolean enabled;
    boolean relativeX;
    public int spawnLevel;
    public int fixedLevel;
    /**
     * Bounds start as two points at the origin. drawFrame must run before width, height, radiusSq
     * or the X/Z bounds mean anything.
     */
    public MapObject(int var1,String var2) {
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
        this.typeId = var1;
        this.objectName = var2;
        this.polygons = new ArrayList();
        this.bounds[0] = new Point2(0.0F, 0.0F, 0.0F);
        this.bounds[1] = new Point2(0.0F, 0.0F, 0.0F);
        this.renderers = new ArrayList();
        this.tmp = new float[3];
    }

    // Checks the point against the camera's vertical field of view, using only the Y/Z plane.
    private boolean overlapsAxis(Point2 var1, GameCamera var2) {
        float[] var3 = this.scratch;
        var3[1] = var1.y - var2.eyePosition[1];
        var3[2] = var1.z - var2.eyePosition[2];
        // The limit is scaled by the depth along forward. A point behind the eye gives a negative
        // limit, and then no value passes.
        float var4 = this.dotYZ(var3, var2.forwardVector) * var2.tanHalfFov;
        float var5 = this.dotYZ(this.scratch, var2.cameraUp);
        boolean var6;
        if (!(var5 > var4) && !(var5 < -var4)) {
            var6 = true;
        } else {
            var6 = false;
        }

        return var6;
    }

    /**
     * Average X/Z distance of every polygon point from the origin. Points (3,4) and (0,0) give (5
     * + 0) / 2 = 2.5. With no points the result is 0/0.
     */
    float drawToScreen() {
        float var1 = 0.0F;
        int var2 = 0;
        Iterator var4 = this.polygons.iterator();

        while(var4.hasNext()) {
            Polygon var3 = (Polygon)var4.next();

            for(int var5 = 0; var5 < var3.getPointCount(); ++var2) {
                Point2 var6 = var3.getPoint(var5);
                float var7 = var6.x;
                float var8 = var6.z;
                var1 += (float)Math.sqrt((double)(var7 * var7 + var8 * var8));
                ++var5;
            }
        }

        return var1 / (float)var2;
    }

    protected final float dot(float[] var1, float[] var2) {
        return var1[0] * var2[0] + var1[1] * var2[1] + var1[2] * var2[2];
    }

    public RenderableMesh findMesh(String var1) {
        Iterator var3 = this.meshes.iterator();

        while(var3.hasNext()) {
            RenderableMesh var2 = (RenderableMesh)var3.next();
            if (var2.getName().equals(var1)) {
                return var2;
            }
        }

        return null;
    }

    public void stretchZ(float var1) {
        this.bounds[0].z -= var1;
        this.bounds[1].z += var1;
    }

    /**
     * Polygons and both bound corners move with the position. leadStart and leadEnd do not move
     * here, unlike in moveTo.
     */
    public void translate(float var1, float var2, float var3) {
        this.posX += var1;
        this.posY += var2;
        this.posZ += var3;
        int var5 = this.polygons.size();

        for(int var4 = 0; var4 < var5; ++var4) {
            ((Polygon)this.polygons.get(var4)).translate(var1, var2, var3);
        }

        this.bounds[0].x += var1;
        this.bounds[0].y += var2;
        this.bounds[0].z += var3;
        this.bounds[1].x += var1;
        this.bounds[1].y += var2;
        this.bounds[1].z += var3;
    }

    /**
     * Slots are written without a capacity check, so drawables and effects must have room for
     * every visible object in the frame.
     */
    public void cullAndQueue(float var1, GameCamera var2) {
        this.visible = this.isVisibleTo(var2);
        if (this.visible) {
            Renderable[] var3 = MainRenderer.drawables;
            int var4 = MainRenderer.drawCount;
            MainRenderer.drawCount = var4 + 1;
            var3[var4] = this;
            if (this.registered) {
                GameLogic.effects[GameLogic.effectCount++] = this;
            }
        }
    }

    public void setFixedLevel(int var1) {
        this.fixedLevel = var1;
    }

    public void render(ShadowManager var1) {
        this.renderer.drawSimple(this.primaryMesh, var1, this.interactive);
    }

    public void setParent(SoundId var1) {
        this.alertSound = var1;
    }

    /**
     * The first renderer added becomes the default one used by render, drawAt, scale and
     * moveRenderer.
     */
    public void addRenderer(ObjectRenderer var1) {
        this.renderers.add(var1);
        if (this.renderers.size() == 1) {
            this.renderer = var1;
        }

    }

    public void setCollisionMode(CullMode var1) {
        this.collisionMode = var1;
    }

    /**
     * The first mesh decides leadStart and leadEnd and becomes primaryMesh. Later meshes only join
     * the list.
     */
    public void addMesh(RenderableMesh var1) {
        if (this.meshes.size() == 0) {
            this.leadStart = var1.offsetX;
            this.leadEnd = var1.offsetY;
        }

        this.meshes.add(var1);
        if (this.meshes.size() == 1) {
            this.primaryMesh = var1;
        }

    }

    public void addMeshWithRenderer(RenderableMesh var1, ObjectRenderer var2) {
        // addRenderer must come before reading this.renderer. On the first call that is what makes
        // it non-null, and the new renderer then copies its own scale.
        this.addMesh(var1);
        this.addRenderer(var2);
        var2.scale = this.renderer.scale;
        var2.setVertexFormat(var1);
    }

    public void checkCameraDepth(GameManager var1, int var2) {
        // The overlay event's position takes precedence over the stage depth. A far bound beyond
        // it marks the object as already entered.
        Event var3 = var1.checkpoint;
        float var4;
        if (var3 != null) {
            var4 = var3.getPosition();
        } else {
            var4 = var1.stage.getStartZ();
        }

        if (this.bounds[1].z > var4) {
            this.sweepStep = 1;
        }

    }

    /**
     * The list is kept by reference. It must hold at least one polygon with at least one point,
     * because baseY reads the first point.
     */
    public void setPolygons(ArrayList var1) {
        this.polygons = var1;
        this.baseY = ((Polygon)this.polygons.get(0)).getPoint(0).y;
        this.ready = true;
    }

    public void setRegistered(boolean var1) {
        this.registered = var1;
    }

    public void setPosition(float[] var1) {
        // snapshot is a separate clone, so later changes to pos leave it unchanged. The Y
        // component is also applied as the polygon rotation about (posX, posZ).
        this.pos = (float[])var1.clone();
        this.snapshot = (float[])this.pos.clone();
        Iterator var4 = this.polygons.iterator();

        while(var4.hasNext()) {
            Polygon var3 = (Polygon)var4.next();
            var3.rotate(this.posX, this.posZ, var1[1]);
        }

    }

    /**
     * Only interactive, ready objects are adjusted.
     */
    public void alignBehind(MapObject[] var1, float[] var2) {
        float var5 = this.leadStart;
        if (!this.interactive || !this.ready) {
            return;
        }

        float var4 = this.getLeadDistance();

        // Takes the first wider-than-300 ready object whose first polygon overlaps this one's and
        // that starts lower. The lead is then measured from that object's leadStart. This object
        // never matches itself, because leadStart < leadStart is false.
        for(int var3 = 0; var3 < var1.length; ++var3) {
            MapObject var6 = var1[var3];
            if (var6.isReady() && ((Polygon)var6.polygons.get(0)).intersects((Polygon)this.polygons.get(0)) && var6.leadStart < this.leadStart && var6.getWidth() > 300.0F) {
                var4 = this.leadEnd - var6.leadStart;
                var5 = var6.leadStart;
                break;
            }
        }

        if (var4 > 0.0F) {
            // tan(atan2(z, y)) is the z/y ratio of the direction. A lead of 50 with direction (_,
            // 1, 2) gives 100. A lead of 150 gives 300, which is clamped to 200.
            float var7 = (float)((double)var4 * Math.tan((double)((float)Math.atan2((double)var2[2], (double)var2[1]))));
            if (var7 > 0.0F) {
                var7 = Math.min(var7, 200.0F);
                // Positive values extend the near Z bound. Negative values extend the far Z bound
                // outward, because subtracting a negative adds.
                this.bounds[0].z -= var7;
            } else if (var7 < 0.0F) {
                var7 = Math.max(var7, -200.0F);
                this.bounds[1].z -= var7;
            }

            Point2[] var8 = this.bounds;
            var8[1].y = var5;
            var8[0].y = var5;
        }
    }

    /**
     * The radius quick-reject runs only when both objects have valid bounds. It rejects when dx² +
     * dz² exceeds the square of the sum of the two radii. Otherwise every polygon pair is tested.
     */
    boolean collidesWith(MapObject var1) {
        if (this.boundsValid && var1.boundsValid) {
            float var2 = this.posX - var1.posX;
            float var3 = this.posZ - var1.posZ;
            if (var2 * var2 + var3 * var3 > this.radiusSq + var1.radiusSq + 2.0F * (float)Math.sqrt((double)(this.radiusSq * var1.radiusSq))) {
                return false;
            }
        }

        int var4 = this.polygons.size();
        int var5 = var1.polygons.size();

        for(int var6 = 0; var6 < var4; ++var6) {
            for(int var7 = 0; var7 < var5; ++var7) {
                if (((Polygon)this.polygons.get(var6)).intersects((Polygon)var1.polygons.get(var7))) {
                    return true;
                }
            }
        }

        return false;
    }

    // sweepStep follows the object past the camera: 0 not yet seen, 1 entered, 2 leaving, 3 passed.
    public boolean isVisibleTo(GameCamera var1) {
        // Objects more than 1500 from the eye along Z are never visible, whatever their state.
        float var2 = var1.eyePosition[2] - this.posZ;
        if (!(var2 > 1500.0F) && !(var2 < -1500.0F)) {
            if (meshTest) {
                return hitsCameraDetailed(var1);
            } else {
                switch(this.sweepStep) {
                    case 0:
                        if (this.overlapsAxis(this.bounds[1], var1)) {
                            this.sweepStep = 1;
                            return true;
                        }
                        break;
                    case 1:
                        Point2 var3 = this.bounds[0];
                        if (var1.eyePosition[2] < this.posZ && this.overlapsAxis(var3, var1)) {
                            this.sweepStep = 2;
                        }

                        // Once entered, the object stays visible. It moves to step 2 only after
                        // the eye has passed posZ and the near bound is in view.
                        return true;
                    case 2:
                        if (this.overlapsAxis(this.bounds[0], var1)) {
                            return true;
                        }

                        // Step 3 is final here: every later call returns false.
                        this.sweepStep = 3;
                }

                return false;
            }
        } else {
            return false;
        }
    }

    protected final float dotYZ(float[] var1, float[] var2) {
        return var1[1] * var2[1] + var1[2] * var2[2];
    }

    /**
     * Either sets radiusSq or clears boundsValid. It clears boundsValid for footprints over 200 or
     * when the position lies outside the bounds. A cleared flag makes collidesWith skip the
     * quick-reject.
     */
    void getAspectRatio() {
        if (!(this.width > 200.0F) && !(this.height > 200.0F)) {
            if (!(this.bounds[0].x > this.posX) && !(this.bounds[1].x < this.posX)) {
                if (!(this.bounds[0].z > this.posZ) && !(this.bounds[1].z < this.posZ)) {
                    float var1 = this.centerX();
                    float var2 = this.centerZ();
                    float var3 = this.width * 0.5F;
                    float var4 = this.height * 0.5F;
                    // A box 40 by 20 centred on the position gives 20² + 10² = 500. If the centre
                    // is more than 10 away, the half sizes double, giving 40² + 20² = 2000.
                    if (Math.abs(var1 - this.posX) > 10.0F || Math.abs(var2 - this.posZ) > 10.0F) {
                        var3 *= 2.0F;
                        var4 *= 2.0F;
                    }

                    this.radiusSq = var3 * var3 + var4 * var4;
                    if (this.radiusSq == 0.0F) {
                        Log.e(TAG, "Object has 0 radius!?!?!: " + this.objectName + ", " + this.posX + "," + this.posY + "," + this.posZ + ", " + this.typeId + ", " + var3 + "," + var4);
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

    public void shiftLeft(float var1) {
        this.bounds[0].x -= var1;
        this.bounds[1].x += var1;
    }

    void movePolygons(float var1, float var2, float var3) {
        for(int var4 = 0; var4 < this.polygons.size(); ++var4) {
            ((Polygon)this.polygons.get(var4)).rotate(var1, var2, var3);
        }

    }

    public void setSpawnLevel(int var1) {
        this.spawnLevel = var1;
    }

    /**
     * Only the first mesh with the same name is replaced. primaryMesh follows it if it was that
     * mesh. When there is no match, the list is unchanged and the existing names are logged.
     */
    public void replaceMesh(RenderableMesh var1) {
        int var2 = 0;

        int var3;
        RenderableMesh var4;
        for (var3 = 0; var3 < this.meshes.size(); ++var3) {
            var4 = (RenderableMesh) this.meshes.get(var3);
            if (var4.getName().equals(var1.getName())) {
                if (var4 == this.primaryMesh) {
                    this.primaryMesh = var1;
                }

                this.meshes.set(var3, var1);
                var2 = 1;
                break;
            }
        }

        if (var2 == 0) {
            Log.e(TAG, "Couldn't find: mesh with name: " + var1.getName());

            for (var3 = 0; var3 < this.meshes.size(); ++var3) {
                var4 = (RenderableMesh) this.meshes.get(var3);
                Log.e(TAG, var4.getName());
            }

        }
    }

    public void setLabel(String var1) {
        this.label = var1;
    }

    public void setFlipped(boolean var1) {
        this.flipped = var1;
    }

    public void setPrevPos(float[] var1) {
        // lastPos is a separate clone, so the two arrays never alias.
        this.prevPos = (float[])var1.clone();
        this.lastPos = (float[])this.prevPos.clone();
    }

    boolean canCollideWith(MapObject other) {
        // The base resetDrawCount returns false, so here collidesWith is never evaluated.
        return other.resetDrawCount() && this.collidesWith(other);
    }

    /**
     * Same vertical field-of-view test as overlapsAxis, but in 3D with a normalized direction. The
     * first point inside ends the search.
     */
    boolean overlapsView(GameCamera var1) {
        for(int var2 = 0; var2 < this.polygons.size(); ++var2) {
            Polygon var3 = (Polygon)this.polygons.get(var2);

            for(int var4 = 0; var4 < var3.getPointCount(); ++var4) {
                Point2 var5 = var3.getPoint(var4);
                float[] var6 = this.scratch;
                var6[0] = var5.x - var1.eyePosition[0];
                var6[1] = var5.y - var1.eyePosition[1];
                var6[2] = var5.z - var1.eyePosition[2];
                GlUtil.normalize(var6);
                float var7 = (float)((double)this.dot(this.scratch, var1.forwardVector) * Math.tan((double)var1.halfFovRadians));
                float var8 = this.dot(this.scratch, var1.cameraUp);
                if (!(var8 > var7) && !(var8 < -var7)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Polygon Y extents become the object's Z bounds. The Y of both corners comes from the first
     * point of the first polygon.
     */
    public void drawFrame() {
        if (this.polygons != null && this.polygons.size() != 0) {
            float var1 = ((Polygon)this.polygons.get(0)).getMinX();
            float var2 = ((Polygon)this.polygons.get(0)).getMinY();
            float var3 = ((Polygon)this.polygons.get(0)).getPoint(0).y;
            // The maximums start from the first polygon's minimums. The loop visits that polygon
            // too, so its maximums still count.
            float var7 = var1;
            float var4 = var2;
            Iterator var8 = this.polygons.iterator();

            while(var8.hasNext()) {
                Polygon var6 = (Polygon)var8.next();
                float var5 = var6.getMinX();
                if (var5 < var1) {
                    var1 = var5;
                }

                var5 = var6.getMaxX();
                if (var5 > var7) {
                    var7 = var5;
                }

                var5 = var6.getMinY();
                if (var5 < var2) {
                    var2 = var5;
                }

                var5 = var6.getMaxY();
                if (var5 > var4) {
                    var4 = var5;
                }
            }

            // A symmetric object gets a square box spanning both axes. X from -10 to 30 and Z from
            // -5 to 50 both become -10 to 50.
            if (this.symmetric) {
                if (var2 < var1) {
                    var1 = var2;
                }

                if (var4 > var7) {
                    var7 = var4;
                }

                this.bounds[0].x = var1;
                this.bounds[0].z = var1;
                this.bounds[1].x = var7;
                this.bounds[1].z = var7;
            } else {
                this.bounds[0].x = var1;
                this.bounds[0].z = var2;
                this.bounds[1].x = var7;
                this.bounds[1].z = var4;
            }

            this.bounds[0].y = var3;
            this.bounds[1].y = var3;
            this.width = this.bounds[1].x - this.bounds[0].x;
            this.height = this.bounds[1].z - this.bounds[0].z;
            if (this.height == 0.0F || this.width == 0.0F) {
                Log.e(TAG, "Object has 0 width or height: " + this.objectName);
            }

            // minY and maxY hold Z extents relative to the object. getMinZ and getMaxZ add posZ.
            this.minY = this.bounds[0].z;
            this.maxY = this.bounds[1].z;
            this.minX = this.bounds[0].x;
            this.maxX = this.bounds[1].x;
            this.getAspectRatio();
        }
    }

    /**
     * Bound Z values are multiplied directly, not about posZ. width and height are left as they
     * were.
     */
    public void scale(final float n) {
        this.scaleCore(n);
        this.stretch(n);
        this.leadStart *= n;
        this.leadEnd *= n;
        this.bounds[0].z *= n;
        this.bounds[1].z *= n;
    }

    public void moveRenderer(float var1, float var2, float var3) {
        this.renderer.setSelfIllumination(var1, var2, var3);
    }

    public void setGroup(int var1) {
        this.group = var1;
    }

    public void setPivot(RenderableMesh var1) {
        this.pivot = var1;
    }

    public void setSymmetric(boolean var1) {
        this.symmetric = var1;
    }

    public void onPositionChanged(float[] var1, float[] var2) {
    }

    public boolean collidesWithBox(MapObject other) {
        return this.collidesWith(other);
    }

    /**
     * Polygons with no points are skipped. A point counts when it is inside the vertical limit and
     * within cameraDistance ahead. The horizontal limit is the vertical one multiplied by zoom.
     */
    protected boolean hitsCameraDetailed(GameCamera var1) {
        Iterator var3 = this.polygons.iterator();

        while(true) {
            Polygon var2;
            do {
                if (!var3.hasNext()) {
                    return false;
                }

                var2 = (Polygon)var3.next();
            } while(var2.getPointCount() <= 0);

            for(int var4 = 0; var4 < var2.getPointCount(); ++var4) {
                Point2 var5 = (Point2)var2.points.get(var4);
                float[] var6 = this.scratch;
                var6[0] = var5.x - var1.eyePosition[0];
                var6[1] = var5.y - var1.eyePosition[1];
                var6[2] = var5.z - var1.eyePosition[2];
                float var7 = this.dot(var6, var1.forwardVector);
                float var8 = var1.tanHalfFov * var7;
                float var9 = this.dot(this.scratch, var1.cameraUp);
                if (!(var9 > var8) && !(var9 < -var8) && !(var7 > var1.cameraDistance)) {
                    float var10 = this.dot(this.scratch, var1.rightVector);
                    float var11 = var8 * var1.zoom;
                    if (!(var10 > var11) && !(var10 < -var11)) {
                        return true;
                    }
                }
            }
        }
    }

    void addHeight(float var1) {
        float[] var2 = this.pos;
        var2[1] += var1;
    }

    public void moveTo(final float posX, final float posY, final float posZ) {
        // The deltas are taken before the fields are overwritten. Polygons and bounds are shifted
        // by them, and the lead values follow the Y delta.
        final float n = posX - this.posX;
        final float n2 = posY - this.posY;
        final float n3 = posZ - this.posZ;
        this.posX = posX;
        this.posY = posY;
        this.posZ = posZ;
        for (int size = this.polygons.size(), i = 0; i < size; ++i) {
            ((Polygon)this.polygons.get(i)).translate(n, n2, n3);
        }
        final Point2[] bounds = this.bounds;
        final int n4 = 0;
        bounds[n4].x += n;
        this.bounds[n4].y += n2;
        this.bounds[n4].z += n3;
        final Point2[] bounds2 = this.bounds;
        final int n5 = 1;
        bounds2[n5].x += n;
        this.bounds[n5].y += n2;
        this.bounds[n5].z += n3;
        this.leadStart += n2;
        this.leadEnd += n2;
    }

    public void setSolid(boolean var1) {
        this.interactive = var1;
    }

    boolean resetDrawCount() {
        return false;
    }

    public boolean isActiveFor(int var1) {
        // A fixedLevel of -1 means unfixed. With spawnLevel 3 the object is active at levels 3 and
        // above. With fixedLevel 5 it is active only at level 5.
        return this.fixedLevel != -1 ? this.fixedLevel == var1 : this.spawnLevel <= var1;
    }

    public boolean collides(MapObject var1) {
        return this.collidesWith(var1);
    }

    public void markSurfaceReady() {
    }

    /**
     * pos[1] and the polygon rotation advance by the same amount, matching how setPosition uses
     * the Y component.
     */
    void lift(float var1) {
        float[] var2 = this.pos;
        var2[1] += var1;

        for(int var3 = 0; var3 < this.polygons.size(); ++var3) {
            ((Polygon)this.polygons.get(var3)).rotate(this.posX, this.posZ, var1);
        }

    }

    public void setEnabled(boolean var1) {
        this.enabled = var1;
    }

    /**
     * There is no radius quick-reject here. Every polygon pair is checked with containsNthPoint.
     */
    public boolean collidesWithSegments(MapObject var1) {
        int var2 = this.polygons.size();
        int var3 = var1.polygons.size();

        for(int var4 = 0; var4 < var2; ++var4) {
            for(int var5 = 0; var5 < var3; ++var5) {
                if (((Polygon)this.polygons.get(var4)).containsNthPoint((Polygon)var1.polygons.get(var5), 2)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Midpoint of the X extent over all points. X from -10 to 30 gives 10. Throws if the first
     * polygon has no points.
     */
    float centerX() {
        Point2 var2 = (Point2)((Polygon)this.polygons.get(0)).points.get(0);
        float var1 = var2.x;
        float var3 = var2.x;

        for(int var4 = 0; var4 < this.polygons.size(); ++var4) {
            Polygon var5 = (Polygon)this.polygons.get(var4);

            for(int var6 = 0; var6 < var5.points.size(); ++var6) {
                var2 = (Point2)var5.points.get(var6);
                if (var2.x < var3) {
                    var3 = var2.x;
                } else if (var2.x > var1) {
                    var1 = var2.x;
                }
            }
        }

        return var3 + (var1 - var3) * 0.5F;
    }

    public void setBoundsValid(boolean var1) {
        this.boundsValid = var1;
    }

    /**
     * radiusSq grows by n², so scaling by 2 multiplies it by 4. Polygons scale about (posX, posZ).
     */
    public void scaleCore(final float n) {
        final ObjectRenderer renderer = this.renderer;
        renderer.scale *= n;
        for (int size = this.polygons.size(), i = 0; i < size; ++i) {
            ((Polygon)this.polygons.get(i)).scale(this.posX, this.posZ, n);
        }
        this.radiusSq *= n * n;
    }

    float centerZ() {
        Point2 var2 = (Point2)((Polygon)this.polygons.get(0)).points.get(0);
        float var1 = var2.z;
        float var3 = var2.z;

        for(int var4 = 0; var4 < this.polygons.size(); ++var4) {
            Polygon var5 = (Polygon)this.polygons.get(var4);

            for(int var6 = 0; var6 < var5.points.size(); ++var6) {
                var2 = (Point2)var5.points.get(var6);
                if (var2.z < var3) {
                    var3 = var2.z;
                } else if (var2.z > var1) {
                    var1 = var2.z;
                }
            }
        }

        return var3 + (var1 - var3) * 0.5F;
    }

    public void setSelected(boolean var1) {
        this.selected = var1;
    }

    public void stretch(final float n) {
        for (int size = this.polygons.size(), i = 0; i < size; ++i) {
            ((Polygon)this.polygons.get(i)).scaleY(n);
        }
    }

    public RenderableMesh getFirstMesh() {
        return (RenderableMesh)this.meshes.get(0);
    }

    public void setScale(final float n) {
        // Turns an absolute scale into a factor. Going from scale 2 to 3 applies 1.5. Only
        // scaleCore runs, so Y stretch and lead values are untouched.
        this.scaleCore(n / this.renderer.scale);
    }

    public ObjectRenderer getRenderer() {
        // Reads the list, not the renderer field. clearRenderers leaves the field set, and the
        // next addRenderer sets it again.
        return (ObjectRenderer)this.renderers.get(0);
    }

    public void setOffset(float var1) {
        this.offset = var1;
    }

    public float getHeight() {
        // Returns 0 without polygons, whatever value is stored.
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
        Iterator var1 = this.renderers.iterator();

        while(var1.hasNext()) {
            ((ObjectRenderer)var1.next()).locateUniforms();
        }

    }

    boolean isInRange() {
        // ALWAYS_IN always passes. CHECKY passes only when posY + offset is at least 145. Any
        // other mode never passes.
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
        Renderable[] var1 = MainRenderer.drawables;
        int var2 = MainRenderer.drawCount;
        MainRenderer.drawCount = var2 + 1;
        var1[var2] = this;
    }

    public void clearRenderers() {
        this.renderers.clear();
    }

    public void attachFirstMesh() {
        // Throws when no mesh has been added.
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
