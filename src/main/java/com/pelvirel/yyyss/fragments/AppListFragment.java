/*
 * Lists the installed apps that can be launched, each with a lock toggle, and saves the locked
 * package names as a set under "denied_app_packages". The first time the fragment becomes visible,
 * it scans packages on an IO thread and refills appList on the main thread. A tap runs a chain of
 * gates: the VIP trial window, background start permission, overlay permission, the accessibility
 * service and a one-time lock hint. Each gate shows its own dialog when it fails. Only when all of
 * them pass is the lock flipped, saved and broadcast as DENIED_APP_CHANGED. handleEvent applies
 * the same in-memory flip when the event comes from another sender.
 */
package com.pelvirel.yyyss.fragments;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallaria.sdk.manager.AppConfigManager;
import com.tallaria.seven_lockseries.constant.EventCodes;
import com.tallaria.seven_lockseries.data.AppInfo;
import com.tallaria.seven_lockseries.util.MobileInfoUtils;
import com.tallaria.seven_lockseries.widget.dialog.Callback;
import com.hjq.permissions.XXPermissions;
import com.pelvirel.yyyss.AppWatchService;
import com.pelvirel.yyyss.R;
import com.pelvirel.yyyss.activities.VipActivity;
import com.pelvirel.yyyss.adapter.AppListAdapter;
import com.pelvirel.yyyss.base.HHAppView;
import com.pelvirel.yyyss.tools.TaskUtils;
import com.pelvirel.yyyss.widget.dialog.CommonDialog;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pers.cxd.corelibrary.EventHandler;
import pers.cxd.corelibrary.base.BaseFmt;
import pers.cxd.corelibrary.util.MMKVUtil;
import pers.cxd.corelibrary.util.ToastUtil;
import pers.cxd.corelibrary.util.ViewUtil;
import pers.cxd.rxlibrary.BaseObserverImpl;
import pers.cxd.rxlibrary.RxUtil;

public class AppListFragment extends BaseFmt implements HHAppView, EventHandler.EventCallback {

    private static final String TAG = "AppListFragment";

    RecyclerView appRecyclerView;
    /**
     * Stays true until the first visible call to setMenuVisibility, and handleEvent ignores events
     * while it is still true.
     */
    private boolean isInit = true;
    List<AppInfo> appList = new ArrayList<>();
    /**
     * Loaded by initData; changeData and handleEvent add and remove package names here.
     */
    private Set<String> lockAppList;
    /**
     * The adapter wraps appList itself, so loading refills that same list on the main thread and
     * notifies the adapter.
     */
    private final AppListAdapter appAdapter = new AppListAdapter(appList, (vh, info, view, position) -> changeData(info, position));

