/*
 * Holds no state and has one empty, no-argument void method.
 */
package com.calbetro.android.processing.widgets;

public class APMapActivity {
	
	public void PMapActivity() {
	}

}
