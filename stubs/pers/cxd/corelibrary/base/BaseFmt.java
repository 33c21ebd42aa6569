// Replacement for the corelibrary's BaseFmt (not served by any registry): base of every page,
// inflates getLayoutId() as its view, then calls setUp.
package pers.cxd.corelibrary.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFmt extends Fragment implements UiComponent {
    private final List<ActivityResultCallback> mResultCallbacks = new ArrayList<>();

    public abstract int getLayoutId();

    public abstract void setUp(Bundle savedInstanceState);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUp(savedInstanceState);
    }

    public <T extends View> T findViewById(int id) {
        return requireView().findViewById(id);
    }

    @Override
    public void registerActivityResultCallback(ActivityResultCallback callback) {
        mResultCallbacks.add(callback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<ActivityResultCallback> callbacks = new ArrayList<>(mResultCallbacks);
        mResultCallbacks.clear();
        for (ActivityResultCallback callback : callbacks) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mResultCallbacks.clear();
        releaseView();
    }
}