    /**
     * Called from the adapter's click callback with the tapped item and its row index; it returns
     * without change when any gate fails.
     */
    private void changeData(AppInfo info, int position) {
        if (isFuncNeedVip()) return;

        // && stops at the first failing check, so one tap raises at most one of these prompts. The
        // hint check is true on its first run, so that tap only shows the hint and toggles
        // nothing.
        if (!checkBgStartActivityPermission()) {
            showAllowBgStartActivity();
        } else if (isFloatingWindowPermissionEnabled() && isAccesbilityServiceEnabled() && !isFuncNeedShowLockAppHint()) {
            // This prompt does not block, so the toggle below runs at once whatever the user later
            // picks. It stops appearing once either key has been set by hideTaskbar's buttons.
            if (!MMKVUtil.decode("hide_recent_task", false) && !MMKVUtil.decode("ignore_hide_recent_task", false)) {
                hideTaskbar("应用未在多任务栏中隐藏，是否确定开启此功能？");
            }
            // The package is added or removed according to the current flag, the whole set is
            // saved, and then the flag is flipped, so the stored set and the row agree after each
            // tap.
            if (info.isLock()) {
                lockAppList.remove(appList.get(position).getPackageName());
            } else {
                lockAppList.add(appList.get(position).getPackageName());
            }
            MMKVUtil.encode("denied_app_packages", lockAppList);
            appList.get(position).setLock(!info.isLock());
            appAdapter.notifyItemChanged(position);
            // The payload is "AppListFragment-" plus the row index, for example
            // "AppListFragment-3". handleEvent splits it on '-' and skips this sender, so the
            // change is not applied twice.
            EventHandler.getDefault().sendEventOpted(Message.obtain(null, EventCodes.DENIED_APP_CHANGED, AppListFragment.class.getSimpleName() + "-" + position));
            if (AppWatchService.getInstance() != null) {
                AppWatchService.getInstance().startCountdown();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_app_list;
    }

    @Override
    public void setUp(Bundle savedInstanceState) {
        ViewUtil.setStatusBarPadding(findViewById(R.id.titleLayout));
        appRecyclerView = findViewById(R.id.appListRecyclerView);
        LinearLayoutManager appListLManager = new LinearLayoutManager(getActivity());
        appListLManager.setOrientation(RecyclerView.VERTICAL);
        appRecyclerView.setLayoutManager(appListLManager);
        appRecyclerView.setAdapter(appAdapter);
        // Registered here so that handleEvent receives lock changes broadcast by any sender.
        EventHandler.getDefault().registerEvent(EventCodes.DENIED_APP_CHANGED, this);
    }

    /**
     * Data loads only on the first call with visible true; isInit is cleared first so later
     * visibility changes do not reload.
     */
    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if (visible && isInit) {
            isInit = false;
            showLoadingView("应用列表加载中...");
            initData();
        }
    }

    private void initData() {
        // A missing key yields the empty default set, so no app starts locked.
        lockAppList = MMKVUtil.decode("denied_app_packages", new HashSet<>());
        RxUtil.execute(Observable.create(emitter -> {
            // Runs on the IO thread under the IOToMain transformer. The list is handed to onNext,
            // which fills appList and notifies the adapter on the main thread.
            List<AppInfo> list = new ArrayList<>();
            PackageManager packageManager = getActivity().getPackageManager();
            List<ApplicationInfo> packages = packageManager.getInstalledApplications(0);

            //排除掉不能启动的APP
            packages.forEach(pApp -> {
                if (packageManager.getLaunchIntentForPackage(pApp.packageName) == null) return;
                // The lock flag comes from membership in the persisted set.
                if (lockAppList.contains(pApp.packageName)) {
                    list.add(new AppInfo(pApp.packageName, pApp.loadLabel(packageManager), pApp, true));
                } else {
                    list.add(new AppInfo(pApp.packageName, pApp.loadLabel(packageManager), pApp, false));
                }
            });
            emitter.onNext(list);
            emitter.onComplete();
        }), new BaseObserverImpl<List<AppInfo>>(mSub) {
            @Override
            public void onNext(List<AppInfo> items) {
                hideLoadingView();
                appList.clear();
                appList.addAll(items);
                appAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                // On failure, the dialog is hidden and a toast shown only while the activity is
                // neither finishing nor destroyed.
                if (!getActivity().isFinishing() && !getActivity().isDestroyed()) {
                    hideLoadingView();
                    ToastUtil.showShort("应用列表加载失败");
                }
            }
        }, RxUtil.Transformers.IOToMain());
    }

    /**
     * Passed to the load observer; clearing it in onDestroyView disposes whatever it holds while
     * leaving it reusable.
     */
    private final CompositeDisposable mSub = new CompositeDisposable();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mSub.clear();
    }

    /**
     * 应用需要进行VIP限制判断
     */
    private boolean isFuncNeedVip() {
        // VIP users always pass. Others get ten minutes from their first gated tap, because the
        // first call stores the current time under "first_cd_time". Once now exceeds that time by
        // more than 600000 ms (10*60*1000), the VIP dialog is shown and true is returned; for
        // example, stored 1000 and now 601001.
        if (!AppConfigManager.getInstance().isVip()) {
            long lastTime = MMKVUtil.decode("first_cd_time", 0L);
            if (lastTime == 0) {
                lastTime = System.currentTimeMillis();
                MMKVUtil.encode("first_cd_time", lastTime);
            }
            if (lastTime + 10 * 60 * 1000L < System.currentTimeMillis()) {
                //非会员，提示会员功能
                CommonDialog.make(this)
                        .setTitle("温馨提示")
                        .setContent("当前功能需要加入会员后才可继续使用，是否去开通会员？")
                        .setBtnText("取消", "开通")
                        .setCallback(new Callback() {
                            @Override
                            public void onRightBtnClick() {
                                VipActivity.startForResult(AppListFragment.this);
                            }
                        }).show();
                return true;
            }
        }
        return false;
    }

