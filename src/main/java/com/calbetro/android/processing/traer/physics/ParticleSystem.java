package com.calbetro.android.processing.traer.physics;

import java.util.ArrayList;

/**
 * Particles under gravity and drag, tied by springs, advanced by tick().
 */
public class ParticleSystem {
	final ArrayList<Particle> particles = new ArrayList<Particle>();
	private final ArrayList<Force> forces = new ArrayList<Force>();
	private final Vector3D gravity;
	private final float drag;
	private final Integrator integrator = new RungeKuttaIntegrator(this);

	public ParticleSystem(float gravity, float drag) {
		this.gravity = new Vector3D(0, gravity, 0);
		this.drag = drag;
	}

	public Particle makeParticle(float mass, float x, float y, float z) {
		Particle p = new Particle(mass, x, y, z);
		particles.add(p);
		return p;
	}

	public Spring makeSpring(Particle a, Particle b, float strength, float damping, float restLength) {
		Spring s = new Spring(a, b, strength, damping, restLength);
		forces.add(s);
		return s;
	}

	/** One step of time 1. */
	public void tick() {
		integrator.step(1);
	}

	/** Sets each particle's force from gravity, drag and every force that is on. */
	void applyForces() {
		for (Particle p : particles) {
			p.force.clear();
			p.force.add(gravity, p.mass);
			p.force.add(p.velocity, -drag);
		}
		for (Force f : forces) {
			if (f.isOn()) f.apply();
		}
	}
}
