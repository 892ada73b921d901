package com.lorvolia.thelastinvader.renderer;

import com.lorvolia.thelastinvader.enemy.Particle;
import com.lorvolia.thelastinvader.enemy.RenderableMesh;

/**
 * ParticleRenderer always returns 1 and InstancedRenderer always returns 0.
 */
public interface ParticleDrawable
{
    // Render the mesh once per particle
    public int renderParticles(RenderableMesh mesh, Particle[] particles);
}
