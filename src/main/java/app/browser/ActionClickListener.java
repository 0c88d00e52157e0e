/*
 * Dispatches a view click to one of four actions chosen by the int num fixed at construction:
 * running a ClickAction, forwarding a toolbar menu item to the window callback, starting a
 * download into a directory, or copying an EditText's text to the clipboard and showing a short
 * toast. What data and source hold depends on num, so each constructor must pair them to match the
 * casts the matching onClick branch makes. Text constants pass through decodeBase64Text and then
 * StringDecoder.decode before use. decodeBase64Text returns its input unchanged when that input
 * cannot be decoded and split.
 */
package app.browser;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.res.Resources;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;

import action.ClickAction;
import app.bootstrap.BrowserActivity;
import app.bootstrap.StringDecoder;
import download.DownloadInfo;
import download.SessionStore;
import menu.SimpleMenuItem;
import app.web.ProgressDialogListener;

public final class ActionClickListener implements View.OnClickListener{

    /**
     * Selects the onClick branch: 0 runs a ClickAction, 1 reports a toolbar menu item, 2 starts a
     * download, and any other value copies text to the clipboard.
     */
    public final int num;
    /**
     * Branch payload: a ClickAction for 0, a SimpleMenuItem for 1, a URL String for 2, and the
     * Activity for the clipboard branch.
     */
    public final Object data;
    /**
     * Branch context: a ToolbarWrapper for 1, a BrowserActivity for 2, and the EditText for the
     * clipboard branch; branch 0 does not read it.
     */
    public final Object source;

    /**
     * Toolbar variant (num 1) builds the menu item once from the toolbar's context and title, so
     * every click reports the same SimpleMenuItem instance.
     */
    public ActionClickListener(ToolbarWrapper wrapper){
        num=1;
        source=wrapper;
        data=new SimpleMenuItem(wrapper.toolbar.getContext(),wrapper.title);
        tag();
    }

    /**
     * Clipboard variant: num 3 is not a case label, so it reaches the default branch; data
     * supplies the system service and toast context, and source supplies the text.
     */
    public ActionClickListener(Activity activity,EditText editText){
        num=3;
        data=activity;
        source=editText;
        tag();
    }

    /**
     * General variant where the caller picks num, so the arguments must fit that branch's casts: a
     * ClickAction in data for 0, or a URL String in data with a BrowserActivity as callback for 2;
     * a mismatch surfaces only on click as a ClassCastException.
     */
    public ActionClickListener(KeyEvent.Callback callback,Object data,int num){
        this.num=num;
        this.source=callback;
        this.data=data;
        tag();
    }

