/*
 * Reads at most the first twelve bytes of a file and matches them against fixed signatures to pick
 * a file extension, falling back to bin.
 */
package media;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/** Finds a file's type from its first bytes. */
public final class MimeHelper {

    public final Context context;

    public MimeHelper(Context context) {
        this.context = context;
    }

    /** The extension that the file's first bytes show; "bin" when they show none known. */
    public static String detectExtension(File file) throws IOException {
        byte[] head = new byte[12];
        int read;
        try (FileInputStream in = new FileInputStream(file)) {
            read = in.read(head);
        }
        // ISO-8859-1 maps each byte to the char of the same value, so the escaped chars below
        // match raw byte values; an empty file reads -1, which gives an empty string and so bin.
        String start = new String(head, 0, Math.max(read, 0), "ISO-8859-1");
        if (start.startsWith("\u0089PNG")) {
            return "png";
        }
        if (start.startsWith("\u00ff\u00d8\u00ff")) {
            return "jpg";
        }
        if (start.startsWith("GIF8")) {
            return "gif";
        }
        if (start.startsWith("RIFF") && start.startsWith("WEBP", 8)) {
            return "webp";
        }
        if (start.startsWith("BM")) {
            return "bmp";
        }
        if (start.startsWith("%PDF")) {
            return "pdf";
        }
        return "bin";
    }
}
