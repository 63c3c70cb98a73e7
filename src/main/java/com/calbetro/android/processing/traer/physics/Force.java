package com.calbetro.android.processing.traer.physics;

/**
 * An interface for custom force accumulators.
 */
public interface Force {
	
	/**
	 * Turns the force off 
	 */
	public void turnOff();
	
	/**
	 * Turns the force on 
	 */
	public void turnOn();
	
	/** 
     * Reports whether the force is off
	 * @return True if the Force is off
	 */
	public boolean isOff();
	
	/** 
	 * Reports whether the force is on
	 * 
	 * @return True if the Force is on
	 */
	public boolean isOn();
	
	/**
	 * Applies the force to the particles it acts on.
	 */
	public void apply();

}
