package com.bralerix.plugin.kika.common.buriedpoint;

/**
 * Tracking details a builder can be given for the views it builds. Nothing reads any yet.
 */
public class BuriedPointEvent {
}
