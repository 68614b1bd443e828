/*
 * Asks the system media scanner to index one file and reports the result once. The constructor
 * connects right away. When the connection is ready, the file's absolute path is submitted. When
 * the scan completes, the listener, if set and not cancelled, receives the path and the resulting
 * Uri, and then the connection is closed.
 */
package com.garretra.middletier.ui;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
    private MediaScannerConnection connection;
    private File file;
    private Context context;
    private boolean cancelled = false;
    private ScanCompletedListener listener;

    public MediaScanner(Context context, File file, ScanCompletedListener listener) {
        this.file = file;
        this.context = context;
        connection = new MediaScannerConnection(context, this);
        connection.connect();
        cancelled = false;
        this.listener = listener;
    }

    @Override
    public void onMediaScannerConnected() {
        setScanning(true);
        connection.scanFile(file.getAbsolutePath(), null);

    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        setScanning(false);
        if (!cancelled) {
            if (this.listener != null) {
                this.listener.onScanCompleted(path, uri);
            }
        }

        // Disconnecting after the result means each instance handles a single scan.
        connection.disconnect();
    }

    private void setScanning(boolean scanning) {
    }

}
