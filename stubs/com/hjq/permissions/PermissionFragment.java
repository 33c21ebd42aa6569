// Replacement for XXPermissions' request fragment (JitPack only, not served by the registries
// here): a headless fragment that opens the overlay settings screen for SYSTEM_ALERT_WINDOW, asks
// for the runtime permissions, reports, and removes itself.
package com.hjq.permissions;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public final class PermissionFragment extends Fragment {
    private static final int OVERLAY_REQUEST_CODE = 1025;
    private static final int RUNTIME_REQUEST_CODE = 1026;

    private List<String> mPermissions;
    private OnPermissionCallback mCallback;

    static void request(FragmentActivity activity, List<String> permissions, OnPermissionCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.mPermissions = permissions;
        fragment.mCallback = callback;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mPermissions == null) {
            // recreated by the system: the request it belonged to is gone
            remove();
            return;
        }
        // Only the overlay permission is sent to a settings screen in this stub; XXPermissions
        // also opens settings pages for its other special permissions, such as
        // MANAGE_EXTERNAL_STORAGE, which this stub asks for as ordinary runtime permissions
        // instead.
        if (mPermissions.contains(Permission.SYSTEM_ALERT_WINDOW)
                && !XXPermissions.isGranted(requireContext(), Permission.SYSTEM_ALERT_WINDOW)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + requireContext().getPackageName()));
            startActivityForResult(intent, OVERLAY_REQUEST_CODE);
        } else {
            requestRuntimePermissions();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OVERLAY_REQUEST_CODE) {
            requestRuntimePermissions();
        }
    }

    private void requestRuntimePermissions() {
        List<String> toAsk = new ArrayList<>();
        for (String permission : mPermissions) {
            if (!Permission.SYSTEM_ALERT_WINDOW.equals(permission) && !XXPermissions.isGranted(requireContext(), permission)) {
                toAsk.add(permission);
            }
        }
        if (toAsk.isEmpty()) {
            report();
        } else {
            requestPermissions(toAsk.toArray(new String[0]), RUNTIME_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RUNTIME_REQUEST_CODE) {
            report();
        }
    }

    private void report() {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean never = false;
        for (String permission : mPermissions) {
            if (XXPermissions.isGranted(requireContext(), permission)) {
                granted.add(permission);
            } else {
                denied.add(permission);
                // after a refusal, no rationale means "don't ask again" was chosen
                if (!Permission.SYSTEM_ALERT_WINDOW.equals(permission) && !shouldShowRequestPermissionRationale(permission)) {
                    never = true;
                }
            }
        }
        if (mCallback != null) {
            if (!granted.isEmpty()) {
                mCallback.onGranted(granted, denied.isEmpty());
            }
            if (!denied.isEmpty()) {
                mCallback.onDenied(denied, never);
            }
        }
        remove();
    }

    private void remove() {
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
