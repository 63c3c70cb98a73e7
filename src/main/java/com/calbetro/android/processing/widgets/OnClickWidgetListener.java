package com.calbetro.android.processing.widgets;

/**
 * Callback interface whose single method receives the clicked widget.
 */
public interface OnClickWidgetListener
{
	/**
	 * <p>Handles when one of your app's UI widgets is clicked.</p>
	 * @param apw The APWidget object that was clicked
	 */
    public void onClickWidget(APWidget apw);
}
