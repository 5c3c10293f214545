package com.rentaren.beergame.connect.model.callback;

/**
 * Receives the result of a task on the UI thread.
 */
public abstract class OnTaskCallback<K> {
    public abstract void onTaskCallback(K result);
}
