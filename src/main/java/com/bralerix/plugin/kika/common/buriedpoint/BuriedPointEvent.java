package com.bralerix.plugin.kika.common.buriedpoint;

/**
 * Tracking details a builder can be given for the views it builds.
 */
public class BuriedPointEvent {
}
