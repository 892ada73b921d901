/*
 * Runs a forcefield enemy whose single fieldOn flag controls collision, acting and drawing, with
 * sound, animation and an optional child part kept in step. activate and deactivate carry out
 * these side effects. Timed switching for type 241 in onTick, and a one-time toggle through enable
 * (which handleDeathMode also calls), both flip fieldOn before calling them. setActive changes the
 * flag alone.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.SoundId;

public class ForcefieldBehaviour extends CpEnemy {

    /**
     * Set by the first enable call, so every later call, including one from handleDeathMode,
     * returns at once.
     */
    private boolean busy = false;
    /**
     * The forcefield state. It also answers isCollidable and canAct, and decides whether
     * draw adds the mesh.
     */
    private boolean fieldOn = true;

    float onDuration = 150;
    float offDuration = 150;
    float timer = 0;

    /**
     * Handle returned by playSound in activate and passed to stopSound in deactivate, so the same
     * sound instance that was started is the one stopped.
     */
    int forcefieldId = -1;

    /**
     * The attached child with typeId 16, set in attachChild. It stays null until such a child
     * arrives, and activate and deactivate both skip it while it is null.
     */
    MovingMapObject forcefieldPart = null;

    public ForcefieldBehaviour(int enemyType, String assetFileName) {

        super(enemyType, assetFileName);

        this.hidden = true;
        this.animate = true;
    }

    private void deactivate() {

        GameManager.soundEngine.stopSound(SoundId.FORCEFIELD_ON, this.forcefieldId);

        // Only type 242 plays the shutdown sound, while the on sound is stopped for every type.
        if (this.typeId == 242) {

            GameManager.soundEngine.playSound(SoundId.FORCEFIELD_SHUTDOWN);
        }

        if (this.forcefieldPart != null) {

            this.forcefieldPart.markSurfaceReady();
        }

        this.animate = false;
    }

    private void activate() {

        this.forcefieldId = GameManager.soundEngine.playSound(SoundId.FORCEFIELD_ON);

        if (this.forcefieldPart != null) {

            this.forcefieldPart.enable();
        }

        this.animate = true;
    }

    @Override
    public boolean canAct() {
        
        return this.isCollidable();
    }

    @Override
    public void attachChild(MovingMapObject child) {

        super.attachChild(child);

        //keep a reference to the child of type 16
        if (child.typeId == 16) {

            this.forcefieldPart = child;
        }
    }

    @Override
    void onTick(GameCamera gameCamera, float eventDurationInSeconds) {

        //Type 241 toggles on/off at intervals
        if (this.typeId == 241) {
        		
            // While on, the field waits onDuration before switching off; while off, it waits
            // offDuration before switching on. The timer resets to 0, dropping any overshoot. With
            // 150 and 150 and ticks of 1, it toggles every 150 ticks.
            this.timer += eventDurationInSeconds;
            if (this.fieldOn) {
            	
                if (this.timer >= this.onDuration) {
                	
                    this.timer = 0;
                    this.fieldOn = false;
                    this.deactivate();
                }
            }
            else {
            	
                if (this.timer >= this.offDuration) {
                	
                    this.timer = 0;
                    this.fieldOn = true;
                    this.activate();
                }
            }
        }
    }

    @Override
    public boolean isCollidable() {
    	
        return this.fieldOn;
    }

    @Override
    public void handleDeathMode(int deathMode) {
    	
        this.enable();
    }

    /**
     * Expects an array of at least two values, with the on time first and the off time second.
     */
    public void setDurations(float[] durations) {

        this.onDuration = durations[0];
        this.offDuration = durations[1];
    }

    @Override
    public void setSpeed(float duration) {

        this.onDuration = duration;
        this.offDuration = duration;
    }

    @Override
    public void draw() {
    	
    	if (this.fieldOn) {
    		
    		this.renderer.draw(this.primaryMesh);
    	}
    	
    }

    /**
     * Changes the flag with no sound, animation or child update, unlike enable.
     */
    public void setActive(boolean active) {
    	
        this.fieldOn = active;
    }

    //Toggles the forcefield, only once
    @Override
    public void enable() {
    	
        if (this.busy) {
        	
        	return;
        }

        this.fieldOn = !this.fieldOn;

        if (this.fieldOn) {
        	
            this.activate();
        }
        else {
        	
            this.deactivate();
        }

        this.busy = true;
    }
}
