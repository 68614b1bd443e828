/*
 * Receives the outcome of a LoadingDialog wait: either the work finished or the timeout was
 * reached.
 */
package com.garretra.middletier.ui;

public interface LoadingCallback {
    void onTimeout();

    void onDone();
}
