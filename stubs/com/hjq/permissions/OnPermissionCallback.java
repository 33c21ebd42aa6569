// Replacement for XXPermissions' OnPermissionCallback (JitPack only, not served by the registries
// here).
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /**
     * @param all every requested permission is granted
     */
    void onGranted(List<String> permissions, boolean all);

    /**
     * @param never some were denied for good ("don't ask again")
     */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
