package com.zalrara.batterymodule.view;

/**
 * Holds the callback of the charging screen's slide bars.
 */
public class SlideBar {

    private SlideBar() {
    }

    public interface OnTriggerListener {
        /**
         * Called when a handle has been slid to its end; whichHandle tells which one.
         */
        void onTrigger(int whichHandle);
    }
}
