/*
 * Plain JUnit tests of ParticleSystem and its Runge-Kutta step against closed-form motion: free
 * fall, exponential drag, and a spring's restoring and damping forces.
 */
package com.calbetro.android.processing.traer.physics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ParticleSystemTest {

	@Test
	public void aFreeParticleFallsUnderGravityAndDragSlowsIt() {
		// Mass 0.2 makes the gravity force 0.1, and dividing by the mass in the integrator gives
		// back an acceleration of 0.5.
		ParticleSystem still = new ParticleSystem(0.5F, 0);
		Particle falling = still.makeParticle(0.2F, 10, 20, 0);
		still.tick();
		still.tick();
		// Gravity is an acceleration, whatever the mass: y = 20 + 0.5 * 2² / 2.
		assertEquals(21, falling.position().y(), 1e-4);
		// v = 0.5 * 2.
		assertEquals(1, falling.velocity().y(), 1e-4);
		assertEquals(10, falling.position().x(), 0);

		ParticleSystem dragged = new ParticleSystem(0, 0.1F);
		Particle sliding = dragged.makeParticle(1, 0, 0, 0);
		sliding.velocity().set(10, 0, 0);
		dragged.tick();
		// v' = -0.1 v over one step: 10 e^-0.1.
		assertEquals(10 * Math.exp(-0.1), sliding.velocity().x(), 1e-3);
	}

	@Test
	public void aSpringPullsItsEndsBackTowardItsRestLength() {
		// Each case is {start length, rest length}: one stretched, one compressed.
		float[][] cases = {{30, 20}, {10, 20}};
		for (float[] c : cases) {
			ParticleSystem system = new ParticleSystem(0, 0);
			Particle a = system.makeParticle(0.2F, 0, 0, 0);
			Particle b = system.makeParticle(0.2F, c[0], 0, 0);
			system.makeSpring(a, b, 0.04F, 0, c[1]);
			system.tick();
			float length = b.position().x() - a.position().x();
			assertTrue(Math.abs(length - c[1]) < Math.abs(c[0] - c[1]));
			// Equal and opposite: the middle stays.
			assertEquals(c[0] / 2, (a.position().x() + b.position().x()) / 2, 1e-4);
		}
	}

	@Test
	public void dampingSlowsTheEndsRelativeSpeedAlongTheSpring() {
		float[] speeds = new float[2];
		for (int i = 0; i < 2; i++) {
			ParticleSystem system = new ParticleSystem(0, 0);
			Particle a = system.makeParticle(0.2F, 0, 0, 0);
			Particle b = system.makeParticle(0.2F, 20, 0, 0);
			b.velocity().set(1, 0, 0);
			// With damping 0.05 and mass 0.2, each end gets 0.25 per unit of relative speed, so
			// that speed decays as e^-0.5t, about 0.61 after one step.
			system.makeSpring(a, b, 0, i * 0.05F, 20);
			system.tick();
			speeds[i] = b.velocity().x() - a.velocity().x();
		}
		// With no strength and no damping, no force acts, so the relative speed stays exactly 1.
		assertEquals(1, speeds[0], 1e-6);
		assertTrue(speeds[1] < 0.7F);
		assertTrue(speeds[1] > 0);
	}
}
