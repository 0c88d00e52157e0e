package download;

/** Part of the download stand-in (see DownloadInfo): the lock held while a download registers. */
public final class SessionHolder {

    public static final Object lock = new Object();
}
