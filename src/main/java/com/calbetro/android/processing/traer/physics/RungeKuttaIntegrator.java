/*
 * Advances every particle of the system by time t with classic fourth-order Runge-Kutta. It saves
 * each particle's start state, then runs four stages, each calling applyForces on a trial state
 * written into the particles. It sums each stage's slopes with weights 1, 2, 2, 1. Finally it sets
 * each particle to its start state plus t/6 times those sums.
 */
package com.calbetro.android.processing.traer.physics;

import java.util.ArrayList;

/**
 * Fourth-order Runge-Kutta: four evaluations of the forces per step, blended 1-2-2-1.
 */
class RungeKuttaIntegrator implements Integrator {
	private final ParticleSystem system;

	RungeKuttaIntegrator(ParticleSystem system) {
		this.system = system;
	}

	public void step(float t) {
		ArrayList<Particle> particles = system.particles;
		int n = particles.size();
		Vector3D[] startPos = new Vector3D[n], startVel = new Vector3D[n];
		Vector3D[] sumPos = new Vector3D[n], sumVel = new Vector3D[n];
		for (int i = 0; i < n; i++) {
			Particle p = particles.get(i);
			startPos[i] = new Vector3D(p.position);
			startVel[i] = new Vector3D(p.velocity);
			sumPos[i] = new Vector3D();
			sumVel[i] = new Vector3D();
		}
		// The weights total 6, so t/6 turns the sums into an average slope; for free fall from
		// rest under g = 0.5 and t = 1, the velocity slopes are 0, 0.25, 0.25, 0.5, so sumPos is
		// 1.5 and y gains 0.25, which is g t²/2.
		float[] weights = {1, 2, 2, 1};
		// Stages read the slopes at 0, then at t/2, t/2 and t along the slope just read.
		float[] offsets = {t / 2, t / 2, t};
		for (int stage = 0; stage < 4; stage++) {
			system.applyForces();
			for (int i = 0; i < n; i++) {
				Particle p = particles.get(i);
				// Copied because the velocity is overwritten before this stage's velocity is used
				// to place the next trial position.
				Vector3D velocity = new Vector3D(p.velocity);
				sumPos[i].add(velocity, weights[stage]);
				sumVel[i].add(p.force, weights[stage] / p.mass);
				// The fourth stage needs no trial state, since the loop below overwrites every
				// particle.
				if (stage < 3) {
					p.position.set(startPos[i]);
					p.position.add(velocity, offsets[stage]);
					p.velocity.set(startVel[i]);
					p.velocity.add(p.force, offsets[stage] / p.mass);
				}
			}
		}
		for (int i = 0; i < n; i++) {
			Particle p = particles.get(i);
			p.position.set(startPos[i]);
			p.position.add(sumPos[i], t / 6);
			p.velocity.set(startVel[i]);
			p.velocity.add(sumVel[i], t / 6);
		}
	}
}
