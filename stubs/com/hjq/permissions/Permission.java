// Replacement for XXPermissions' Permission (JitPack only, not served by the registries here): the
// permission names the code uses.
package com.hjq.permissions;

public final class Permission {
    public static final String SYSTEM_ALERT_WINDOW = "android.permission.SYSTEM_ALERT_WINDOW";
}
