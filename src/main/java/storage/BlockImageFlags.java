package storage;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/** Tells the media scanner of a saved file, so that galleries show it. */
public final class BlockImageFlags {

    public static void notifySaved(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
