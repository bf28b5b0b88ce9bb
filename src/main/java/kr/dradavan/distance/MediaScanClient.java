package kr.dradavan.distance;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Asks the media scanner to index one file, then disconnects when the scan finishes.
 */
final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
    /**
     * Must hold the open connection before the connect callback arrives, since both callbacks use
     * it.
     */
    MediaScannerConnection scanner;
    private final String filePath;
    private final String mimeType;

    MediaScanClient(String path, String mimeType, SaveCaptureHandler handler) {
        this.filePath = path;
        this.mimeType = mimeType;
    }

    public void onMediaScannerConnected() {
        scanner.scanFile(filePath, mimeType);
    }

    public void onScanCompleted(String path, Uri uri) {
        // Disconnects after a single file, so each instance scans only once.
        scanner.disconnect();
    }
}
