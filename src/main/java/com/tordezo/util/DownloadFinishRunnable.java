/*
 * Runnable that calls notifyAllFinished on a SourceDownloadHandler; the handler posts it to the
 * downloader's Handler once every source has a file.
 */
package com.tordezo.util;

final class DownloadFinishRunnable implements Runnable {
    private final SourceDownloadHandler target;

    private DownloadFinishRunnable(SourceDownloadHandler target) {
        this.target = target;
    }

    public static Runnable create(SourceDownloadHandler target) {
        return new DownloadFinishRunnable(target);
    }

    @Override
    public void run() {
        target.notifyAllFinished();
    }
}
