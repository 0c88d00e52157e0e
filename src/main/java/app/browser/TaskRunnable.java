/*
 * TaskRunnable packs many small actions into one Runnable: `kind` picks the branch that `run`
 * executes, and `primary` and `secondary` carry the two objects that branch casts and uses. The
 * branches show a popup, set or unregister lifecycle callbacks, call a cached reflective method,
 * register a fragment, unregister a session callback and post a polled load result. Others load or
 * open links, answer web permission requests for two web engines, broadcast a saved image with a
 * dialog, or show a toast. Callers must pass objects of exactly the types the chosen kind casts
 * to, or `run` fails with ClassCastException.
 */
package app.browser;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.PermissionRequest;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import ueze.zrck.R;

import app.bootstrap.BrowserActivity;
import app.bootstrap.StringDecoder;
import app.bus.EventBus;
import app.bus.LoadResult;
import app.dialog.DialogBuilder;
import app.dialog.DialogParams;
import app.dialog.FontCallbackHolder;
import app.listener.ClickListener;
import app.session.Session;
import app.session.SessionCallback;
import app.session.SessionDispatcher;
import util.Toaster;
import app.ui.Anchor;
import app.util.LifecycleCallbacks;
import app.util.PermissionHelper;
import app.util.ReflectionCache;
import app.web.AccessGate;
import app.webview.ChromeClient;
import app.webview.WebChromeHandler;
import app.webview2.ClientWrapper;

/**
 * A combined {@link Runnable} wrapper that handles several different
 * runnable-style actions in a single implementation.
 */
public final class TaskRunnable implements Runnable {

    /** The runnable action selector for this instance. */
    public final int kind;

    /** Primary associated object for this instance. */
    public final Object primary;
    /** Secondary associated object for this instance. */
    public final Object secondary;

