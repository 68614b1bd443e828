/*
 * A polled condition that tells LoadingDialog when the work it waits on has finished.
 */
package com.garretra.middletier.ui;

public interface DoneChecker {
    boolean isDone();
}