    /**
     * 检测当前手机是否开启了后台弹出页面的权限
     *
     * @return true-有权限，false-没有权限
     */
    public boolean checkBgStartActivityPermission() {
        // Below API 27 there is no such restriction, so this returns true. On 27+ only Xiaomi and
        // vivo devices are actually queried; any other brand returns true.
        if (Build.VERSION.SDK_INT >= 27) {
            if ("xiaomi".equalsIgnoreCase(MobileInfoUtils.getMobileType())) {
                return canBackgroundStart(getActivity());
            } else if ("vivo".equalsIgnoreCase(MobileInfoUtils.getMobileType())) {
                return getvivoBgStartActivityPermissionStatus(getActivity());
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * 小米手机检测是否开启后台弹出页面权限
     *
     * @param context 上下文
     * @return true-允许，false-禁止
     */
    public static boolean canBackgroundStart(Context context) {
        // Stays false below API 27 and whenever the reflective lookup or call throws, since the
        // catch swallows it.
        boolean ret = false;
        if (Build.VERSION.SDK_INT >= 27) {
            AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                // 通过反射调用隐藏的 checkOpNoThrow 查询 10021 操作的状态
                Method method = ops.getClass().getMethod("checkOpNoThrow", new Class[]{int.class, int.class, String.class});
                int result = (Integer) method.invoke(ops, 10021, Process.myUid(), context.getPackageName());
                // Only MODE_ALLOWED counts as granted; any other mode gives false.
                ret = result == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
            }
        }
        return ret;
    }

    /**
     * vivo手机的后台弹框权限检测
     */
    public static boolean getvivoBgStartActivityPermissionStatus(Context context) {
        Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/start_bg_activity");
        String selection = "pkgname = ?";
        String[] selectionArgs = new String[]{context.getPackageName()};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // A currentstate of 1 reads as not allowed and any other value as allowed. A
                    // missing row, a null cursor or any thrown error all give false.
                    int currentstate = cursor.getInt(cursor.getColumnIndex("currentstate"));
                    cursor.close();
                    return currentstate != 1;
                }
                cursor.close();
                return false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A non-cancellable prompt whose confirm button opens this app's details page in system
     * settings; the cancel button does nothing.
     */
    private void showAllowBgStartActivity() {
        CommonDialog.make(this)
                .setCancellable(false)
                .setTitle("温馨提示")
                .setContent("为了保证功能的正常使用，请在本应用【设置->授权管理】页中允许【后台弹出页面】、【悬浮窗】、【锁屏显示】等权限")
                .setBtnText("取消", "确定")
                .setCallback(new Callback() {
                    @Override
                    public void onRightBtnClick() {
                        Intent miuiPermissionIntent = new Intent();
                        miuiPermissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        miuiPermissionIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                        miuiPermissionIntent.setData(uri);
                        startActivity(miuiPermissionIntent);
                    }

                    @Override
                    public void onLeftBtnClick() {
                    }
                }).show();
    }

    private boolean isFloatingWindowPermissionEnabled() {
        // When the overlay permission is missing, the dialog offers a request through
        // XXPermissions, and false is returned at once without waiting for the result.
        boolean flag = XXPermissions.isGranted(getActivity(), Manifest.permission.SYSTEM_ALERT_WINDOW);
        if (!flag) {
            CommonDialog.make(this)
                    .setTitle("悬浮窗权限")
                    .setContent("该权限用于显示锁屏页面和解锁页面，请前往设置去授权")
                    .setBtnText("取消", "授权")
                    .setCallback(new Callback() {
                        @Override
                        public void onRightBtnClick() {
                            XXPermissions.with(AppListFragment.this)
                                    .permission(Manifest.permission.SYSTEM_ALERT_WINDOW)
                                    .request(null);
                        }
                    }).show();
        }
        return flag;
    }

    private boolean isAccesbilityServiceEnabled() {
        // Follows the same pattern: false is returned at once, and the dialog can open the system
        // accessibility settings.
        boolean flag = isAccessibilitySettingsOn(getActivity());
        if (!flag) {
            CommonDialog.make(this)
                    .setTitle("无障碍辅助服务")
                    .setContent("请点击 已安装的服务 -> " + getString(R.string.app_name) + "\n" +
                            "打开辅助功能以检测正在使用的应用。")
                    .setCallback(new Callback() {
                        @Override
                        public void onRightBtnClick() {
                            Intent accessibleIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                            accessibleIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(accessibleIntent);
                        }
                    }).setBtnText("取消", "打开").show();
        }
        return flag;
    }

    private boolean isAccessibilitySettingsOn(Context mContext) {
        // Enabled services are stored as "package/class" entries joined by ':', so this builds the
        // entry for AppWatchService, such as "<package>/com.pelvirel.yyyss.AppWatchService".
        String serviceName = mContext.getPackageName() + "/" + AppWatchService.class.getCanonicalName();
        int accessibilityEnabled = 0;
        try {
            // A missing setting is ignored and leaves the value at 0, which makes the method
            // return false.
            accessibilityEnabled = Settings.Secure.getInt(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {}
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');
        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                // Each colon-separated entry is compared ignoring case, and the first match
                // returns true.
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();
                    if (accessibilityService.equalsIgnoreCase(serviceName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns true, which blocks the toggle, until the user presses either button of the hint.
     * Both buttons record "showed_lock_app_hint", and after that this returns false without a
     * dialog. The right button also opens the recents screen through the service's global action.
     */
    private boolean isFuncNeedShowLockAppHint() {
        boolean showedHint = MMKVUtil.decode("showed_lock_app_hint", false);
        if (!showedHint) {
            CommonDialog.make(this)
                    .setTitle("温馨提示")
                    .setContent("为防止" + getString(R.string.app_name) + "软件意外关闭，建议您在任务栏里将本软件锁定。")
                    .setBtnText("忽略", "去锁定")
                    .setCancellable(false)
                    .setCallback(new Callback() {
                        @Override
                        public void onLeftBtnClick() {
                            MMKVUtil.encode("showed_lock_app_hint", true);
                        }

                        @Override
                        public void onRightBtnClick() {
                            MMKVUtil.encode("showed_lock_app_hint", true);
                            AppWatchService.getInstance().performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
                        }
                    }).show();
        }
        return !showedHint;
    }

    /**
     * Empty content selects a default text with a cancel button. Any other content gets an ignore
     * button that records "ignore_hide_recent_task", so changeData stops asking. changeData passes
     * non-empty text, so it gets the ignore variant.
     */
    private void hideTaskbar(String content) {
        String cancelText;
        if (TextUtils.isEmpty(content)) {
            content = "此功能开启后，此应用将在多任务栏中隐藏，是否确定本次操作？";
            cancelText = "取消";
        } else {
            cancelText = "忽略";
        }
        // Copied into an effectively final local so that the anonymous callback can read it.
        String finalCancelText = cancelText;
        CommonDialog.make(this)
                .setCancellable(false)
                .setTitle("温馨提示")
                .setContent(content)
                .setBtnText(cancelText, "确定")
                .setCallback(new Callback() {
                    @Override
                    public void onLeftBtnClick() {
                        if ("忽略".equals(finalCancelText)) {
                            MMKVUtil.encode("ignore_hide_recent_task", true);
                        }
                    }

                    @Override
                    public void onRightBtnClick() {
                        // Confirming records "hide_recent_task", which also stops the prompt in
                        // changeData. It then broadcasts HIDE_RECENT and hides the task through
                        // TaskUtils.
                        MMKVUtil.encode("hide_recent_task", true);
                        EventHandler.getDefault().sendEventOpted(Message.obtain(null, EventCodes.HIDE_RECENT));
                        TaskUtils.hideTask(getActivity());
                    }
                }).show();
    }

    @Override
    public void handleEvent(Message message) {
        if (message.what == EventCodes.DENIED_APP_CHANGED) {
            // Events are ignored until loading has started and whenever they carry no payload.
            if (message.obj != null && !isInit) {
                // "OtherList-5" gives cls "OtherList" and position 5. Messages whose cls equals
                // this class's simple name are its own and are skipped.
                String[] params = ((String) message.obj).split("-");
                String cls = params[0];
                if (!AppListFragment.class.getSimpleName().equals(cls)) {
                    int position = Integer.valueOf(params[1]);
                    if (appList.get(position).isLock()) {
                        lockAppList.remove(appList.get(position).getPackageName());
                    } else {
                        lockAppList.add(appList.get(position).getPackageName());
                    }
                    appList.get(position).setLock(!appList.get(position).isLock());
                    appAdapter.notifyItemChanged(position);
                }
            }
        }
    }
}
