/*
 * A Runnable whose run method has an empty body and so has no effect when called.
 */
package com.garretra.middletier.ui;

class NoOpRunnable implements Runnable {
    @Override
    public void run() {
    }
}
