/*
 * Builds the browser screen and routes the page's requests through it. onCreate inflates the
 * layout and makes a web view of the engine that AppConfig.x5Engine picks. It then wires that
 * view's controller, long-press and download listeners, and loads the intent's URL or the home
 * page. Exactly one of x5WebView and systemWebView is set, and loadUrl relies on that. A file
 * upload goes from a stored upload callback through showOptionsDialog and onActivityResult to
 * deliverUpload, which answers each callback that is set and then clears it.
 */
package app.bootstrap;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.bootstrap.main.view.BrowserWebView;
import app.bootstrap.main.view.X5BrowserWebView;
import app.browser.TaskRunnable;
import app.browser.UrlBarFocusListener;
import app.util.PermissionHelper;
import app.webview.WebViewConfigurator;
import app.webview.WebViewController;
import app.webview2.AppHelper;
import app.webview2.ContextMenuLongClickListener;
import app.webview2.HitTestLongClickListener;
import config.AppConfig;
import ueze.zrck.R;

/** The browser screen: address bar, web view of one engine, progress bar, bottom bar and popup. */
public class BrowserActivity extends Activity {

    /**
     * Request code of the file picker. onActivityResult tells it apart from TAKE_PICTURE, whose
     * result comes from photoUri rather than from the returned intent.
     */
    private static final int PICK_FILE = 1;
    private static final int TAKE_PICTURE = 2;

    public EditText addressInput;
    /** The web view on the screen. */
    public ViewGroup currentView;
    public X5BrowserWebView x5WebView;
    public BrowserWebView systemWebView;
    public ViewGroup bottomBar;
    public Button actionButton1;
    public Button actionButton2;
    public Button actionButton3;
    public PopupWindow popupWindow;
    /**
     * Handler on the main looper. The address bar posts its navigation task through it, so the
     * task runs after the editor action has returned.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Activity activityRef = this;
    /**
     * Pending upload callbacks, one for each engine API. deliverUpload answers each one that is
     * set and then nulls it, so each is answered at most once.
     */
    public ValueCallback<Uri[]> uploadCallbackSystem;
    public com.tencent.smtt.sdk.ValueCallback<Uri> uploadCallbackX5;
    public com.tencent.smtt.sdk.ValueCallback<Uri[]> uploadCallbackX5Multi;
    /**
     * Where the camera writes its picture. It is set before the capture intent starts and is read
     * back when TAKE_PICTURE returns.
     */
    private Uri photoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        addressInput = findViewById(R.id.address_input);
        bottomBar = findViewById(R.id.bottom_bar);
        actionButton1 = findViewById(R.id.action_button1);
        actionButton2 = findViewById(R.id.action_button2);
        actionButton3 = findViewById(R.id.action_button3);
        ProgressBar progressBar = findViewById(R.id.progress_bar);
        TextView popupText = new TextView(this);
        popupText.setText(R.string.fullscreen_popup);
        popupWindow = new PopupWindow(popupText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only one engine is built. The other field stays null, and loadUrl uses that to choose
        // the view.
        if (AppConfig.x5Engine) {
            x5WebView = new X5BrowserWebView(this);
            new WebViewController(this, x5WebView, progressBar, this);
            x5WebView.setOnLongClickListener(new HitTestLongClickListener(this, x5WebView));
            // A download on either engine goes to AppHelper.triggerButtonClick with only its URL.
            // The agent, disposition, MIME type and length are not passed on.
            x5WebView.setDownloadListener((url, agent, disposition, mime, length) -> AppHelper.triggerButtonClick(this, url));
            currentView = x5WebView;
        } else {
            systemWebView = new BrowserWebView(this);
            new WebViewConfigurator(this, systemWebView, progressBar, this);
            systemWebView.setOnLongClickListener(new ContextMenuLongClickListener(this, systemWebView));
            systemWebView.setDownloadListener((url, agent, disposition, mime, length) -> AppHelper.triggerButtonClick(this, url));
            currentView = systemWebView;
        }
        ((ViewGroup) findViewById(R.id.web_container)).addView(currentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addressInput.setOnFocusChangeListener(new UrlBarFocusListener(this, 1));
        addressInput.setOnEditorActionListener((view, actionId, event) -> {
            // event is null for a soft-keyboard action. For a hardware key, the ACTION_DOWN check
            // keeps one press from posting the task twice, on down and again on up.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                mainHandler.post(new TaskRunnable(this, 7, view.getText().toString()));
            }
            return true;
        });
        // A URL in the launch intent takes the place of the home page.
        String url = getIntent().getDataString();
        loadUrl(url != null ? url : getString(R.string.home_url));
    }

