/*
 * Delivers AppState.cachedVideos to the callback, reading the field when the task runs rather than
 * when it was created.
 */
package app.media.scan;

import app.media.AppState;

public final class ListDeliveryTask implements Runnable {
    public final FolderScanner.ResultCallback callback;

    public ListDeliveryTask(FolderScanner.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.onResult(AppState.cachedVideos);
    }
}
