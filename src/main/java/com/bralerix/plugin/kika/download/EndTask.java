package com.bralerix.plugin.kika.download;

/**
 * Work run on the background thread once a download's file is in place.
 */
public interface EndTask {
    void run();
}
