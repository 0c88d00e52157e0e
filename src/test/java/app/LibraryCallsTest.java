/*
 * Runs public entry points directly with objects built in the test. Most go through TaskRunnable,
 * whose run dispatches on the code given to its constructor: 0 shows a popup, 1 and 2 set and drop
 * lifecycle callbacks, 3 calls a cached reflective method, 4 registers a fragment, 5 forgets a
 * session callback, 7 to 9 load or hand off URLs, and the one-argument form posts a waiting
 * result. The rest check ActionClickListener and UrlBarFocusListener.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.u_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.bootstrap.BrowserActivity;
import app.browser.ActionClickListener;
import app.browser.ChromeClientAdapter;
import app.browser.Popup;
import app.browser.TaskRunnable;
import app.browser.ToolbarWrapper;
import app.browser.UrlBarFocusListener;
import app.bus.EventBus;
import app.bus.LoadResult;
import app.dialog.FontCallbackHolder;
import app.session.Session;
import app.session.SessionCallback;
import app.ui.Anchor;
import app.util.LifecycleCallbacks;
import app.util.ReflectionCache;
import app.web.AccessGate;
import app.webview2.ClientWrapper;

/** The public calls that no screen starts, each made as a caller would, with objects made here. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

    @Test
    public void thePopupOpensUnderAnAttachedContainerAndIsRecorded() {
        // Code 0 with an attached container: the current anchor goes to its listener, the popup
        // shows and is stored in adapter.popup, and pending is cleared.
        BrowserActivity activity = BrowserActivityTest.start("https://example.org/", false);
        List<Anchor> detached = new ArrayList<>();
        ChromeClientAdapter adapter = new ChromeClientAdapter();
        adapter.anchor = new Anchor();
        adapter.anchor.listener = detached::add;
        // pending starts non-null so its clearing can be seen.
        adapter.pending = () -> { };
        adapter.container = activity.findViewById(ueze.zrck.R.id.web_container);
        Popup popup = new Popup(new TextView(activity));
        popup.window = activity.addressInput;

        new TaskRunnable(adapter, 0, popup).run();
        assertEquals(List.of(adapter.anchor), detached);
        assertTrue(popup.isVisible());
        assertSame(popup, adapter.popup);
        assertNull(adapter.pending);

        ChromeClientAdapter unattached = new ChromeClientAdapter();
        // A bare View never added to a window, so the popup is not stored.
        unattached.container = new View(activity);
        new TaskRunnable(unattached, 0, new Popup(new TextView(activity))).run();
        assertNull(unattached.popup);
    }

    @Test
    public void lifecycleCallbacksGetTheirTargetAndAreUnregistered() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        LifecycleCallbacks callbacks = new LifecycleCallbacks();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(callbacks);
        // Code 1 makes first the target, and destroying first clears it.
        new TaskRunnable(first.get(), 1, callbacks).run();
        assertSame(first.get(), callbacks.target);
        first.destroy();
        assertNull(callbacks.target);

        new TaskRunnable(second.get(), 1, callbacks).run();
        // Code 2 with the application removes the callbacks, so destroying second no longer clears
        // the target.
        new TaskRunnable(callbacks, 2, RuntimeEnvironment.getApplication()).run();
        second.destroy();
        assertSame(second.get(), callbacks.target);
    }

    /**
     * Target of the reflective calls: the two stop overloads record their arguments, and fail
     * always throws.
     */
    public static final class Thread {
        final List<String> stopped = new ArrayList<>();

        public void stop(Object token, boolean finishing, String reason) {
            stopped.add(token + " " + finishing + " " + reason);
        }

        public void stop(Object token, boolean finishing) {
            stopped.add(token + " " + finishing);
        }

        public void fail(Object token, boolean finishing) {
            throw new IllegalStateException("stop failed");
        }
    }

    @Test
    public void theCachedStopMethodIsInvokedAndItsFailureLogged() throws Exception {
        Thread thread = new Thread();
        // With primaryMethod set it is the one called, with the token, false and a reason; once it
        // is cleared, fallbackMethod is called with the token and false.
        ReflectionCache.primaryMethod = Thread.class.getMethod("stop", Object.class, boolean.class, String.class);
        new TaskRunnable("token", 3, thread).run();
        ReflectionCache.primaryMethod = null;
        ReflectionCache.fallbackMethod = Thread.class.getMethod("stop", Object.class, boolean.class);
        new TaskRunnable("token", 3, thread).run();
        assertEquals(List.of("token false ", "token false"), thread.stopped);

        // A throwing method reached through reflection has its exception wrapped, so the logged
        // throwable's cause holds the message.
        ReflectionCache.fallbackMethod = Thread.class.getMethod("fail", Object.class, boolean.class);
        ShadowLog.clear();
        new TaskRunnable("token", 3, thread).run();
        assertEquals("stop failed", ShadowLog.getLogs().get(0).throwable.getCause().getMessage());
        // The static is cleared so no other test inherits it.
        ReflectionCache.fallbackMethod = null;
    }

    /** The key of the handler list is a hidden string, empty here. */
    @Test
    public void aFragmentJoinsItsHandlerListAndASessionForgetsItsCallback() {
        ClientWrapper wrapper = new ClientWrapper(10);
        u_2 fragment = new u_2();
        // The first run finds no list under the key and adds nothing; once a list is stored, the
        // second run appends the fragment, and a null fragment is refused.
        new TaskRunnable(wrapper, 4, fragment).run();
        LinkedList<u_2> handlers = new LinkedList<>();
        wrapper.handlers.put("", handlers);
        new TaskRunnable(wrapper, 4, fragment).run();
        assertEquals(List.of(fragment), handlers);
        assertThrows(IllegalArgumentException.class, () -> new TaskRunnable(wrapper, 4, null).run());

        Session session = new Session();
        SessionCallback callback = new SessionCallback(7);
        session.holder.dispatcher.callbacks.add(callback);
        session.sessions.add(7);
        session.sessions.add(8);
        // Code 5 removes callback from the dispatcher and its id 7 from sessions, leaving 8.
        new TaskRunnable(session, 5, callback).run();
        assertTrue(session.holder.dispatcher.callbacks.isEmpty());
        assertEquals(java.util.Set.of(8), session.sessions);
    }

    @Test
    public void aWaitingResultIsPostedToTheBusAndNoneIsAnError() {
        TaskRunnable post = new TaskRunnable(EventBus.getInstance());
        // With no waiting result run throws; secondary is the ClientWrapper whose queue is read,
        // and once it holds a result run logs it under EventBus.TAG.
        assertThrows(IllegalStateException.class, post::run);
        ((ClientWrapper) post.secondary).results.add(new LoadResult("https://example.org/"));
        ShadowLog.clear();
        post.run();
        assertEquals("LoadResult https://example.org/", ShadowLog.getLogsForTag(EventBus.TAG).get(0).msg);
    }

    @Test
    public void urlsLoadAndLinksGoToAnotherAppOrTheWebView() {
        BrowserActivity activity = BrowserActivityTest.start("https://example.org/", false);
        // Code 7 loads the URL in the system web view.
        new TaskRunnable(activity, 7, "https://example.org/seven").run();
        assertEquals("https://example.org/seven", shadowOf(activity.systemWebView).getLastLoadedUrl());

        // Codes 8 and 9 hand mailto and tel links to other activities and leave the web view on
        // its last URL.
        new TaskRunnable(new FontCallbackHolder(activity), 8, "mailto:someone@example.org").run();
        new TaskRunnable(new AccessGate(activity), 9, "tel:123").run();
        ShadowLooper.idleMainLooper();
        assertEquals("tel:123", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("mailto:someone@example.org", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("https://example.org/seven", shadowOf(activity.systemWebView).getLastLoadedUrl());

        // The same codes load https URLs in the web view instead.
        new TaskRunnable(new FontCallbackHolder(activity), 8, "https://example.org/eight").run();
        ShadowLooper.idleMainLooper();
        assertEquals("https://example.org/eight", shadowOf(activity.systemWebView).getLastLoadedUrl());
        new TaskRunnable(new AccessGate(activity), 9, "https://example.org/nine").run();
        ShadowLooper.idleMainLooper();
        assertEquals("https://example.org/nine", shadowOf(activity.systemWebView).getLastLoadedUrl());
    }

    @Test
    public void theListenersPerformTheActionPassTheMenuItemAndForwardFocus() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] performed = {0};
        // With a ClickAction and 0, a click runs the action once.
        new ActionClickListener(null, (action.ClickAction) () -> performed[0]++, 0).onClick(null);
        assertEquals(1, performed[0]);

        List<MenuItem> selected = new ArrayList<>();
        ToolbarWrapper toolbar = new ToolbarWrapper(new View(activity), "Home");
        // The proxy records the item passed to onMenuItemSelected and answers every call with a
        // boolean.
        toolbar.windowCallback = (Window.Callback) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Window.Callback.class},
                (proxy, method, args) -> method.getName().equals("onMenuItemSelected") && selected.add((MenuItem) args[1]));
        // The toolbar form forwards a home item to the window callback only once menuReady is set;
        // before that a click selects nothing.
        ActionClickListener home = new ActionClickListener(toolbar);
        home.onClick(null);
        assertTrue(selected.isEmpty());
        toolbar.menuReady = true;
        home.onClick(null);
        assertEquals("Home", selected.get(0).getTitle());
        assertEquals(android.R.id.home, selected.get(0).getItemId());

        SearchView search = new SearchView(activity);
        List<String> focus = new ArrayList<>();
        search.mOnQueryTextFocusChangeListener = (view, hasFocus) -> focus.add((view == search) + " " + hasFocus);
        // The focus change reaches the SearchView's listener with the SearchView itself as the
        // view, not the view that changed focus.
        new UrlBarFocusListener(search, 0).onFocusChange(new View(activity), true);
        assertEquals(List.of("true true"), focus);
    }
}
