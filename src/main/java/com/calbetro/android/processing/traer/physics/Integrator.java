package com.calbetro.android.processing.traer.physics;

/**
 * An interface for custom integration algorithms.
 */
public interface Integrator {

	/**
	 * Perform a step of the simulation.
	 *  
	 * @param timeStep length of the step
	 */
	public void step(float timeStep);
	
}
