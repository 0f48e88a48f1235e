/*
 * Stand-in for Facebook Audience Network's com.facebook.ads.Ad (not served by any registry).
 * Only the members this app calls are present.
 */
package com.facebook.ads;

/**
 * Any ad the network hands to an AdListener.
 */
public interface Ad {
}
