/*
 * Accessibility service that watches events from a stored set of locked packages plus the
 * launchers found at connect time, and covers a locked app with the gesture or PIN unlock screen.
 * onServiceConnected caches the notification manager and the launcher set, starts a screen-state
 * listener, and subscribes to the locked-apps-changed event. handleEvent reloads the locked set
 * from MMKV and narrows the service's event filter to it. MMKV keys link the steps: reaching a
 * launcher sets "unlock_state", and "unlock_info" holds "package---millis" entries that give an
 * app a 60-second grace period when "short_exit" is on. startCountdown and stopCountdown turn a
 * looping silent player and a foreground notification on and off.
 */
package com.pelvirel.yyyss;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.app.NotificationCompat;

import com.tallaria.sdk.manager.AppConfigManager;
import com.tallaria.seven_lockseries.constant.EventCodes;
import com.tallaria.seven_lockseries.util.ScreenListener;
import com.pelvirel.yyyss.activities.AppUnlockGestureActivity;
import com.pelvirel.yyyss.activities.AppUnlockPwdActivity;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pers.cxd.corelibrary.EventHandler;
import pers.cxd.corelibrary.base.BaseAct;
import pers.cxd.corelibrary.util.MMKVUtil;

public class AppWatchService extends AccessibilityService implements EventHandler.EventCallback {

    private static final String TAG = "DEBUG_AppWatchService";

    /**
     * Set only while the service is connected and cleared in onDestroy, so getInstance returns
     * null before connect and after destroy.
     */
    private static AppWatchService sInstance;

