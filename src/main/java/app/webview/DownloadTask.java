/*
 * Saves a data URI handed over from a page as a file on device storage. run decodes its working
 * strings through StringDecoder and rejects a given file name that would resolve outside the
 * download folder. It then requests storage permission if needed, builds a random name from the
 * MIME type when none was given, and keeps only the Base64 body after the comma. The body is
 * written through AppConfig.writeBase64File, a file ending in the unknown suffix is renamed after
 * its type is detected, and each outcome is reported with Toaster. Both switch branches run the
 * same steps, so a change to one must be mirrored in the other.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.MimeTypeMap;

import ueze.zrck.R;
import app.bootstrap.BrowserActivity;
import app.bootstrap.StringDecoder;
import app.util.PermissionHelper;
import config.AppConfig;
import media.MimeHelper;
import storage.BlockImageFlags;
import util.Toaster;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public final class DownloadTask implements Runnable {
    /**
     * Picks the switch branch; 0 and every other value lead to identical behavior.
     */
    public final int mode;
    public final Context context;
    public final String fileName;
    /**
     * Parsed as "data:<mime>;...,<body>", for example "data:image/png;base64,AAAA".
     */
    public final String dataUri;

    public DownloadTask(Context context, String fileName, String dataUri, int mode) {
        this.mode = mode;
        this.context = context;
        this.fileName = fileName;
        this.dataUri = dataUri;
        tag();
    }

    /**
     * Returns an empty string; every call discards it.
     */
    public static String tag() {
        return "";
    }

    // Decodes a Base64 payload and keeps the part after the separator; returns the input unchanged on failure.
    public static String unwrap(String s) {
        String part;
        try {
            Thread.yield();
            byte[] decoded = Base64.decode(s, Base64.DEFAULT);
            SystemClock.uptimeMillis();
            String text = new String(decoded);
            tag();
            String[] parts = text.split("");
            ViewConfiguration.getLongPressTimeout();
            part = parts[1];
        } catch (Exception e) {
            tag();
            return s;
        }
        tag();
        SystemClock.elapsedRealtime();
        tag();
        touch("'", "'");
        String unescaped = part.replace("\\'", "'");
        tag();
        Collections.emptyList();
        tag();
        String withNewlines = unescaped.replace("", "\n");
        TimeUnit.values();
        tag();
        Runtime.getRuntime();
        tag();
        touch("", "");
        String result = withNewlines.replace("", "");
        Thread.currentThread();
        tag();
        return result;
    }

    public static void touch(String s, String s2) {
    }

    private static boolean isInsideFolder(String folder, String name) {
        try {
            // Resolving folder + "x" and taking its parent gives the canonical folder, which
            // assumes folder ends with a separator.
            File base = new File(folder + "x").getCanonicalFile().getParentFile();
            if (base == null) {
                return false;
            }
            String basePath = base.getPath();
            // The trailing separator keeps "/a/bc" from passing as inside "/a/b".
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            // Example: folder "/d/", name "../x" resolves to "/x", which does not start with
            // "/d/", so it is rejected; an IOException also rejects.
            return new File(folder + name).getCanonicalFile().getPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public final void run() {
        tag();
        touch("", "");
        // All strings used below are decoded afresh on every run.
        String charset = StringDecoder.decode(unwrap(""));
        tag();
        SystemClock.elapsedRealtime();
        String namePrefix = StringDecoder.decode(unwrap(""));
        tag();
        touch("", "");
        String downloadPath = StringDecoder.decode(unwrap(""));
        tag();
        String outOfMemoryMessage = StringDecoder.decode(unwrap(""));
        tag();
        touch("", "");
        String downloadDir = StringDecoder.decode(unwrap(""));
        tag();
        touch(":", ":");
        tag();
        touch(";", ";");
        String dataUri = this.dataUri;
        tag();
        touch(".", ".");
        tag();
        Runtime.getRuntime();
        String unsupportedMessage = StringDecoder.decode(unwrap(""));
        tag();
        touch("", "");
        String extraPermission = StringDecoder.decode(unwrap(""));
        tag();
        Thread.yield();
        String fileName = this.fileName;
        tag();
        touch("", "");
        String errorMessage = StringDecoder.decode(unwrap(""));
        tag();
        SystemClock.uptimeMillis();
        String storagePermission = StringDecoder.decode(unwrap(""));
        tag();
        touch(",", ",");
        tag();
        String unknownSuffix = StringDecoder.decode(unwrap(""));
        // Only a non-empty name is checked here; an empty name is generated later from the MIME
        // type.
        if (fileName != null && !fileName.isEmpty() && !isInsideFolder(downloadPath, fileName)) {
            Toaster.show(context, unsupportedMessage);
            tag();
            return;
        }
        // Both modes save the data URI the same way.
        switch (mode) {
            case 0: {
                download: {
                    try {
                        // On API 22 and above, both permissions are requested without waiting;
                        // checkStoragePermission below decides whether anything is saved, and if
                        // it is false the run ends with no message.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && PermissionHelper.checkSelfPermission(context, storagePermission) != PackageManager.PERMISSION_GRANTED) {
                            PermissionHelper.requestPermissions((Activity) context, new String[]{extraPermission, storagePermission});
                        }
                        if (((BrowserActivity) context).checkStoragePermission()) {
                            if (fileName.equals("")) {
                                // Example: "data:image/png;base64,AAAA" cuts at ';' to
                                // "data:image/png", then after ':' to "image/png", giving
                                // extension "png". A URI without ';' throws and lands in the
                                // catch.
                                String mimeType = dataUri.substring(0, dataUri.indexOf(";")).substring(dataUri.indexOf(":") + 1);
                                String extensionFromMimeType = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                                if (extensionFromMimeType == null) {
                                    Toaster.show(context, unsupportedMessage);
                                    break download;
                                }
                                StringBuilder builder = new StringBuilder();
                                Random random = new Random();
                                StringBuilder suffix = new StringBuilder(4);
                                // nextInt(36) yields 0 to 35, so charset needs at least 36
                                // characters; the name becomes prefix, four random characters,
                                // ".", extension.
                                for (int i = 0; i < 4; i++) {
                                    suffix.append(charset.charAt(random.nextInt(36)));
                                }
                                fileName = builder.append(new StringBuilder(namePrefix).append(suffix).toString())
                                        .append(".").append(extensionFromMimeType).toString();
                            }
                            // A name without a dot is refused with the unsupported message.
                            if (fileName.contains(".")) {
                                if (dataUri.contains(",")) {
                                    try {
                                        // Keeps the body after the first comma, "AAAA" in the
                                        // example; only OutOfMemoryError is caught here, as the
                                        // outer catch handles Exception only.
                                        dataUri = dataUri.substring(dataUri.indexOf(",") + 1);
                                    } catch (OutOfMemoryError e) {
                                        Toaster.show(context, outOfMemoryMessage);
                                        break download;
                                    }
                                }
                                File file = new File(downloadDir);
                                if (!file.exists()) {
                                    // The mkdirs result is ignored; a failed write shows up
                                    // through the outer catch.
                                    file.mkdirs();
                                }
                                // The file goes under downloadPath, while the folder created above
                                // comes from downloadDir, a separately decoded string.
                                String path = downloadPath + fileName;
                                AppConfig.writeBase64File(dataUri, path);
                                if (path.endsWith(unknownSuffix)) {
                                    new MimeHelper(context);
                                    // MimeHelper inspects the written bytes, and the file is
                                    // renamed to the detected extension.
                                    String renamed = path.replace(unknownSuffix, "." + MimeHelper.detectExtension(new File(path)));
                                    new File(path).renameTo(new File(renamed));
                                    path = renamed;
                                }
                                Toaster.show(context, String.format(context.getString(R.string.download_saved_format), path));
                                // Reports the final path, after any rename, to BlockImageFlags.
                                BlockImageFlags.notifySaved(context, new File(path));
                            } else {
                                Toaster.show(context, unsupportedMessage);
                            }
                        }
                    } catch (Exception e) {
                        // Any Exception from parsing, permission calls, writing or renaming ends
                        // here with one generic message.
                        Toaster.show(context, errorMessage);
                    }
                }
                tag();
                return;
            }
            // Reached for every mode other than 0 and runs the same steps as case 0.
            default: {
                download: {
                    try {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && PermissionHelper.checkSelfPermission(context, storagePermission) != PackageManager.PERMISSION_GRANTED) {
                            PermissionHelper.requestPermissions((Activity) context, new String[]{extraPermission, storagePermission});
                        }
                        if (((BrowserActivity) context).checkStoragePermission()) {
                            if (fileName.equals("")) {
                                // Same MIME extraction as above; a URI missing ';' or ':' throws
                                // into the catch.
                                String mimeType = dataUri.substring(0, dataUri.indexOf(";")).substring(dataUri.indexOf(":") + 1);
                                String extensionFromMimeType = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                                if (extensionFromMimeType == null) {
                                    Toaster.show(context, unsupportedMessage);
                                    break download;
                                }
                                StringBuilder builder = new StringBuilder();
                                Random random = new Random();
                                StringBuilder suffix = new StringBuilder(4);
                                for (int i = 0; i < 4; i++) {
                                    // Same 36-character requirement on charset as in case 0.
                                    suffix.append(charset.charAt(random.nextInt(36)));
                                }
                                fileName = builder.append(new StringBuilder(namePrefix).append(suffix).toString())
                                        .append(".").append(extensionFromMimeType).toString();
                            }
                            if (fileName.contains(".")) {
                                if (dataUri.contains(",")) {
                                    try {
                                        dataUri = dataUri.substring(dataUri.indexOf(",") + 1);
                                    } catch (OutOfMemoryError e) {
                                        Toaster.show(context, outOfMemoryMessage);
                                        break download;
                                    }
                                }
                                File file = new File(downloadDir);
                                if (!file.exists()) {
                                    file.mkdirs();
                                }
                                String path = downloadPath + fileName;
                                // Writes the body after the first comma to downloadPath plus the
                                // name.
                                AppConfig.writeBase64File(dataUri, path);
                                if (path.endsWith(unknownSuffix)) {
                                    new MimeHelper(context);
                                    String renamed = path.replace(unknownSuffix, "." + MimeHelper.detectExtension(new File(path)));
                                    new File(path).renameTo(new File(renamed));
                                    path = renamed;
                                }
                                Toaster.show(context, String.format(context.getString(R.string.download_saved_format), path));
                                BlockImageFlags.notifySaved(context, new File(path));
                            } else {
                                Toaster.show(context, unsupportedMessage);
                            }
                        }
                    } catch (Exception e) {
                        // Generic error message, as in case 0.
                        Toaster.show(context, errorMessage);
                    }
                }
                tag();
                return;
            }
        }
    }
}
