/*
 * Callback type that reports a success flag together with its result.
 */
package com.rentaren.beergame.connect.model.callback;

public abstract class OnTaskCallBack_Boolean<K> extends OnTaskCallback<K> {
    public abstract void onTaskCallback(boolean isSuccess, K result);
}