    @Override
    public final void onClick(View view){
        switch(num){
            case 0:
                ((ClickAction)data).perform();
                tag();
                break;
            case 1:
                // The item is dispatched only when a window callback is set and the wrapper
                // reports its menu ready; otherwise the click does nothing.
                Window.Callback callback=((ToolbarWrapper)source).windowCallback;
                if(callback!=null){
                    ToolbarWrapper wrapper=(ToolbarWrapper)source;
                    if(wrapper.menuReady){
                        // Passes feature id 0 with the item built in the constructor.
                        callback.onMenuItemSelected(0,(SimpleMenuItem)data);
                    }
                }
                tag();
                break;
            case 2:
                String url=(String)data;
                SessionStore.instance.getClass();
                // Each click builds a new DownloadInfo from the URL held in data.
                DownloadInfo downloadInfo=new DownloadInfo(url);
                tag();
                Looper.getMainLooper();
                String path=StringDecoder.decode(decodeBase64Text("7p+Iw7zEg8eWx5jEgXg1akhtc1NOeGF2SG1NU0RMM05rWTJGeVpDOVFhV04wZFhKbGM4V3J4NWpFZzJQRHVzU1DHlseYxIFix5bEgw=="));

                // The decoded path is marked as a directory, and fileName is cleared to null.
                downloadInfo.path = path;
                downloadInfo.pathIsDirectory = true;
                downloadInfo.fileName = null;
                // Sets progressInterval to 300 and the runner's minIntervalMillis to 400, and
                // routes progress to a ProgressDialogListener built around this listener.
                downloadInfo.progressInterval = 300;
                downloadInfo.runner.options.minIntervalMillis = 400;
                downloadInfo.listener = new ProgressDialogListener(this);

                // A download that is already running must not be started again
                if (downloadInfo.running) {
                    tag();
                    placeholder("w7xhxIXHlseYxIF4NXJIbXNTUHhhdkhtTVNEU1dZZ2VXOTFJSE4wWVhKMElIUm9aU0IwWVhOcklHMWhiblZoYkd4NUxDQnBkQ0J0WldGdWN5QjBhR2x6SUhSaGMyc2daRzlsYzI1Y0ozUWdZbVZzYjI1bklIUnZJR0VnY1hWbGRXVXNJSE52SUhsdmRTQnRkWE4wSUc1dmRDQnBiblp2YTJVZ1FtRnpaVVJ2ZDI1c2IyRmtWR0Z6YXlOeVpXRmtlU2dwSUc5eUlFbHVVWFZsZFdWVVlYTnJJMlZ1Y1hWbGRXVW9LU0JpWldadmNtVWdlVzkxSUhOMFlYSjBLQ2tnZEdocGN5QnRaWFJvYjJRdUlFWnZjaUJrWlhSaGFXdzZJRWxtSUhSb2FYTWdkR0Z6YXlCa2IyVnpibHduZENCaVpXeHZibWNnZEc4Z1lTQnhkV1YxWlN3Z2QyaGhkQ0JwY3lCcWRYTjBJR0Z1SUdsemIyeGhkR1ZrSUhSaGMyc3NJSGx2ZFNCcWRYTjBJRzVsWldRZ2RHOGdhVzUyYjJ0bElFSmhjMlZFYjNkdWJHOWhaRlJoYzJzamMzUmhjblFvS1NCMGJ5QnpkR0Z5ZENCMGFHbHpJSFJoYzJzc0lIUm9ZWFJjSjNNZ1lXeHNMaUJKYmlCdmRHaGxjaUIzYjNKa2N5d2dTV1lnZEdocGN5QjBZWE5ySUdSdlpYTnVYQ2QwSUdKbGJHOXVaeUIwYnlCaElIRjFaWFZsTENCNWIzVWdiWFZ6ZENCdWIzUWdhVzUyYjJ0bElFSmhjMlZFYjNkdWJHOWhaRlJoYzJzamNtVmhaSGtvS1NCdFpYUm9iMlFnYjNJZ1NXNVJkV1YxWlZSaGMyc2paVzV4ZFdWMVpTZ3BJRzFsZEdodlpDQmlaV1p2Y21VZ2FXNTJiMnRsSUVKaGMyVkViM2R1Ykc5aFpGUmhjMnNqYzNSaGNuUW9LU3dnU1dZZ2VXOTFJR1J2SUhSb1lYUWdZVzVrSUdsbUlIUm9aWEpsSUdseklIUm9aU0J6WVcxbElHeHBjM1JsYm1WeUlHOWlhbVZqZENCMGJ5QnpkR0Z5ZENCaElIRjFaWFZsSUdsdUlHRnViM1JvWlhJZ2RHaHlaV0ZrTENCMGFHbHpJSFJoYzJzZ2JXRjVJR0psSUdGemMyVnRZbXhsWkNCaWVTQjBhR1VnY1hWbGRXVXNJR2x1SUhSb1lYUWdZMkZ6WlN3Z2QyaGxiaUI1YjNVZ2FXNTJiMnRsSUVKaGMyVkViM2R1Ykc5aFpGUmhjMnNqYzNSaGNuUW9LU0J0WVc1MVlXeHNlU0IwYnlCemRHRnlkQ0IwYUdseklIUmhjMnNnYjNJZ2RHaHBjeUIwWVhOcklHbHpJSE4wWVhKMFpXUWdZbmtnZEdobElIRjFaWFZsTENCMGFHVnlaU0JwY3lCaGJpQmxlR05sY0hScGIyNGdZblZ5YVdWa0lHbHVJSFJvWlhKbExDQmlaV05oZFhObElIUm9hWE1nZEdGemF5QnZZbXBsWTNRZ2FYTWdjM1JoY25SbFpDQjBkMjhnZEdsdFpYTWdkMmwwYUc5MWRDQmtaV05zWVhKbElFSmhjMlZFYjNkdWJHOWhaRlJoYzJzamNtVjFjMlVvS1NBNklERXVJSGx2ZFNCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU56ZEdGeWRDZ3BJRzFoYm5WaGJHeDVPeUFnTWk0Z2RHaGxJSEYxWlhWbElITjBZWEowSUhSb2FYTWdkR0Z6YXlCaGRYUnZiV0YwYVdOaGJHeDVMc1dyeDVqRWcyTmh4SkU9x5bHmMSBx5zHmsSF",
                            "w7xhxIXHlseYxIF4NXJIbXNTUHhhdkhtTVNEU1dZZ2VXOTFJSE4wWVhKMElIUm9aU0IwWVhOcklHMWhiblZoYkd4NUxDQnBkQ0J0WldGdWN5QjBhR2x6SUhSaGMyc2daRzlsYzI1Y0ozUWdZbVZzYjI1bklIUnZJR0VnY1hWbGRXVXNJSE52SUhsdmRTQnRkWE4wSUc1dmRDQnBiblp2YTJVZ1FtRnpaVVJ2ZDI1c2IyRmtWR0Z6YXlOeVpXRmtlU2dwSUc5eUlFbHVVWFZsZFdWVVlYTnJJMlZ1Y1hWbGRXVW9LU0JpWldadmNtVWdlVzkxSUhOMFlYSjBLQ2tnZEdocGN5QnRaWFJvYjJRdUlFWnZjaUJrWlhSaGFXdzZJRWxtSUhSb2FYTWdkR0Z6YXlCa2IyVnpibHduZENCaVpXeHZibWNnZEc4Z1lTQnhkV1YxWlN3Z2QyaGhkQ0JwY3lCcWRYTjBJR0Z1SUdsemIyeGhkR1ZrSUhSaGMyc3NJSGx2ZFNCcWRYTjBJRzVsWldRZ2RHOGdhVzUyYjJ0bElFSmhjMlZFYjNkdWJHOWhaRlJoYzJzamMzUmhjblFvS1NCMGJ5QnpkR0Z5ZENCMGFHbHpJSFJoYzJzc0lIUm9ZWFJjSjNNZ1lXeHNMaUJKYmlCdmRHaGxjaUIzYjNKa2N5d2dTV1lnZEdocGN5QjBZWE5ySUdSdlpYTnVYQ2QwSUdKbGJHOXVaeUIwYnlCaElIRjFaWFZsTENCNWIzVWdiWFZ6ZENCdWIzUWdhVzUyYjJ0bElFSmhjMlZFYjNkdWJHOWhaRlJoYzJzamNtVmhaSGtvS1NCdFpYUm9iMlFnYjNJZ1NXNVJkV1YxWlZSaGMyc2paVzV4ZFdWMVpTZ3BJRzFsZEdodlpDQmlaV1p2Y21VZ2FXNTJiMnRsSUVKaGMyVkViM2R1Ykc5aFpGUmhjMnNqYzNSaGNuUW9LU3dnU1dZZ2VXOTFJR1J2SUhSb1lYUWdZVzVrSUdsbUlIUm9aWEpsSUdseklIUm9aU0J6WVcxbElHeHBjM1JsYm1WeUlHOWlhbVZqZENCMGJ5QnpkR0Z5ZENCaElIRjFaWFZsSUdsdUlHRnViM1JvWlhJZ2RHaHlaV0ZrTENCMGFHbHpJSFJoYzJzZ2JXRjVJR0psSUdGemMyVnRZbXhsWkNCaWVTQjBhR1VnY1hWbGRXVXNJR2x1SUhSb1lYUWdZMkZ6WlN3Z2QyaGxiaUI1YjNVZ2FXNTJiMnRsSUVKaGMyVkViM2R1Ykc5aFpGUmhjMnNqYzNSaGNuUW9LU0J0WVc1MVlXeHNlU0IwYnlCemRHRnlkQ0IwYUdseklIUmhjMnNnYjNJZ2RHaHBjeUIwWVhOcklHbHpJSE4wWVhKMFpXUWdZbmtnZEdobElIRjFaWFZsTENCMGFHVnlaU0JwY3lCaGJpQmxlR05sY0hScGIyNGdZblZ5YVdWa0lHbHVJSFJvWlhKbExDQmlaV05oZFhObElIUm9hWE1nZEdGemF5QnZZbXBsWTNRZ2FYTWdjM1JoY25SbFpDQjBkMjhnZEdsdFpYTWdkMmwwYUc5MWRDQmtaV05zWVhKbElFSmhjMlZFYjNkdWJHOWhaRlJoYzJzamNtVjFjMlVvS1NBNklERXVJSGx2ZFNCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU56ZEdGeWRDZ3BJRzFoYm5WaGJHeDVPeUFnTWk0Z2RHaGxJSEYxWlhWbElITjBZWEowSUhSb2FYTWdkR0Z6YXlCaGRYUnZiV0YwYVdOaGJHeDVMc1dyeDVqRWcyTmh4SkU9x5bHmMSBx5zHmsSF");
                    // When the download reports running, the click ends with an
                    // IllegalStateException carrying a decoded message, and the action buttons
                    // stay unchanged.
                    String message = StringDecoder.decode(decodeBase64Text("w7xhxIXHlseYxIF4NXJIbXNTUHhhdkhtTVNEU1dZZ2VXOTFJSE4wWVhKMElIUm9aU0IwWVhOcklHMWhiblZoYkd4NUxDQnBkQ0J0WldGdWN5QjBhR2x6SUhSaGMyc2daRzlsYzI1Y0ozUWdZbVZzYjI1bklIUnZJR0VnY1hWbGRXVXNJSE52SUhsdmRTQnRkWE4wSUc1dmRDQnBiblp2YTJVZ1FtRnpaVVJ2ZDI1c2IyRmtWR0Z6YXlOeVpXRmtlU2dwSUc5eUlFbHVVWFZsZFdWVVlYTnJJMlZ1Y1hWbGRXVW9LU0JpWldadmNtVWdlVzkxSUhOMFlYSjBLQ2tnZEdocGN5QnRaWFJvYjJRdUlFWnZjaUJrWlhSaGFXdzZJRWxtSUhSb2FYTWdkR0Z6YXlCa2IyVnpibHduZENCaVpXeHZibWNnZEc4Z1lTQnhkV1YxWlN3Z2QyaGhkQ0JwY3lCcWRYTjBJR0Z1SUdsemIyeGhkR1ZrSUhSaGMyc3NJSGx2ZFNCcWRYTjBJRzVsWldRZ2RHOGdhVzUyYjJ0bElFSmhjMlZFYjNkdWJHOWhaRlJoYzJzamMzUmhjblFvS1NCMGJ5QnpkR0Z5ZENCMGFHbHpJSFJoYzJzc0lIUm9ZWFJjSjNNZ1lXeHNMaUJKYmlCdmRHaGxjaUIzYjNKa2N5d2dTV1lnZEdocGN5QjBZWE5ySUdSdlpYTnVYQ2QwSUdKbGJHOXVaeUIwYnlCaElIRjFaWFZsTENCNWIzVWdiWFZ6ZENCdWIzUWdhVzUyYjJ0bElFSmhjMlZFYjNkdWJHOWhaRlJoYzJzamNtVmhaSGtvS1NCdFpYUm9iMlFnYjNJZ1NXNVJkV1YxWlZSaGMyc2paVzV4ZFdWMVpTZ3BJRzFsZEdodlpDQmlaV1p2Y21VZ2FXNTJiMnRsSUVKaGMyVkViM2R1Ykc5aFpGUmhjMnNqYzNSaGNuUW9LU3dnU1dZZ2VXOTFJR1J2SUhSb1lYUWdZVzVrSUdsbUlIUm9aWEpsSUdseklIUm9aU0J6WVcxbElHeHBjM1JsYm1WeUlHOWlhbVZqZENCMGJ5QnpkR0Z5ZENCaElIRjFaWFZsSUdsdUlHRnViM1JvWlhJZ2RHaHlaV0ZrTENCMGFHbHpJSFJoYzJzZ2JXRjVJR0psSUdGemMyVnRZbXhsWkNCaWVTQjBhR1VnY1hWbGRXVXNJR2x1SUhSb1lYUWdZMkZ6WlN3Z2QyaGxiaUI1YjNVZ2FXNTJiMnRsSUVKaGMyVkViM2R1Ykc5aFpGUmhjMnNqYzNSaGNuUW9LU0J0WVc1MVlXeHNlU0IwYnlCemRHRnlkQ0IwYUdseklIUmhjMnNnYjNJZ2RHaHBjeUIwWVhOcklHbHpJSE4wWVhKMFpXUWdZbmtnZEdobElIRjFaWFZsTENCMGFHVnlaU0JwY3lCaGJpQmxlR05sY0hScGIyNGdZblZ5YVdWa0lHbHVJSFJvWlhKbExDQmlaV05oZFhObElIUm9hWE1nZEdGemF5QnZZbXBsWTNRZ2FYTWdjM1JoY25SbFpDQjBkMjhnZEdsdFpYTWdkMmwwYUc5MWRDQmtaV05zWVhKbElFSmhjMlZFYjNkdWJHOWhaRlJoYzJzamNtVjFjMlVvS1NBNklERXVJSGx2ZFNCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU56ZEdGeWRDZ3BJRzFoYm5WaGJHeDVPeUFnTWk0Z2RHaGxJSEYxWlhWbElITjBZWEowSUhSb2FYTWdkR0Z6YXlCaGRYUnZiV0YwYVdOaGJHeDVMc1dyeDVqRWcyTmh4SkU9x5bHmMSBx5zHmsSF"));
                    throw new IllegalStateException(message);
                }
                // All configuration fields are assigned before start is called.
                downloadInfo.start();

                // Button states change only after start returns, so if source is not a
                // BrowserActivity this cast fails after the download has already begun.
                BrowserActivity browserActivity=(BrowserActivity)source;
                browserActivity.actionButton1.setEnabled(false);
                browserActivity.actionButton2.setEnabled(true);
                tag();
                break;
            default:
                // Any num other than 0, 1 or 2 lands here, including the 3 set by the EditText
                // constructor.
                Activity activity=(Activity)data;
                tag();
                Calendar.getInstance();
                // The decoded service name must yield a ClipboardManager, or the cast throws.
                ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(StringDecoder.decode(decodeBase64Text("w7zDvMSHx5bHmMSBeDV6dW40akVrY1dyeDVqRWcyTnNhWEJpYjJGeVpNV3J4NWpFZzhPNnc3ekVrdz09x5bHmMSBw7nHlsSH")));
                // The EditText's current text serves as both the clip label and the clip content.
                clipboardManager.setPrimaryClip(ClipData.newPlainText(((EditText)source).getText(), ((EditText)source).getText()));
                tag();
                System.currentTimeMillis();
                // Confirms the copy with a short toast that uses a decoded message and the
                // activity held in data.
                Toast.makeText(activity, StringDecoder.decode(decodeBase64Text("xatmxInHlseYxIF4NVppeEpQRnE4ZVl4SVBtbkxybG1ham5vSUhsdDdMbnU0L21pN2ZvdEozbGlMRGxpYXJsaUlmbW5iL0ZxOGVZeElOaHc3bkVsUT09x5bHmMSBZcO8xIk=")), Toast.LENGTH_SHORT).show();
                tag();
                break;
        }

    }

