package com.calbetro.android.processing.traer.physics;

/**
 * A point mass with its position, its velocity and the force acting on it during a step.
 */
public class Particle {
	final float mass;
	final Vector3D position;
	final Vector3D velocity = new Vector3D();
	final Vector3D force = new Vector3D();

	Particle(float mass, float x, float y, float z) {
		this.mass = mass;
		position = new Vector3D(x, y, z);
	}

	public Vector3D position() {
		return position;
	}

	public Vector3D velocity() {
		return velocity;
	}
}
