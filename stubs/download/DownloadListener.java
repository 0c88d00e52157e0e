package download;

import java.io.File;

/** Part of the download stand-in (see DownloadInfo): what a download tells, on the main thread. */
public interface DownloadListener {

    default void onStart(DownloadInfo download) {
    }

    default void onProgress(DownloadInfo download, long soFar, long total) {
    }

    void onComplete(DownloadInfo download, File file);

    void onError(DownloadInfo download, Exception error);
}