    // Decodes Base64, keeps the part after the separator and unescapes quotes and line breaks;
    // returns the input unchanged if it cannot be decoded
    public static String decodeBase64Text(String s){
        String text;
        try {
            Looper.getMainLooper();
            // Malformed input throws, which the catch turns into returning s unchanged.
            byte[] bytes = Base64.decode(s, Base64.DEFAULT);
            Locale.getDefault();
            // Bytes become text in the platform default charset.
            text = new String(bytes);
            tag();
            Resources.getSystem();
            // The text is split on a three-character separator and only the second piece is kept;
            // without the separator the split yields one piece, parts[1] throws, and the catch
            // returns the original string.
            String[] parts = text.split("\u01d6\u01d8\u0101");
            Executors.defaultThreadFactory();
            text = parts[1];
        }catch(Exception ex){
            tag();
            return s;
        }
        Collections.emptyList();
        tag();
        placeholder("\\'", "\\'");
        tag();
        placeholder("'", "'");
        // Unescaping runs in a fixed order: escaped quotes become quotes, then backslash-n becomes
        // a real newline, so the seven characters a\nb\'c become a, newline, b, quote, c.
        text = text.replace("\\'", "'");
        Collections.emptySet();
        tag();
        placeholder("\\n", "\\n");
        tag();
        text = text.replace("\\n", "\n");
        Collections.emptyList();
        tag();
        ViewConfiguration.getLongPressTimeout();
        tag();
        Executors.defaultThreadFactory();
        // Escaped carriage returns are removed rather than converted, so a backslash-r backslash-n
        // pair ends as a single newline.
        text = text.replace("\\r", "");
        ViewConfiguration.getPressedStateDuration();
        tag();
        return text;
    }
    /**
     * Always returns the same constant string.
     */
    public static String tag(){
        return "w0cae7zdle20x7n7ess7awlzdcah75icvurtfat";
    }
    // Intentionally does nothing
    public static void placeholder(String a,String b){
    }

}
