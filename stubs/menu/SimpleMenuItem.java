package menu;

import android.content.Context;

import com.android.internal.view.menu.ActionMenuItem;

/** Stand-in for a library's menu item, which is not served here: the toolbar's home item with its title. */
public class SimpleMenuItem extends ActionMenuItem {

    public SimpleMenuItem(Context context, CharSequence title) {
        super(context, 0, android.R.id.home, 0, 0, title);
    }
}
