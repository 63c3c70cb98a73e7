package com.calbetro.android.processing.widgets;

/**
 * A widget of the sketch's UI, as handed to OnClickWidgetListener.
 */
public class APWidget {
}
