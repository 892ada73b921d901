/*
 * Moves an enemy that waits until the camera comes within triggerDistance, climbs to a height of
 * 150, then cruises and fires on a timer. Type 212 turns toward the ship before each shot, while
 * other types set prevPos[1] to plus or minus moveSpeed and fire at random. onPositionChanged
 * works out the trigger distance and saves the firing settings, so that state 0 can restore them
 * after collides lowers them. While disabled, onTick does nothing.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.GameManager;

public class WanderBehaviour extends CpEnemy {

    /**
     * These, together with cooldown, are set in onPositionChanged from the placement values of
     * fireChance and fireInterval.
     */
    float baseTurnRate;
    float originalTurnRate;
    float retreatRange;

    float triggerDistance = 0;
    float timer = 0;
    float cooldown = 40;
    float targetAngle = 0;
    int turnDirection = 0;
    /**
     * Set when the enemy is already disabled at placement; it then skips the camera-distance wait
     * in state 0.
     */
    boolean attachedAtPlacement = false;

    private int state = 0;

    public WanderBehaviour(int enemyType, String assetFileName) {

        super(enemyType, assetFileName);

        this.setHp(140);
        this.collisionMode = CullMode.CHECKY;

        this.fireInterval = 40;
        this.fireChance = 0.2f;
        this.moveSpeed = 5;
        // limit becomes the Z velocity while cruising in state 2.
        this.limit = -0.85f;
    }

    @Override
    void onTick(GameCamera gameCamera, float eventDurationInSeconds) {
    	
    	//do nothing while attached
        if (this.disabled) {
        	
            return;
        }

        switch (this.state) {

            //Idle state
            case 0:
            	
                // Leaving idle restores fireChance and fireInterval to their placement values,
                // undoing any drop made by collides before this point.
                if (this.attachedAtPlacement || gameCamera.eyePosition[2] - this.triggerDistance < this.posZ) {
                	
                    this.prevPos[1] = 4;
                    this.velocity[1] = 4;
                    this.state = 1;
                    this.fireChance = this.originalTurnRate;
                    this.fireInterval = this.cooldown;
                    this.velocity[2] = -1;
                }
                break;

            //Accelerate upwards to wanderer height
            case 1:
            	
                // Climbs by up to 4 per tick until posY + offset reaches 150, then snaps exactly
                // to that height. With offset 0, posY 140 gives a climb of 4 and posY 148 gives 2.
                if (this.posY + this.offset < 150) {
                	
                    this.velocity[1] = Math.min(150 - this.posY, 4);
                } 
                else {
                	
                	this.posY = 150 -this.offset;
                    this.state = 2;
                    this.timer = this.cooldown;
                    this.velocity[2] = this.limit;
                }
                break;

            //Cruise state
            case 2:
            	
                this.prevPos[1] = 0;
                this.velocity[1] = 0;
                // Cruise holds the height and turn values at zero and counts timer down by the
                // event duration. When the timer runs out, the enemy moves to state 3 after
                // choosing how to turn.
                this.timer -= eventDurationInSeconds;

                if (this.timer < 0) {
                	
                    this.state = 3;

                    if (this.typeId != 212) {
                    	
                        if (Math.random() > 0.5) this.prevPos[1] = moveSpeed;

                        else this.prevPos[1] = -moveSpeed;
                    }
                    else {
                    	//Required heading towards the player ship
                        this.targetAngle = (float) Math.toDegrees(Math.atan2(GameManager.ship.posZ - this.posZ, GameManager.ship.posX - this.posX));
                        // The angle to the ship and the heading pos[1] are both brought into [0,
                        // 360), and turnDirection then takes the shorter way round. For example,
                        // target 350 and heading 10 differ by 340, which is over 180, so it turns
                        // -1 through 0.
                        this.targetAngle = this.targetAngle % 360.0f;

                        if (this.targetAngle < 0) {
                        	
                        	this.targetAngle += 360.0f;
                        }
                        
                        float behaviour = this.pos[1];
                        
                        if (behaviour < 0) {
                        	
                        	behaviour += 360.0f;
                        }

                        float difference = Math.abs(targetAngle - behaviour);

                        if (this.targetAngle > behaviour) {
                        	
                        	if (difference > 180.0f) {
                        		
                        		this.turnDirection = -1;
                        	}
                        	
                        	else {
                        		
                            	this.turnDirection = 1;
                        	}
                        }
                        
                        else {
                        	
                        	if (difference > 180.0f) {
                        		
                        		this.turnDirection = 1;
                        	}
                        	
                        	else {
                        		
                            	this.turnDirection = -1;
                        	}
                        }
                    }
                }
                break;

            //Turn state
            case 3:
                if (this.typeId == 212) {
                
                	float twist = this.pos[1];
                	
                	if (twist < 0) {
                		
                		twist += 360.0f;
                	}
                	
                	float difference = Math.abs(this.targetAngle - twist);
                		
                	//limit turn speed
                    if (difference > 5) {
                    	
                    	// Turns at most 5 degrees per tick. Under 3 degrees off, it fires along
                    	// its heading and returns to cruise for fireInterval.
                    	difference = 5;
                    }
                    
                    this.prevPos[1] = (difference) * this.turnDirection;
                    
                    if (difference <  3) {

                    	this.acquireFromPool(this.pos[1], velocity[2], this.fireMode, this.posY + this.offset);
                        
                    	this.state = 2;
                        this.timer = this.fireInterval;

                        this.prevPos[1] = 0;
                    }
                }
                //Turn by a random multiple of 120 degrees when the timer runs out
                else {
                	
                	// After the timer runs out, it fires on any tick where chance is below
                	// fireChance. step is round(chance * 3): with fireChance 0.2 that is 0 below
                	// about 0.167 and 1 above, so 240 degrees never occurs.
                	this.timer -= eventDurationInSeconds;
                	
                	float chance = (float) Math.random();
                		
	                if (this.timer < 0 && chance < this.fireChance) {
	                	
	                	float step = Math.round(chance * 3.0f);
	                    
	                    this.acquireFromPool(this.pos[1] + step * 120.0f, this.velocity[2], this.fireMode, this.posY + this.offset);
	                    
	                	this.timer = this.fireInterval;
	                    this.state = 2;
	                    this.prevPos[1] = 0;
	                }
                }
                break;
        }
    }

    @Override
    public void onPositionChanged(float[] prevPos, float[] newPos) {

        super.onPositionChanged(prevPos, newPos);
        
        // triggerDistance is one eighth of newPos[1] minus prevPos[1], so a span of 400 gives 50.
        this.triggerDistance = (float) ((newPos[1] - prevPos[1]) * 0.5 * 0.5 * 0.5);

        if (this.disabled) {
        	
            this.attachedAtPlacement = true;
        }

        // With the constructor's fireInterval 40 and fireChance 0.2, this gives cooldown 40,
        // retreatRange 30, baseTurnRate 0.04 and originalTurnRate 0.2. collides uses these as the
        // after-hit values, and state 0 uses them as the restore values.
        this.cooldown = this.fireInterval;
        this.retreatRange = this.cooldown * 0.75f;

        this.baseTurnRate = this.fireChance * 0.2f;
        this.originalTurnRate = this.fireChance;
    }

    @Override
    public boolean isCollidable() {
    	
        // Collision is tied to isInRange, so outside that range isCollidable is false and collides
        // returns false.
        return this.isInRange();
    }

    @Override
    public boolean collides(MapObject collidesWith) {

        if (this.isInRange()) {
        	
            if (super.collides(collidesWith)) {

                //Lower fire chance and interval after a collision
                this.fireChance = this.baseTurnRate;
                this.fireInterval = this.retreatRange;
                return true;
            }
        }

        return false;
    }
}