    public void loadUrl(String url) {
        if (x5WebView != null) {
            x5WebView.loadUrl(url);
        } else {
            systemWebView.loadUrl(url);
        }
    }

    /** Hands a link that is not a web page to the app that opens it; false when it stays here. */
    public boolean openLink(Activity activity, String link) {
        Uri uri = Uri.parse(link);
        // A link with no scheme, or with http or https, stays in the web view. For example,
        // "page.html" has no scheme and returns false, while "tel:123" is offered to other apps.
        if (uri.getScheme() == null || uri.getScheme().equals("http") || uri.getScheme().equals("https")) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public void setFullscreen(boolean fullscreen) {
        if (fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Puts the bottom bar's buttons back once no download runs: Download on, Pause off. */
    public void showDownloadStopped() {
        actionButton1.setEnabled(true);
        actionButton2.setEnabled(false);
    }

    public void setTitleText(String title) {
        addressInput.setText(title);
    }

    /** True when the storage permission is granted; otherwise asks for it. */
    public boolean checkStoragePermission() {
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Only WRITE_EXTERNAL_STORAGE is checked. False means a request has just been made and the
        // answer comes later, so the action that needed storage does not happen now.
        if (PermissionHelper.checkSelfPermission(this, storage[0]) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        PermissionHelper.requestPermissions(this, storage);
        return false;
    }

    /** Lets the user pick a file or take a picture for the page's upload. */
    public void showOptionsDialog() {
        // Item 0 opens a picker for any openable file, and any other item takes a picture.
        // Cancelling the dialog delivers null, so the waiting upload callback is still answered.
        new AlertDialog.Builder(this).setItems(R.array.upload_options, (dialog, which) -> {
            if (which == 0) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
                startActivityForResult(pick, PICK_FILE);
            } else {
                // An empty MediaStore entry is inserted first so the camera has a content URI to
                // write into.
                photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, photoUri), TAKE_PICTURE);
            }
        }).setOnCancelListener(dialog -> deliverUpload(null)).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri chosen = null;
        if (resultCode == RESULT_OK) {
            // A picture result uses photoUri, because the camera may return no data when
            // EXTRA_OUTPUT is given. A picked file uses data.getData(), guarded because data can
            // be null. Any other result code delivers null.
            chosen = requestCode == TAKE_PICTURE ? photoUri : data == null ? null : data.getData();
        }
        deliverUpload(chosen);
    }

    /** Hands the chosen file, or null, to the page's upload callback. */
    private void deliverUpload(Uri uri) {
        // The array callbacks get a one-element array or null, while the single X5 callback gets
        // the Uri itself.
        Uri[] uris = uri == null ? null : new Uri[]{uri};
        if (uploadCallbackSystem != null) {
            uploadCallbackSystem.onReceiveValue(uris);
            // Nulling after each call means a later delivery, such as a cancel after a result,
            // reaches no callback.
            uploadCallbackSystem = null;
        }
        if (uploadCallbackX5Multi != null) {
            uploadCallbackX5Multi.onReceiveValue(uris);
            uploadCallbackX5Multi = null;
        }
        if (uploadCallbackX5 != null) {
            uploadCallbackX5.onReceiveValue(uri);
            uploadCallbackX5 = null;
        }
    }
}
