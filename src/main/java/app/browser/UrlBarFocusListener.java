/*
 * Reacts to focus changes in one of two modes chosen by num. With num 0 it passes the change on to
 * the SearchView's query-text focus listener. With any other value it treats the callback as a
 * BrowserActivity and updates the address bar: gaining focus clears the bar when the current page
 * has a URL, and losing focus shows the page title cut to 14 characters and hides the soft
 * keyboard. The page is read from x5WebView or systemWebView, depending on whether currentView is
 * an X5BrowserWebView.
 */
package app.browser;

import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.SearchView;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.bootstrap.BrowserActivity;
import app.bootstrap.StringDecoder;
import app.bootstrap.main.view.X5BrowserWebView;

public final class UrlBarFocusListener implements View.OnFocusChangeListener {

    /**
     * 0 selects the SearchView relay; any other value selects address-bar handling, which requires
     * callback to be a BrowserActivity.
     */
    public final int num;
    public final KeyEvent.Callback callback;

    public UrlBarFocusListener(KeyEvent.Callback callback , int num){
        this.num=num;this.callback=callback;tag();}

    @Override
    public final void onFocusChange(View view , boolean hasFocus) {
        if (num != 0) {
            BrowserActivity activity = (BrowserActivity) callback;
            ViewGroup current = activity . currentView;
            // Without a current view there is no page to read, so the focus change is ignored.
            if (current == null) {
                tag();
                return;
            }
            if (hasFocus) {
                // Whether currentView is an X5BrowserWebView decides which web view supplies the URL.
                // On gaining focus, the address text is cleared only when that URL is non-null.
                if ((current instanceof X5BrowserWebView ? activity . x5WebView . getUrl ( ) : activity . systemWebView . getUrl ( ) ) != null) {
                    tag ( ) ;
                    placeholder ( "" , "" ) ;
                    activity . addressInput . setText ( "" ) ;
                }
            } else {
                String title = current instanceof X5BrowserWebView ? activity . x5WebView . getTitle ( ) : activity . systemWebView . getTitle ( ) ;
                // A null title, or one of at most 14 characters, is shown as it is; a 20-character
                // title keeps its first 14 characters plus "...", giving 17.
                if (title == null || title . length ( ) <= 14) {
                    activity . addressInput . setText ( title ) ;
                } else {
                    String subSequence = String . valueOf ( title . subSequence ( 0 , 14 ) ) ;
                    tag ( ) ;
                    ViewConfiguration . getLongPressTimeout ( ) ;
                    activity . addressInput . setText ( subSequence + "..." ) ;
                }
                // Losing focus also hides the keyboard through the focused view's window token;
                // the decoded service name must yield an InputMethodManager, or the cast throws.
                tag ( ) ;
                ( ( InputMethodManager ) activity . getSystemService ( StringDecoder.decode ( decodeBase64Split ( "ZmHEjceWx5bEjXg1Umt4SXZGcThlWXhJTnBibkIxZEY5dFpYUm9iMlRGcThlWXhJTmlaTVNMx5bHlsSNw7zDusSP" ) ) ) ) . hideSoftInputFromWindow ( view . getWindowToken ( ) , 0 ) ;
            }
        } else {
            SearchView searchView = (SearchView) callback;
            // Reads the SearchView's own listener field and calls it only if it is set, passing
            // the SearchView rather than the focused child as the view.
            View.OnFocusChangeListener onFocusChangeListener = searchView.mOnQueryTextFocusChangeListener;
            if (onFocusChangeListener != null) {
                onFocusChangeListener.onFocusChange(searchView, hasFocus);
            }
        }
        tag ( ) ;
    }
    // Intentionally does nothing
    public static void placeholder(String a,String b){
    }
    // Decodes Base64, keeps the part after the separator and unescapes quotes and line breaks;
    // returns the input unchanged if it cannot be decoded
    public static String decodeBase64Split(String s){
        String text;
        try {
            byte[] bytes = Base64.decode(s, Base64.DEFAULT);
            TimeUnit.values();
            text = new String(bytes);
            tag();
            placeholder("\u01d6\u01d6\u010d", "\u01d6\u01d6\u010d");
            // Keeps only the piece after a three-character separator; when the separator is
            // absent, parts[1] throws and the original string is returned.
            String[] parts = text.split("\u01d6\u01d6\u010d");
            ViewConfiguration.getLongPressTimeout();
            text = parts[1];
        }catch(Exception ex){
            tag();
            return s;
        }
        Collections.emptyList();
        tag();
        Calendar.getInstance();
        tag();
        placeholder("'", "'");
        // Same unescape order as in the click listener's helper: quotes first, then backslash-n to
        // newline, then backslash-r removed.
        text = text.replace("\\'", "'");
        SystemClock.uptimeMillis();
        tag();
        placeholder("\\n", "\\n");
        tag();
        placeholder("\n", "\n");
        text = text.replace("\\n", "\n");
        TimeUnit.values();
        tag();
        tag();
        placeholder("", "");
        text = text.replace("\\r", "");
        Thread.yield();
        tag();
        return text;
    }
    /**
     * Always returns the same constant string.
     */
    public static String tag(){
        return "euzuwdyoi7mu6ilozhgkw7al7z366";
    }
}