    public static AppWatchService getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate() called");
    }

    @Override
    protected void onServiceConnected() {
        Log.d(TAG, "onServiceConnected() called");
        sInstance = this;
        // The notification manager and launcher set are read once here; a launcher installed later
        // is not in mHomePkgNames until the service connects again.
        mNotMgr = getSystemService(NotificationManager.class);
        mHomePkgNames = getHomePkgNames(getPackageManager());

        // 屏幕状态监控
        screenListener = new ScreenListener(getBaseContext());
        screenListener.begin(new ScreenListener.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                // 亮屏回调
            }

            @Override
            public void onScreenOff() {
                // 锁屏回调
            }

            @Override
            public void onUserPresent() {
                //解锁回调

                //是否勾选锁屏再需
                boolean lockAgain = MMKVUtil.decode("lock_again", false);
                if (lockAgain){
                    unlockingInfo.clear();
                    unlockingInfo = MMKVUtil.decode("unlock_info", new HashSet<String>());
                    //修改App时间
                    Set<String> set = new HashSet<>();
                    for (String unlockInfo : unlockingInfo) {
                        String[] split = unlockInfo.split("---");
                        String packageName = split[0];
                        set.add(packageName + "1000");
                    }
                    MMKVUtil.encode("unlock_info",set);
                }

            }
        });

        // handleEvent must run during connect, because onAccessibilityEvent reads
        // mDeniedAppPackageNames with no null check.
        EventHandler.getDefault().registerEvent(EventCodes.DENIED_APP_CHANGED, this);
        // The pages may have sent event 200 before the connect, so the stored set is read now.
        handleEvent(Message.obtain(null, EventCodes.DENIED_APP_CHANGED));
    }

    /**
     * Locked packages read from "denied_app_packages"; after handleEvent has run it always
     * includes this app's own package.
     */
    private Set<String> mDeniedAppPackageNames;

    /**
     * Replaces the service's whole filter with all event types from locked packages and launchers,
     * and a 100 ms notification timeout; it runs again on every locked-set change.
     */
    private void watchDeniedApp() {
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.eventTypes = AccessibilityEvent.TYPES_ALL_MASK;
        // Works on a copy so that adding launcher names does not leak into the locked set, where a
        // launcher would then count as locked.
        Set<String> watchPackages = new HashSet<>(mDeniedAppPackageNames);
        watchPackages.addAll(mHomePkgNames);
        info.packageNames = watchPackages.toArray(new String[0]);
        Log.i(TAG, "watchDeniedApp: " + Arrays.toString(info.packageNames));
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_SPOKEN;
        info.flags = AccessibilityServiceInfo.DEFAULT;
        info.notificationTimeout = 100;
        setServiceInfo(info);
    }

    private Set<String> mHomePkgNames;

    /**
     * Resolves every activity that answers a MAIN + HOME intent with default matching and keeps
     * their package names; duplicates collapse in the set.
     */
    private Set<String> getHomePkgNames(PackageManager pm) {
        Set<String> homePkgNames = new HashSet<>();
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resolveInfos) {
            homePkgNames.add(resolveInfo.activityInfo.packageName);
        }
        return homePkgNames;
    }

    /**
     * Very important! Foreground service must has a notification, let it keep live.
     */
    private void startRunningForeground() {
        // Below API 26 nothing is posted; from API 29 a foreground service type must be given, and
        // media playback is declared here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(RUNNING_ID, createRunningNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } else {
                startForeground(RUNNING_ID, createRunningNotification());
            }
        }
    }

    /**
     * Notification id used by startForeground; cancelAll in stopCountdown and onDestroy removes it
     * along with every other notification of the app.
     */
    private final int RUNNING_ID = 100;

    private NotificationManager mNotMgr;

    private Notification createRunningNotification() {
        // Only reached inside the API 26+ branch, which NotificationChannel requires; the channel
        // is created the first time and reused by its id afterward.
        if (mNotMgr.getNotificationChannel("service running") == null) {
            NotificationChannel channel = new NotificationChannel("service running", "应用监控服务", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("服务运行时通知");
            channel.enableLights(false);
            channel.enableVibration(false);
            mNotMgr.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "service running");
        builder
                .setContentTitle("应用监控服务")
                .setContentText("应用监控服务正在运行中")
                .setAutoCancel(false)
                .setSmallIcon(R.mipmap.ic_launcher_round);
        return builder.build();
    }

    /**
     * Starts the looping silent track, then promotes the service to the foreground; stopCountdown
     * undoes both.
     */
    public void startCountdown() {
        playNoSoundMusic();
        startRunningForeground();
    }

    public void stopCountdown() {
        mNoSoundMediaPlayer.stop();
        mNotMgr.cancelAll();
        stopForeground(true);
    }

    private ScreenListener screenListener;

    /**
     * Working copy of "unlock_info"; it is reloaded from MMKV before each use, so the in-memory
     * set matters only between a load and the next encode.
     */
    private Set<String> unlockingInfo = new HashSet<>();

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        CharSequence packageName = event.getPackageName();
        // Events with no package and events from this app are ignored, so the unlock screens this
        // service opens never trigger another lock.
        if (TextUtils.isEmpty(packageName)) return;
        if (TextUtils.equals(packageName, getPackageName())) return;
        Log.i(TAG, "onAccessibilityEvent: package -> " + packageName + ", eventType -> " + AccessibilityEvent.eventTypeToString(event.getEventType()));
        // 在列表中找到点击的包名，如果app在解锁中就不弹出了,密码框界面不拦截
        String pn = packageName.toString();
        // Reaching a launcher re-arms locking: with "unlock_state" true, the next event from a
        // locked app is checked.
        if (mHomePkgNames.contains(pn)) {
            //解锁本次生效
            MMKVUtil.encode("unlock_state", true);
            return;
        }

        // The "androidx.multidex" package name is treated as locked, alongside the stored set.
        if (!mDeniedAppPackageNames.contains(pn) && !"androidx.multidex".equals(pn)) {
            return;
        }

        // A missing "unlock_state" reads as true.
        if (MMKVUtil.decode("unlock_state", true)) {
            unlockingInfo.clear();
            unlockingInfo = MMKVUtil.decode("unlock_info", new HashSet<String>());
            String cdApp = null;
            // Finds this package's grace entry; if several entries match, the last one wins.
            for (String unlockInfo : unlockingInfo) {
                String[] split = unlockInfo.split("---");
                String packageNameInfo = split[0];
                if (packageNameInfo.equals(pn)) {
                    cdApp = unlockInfo;
                }
            }
            // Grace applies only when an entry exists and "short_exit" is on; otherwise the app is
            // covered at once. The entry is removed before the time is compared.
            if (!TextUtils.isEmpty(cdApp) && MMKVUtil.decode("short_exit",false)) {
                unlockingInfo.remove(cdApp);
                MMKVUtil.encode("unlock_info", unlockingInfo);
                String[] split = cdApp.split("---");
                long cdTime = Long.parseLong(split[1]);
                long nowTime = Calendar.getInstance().getTimeInMillis();
                // Example: with an entry stamped 100000 and now at 145000, the gap of 45000 ms is
                // inside 60 s, so the entry is restamped and no lock shows; at 165000 the entry
                // stays removed and the unlock screen opens.
                if (nowTime - cdTime > 60 * 1000L) {
                    try {
                        Intent intent = null;
                        int unlockTheme = MMKVUtil.decode("lock_theme", 1);

                        // Starting an activity from a service context needs
                        // FLAG_ACTIVITY_NEW_TASK; the extra carries the package that was opened.
                        if (unlockTheme == 1) {
                            intent = new Intent(this, AppUnlockGestureActivity.class);
                            intent.putExtra("packageName", packageName);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        } else if (unlockTheme == 2) {
                            intent = new Intent(this, AppUnlockPwdActivity.class);
                            intent.putExtra("packageName", packageName);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }


                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    //不足60秒 继续保留app解锁状态
                    unlockingInfo.add(split[0] + "---" + nowTime);
                    MMKVUtil.encode("unlock_info", unlockingInfo);
                }
            } else {
                //拦截
                try {
                    Intent intent = null;
                    int unlockTheme = MMKVUtil.decode("lock_theme", 1);

                    if (unlockTheme == 1) {
                        intent = new Intent(this, AppUnlockGestureActivity.class);
                        intent.putExtra("packageName", packageName);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    } else if (unlockTheme == 2) {
                        intent = new Intent(this, AppUnlockPwdActivity.class);
                        intent.putExtra("packageName", packageName);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }


                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public void onInterrupt() {

    }

    // 是否对当前功能收费-10分钟免费
    private boolean isFuncNeedVip() {
        if (!AppConfigManager.getInstance().isVip()) {
            // The first call for a non-VIP user stores the current time in "first_cd_time"; the
            // free period ends 600000 ms (10 minutes) after it.
            long cdTime = MMKVUtil.decode("first_cd_time", 0L);
            if (cdTime == 0) {
                cdTime = System.currentTimeMillis();
                MMKVUtil.encode("first_cd_time", cdTime);
            }

            long tenMinutes = cdTime + 600 * 1000L;
            if (tenMinutes < System.currentTimeMillis()) {
                return true;
            }
        }
        return false;
    }

    private final MediaPlayer mMediaPlayer = new MediaPlayer();

    private final MediaPlayer mNoSoundMediaPlayer = new MediaPlayer();

    /**
     * 利用媒体播放器循环播放一段音乐，用户保持应用存活状态
     */
    private void playNoSoundMusic() {
        // reset returns the player to idle, so setDataSource works again on a later startCountdown
        // after a stop.
        mNoSoundMediaPlayer.reset();
        String path = "android.resource://" + getPackageName() + "/" + R.raw.blank_mp3;
        Uri uri = Uri.parse(path);
        try {
            mNoSoundMediaPlayer.setDataSource(this, uri);
            mNoSoundMediaPlayer.prepare();
            mNoSoundMediaPlayer.start();
            // On an IOException nothing plays, but startCountdown still goes on to the foreground
            // start.
            mNoSoundMediaPlayer.setLooping(true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleEvent(Message msg) {
        if (msg.what == EventCodes.DENIED_APP_CHANGED) {
            // A missing key yields an empty set, so only this app's own package and the launchers
            // stay watched.
            mDeniedAppPackageNames = MMKVUtil.decode("denied_app_packages", new HashSet<>());
            // 保护自己免于被关闭
            mDeniedAppPackageNames.add(getPackageName());

            watchDeniedApp();
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy() called");

        // Cleared first so getInstance stops returning a service that is being torn down.
        sInstance = null;

        EventHandler.getDefault().unregisterAllEvent(this);

        // Both players are released here, so this instance cannot play again.
        mMediaPlayer.stop();
        mMediaPlayer.release();

        mNoSoundMediaPlayer.stop();
        mNoSoundMediaPlayer.release();

        stopForeground(true);
        mNotMgr.cancelAll();
    }

    /**
     * Opens the launcher and finishes the given activity, leaving its task behind the home screen.
     */
    public static void goHome(BaseAct act) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        act.startActivity(intent);
        act.finish();
    }
}
