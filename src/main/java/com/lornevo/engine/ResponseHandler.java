/*
 * Holds one process-wide list of observers. register ignores an observer already present, compared
 * by equals, and both methods lock on the class, so concurrent calls don't interleave.
 */
package com.lornevo.engine;

import java.util.ArrayList;

/**
 * Keeps the registered purchase observers.
 */
public class ResponseHandler {
    static final ArrayList<PurchaseObserver> sObservers = new ArrayList<PurchaseObserver>();

    public static synchronized void register(PurchaseObserver observer) {
        if (!sObservers.contains(observer))
            sObservers.add(observer);
    }

    public static synchronized void unregister(PurchaseObserver observer) {
        sObservers.remove(observer);
    }
}
