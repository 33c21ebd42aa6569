// Replacement for the corelibrary's BaseAct (not served by any registry): base of every screen,
// sets getLayoutId() as the content view, then calls setUp.
package pers.cxd.corelibrary.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAct extends AppCompatActivity implements UiComponent {
    private final List<ActivityResultCallback> mResultCallbacks = new ArrayList<>();

    public abstract int getLayoutId();

    public abstract void setUp(Bundle savedInstanceState);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        setUp(savedInstanceState);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void registerActivityResultCallback(ActivityResultCallback callback) {
        mResultCallbacks.add(callback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<ActivityResultCallback> callbacks = new ArrayList<>(mResultCallbacks);
        mResultCallbacks.clear();
        for (ActivityResultCallback callback : callbacks) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The first fragment of this activity that is a cls.
     */
    @SuppressWarnings("unchecked")
    public <T extends Fragment> T findFragment(Class<? extends Fragment> cls, Object... args) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mResultCallbacks.clear();
        releaseView();
    }
}
