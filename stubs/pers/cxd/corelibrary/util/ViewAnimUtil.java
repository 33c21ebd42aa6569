// Replacement for the corelibrary's ViewAnimUtil (not served by any registry): slide-in/out
// animations; callers set the visibility themselves.
package pers.cxd.corelibrary.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class ViewAnimUtil {
    private static final long DURATION = 300;

    public static void hideViewWithTranslateFromRightToLeft(View v) {
        translateX(v, 0f, -1f);
    }

    public static void showViewWithTranslateFromRightToLeft(View v) {
        translateX(v, 1f, 0f);
    }

    private static void translateX(View v, float from, float to) {
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        anim.setDuration(DURATION);
        v.startAnimation(anim);
    }
}
