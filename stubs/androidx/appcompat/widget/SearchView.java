package androidx.appcompat.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for androidx's SearchView, which is not served here: only the focus listener field that
 * the app reads.
 */
public class SearchView extends LinearLayout {

    public View.OnFocusChangeListener mOnQueryTextFocusChangeListener;

    public SearchView(Context context) {
        super(context);
    }
}