    /**
     * Both this constructor and the next store the same three fields and differ only in argument
     * order, so callers must match the order to the constructor they pick.
     */
    public TaskRunnable(Object primary, int kind, Object secondary) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
        blank();
    }

    public TaskRunnable(Object secondary, Object primary, int kind) {
        this.kind = kind;
        this.secondary = secondary;
        this.primary = primary;
        blank();
    }

    /**
     * Fixes kind to 6 and creates a fresh ClientWrapper(10) as secondary, so running it polls that
     * wrapper once and posts the result to the given bus.
     */
    public TaskRunnable(EventBus bus) {
        this.kind = 6;
        this.primary = bus;
        this.secondary = new ClientWrapper(10);
        blank();
    }

    /**
     * Decodes a Base64 payload, takes its second segment and unescapes it;
     * returns the input unchanged if it cannot be decoded.
     */
    public static String decodeBase64(String encoded) {
        String body;
        try {
            System.currentTimeMillis();
            // Invalid Base64 input makes decode throw IllegalArgumentException, which the catch
            // below turns into returning the input unchanged.
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            ViewConfiguration.getPressedStateDuration();
            String inner = new String(bytes);
            blank();
            view("", "");
            // Takes the element at index 1 of the split; if the split yields fewer than two
            // elements, the resulting ArrayIndexOutOfBoundsException is caught below as well.
            body = inner.split("")[1];
        } catch (Exception e) {
            blank();
            // Every failure before this point yields the original argument, so callers always get
            // a non-null string back for non-null input.
            return encoded;
        }
        ViewConfiguration.getPressedStateDuration();
        blank();
        view("\\'", "\\'");
        blank();
        Collections.emptyList();
        // Turns each escaped quote sequence back into a plain single quote before the remaining
        // replacements run.
        String unescaped = body.replace("\\'", "'");
        Calendar.getInstance();
        blank();
        Collections.emptyList();
        blank();
        view("\n", "\n");
        String withBreaks = unescaped.replace("", "\n");
        Parcel.obtain();
        blank();
        TimeUnit.values();
        blank();
        System.nanoTime();
        String result = withBreaks.replace("", "");
        Parcel.obtain();
        blank();
        return result;
    }

    /**
     * Always returns the empty string and reads or changes no state.
     */
    public static String blank() {
        return "";
    }

    /**
     * The body is empty, so calls with any arguments have no effect.
     */
    public static void view(String k1, String k2) {
    }

    @Override
    public final void run() {
        // Each case returns on its own; any kind outside 0 to 12 reaches the default toast branch.
        switch (kind) {
            case 0: {
                // Detaches the anchor's listener first. The popup is then shown only while the
                // container is attached to a window, which a non-null window token indicates.
                ChromeClientAdapter adapter = (ChromeClientAdapter) primary;
                Anchor anchor0 = adapter.anchor;
                if (anchor0 != null && anchor0.listener != null) {
                    anchor0.listener.onDetach(anchor0);
                }
                View container0 = adapter.container;
                boolean ok = false;
                if (container0 != null && container0.getWindowToken() != null) {
                    Popup window = (Popup) secondary;
                    int slot = 0;
                    // An already visible popup is simply adopted. Otherwise it is shown at offset
                    // 0,0, but only if its window exists.
                    if (window.isVisible()) {
                        ok = true;
                    } else if (window.window != null) {
                        window.showAt(slot, slot, false, false);
                        ok = true;
                    }
                    // adapter.popup is updated only when the popup ended up visible, so a failed
                    // show leaves the previous value in place.
                    if (ok) {
                        adapter.popup = window;
                    }
                }
                // pending is cleared on every path, including when the container was detached, so
                // the adapter no longer holds this runnable.
                adapter.pending = null;
                blank();
                return;
            }
            case 1: {
                LifecycleCallbacks callbacks = (LifecycleCallbacks) secondary;
                // Stores primary as the callbacks' target with no checks, so primary may be any
                // object including null.
                callbacks.target = primary;
                blank();
                return;
            }
            case 2: {
                Application app = (Application) secondary;
                LifecycleCallbacks callbacks = (LifecycleCallbacks) primary;
                Executors.defaultThreadFactory();
                // Removes the same callbacks instance from the Application passed as secondary.
                app.unregisterActivityLifecycleCallbacks(callbacks);
                blank();
                return;
            }
            case 3: {
                Method m = null;
                try {
                    // Prefers the cached three-argument method and calls it on secondary with
                    // primary, false and a decoded string. Otherwise it uses the two-argument
                    // fallback.
                    m = ReflectionCache.primaryMethod;
                    if (m != null) {
                        blank();
                        view("", "");
                        String reason = StringDecoder.decode(decodeBase64(""));
                        System.nanoTime();
                        m.invoke(secondary, primary, false, reason);
                    } else {
                        m = ReflectionCache.fallbackMethod;
                        Looper.getMainLooper();
                        // If fallbackMethod is also null this throws NullPointerException, which
                        // the RuntimeException catch swallows because its class is a subclass.
                        m.invoke(secondary, primary, false);
                    }
                } catch (RuntimeException re) {
                    // Only an exception whose class is exactly RuntimeException and whose message
                    // starts with the decoded prefix is rethrown; every other runtime exception is
                    // dropped.
                    if (re.getClass() == RuntimeException.class && re.getMessage() != null) {
                        String message = re.getMessage();
                        blank();
                        view("", "");
                        if (message.startsWith(StringDecoder.decode(decodeBase64("")))) {
                            throw re;
                        }
                    }
                } catch (Throwable t) {
                    blank();
                    view("", "");
                    String tag = StringDecoder.decode(decodeBase64(""));
                    blank();
                    ViewConfiguration.getPressedStateDuration();
                    Log.e(tag, StringDecoder.decode(decodeBase64("")), t);
                }
                blank();
                return;
            }
            case 4: {
                ClientWrapper wrapper = (ClientWrapper) primary;
                androidx.fragment.app.u_2 frag = (androidx.fragment.app.u_2) secondary;
                // A null fragment is rejected before any lookup, so the handler map is never
                // touched for it.
                if (frag == null) {
                    blank();
                    view("", "");
                    throw new IllegalArgumentException(StringDecoder.decode(decodeBase64("")));
                }
                blank();
                System.nanoTime();
                String hint = StringDecoder.decode(decodeBase64(""));
                LinkedList<androidx.fragment.app.u_2> slot = wrapper.handlers.get(hint);
                if (slot == null) {
                    // look up again under the key's lock before giving up
                    synchronized (hint.intern()) {
                        slot = wrapper.handlers.get(hint);
                    }
                }
                // When no list exists under the key even after the second lookup, the fragment is
                // silently not registered.
                if (slot != null) {
                    ClientWrapper.register(slot, frag);
                }
                blank();
                return;
            }
            case 5: {
                Session session = (Session) primary;
                SessionDispatcher dispatcher = (SessionDispatcher) session.holder.dispatcher;
                SessionCallback callback = (SessionCallback) secondary;
                // Unregisters the callback from the dispatcher before dropping its id from the
                // session's collection.
                dispatcher.unregister(callback);
                // The id is passed boxed, so if sessions is a list it names the element to remove
                // rather than a position.
                session.sessions.remove(Integer.valueOf(callback.id));
                blank();
                return;
            }
            case 6: {
                LoadResult result = ((ClientWrapper) secondary).pollResult();
                // A missing result is treated as a hard error instead of posting null to the bus.
                if (result == null) {
                    blank();
                    view("", "");
                    String factoryMsg = StringDecoder.decode(decodeBase64(""));
                    throw new IllegalStateException(factoryMsg);
                }
                ((EventBus) primary).post(result);
                blank();
                return;
            }
            case 7: {
                BrowserActivity act = (BrowserActivity) primary;
                String target = (String) secondary;
                // Loads the URL held in secondary into the activity held in primary.
                act.loadUrl(target);
                blank();
                return;
            }
            case 8: {
                FontCallbackHolder holder = (FontCallbackHolder) primary;
                BrowserActivity activity = (BrowserActivity) holder.activity;
                String link = (String) secondary;
                // Tries to open the link directly. On failure it posts a LoadLinkTask built with
                // code 10 and this runnable to the main handler.
                if (!activity.openLink(activity.activityRef, link)) {
                    activity.mainHandler.post(new androidx.activity.LoadLinkTask(10, this));
                }
                blank();
                return;
            }
            case 9: {
                AccessGate gate = (AccessGate) primary;
                BrowserActivity host = gate.host;
                String link = (String) secondary;
                // Same flow as kind 8, but reaches the activity through the gate's host and posts
                // a task with code 11.
                if (!host.openLink(host.activityRef, link)) {
                    gate.host.mainHandler.post(new androidx.activity.LoadLinkTask(11, this));
                }
                blank();
                return;
            }
            case 10: {
                ChromeClient client = (ChromeClient) primary;
                PermissionRequest req = (PermissionRequest) secondary;

                // Requested resources are scanned for matching substrings to choose one permission
                // name; a later match in the loop overwrites an earlier one.
                String[] requests = req.getResources();
                int requestCode = ChromeClient.requestCode;

                int count = requests.length;

                blank();
                Resources.getSystem();
                String granted = "";

                for (int i = 0; i < count; i++) {
                    String perm = requests[i];
                    blank();
                    Collections.emptyList();

                    // The first test sets granted when the resource contains one decoded
                    // substring. Failing that, it checks a second substring.
                    if (!perm.contains(StringDecoder.decode(decodeBase64("")))) {
                        blank();
                        Looper.getMainLooper();
                        if (perm.contains(StringDecoder.decode(decodeBase64("")))) {
                            blank();
                            Runtime.getRuntime();
                            granted = StringDecoder.decode(decodeBase64(""));
                        }
                    } else {
                        blank();
                        Runtime.getRuntime();
                        granted = StringDecoder.decode(decodeBase64(""));
                    }
                    blank();
                    Resources.getSystem();

                    // When neither of the second pair of substrings is present, continue skips the
                    // overriding assignment below for this resource.
                    if (!perm.contains(StringDecoder.decode(decodeBase64("")))) {
                        blank();
                        Executors.defaultThreadFactory();
                        if (!perm.contains(StringDecoder.decode(decodeBase64("")))) {
                            continue;
                        }
                    }
                    blank();
                    view("", "");
                    granted = StringDecoder.decode(decodeBase64(""));
                }

                // With no matching resource, or a null context, the request is granted outright at
                // the end.
                if (!"".equals(granted)) {
                    Context ctx = client.tab.context;
                    String[] wanted = {granted};
                    if (ctx != null) {
                        Boolean allowed;
                        // Below API 23 permissions are granted at install time, so the check is
                        // skipped and treated as allowed.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            boolean missing = false;
                            for (String perm : wanted) {
                                if (PermissionHelper.checkSelfPermission(ctx, perm) != PackageManager.PERMISSION_GRANTED) {
                                    missing = true;
                                    break;
                                }
                            }
                            if (missing) {
                                // The cast assumes the tab context is an Activity. The runtime
                                // request is started, but this web request is still denied, so the
                                // page must ask again after the user answers.
                                PermissionHelper.requestPermissions((Activity) ctx, wanted);
                                allowed = Boolean.FALSE;
                            } else {
                                allowed = Boolean.TRUE;
                            }
                        } else {
                            allowed = Boolean.TRUE;
                        }
                        if (!allowed) {
                            Context toastCtx = client.tab.context;
                            blank();
                            view("", "");
                            Toaster.show(toastCtx, StringDecoder.decode(decodeBase64("")));
                            req.deny();
                            blank();
                            return;
                        }
                    }
                }

                // Grants all originally requested resources, not just the one permission that was
                // checked.
                req.grant(req.getResources());
                blank();
                return;
            }
            case 11: {
                WebChromeHandler handler = (WebChromeHandler) primary;
                // Mirrors kind 10 for the alternative web engine's PermissionRequest type, taking
                // the context from handler.holder instead of client.tab.
                com.tencent.smtt.export.external.interfaces.PermissionRequest pr = (com.tencent.smtt.export.external.interfaces.PermissionRequest) secondary;

                String[] res = pr.getResources();

                int n = res.length;

                blank();
                Resources.getSystem();
                String granted = "";
                for (int i = 0; i < n; i++) {
                    String perm = res[i];
                    blank();
                    view("", "");
                    if (!perm.contains(StringDecoder.decode(decodeBase64("")))) {
                        blank();
                        Collections.emptySet();
                        if (perm.contains(StringDecoder.decode(decodeBase64("")))) {
                            blank();
                            view("", "");
                            granted = StringDecoder.decode(decodeBase64(""));
                        }
                    } else {
                        blank();
                        view("", "");
                        granted = StringDecoder.decode(decodeBase64(""));
                    }
                    blank();
                    SystemClock.uptimeMillis();
                    if (!perm.contains(StringDecoder.decode(decodeBase64("")))) {
                        blank();
                        Executors.defaultThreadFactory();
                        if (!perm.contains(StringDecoder.decode(decodeBase64("")))) {
                            continue;
                        }
                    }
                    blank();
                    view("", "");
                    granted = StringDecoder.decode(decodeBase64(""));
                }
                // Identical decision to kind 10: a non-empty permission name and a non-null
                // context trigger the runtime check.
                if (!"".equals(granted)) {
                    Context ctx = handler.holder.context;
                    String[] wanted = {granted};
                    if (ctx != null) {
                        Boolean allowed;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            boolean missing = false;
                            for (String perm : wanted) {
                                if (PermissionHelper.checkSelfPermission(ctx, perm) != PackageManager.PERMISSION_GRANTED) {
                                    missing = true;
                                    break;
                                }
                            }
                            if (missing) {
                                // The request-then-deny order matches kind 10, so both engines
                                // handle a missing runtime permission the same way.
                                PermissionHelper.requestPermissions((Activity) ctx, wanted);
                                allowed = Boolean.FALSE;
                            } else {
                                allowed = Boolean.TRUE;
                            }
                        } else {
                            allowed = Boolean.TRUE;
                        }
                        if (!allowed) {
                            Context toastCtx = handler.holder.context;
                            blank();
                            System.currentTimeMillis();
                            Toaster.show(toastCtx, StringDecoder.decode(decodeBase64("")));
                            pr.deny();
                            blank();
                            return;
                        }
                    }
                }
                // Reached when no check applied or the permission is already held, so every
                // requested resource is granted.
                pr.grant(pr.getResources());
                blank();
                return;
            }
            case 12: {
                Context ctx = (Context) secondary;
                final File photo = (File) primary;
                // The saved file's Uri is broadcast with a decoded action before the dialog
                // appears.
                Uri uri = Uri.fromFile(photo);
                blank();
                view("", "");
                String action = StringDecoder.decode(decodeBase64(""));
                ctx.sendBroadcast(new Intent(action, uri));
                final DialogBuilder builder = new DialogBuilder(ctx);
                DialogParams params = builder.params;
                params.title = params.context.getText(R.string.image);
                // Formatting the File with %s inserts its path via toString.
                String content = String.format(ctx.getString(R.string.image_saved_format), photo);
                params.message = content;

                // Both buttons receive this runnable, so the listeners can reach the photo file
                // and context through its fields; codes 1 and 0 distinguish open from dismiss.
                ClickListener positive = new ClickListener(this, 1);
                params.positiveText = params.context.getText(R.string.open);
                params.positiveListener = positive;

                builder.setNegativeButton(new ClickListener(this, 0));

                Dialog dlg = builder.create();
                // The dialog cannot be cancelled, so the user must choose one of the two buttons.
                dlg.setCancelable(false);
                dlg.show();
                blank();
                return;
            }
            default: {
                // Shows primary as a long toast in the context held by secondary.
                String message = (String) primary;
                Context ctx = (Context) secondary;
                Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
                blank();
                return;
            }
        }
    }
}
