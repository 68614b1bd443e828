/*
 * The callback EulaDialog invokes after the user accepts and the acceptance flag has been saved.
 */
package com.garretra.middletier.ui;

public interface OnAcceptListener {
    void onAccepted();
}
