/*
 * One-method callback the network tasks use to hand back a single typed result.
 */
package com.Obletra.VideoPlayer.network;

/**
 * Receives the result of a service call on the main thread; a failed call passes null unless the
 * service says otherwise.
 */
public interface ServiceCallback<T> {
    void onServiceEvent(T result);
}
