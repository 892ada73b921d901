/*
 * Animates an enemy by treating its meshes as frames: onTick advances a frame timer through
 * tickAnimation, and draw hands off to renderFrames. In the ANIMATED renderer mode,
 * randomizeOffset draws the current frame blended toward the next one by the timer's progress.
 * Play mode 0 loops over every mesh, while mode 1 loops over meshes 1..n-1 and draws mesh 0
 * underneath as a fixed base. kill and updateFade fade all frame renderers together, driven by
 * renderer 0's alpha.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.BlendMode;
import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.renderer.ObjectRenderer;

public class AnimatedSprite extends CpEnemy {
    /**
     * Any value other than 0 or 1 leaves frames unwrapped in tickAnimation and makes
     * randomizeOffset draw nothing.
     */
    int playMode = 1;

    protected int pauseState;
    public AnimatedSprite(int id, String str) {
        super(id,str);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Starts at 1, so frame 0 keeps whatever alpha super.onLoad() leaves.
        int i;
        for(i = 1; i < this.meshes.size(); ++i) {
            ((ObjectRenderer)this.renderers.get(i)).alphaValue = 1.0F;
        }
    }
    /**
     * How long one frame is held, in the same units as the delta passed to onTick.
     */
    float frameDuration = 25;
    public void setFrameDuration(float duration) {
        frameDuration = duration;
    }

    /**
     * Replaces the parent tick, so orbiting, tilt and firing all happen here, and the frame timer
     * runs only in ANIMATED mode. A tiltFactor of -1 leaves pos[2] alone; any other value makes
     * pos[2] follow the horizontal velocity.
     */
    @Override
    void onTick(GameCamera camera, float delta) {

        if(!disabled) {
            if(renderMode == RendererMode.ANIMATED) {
                tickAnimation(frameDuration, delta);
            }
            if(bounces) {
                applyOrbit(delta);
                if(tiltFactor != -1) {
                    pos[2] = tiltFactor*velocity[0];
                }
            }
            tryFire(delta);
        }
    }

    @Override
    public boolean isVisibleTo(GameCamera cam) {
        // Rejects anything more than 1500 away along z, in either direction, before the box test
        // or the parent's test runs.
        if(cam.eyePosition[2] - posZ > 1500 || cam.eyePosition[2] - posZ < -1500) return false;
        if(useBoxTest)return hitsCameraDetailed(cam);
        return super.isVisibleTo(cam);
    }
    float elapsed = 0;
    int currentFrame = 1;
    float progress = 0;
    boolean useBoxTest = false;
    int step = 1;
    /**
     * MULTI_RENDERER positions and draws each mesh with its own renderer. ONE_RENDERER draws every
     * mesh through the shared renderer without updating its matrices here. ANIMATED draws only the
     * blended frame pair.
     */
    protected void renderFrames() {
        switch(this.renderMode) {
            case MULTI_RENDERER:
                int ii;
                for(ii = 0; ii < this.meshes.size(); ++ii) {
                    ((ObjectRenderer)this.renderers.get(ii)).updateMatrices(this.posX, this.posY, this.posZ, this.pos);
                    ((ObjectRenderer)this.renderers.get(ii)).draw((RenderableMesh)this.meshes.get(ii));
                }
                break;
            case ANIMATED:
                randomizeOffset();
                break;
            case ONE_RENDERER:
                int i;
                for(i=0; i < meshes.size(); ++i) {
                    renderer.draw((RenderableMesh)this.meshes.get(i));
                }
                break;
        }
    }


    @Override
    public void kill(int cause) {
        super.kill(cause);
        // Frame renderers still set to no blending are switched to blending so that the alpha
        // updateFade copies onto them can show; renderer 0 is left unchanged.
        if(timeStep > 0) {
            for (int i = 1; i < meshes.size(); i++) {
                if (((ObjectRenderer) renderers.get(i)).blendMode == BlendMode.BLENDMODE_NONE) {
                    ((ObjectRenderer) renderers.get(i)).blendMode = BlendMode.BLENDMODE_BLEND;
                }
            }
        }

    }
    public void setPlayMode(int mode) {
        this.playMode = mode;
    }
    void tickAnimation(float frameTime, float delta) {
        if(pauseState==0) {
            elapsed += delta;
            // Time beyond frameTime is dropped rather than carried over: with frameTime 25 and
            // delta 10, elapsed goes 10, 20, 30, then the frame advances and elapsed resets to 0.
            if (elapsed > frameTime) {
                currentFrame += step;
                elapsed = 0;
                if (step > 0) {
                    // With 4 meshes and step 1, mode 0 plays 0,1,2,3,0 and mode 1 plays 1,2,3,1,
                    // never landing on frame 0.
                    if (currentFrame == meshes.size()) {
                        switch (playMode) {
                            case 0:
                                currentFrame = 0;
                                break;
                            case 1:
                                currentFrame = 1;
                                break;
                        }
                    }
                } else if (step < 0) {
                    switch (playMode) {
                        case 0:
                            if (currentFrame == -1) {
                                currentFrame = meshes.size() - 1;
                            }
                            break;
                        case 1:
                            if (currentFrame == 0) {
                                currentFrame = meshes.size() - 1;
                            }
                            break;
                    }
                }
            }
            // Fraction of the frame already held, for example 20/25 = 0.8; randomizeOffset uses it
            // as the blend weight.
            progress = elapsed/frameTime;
        }
    }

    // Blends the current frame into the next one; in play mode 1 frame 0 is always drawn as a base
    void randomizeOffset() {
        // The next frame, wrapped by the same rules as tickAnimation: in mode 1 with 4 meshes,
        // frame 3 blends toward frame 1.
        int offset = currentFrame + step;
        switch(playMode) {
            case 0:
                if(offset == meshes.size()) {
                    offset = 0;
                } else if(offset == -1) {
                    offset = meshes.size() - 1;
                }
                ((ObjectRenderer) renderers.get(currentFrame)).updateMatrices(posX, posY, posZ, pos);
                ((ObjectRenderer) renderers.get(currentFrame)).drawWithBlend((RenderableMesh) this.meshes.get(currentFrame), (RenderableMesh) this.meshes.get(offset), progress);
                break;
            case 1:
                ((ObjectRenderer)renderers.get(0)).draw((RenderableMesh)meshes.get(0));
                if(offset == meshes.size()) {
                    offset = 1;
                } else if(offset == 0) {
                    offset = meshes.size() - 1;
                }
                ((ObjectRenderer)renderers.get(currentFrame)).updateMatrices(posX,posY,posZ,pos);
                ((ObjectRenderer)renderers.get(currentFrame)).drawWithBlend((RenderableMesh)this.meshes.get(currentFrame), (RenderableMesh)this.meshes.get(offset), progress);
                break;
        }
    }

    @Override
    void updateFade(float delta) {

        ObjectRenderer baseRenderer = ((ObjectRenderer)renderers.get(0));
        // Drops by timeStep on every call, whatever delta is; starting from 1.0 with a timeStep of
        // 0.05, it takes 20 calls to reach 0 and set state 201.
        baseRenderer.alphaValue -= timeStep;
        if(baseRenderer.alphaValue <= 0) {
            state = 201;
            baseRenderer.alphaValue = 0.f;
        }
        for(int i=1; i < meshes.size();i++) {
            ((ObjectRenderer)renderers.get(i)).alphaValue  = baseRenderer.alphaValue;
        }
    }

    @Override
    public void draw() {
        // In state 100, a pivot mesh, if set, is drawn in place of the frames, and the extra
        // renderer draws mesh while its alpha is above 0.
        if(state != 100) {
            renderFrames();
        } else {
            if(pivot != null) {
                this.renderer.draw(pivot);
            } else {
                renderFrames();
            }
            if(this.extraRenderer.alphaValue > 0) {
                this.extraRenderer.updateMatrices(this.posX,this.posY,this.posZ,this.pos);
                this.extraRenderer.draw(mesh);
            }
        }
    }

    public void setUseBoxTest(boolean enabled) {
        this.useBoxTest = enabled;
    }

    /**
     * A sprite that does not animate keeps its current frame (tickAnimation runs only while
     * pauseState is 0).
     */
    public void setAnimating(boolean animating) {
        this.pauseState = animating ? 0 : 1;
    }
}
