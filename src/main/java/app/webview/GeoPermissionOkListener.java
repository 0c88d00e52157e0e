/*
 * Allows geolocation for the origin that the prompt was shown for.
 */
package app.webview;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

/** The allow button of the geolocation prompt: lets the origin use the location. */
public final class GeoPermissionOkListener implements DialogInterface.OnClickListener {

    public final WebChromeHandler handler;
    public final GeolocationPermissionsCallback callback;
    public final String origin;

    public GeoPermissionOkListener(WebChromeHandler handler, GeolocationPermissionsCallback callback, String origin) {
        this.handler = handler;
        this.callback = callback;
        this.origin = origin;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Grants this request only. The third argument, false, tells the engine not to keep the
        // choice, so the origin is asked again next time.
        callback.invoke(origin, true, false);
    }
}
