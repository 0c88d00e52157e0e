package download;

import android.os.Handler;
import android.os.Looper;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for a download library that can't be had here: downloads a URL over HTTP on a
 * background thread into a file, and tells its listener on the main thread, with progress no more
 * often than the intervals ask.
 */
public final class DownloadInfo {

    public final String url;
    /** The file, or the folder when pathIsDirectory is set. */
    public String path;
    public boolean pathIsDirectory;
    /** The name in the folder; null takes it from the URL. */
    public String fileName;
    public int progressInterval;
    public final Runner runner = new Runner();
    public DownloadListener listener;
    public volatile boolean running;

    public DownloadInfo(String url) {
        this.url = url;
    }

    public static final class Runner {
        public final Options options = new Options();
    }

    public static final class Options {
        public int minIntervalMillis;
    }

    public void start() {
        running = true;
        SessionStore.instance.downloads.add(this);
        listener.onStart(this);
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                File file = download(main);
                if (running) {
                    main.post(() -> listener.onComplete(this, file));
                }
            } catch (Exception e) {
                main.post(() -> listener.onError(this, e));
            } finally {
                running = false;
                SessionStore.instance.downloads.remove(this);
            }
        }).start();
    }

    /** Stops the transfer; what has arrived stays in the file. */
    public void pause() {
        running = false;
    }

    private File download(Handler main) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection.getResponseCode() >= 400) {
            throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
        }
        File file = new File(path);
        if (pathIsDirectory) {
            file.mkdirs();
            String name = fileName != null ? fileName
                    : URLUtil.guessFileName(url, connection.getHeaderField("Content-Disposition"), connection.getContentType());
            file = new File(file, name);
        }
        long total = connection.getContentLengthLong();
        long interval = Math.max(progressInterval, runner.options.minIntervalMillis);
        long soFar = 0;
        long reported = 0;
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; running && (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                soFar += n;
                long now = System.currentTimeMillis();
                if (now - reported >= interval) {
                    reported = now;
                    long done = soFar;
                    main.post(() -> listener.onProgress(this, done, total));
                }
            }
        }
        return file;
    }
}
