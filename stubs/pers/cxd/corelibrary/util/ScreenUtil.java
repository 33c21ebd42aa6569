// Replacement for the corelibrary's ScreenUtil (not served by any registry): system bar flags and
// screen sizes from the application's display metrics.
package pers.cxd.corelibrary.util;

import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import pers.cxd.corelibrary.AppHolder;

public class ScreenUtil {

    /**
     * Lays the content out behind a transparent status bar (see ViewUtil.setStatusBarPadding).
     *
     * @param lightStatusBar dark status bar icons
     * @param hideStatusBar  hides the status bar
     * @param hideNavigation hides the navigation bar
     * @param immersive      bars hidden stay hidden until swiped in
     */
    public static void setSystemUiFlag(Window window, boolean lightStatusBar, boolean hideStatusBar, boolean hideNavigation, boolean immersive) {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (lightStatusBar && Build.VERSION.SDK_INT >= 23) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        if (hideStatusBar) {
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (hideNavigation) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (immersive) {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(flags);
    }

    private static DisplayMetrics metrics() {
        return AppHolder.get().getResources().getDisplayMetrics();
    }

    public static int dip2px(float dp) {
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int getWidth() {
        return metrics().widthPixels;
    }

    public static int getHeight() {
        return metrics().heightPixels;
    }
}
