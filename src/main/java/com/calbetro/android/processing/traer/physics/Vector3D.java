/*
 * A mutable three-float vector; every write goes through set(float, float, float), so add and
 * clear change the vector in place, and the copy constructor copies the three values rather than
 * sharing the source.
 */
package com.calbetro.android.processing.traer.physics;

/**
 * A point or a direction in space.
 */
public class Vector3D {
	private float x, y, z;

	public Vector3D() {
	}

	public Vector3D(float x, float y, float z) {
		set(x, y, z);
	}

	public Vector3D(Vector3D v) {
		set(v);
	}

	public float x() {
		return x;
	}

	public float y() {
		return y;
	}

	public float z() {
		return z;
	}

	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void set(Vector3D v) {
		set(v.x, v.y, v.z);
	}

	/** Adds v scaled by factor. */
	public void add(Vector3D v, float factor) {
		set(x + v.x * factor, y + v.y * factor, z + v.z * factor);
	}

	public void clear() {
		set(0, 0, 0);
	}
}
