package com.bralerix.plugin.kika.common.notice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Notices by id: observers registered for an id are told, in the order they registered, each
 * time that id is notified.
 */
public class ObserverManager {

    public interface Observer {
        void onNotify(int id, long arg1, long arg2, Object obj);
    }

    private static volatile ObserverManager sInstance;

    private final Map<Integer, List<Observer>> mObservers = new HashMap<>();

    private ObserverManager() {
    }

    public static ObserverManager getInstance() {
        if (sInstance == null) {
            synchronized (ObserverManager.class) {
                if (sInstance == null) {
                    sInstance = new ObserverManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Tells the observers of this id on the calling thread. The list is copied first, so an
     * observer may remove itself while being told.
     */
    public void notify(int id, long arg1, long arg2, Object obj) {
        List<Observer> copy;
        synchronized (mObservers) {
            List<Observer> list = mObservers.get(id);
            if (list == null) {
                return;
            }
            copy = new ArrayList<>(list);
        }
        for (Observer observer : copy) {
            observer.onNotify(id, arg1, arg2, obj);
        }
    }
}
