// Replacement for the corelibrary's UiComponent (not served by any registry): what activities and
// fragments share for starting screens and getting their results.
package pers.cxd.corelibrary.base;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;

public interface UiComponent {

    interface ActivityResultCallback {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    Context getContext();

    LayoutInflater getLayoutInflater();

    void startActivity(Intent intent);

    void startActivityForResult(Intent intent, int requestCode);

    /**
     * The callback gets the next activity result of this component, once.
     */
    void registerActivityResultCallback(ActivityResultCallback callback);

    /**
     * Called when the component is destroyed.
     */
    default void releaseView() {
    }
}
