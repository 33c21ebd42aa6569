// Replacement for the corelibrary's ViewUtil (not served by any registry): status bar padding and
// the back button's finish-on-click.
package pers.cxd.corelibrary.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

public class ViewUtil {

    /**
     * Adds the status bar height to the top padding (and to a fixed height).
     */
    public static void setStatusBarPadding(View v) {
        Resources res = v.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? res.getDimensionPixelSize(id) : 0;
        ViewGroup.LayoutParams params = v.getLayoutParams();
        if (params != null && params.height > 0) {
            params.height += height;
            v.setLayoutParams(params);
        }
        v.setPadding(v.getPaddingLeft(), v.getPaddingTop() + height, v.getPaddingRight(), v.getPaddingBottom());
    }

    public static void setDoFinishOnClickListener(View v) {
        v.setOnClickListener(view -> {
            Context context = view.getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        });
    }
}
