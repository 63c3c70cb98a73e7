package com.calbetro.android.processing.traer.physics;

/**
 * A spring between two particles: it pushes both ends toward its rest length (Hooke's law) and
 * damps their relative speed along it.
 */
public class Spring implements Force {
	private final Particle a, b;
	private final float strength, damping, restLength;
	private boolean on = true;

	Spring(Particle a, Particle b, float strength, float damping, float restLength) {
		this.a = a;
		this.b = b;
		this.strength = strength;
		this.damping = damping;
		this.restLength = restLength;
	}

	public void turnOff() {
		on = false;
	}

	public void turnOn() {
		on = true;
	}

	public boolean isOff() {
		return !on;
	}

	public boolean isOn() {
		return on;
	}

	public void apply() {
		float dx = a.position.x() - b.position.x();
		float dy = a.position.y() - b.position.y();
		float dz = a.position.z() - b.position.z();
		float length = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
		if (length == 0) return;
		// Unit vector from b to a.
		dx /= length;
		dy /= length;
		dz /= length;
		float speed = (a.velocity.x() - b.velocity.x()) * dx
				+ (a.velocity.y() - b.velocity.y()) * dy
				+ (a.velocity.z() - b.velocity.z()) * dz;
		float magnitude = -strength * (length - restLength) - damping * speed;
		Vector3D push = new Vector3D(dx, dy, dz);
		a.force.add(push, magnitude);
		b.force.add(push, -magnitude);
	}
}
