package download;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** Part of the download stand-in (see DownloadInfo): the running downloads. */
public final class SessionStore {

    public static final SessionStore instance = new SessionStore();
    public final Set<DownloadInfo> downloads = new CopyOnWriteArraySet<>();
}
