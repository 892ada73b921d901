/*
 * Flies an enemy along a swoop path: it slides across the lane, turns past the camera, and rises
 * back. Type 228 then swoops again before returning and leaving. onPositionChanged places the
 * enemy at one edge of its span, negates limit for type 229 so its X motion runs the other way,
 * and picks a random turn target inside the span. onTick moves through the seven-state machine in
 * state; each state sets the velocity and tests one position condition to move on.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.GameManager;

public class SwoopBehaviour extends CpEnemy {
	
	private final float swoopSpeed = 4;
	
	private final int stateStart = 0;
	private final int stateDescend = 1;
	private final int stateTurn = 2;
	private final int stateRise = 3;
	private final int stateSwoop = 4;
	private final int stateReturn = 5;
	private final int stateEnd = 6;

    private int state = stateStart;

    float offsetX = 0;
	float offsetY = 0;
	
	/**
	 * Multiplier applied to X velocity in the turn, swoop and end states, so sideways speed decays
	 * each tick, for example from 4 to 2.4 to 1.44.
	 */
	private final float damping = 0.6f;
	
	float turnDistance = 0;
	private float turnTarget = 0;

    public SwoopBehaviour(int enemyType, String assetFileName) {
    	
        super(enemyType, assetFileName);

        this.limit = swoopSpeed;
    }

    @Override
    void onTick(GameCamera gameCamera, float eventDurationInSeconds) {
    	
    	switch (this.state) {
    	
    		//Wait until within turnDistance of the camera
    		case stateStart:
    		
    			if (this.posZ > (gameCamera.eyePosition[2] - this.turnDistance)) {
    				
    				this.state = stateDescend;
    				// limit is negative for type 229, so the two types slide in opposite
    				// directions.
    				this.velocity[0] = limit;
    			}
    			
    			break;
    			
    		//Move sideways until the turn target is passed
    		case stateDescend:
    			
    			// limit is negated for type 229 when placed. So 228 moves right past turnTarget
    			// and 229 moves left past it.
    			if ((this.typeId == 228 && this.posX > this.turnTarget) ||
    				(this.typeId == 229 && this.posX < this.turnTarget)) {
    				
    				this.state = stateTurn;
    				break;
    			}

        		this.velocity[2] = - eventDurationInSeconds;
        		
        		break;
        		
    		case stateTurn:
    			
    			this.velocity[0] *= damping;
	    		
        		if ((this.typeId == 228 && this.posZ > gameCamera.eyePosition[2] + this.turnDistance) ||
	    			(this.typeId == 229 && this.posZ > GameManager.ship.posZ)) {
	    		
    				this.state = stateRise;
            		this.velocity[0] = - limit;
	    		}
	    		else {
	    			
	    			this.velocity[2] = Math.abs(this.limit) - eventDurationInSeconds;
	    		}
	    		
	    		break;
	    		
    		case stateRise:
    			
    			// The rise ends when X passes the span edges narrowed at placement: past
    			// newPos[0], type 229 ends its path, and past oldPos[0], type 228 starts its
    			// second swoop.
    			if (this.typeId == 229 && this.posX > this.newPos[0]) {
    				
    				this.state = stateEnd;
    				break;
    			}
    			else if (this.typeId == 228 &&  this.posX < this.oldPos[0]) {
    				this.state = stateSwoop;
    				break;
    			}
    			
        		this.velocity[2] = - eventDurationInSeconds;
        		
        		break;
    			
    		case stateSwoop:
    			
        		this.velocity[2] = - this.limit - eventDurationInSeconds;
    			this.velocity[0] *= damping;
    			
    			if (this.posZ < gameCamera.eyePosition[2]) {
    				
    				this.state = stateReturn;
    			}
    			
    			break;
    			
    		case stateReturn:
    			
        		this.velocity[2] = - eventDurationInSeconds;
        		this.velocity[0] = this.limit;
    			
    			if (this.posX > 0) {
    				
    				this.state = stateEnd;
            		this.velocity[0] = this.limit;
    			}
    			
    			break;
    			
    		case stateEnd:
    			
        		this.velocity[0] *= damping;
        		this.velocity[2] = Math.abs(this.limit) - eventDurationInSeconds;
    	}
    	
    	this.prevPos[1] = 3;
    }

    @Override
    public void onPositionChanged(float[] prevPos, float[] newPos) {
    	
    	super.onPositionChanged(prevPos, newPos);
    	
    	this.offsetX = this.getWidth();
        this.offsetY = this.getHeight();

    	float targetX;
        if (this.typeId == 229) {
        	
        	targetX = newPos[0] + this.offsetX;
        	this.limit = - this.limit;
        }
        else {

        	targetX = prevPos[0] - this.offsetX;
        }
        
        targetX -= this.posX;

        this.translate(targetX, 0, 0);
        
        // arc is half the span width, taken before oldPos[0] and newPos[0] are pulled inward by
        // offsetX below.
        float arc = (this.newPos[0] - this.oldPos[0]) * 0.5f;

        this.oldPos[0] += this.offsetX;
        this.newPos[0] -= this.offsetX;
        
        // turnDistance is half of deltaY less the enemy height. The start and turn states test Z
        // against the eye position with it.
        this.turnDistance = (this.deltaY / 2) - this.offsetY;
        
        //randomly pick turn target
        if (this.typeId == 229) {
        	
        	// With arc 100 and offsetX 10, type 229 draws a target between -90 and 0, and other
        	// types draw one between -10 and 90.
        	this.turnTarget = (float) (Math.random() * (arc - this.offsetX)) - arc + this.offsetX;
        }
        else {
        	
        	this.turnTarget = (float) (Math.random() * arc - this.offsetX);
        }
    }
}
