package com.zalrara.batterymodule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextClock;

/**
 * The charging screen's clock: a TextClock whose 12- and 24-hour formats the screen sets.
 */
public class DigitalClock extends TextClock {

    public DigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
