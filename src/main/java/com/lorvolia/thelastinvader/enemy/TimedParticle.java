/*
 * A particle living 250 units of update time, restored on reset. Each update moves and spins it,
 * returning 0 once life drops below zero and 1 otherwise.
 */
package com.lorvolia.thelastinvader.enemy;

public class TimedParticle extends Particle {

    public TimedParticle(){
        super();
        setWidth(1);
        setHeight(3);
        life=250;
        }

    @Override
    public void reset(){
        super.reset();
        life=250;
        }

    @Override
    public int update(float timeStep){
        if ((life-=timeStep)<0)
            return 0;
        x+=velocity[0]*timeStep;
        z+=velocity[2]*timeStep;
        rotation[0]+=spinSpeed[0]*timeStep;
        rotation[1]+=spinSpeed[1]*timeStep;
        y+=velocity[1]*timeStep;
        return 1;
        }
    }
