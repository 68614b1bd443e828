/*
 * Receives the path MediaScanner submitted and the Uri the scanner returned for it.
 */
package com.garretra.middletier.ui;

import android.net.Uri;

public interface ScanCompletedListener {
    void onScanCompleted(String path, Uri uri);
}
