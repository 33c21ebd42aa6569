/*
 * Runs the home screen: an image carousel that advances by itself, shortcut buttons to other
 * screens, and a list of launchable installed apps whose locked state the user toggles. The
 * carousel is timed by messages on one main-thread Handler, tagged by their what codes so they can
 * be found, cancelled and queued again as the user drags. The app list is built on a background
 * thread with RxJava, delivered on the main thread into the list the adapter was built with, and
 * marked from the package set stored in MMKV under "denied_app_packages". A toggle first passes a
 * chain of membership and permission checks, each of which shows a dialog and stops the toggle
 * when it fails. It then updates the stored set, broadcasts the change through EventHandler so
 * other listeners mirror it by list index, and restarts the AppWatchService countdown if that
 * service instance exists.
 */
package com.pelvirel.yyyss.fragments;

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
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.tallaria.sdk.manager.AppConfigManager;
import com.tallaria.sdk.proguard_data.UserData;
import com.tallaria.seven_lockseries.constant.EventCodes;
import com.tallaria.seven_lockseries.data.AppInfo;
import com.tallaria.seven_lockseries.util.MobileInfoUtils;
import com.tallaria.seven_lockseries.widget.dialog.Callback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.pelvirel.yyyss.AppWatchService;
import com.pelvirel.yyyss.R;
import com.pelvirel.yyyss.activities.LockSkinActivity;
import com.pelvirel.yyyss.activities.LoginActivity;
import com.pelvirel.yyyss.activities.SetLockThemeActivity;
import com.pelvirel.yyyss.activities.SettingActivity;
import com.pelvirel.yyyss.activities.VipActivity;
import com.pelvirel.yyyss.adapter.AppListAdapter;
import com.pelvirel.yyyss.adapter.CarouselAdapter;
import com.pelvirel.yyyss.tools.TaskUtils;
import com.pelvirel.yyyss.widget.OnRVItemClickListener;
import com.pelvirel.yyyss.widget.dialog.CommonDialog;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pers.cxd.corelibrary.EventHandler;
import pers.cxd.corelibrary.base.BaseFmt;
import pers.cxd.corelibrary.util.MMKVUtil;
import pers.cxd.corelibrary.util.ScreenUtil;
import pers.cxd.corelibrary.util.ToastUtil;
import pers.cxd.corelibrary.util.ViewUtil;
import pers.cxd.rxlibrary.BaseObserverImpl;
import pers.cxd.rxlibrary.RxUtil;

/**
 * Serves as the carousel's item click listener, the click listener for the header and shortcut
 * views, and the EventHandler callback for events 110, 111, 117 and 120, which reload the avatar,
 * and for lock-list changes.
 */
public class HomeFragment extends BaseFmt implements OnRVItemClickListener<CarouselAdapter.VH, Integer>, View.OnClickListener, EventHandler.EventCallback {
    private static final String TAG = "HomeFragment";
    /**
     * Main-looper handler shared by the auto-switch runnable and the fake-drag steps;
     * onDestroyView removes everything it holds.
     */
    final Handler mH = new Handler(Looper.getMainLooper());

    /**
     * The array length sets the page count, the number of indicator dots and the point where
     * mCurCarouselIndex wraps to 0.
     */
    final Integer[] mImgSrc = new Integer[]{R.mipmap.img_home_carousel_1, R.mipmap.img_home_carousel_2};
    /**
     * Tag for the queued auto-switch message, so a user drag can cancel it with removeMessages and
     * the idle state can check with hasMessages whether one is already queued.
     */
    final int mAutoSwitchCarouselMsg = 100;
    /**
     * Tag for each 8 ms fake-drag step message.
     */
    final int mFakeDragMsg = 101;
    /**
     * Milliseconds between the start of one automatic switch and the next, with 4000 passed as the
     * default to the config lookup.
     */
    final int mAutoSwitchInterval = AppConfigManager.getInstance().getSwtVal1("Slide-Interval", 4000);//轮播图自动切换间隔（开始一次切换到下次切换的间隔）
    /**
     * Divisor for the per-step drag width in startFakeDrag, so a larger value gives smaller steps
     * and a slower slide; it must be positive, and 100 is passed as the default.
     */
    final int mAutoSwitchSpeed = AppConfigManager.getInstance().getSwtVal1("Slide-Speed", 100);//轮播图切换速度

    /**
     * Queues its own next run before sliding, so the cycle repeats every mAutoSwitchInterval ms
     * until a user drag removes the queued message; the message carries this runnable as its
     * callback, so the handler runs it directly.
     */
    final Runnable mAutoSwitchCarouselRunnable = new Runnable() {
        @Override
        public void run() {
            //延迟发送下次自动切换
            Message msg = Message.obtain(mH, this);
            msg.what = mAutoSwitchCarouselMsg;
            mH.sendMessageDelayed(msg, mAutoSwitchInterval);
            //开始假滑动
            mCurCarouselIndex = mCurCarouselIndex == mImgSrc.length - 1 ? 0 : mCurCarouselIndex + 1;
            startFakeDrag(1);
        }
    };

    ViewPager2 vp2_home_carousel;
    LinearLayout ll_carousel_index;
    /**
     * Index of the page shown or being slid to; written by onPageSelected and by the auto-switch
     * runnable.
     */
    int mCurCarouselIndex;

    ImageView iv_home_person;
    ImageView iv_home_more;

    RecyclerView appRecyclerView;

    ImageView bg_app;
    ImageView bg_lock_skin;
    ImageView bg_lock_theme;
    ImageView bg_setting;

    private final CompositeDisposable mSub = new CompositeDisposable();
    /**
     * Rows shown by appAdapter, which is constructed with this same list object, so initData
     * refills it in place instead of assigning a new list.
     */
    List<AppInfo> appList = new ArrayList<>();
    /**
     * Row callbacks pass the tapped AppInfo and its position to changeData.
     */
    private final AppListAdapter appAdapter = new AppListAdapter(appList, (vh, info, view, i) -> changeData(info, i));
    /**
     * Package names of locked apps, loaded from MMKV in initData and written back after each
     * toggle; the background loader also reads it to mark rows.
     */
    private Set<String> lockAppList;


    /**
     * Toggles the lock state of the app at position i. The checks run in a fixed order and the
     * first that fails shows its own dialog and ends the call, so one tap raises at most one of
     * these prompts: membership, background start, overlay, accessibility service, then the
     * one-time lock hint. Because || short-circuits, the accessibility dialog appears only once
     * overlay permission is granted.
     */
    private void changeData(AppInfo appInfo, int i) {
        if (isFuncNeedVip()) {
            return;
        }
        //判断后台弹出界面权限
        if (!checkBgStartActivityPermission()) {
            showAllowBgStartActivity();
            return;
        } else if (!isFloatingWindowPermissionEnabled() || !isAccesbilityServiceEnabled()) {
            //悬浮窗权限 + 无障碍服务
            return;
        } else if (isFuncNeedShowLockAppHint()) {
            return;
        }
        // The hide-from-recents prompt is shown without waiting for an answer; the toggle below
        // proceeds either way, and pressing its ignore button stops it from returning.
        if (!MMKVUtil.decode("hide_recent_task", false) && !MMKVUtil.decode("ignore_hide_recent_task", false)) {
            hideTaskbar("应用未在多任务栏中隐藏，是否确定开启此功能？");
        }

        // appInfo and appList.get(i) are expected to be the same row; the set and the row flag are
        // flipped together so storage and the list agree.
        if (appInfo.isLock()) {
            lockAppList.remove(appList.get(i).getPackageName());
        } else {
            lockAppList.add(appList.get(i).getPackageName());
        }
        MMKVUtil.encode("denied_app_packages", lockAppList);
        appList.get(i).setLock(!appInfo.isLock());// 这里不刷新适配器，用如下方式刷新自己+刷新AppList
        appAdapter.notifyItemChanged(i);
        // The obj encodes sender and index, e.g. "HomeFragment-3" for row 3; receivers split it on
        // '-', and this fragment's handleEvent skips messages carrying its own tag because the
        // change is already applied.
        EventHandler.getDefault().sendEventOpted(Message.obtain(null, EventCodes.DENIED_APP_CHANGED, TAG + "-" + i));
        //刷新app监测
        if (AppWatchService.getInstance() != null)
            AppWatchService.getInstance().startCountdown();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void setUp(Bundle savedInstanceState) {
        ViewUtil.setStatusBarPadding(findViewById(R.id.titleLayout));
        vp2_home_carousel = findViewById(R.id.vp2_home_carousel);
        ll_carousel_index = findViewById(R.id.ll_carousel_index);
        vp2_home_carousel.setAdapter(new CarouselAdapter(Arrays.asList(mImgSrc), this));
        // Keeps the dots and mCurCarouselIndex in step with the page, and pauses auto-switching
        // while the user drags.
        vp2_home_carousel.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                mCurCarouselIndex = position;
                int count = ll_carousel_index.getChildCount();
                for (int i = 0; i < count; i++) {
                    ll_carousel_index.getChildAt(i).setSelected(i == position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A drag cancels the queued switch; once scrolling settles, a new one is queued a
                // full interval later unless one is already pending, so returning to idle does not
                // add a second switch.
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    mH.removeMessages(mAutoSwitchCarouselMsg);
                } else if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    if (!mH.hasMessages(mAutoSwitchCarouselMsg)) {
                        Message msg = Message.obtain(mH, mAutoSwitchCarouselRunnable);
                        msg.what = mAutoSwitchCarouselMsg;
                        mH.sendMessageDelayed(msg, mAutoSwitchInterval);
                    }
                }
            }
        });
        initCarouselIndexView(mImgSrc.length);
        // First automatic switch, one interval after setup; later ones are queued by the runnable
        // itself.
        Message msg = Message.obtain(mH, mAutoSwitchCarouselRunnable);
        msg.what = mAutoSwitchCarouselMsg;
        mH.sendMessageDelayed(msg, mAutoSwitchInterval);

        iv_home_person = findViewById(R.id.iv_home_person);
        iv_home_more = findViewById(R.id.iv_home_more);
        bg_app = findViewById(R.id.bg_app);
        bg_lock_skin = findViewById(R.id.bg_lock_skin);
        bg_lock_theme = findViewById(R.id.bg_lock_theme);
        bg_setting = findViewById(R.id.bg_setting);

        iv_home_person.setOnClickListener(this);
        iv_home_more.setOnClickListener(this);
        bg_app.setOnClickListener(this);
        bg_lock_skin.setOnClickListener(this);
        bg_lock_theme.setOnClickListener(this);
        bg_setting.setOnClickListener(this);
        initHead();

        appRecyclerView = findViewById(R.id.appListRecyclerView);
        appRecyclerView.setFocusable(false);
        // Vertical scrolling is turned off in the layout manager, so the RecyclerView itself does
        // not scroll vertically.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        appRecyclerView.setLayoutManager(layoutManager);
        appRecyclerView.setAdapter(appAdapter);
        // Runs after setAdapter, since the delivery in initData notifies appAdapter.
        initData();
        EventHandler.getDefault().registerEvent(110, this);
        EventHandler.getDefault().registerEvent(111, this);
        EventHandler.getDefault().registerEvent(117, this);
        EventHandler.getDefault().registerEvent(120, this);
        EventHandler.getDefault().registerEvent(EventCodes.DENIED_APP_CHANGED, this);
    }


    /**
     * Loads the user's head image cropped to a circle with the default icon as placeholder, or
     * shows the default icon when there is no user data.
     */
    private void initHead() {
        UserData user = AppConfigManager.getInstance().getUserData();
        if (user != null) {
            Glide.with(this)
                    .load(user.getHeadimg())
                    .circleCrop()
                    .placeholder(R.mipmap.icon_home_item_person)
                    .into(iv_home_person);
        } else {
            iv_home_person.setImageResource(R.mipmap.icon_home_item_person);
        }
    }

    //初始化轮播指示器-依次添加指示点到线性布局
    private void initCarouselIndexView(int count) {
        // Each dot is 7.33 dp square with 3 dp on both sides; its look changes through the
        // selected state that onPageSelected sets.
        int indexWidth = ScreenUtil.dip2px(7.33f);
        int marginW = ScreenUtil.dip2px(3f);
        for (int i = 0; i < count; i++) {
            View indexView = new View(getContext());
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(indexWidth, indexWidth);
            param.leftMargin = marginW;
            param.rightMargin = marginW;
            indexView.setBackgroundResource(R.drawable.sl_carousel_index);
            ll_carousel_index.addView(indexView, param);
        }
    }

    //使ViewPager2假滑动
    private void startFakeDrag(int times) {
        // Slides one page in steps 8 ms apart. Each step drags ScreenUtil.getWidth() * 8 /
        // mAutoSwitchSpeed pixels: on a 1080 px screen with speed 100, dragW is 86 by integer
        // division, steps 1 to 13 drag (86 * 12 = 1032 < 1080), and step 14 (86 * 13 = 1118) ends
        // the drag.
        int dragW = ScreenUtil.getWidth() * 8 / mAutoSwitchSpeed;
        if (dragW * (times - 1) >= ScreenUtil.getWidth()) {
            // Ends the fake drag and smooth-scrolls to mCurCarouselIndex, so the page lands
            // exactly even when the summed steps do not equal one screen width.
            vp2_home_carousel.endFakeDrag();
            vp2_home_carousel.setCurrentItem(mCurCarouselIndex, true);
            return;
        }

        // A target of 0 means wrapping back from the last page, so the drag uses a positive offset
        // back toward the first page; any other target is the next page, reached with a negative
        // offset.
        int flag = mCurCarouselIndex == 0 ? dragW : -dragW;
        vp2_home_carousel.beginFakeDrag();
        vp2_home_carousel.fakeDragBy(flag);

        // Each step queues the next with times + 1; onDestroyView drops these messages along with
        // the rest.
        Message msg = Message.obtain(mH, () -> startFakeDrag(times + 1));
        msg.what = mFakeDragMsg;
        mH.sendMessageDelayed(msg, 8);
    }

    /**
     * Loads the stored lock set and, when it is not empty, announces it and restarts the watch
     * countdown; then lists installed apps off the main thread.
     */
    private void initData() {
        lockAppList
                = MMKVUtil.decode("denied_app_packages", new HashSet<>());
        if (lockAppList != null && lockAppList.size() != 0) {
            // This message has no obj, so this fragment's own handleEvent ignores it.
            EventHandler.getDefault().sendEventOpted(Message.obtain(null, EventCodes.DENIED_APP_CHANGED));
            if (AppWatchService.getInstance() != null) {
                AppWatchService.getInstance().startCountdown();
            }
        }
        // Runs on the IO scheduler chosen below; keeps only apps with a launch intent and marks
        // each as locked when its package is in lockAppList.
        Observable<List<AppInfo>> observable = Observable.create(emitter -> {
            List<AppInfo> apps = new ArrayList<>();
            PackageManager pm = getActivity().getPackageManager();
            List<ApplicationInfo> list = pm.getInstalledApplications(0);
            list.forEach(i -> {
                if (pm.getLaunchIntentForPackage(i.packageName) == null) {
                    return;
                }
                if (lockAppList.contains(i.packageName)) {
                    apps.add(new AppInfo(i.packageName, i.loadLabel(pm), i, true));
                } else {
                    apps.add(new AppInfo(i.packageName, i.loadLabel(pm), i, false));
                }
            });
            // onNext puts the emitted list into appList, which the adapter reads, on the main
            // thread.
            emitter.onNext(apps);
            emitter.onComplete();
        });
        RxUtil.execute(observable, new BaseObserverImpl<List<AppInfo>>(mSub) {
            @Override
            public void onNext(List<AppInfo> t) {
                // Clearing and refilling keeps the list object the adapter was built with; a full
                // notify follows because any row may have changed.
                appList.clear();
                appList.addAll(t);
                appAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                // The toast is skipped once the activity is finishing or destroyed.
                if (!getActivity().isFinishing() && !getActivity().isDestroyed()) {
                    ToastUtil.showShort("应用列表加载失败");
                }
            }
        }, RxUtil.Transformers.IOToMain());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposes a pending app-list load so its onNext does not run after the view is gone.
        mSub.clear();
        // The carousel's pending switch and drag steps go with the view; setUp posts them again.
        mH.removeCallbacksAndMessages(null);
    }

    //vp2_home_carousel
    @Override
    public void onItemClick(CarouselAdapter.VH holder, Integer integer, View v, int position) {
        // Only the first carousel image opens the membership screen; taps on the other image do
        // nothing.
        if (integer == R.mipmap.img_home_carousel_1) {
            VipActivity.startForResult(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the avatar does nothing when the user is already logged in.
        if (v.getId() == R.id.iv_home_person) {
            if (!AppConfigManager.getInstance().isLogin()) {//未登录进入登录页
                LoginActivity.startForResult(this);
            }
        } else if (v.getId() == R.id.iv_home_more) {
            VipActivity.startForResult(this);
        } else if (v.getId() == R.id.bg_app) {
            // Asks another listener to switch to the app list; this fragment registers no handler
            // for SWITCH_TO_APPLIST.
            EventHandler.getDefault().sendEventOpted(Message
                    .obtain(null, EventCodes.SWITCH_TO_APPLIST));
        } else if (v.getId() == R.id.bg_lock_skin) {
            LockSkinActivity.start(this);
        } else if (v.getId() == R.id.bg_lock_theme) {
            SetLockThemeActivity.start(this);
        } else if (v.getId() == R.id.bg_setting) {
            SettingActivity.start(this);
        }
    }

    @Override
    public void handleEvent(Message msg) {
        switch (msg.what) {
            case 110:
            case 111:
            case 117:
            case 120:
                // Any exception from reloading the avatar is printed and swallowed.
                try {
                    initHead();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case EventCodes.DENIED_APP_CHANGED:
                // Messages without obj, such as the one initData sends, are ignored here.
                if (msg.obj != null) {
                    String[] tags = ((String) msg.obj).split("-");
                    if (TAG.equals(tags[0])) {
                        break;
                    }
                    // The sender's index is applied to this appList as is, so both lists must hold
                    // the same apps in the same order.
                    int i = Integer.valueOf(tags[1]);
                    if (appList.get(i).isLock()) {
                        lockAppList.remove(appList.get(i).getPackageName());
                    } else {
                        lockAppList.add(appList.get(i).getPackageName());
                    }
                    // Unlike changeData, nothing is written to MMKV or rebroadcast here.
                    appList.get(i).setLock(!appList.get(i).isLock());// 这里不刷新适配器，用如下方式刷新自己+刷新AppList
                    appAdapter.notifyItemChanged(i);
                }
        }
    }


    /**
     * Returns true and shows the membership dialog when the caller should stop. VIP users always
     * pass. For others, the first call stores the current time under "first_cd_time"; calls pass
     * until 120000 * 5 = 600000 ms, ten minutes, after that moment, and from then on every call
     * shows the dialog and blocks.
     */
    private boolean isFuncNeedVip() {
        if (!AppConfigManager.getInstance().isVip()) {
            long isShowVipDialog = MMKVUtil.decode("first_cd_time", 0L);
            if (isShowVipDialog == 0) {
                isShowVipDialog = System.currentTimeMillis();
                MMKVUtil.encode("first_cd_time", isShowVipDialog);
            }
            if (isShowVipDialog + 120000 * 5 < System.currentTimeMillis()) {
                CommonDialog.make(HomeFragment.this)
                        .setTitle("温馨提示")
                        .setContent("当前功能需要加入会员后才可继续使用，是否去开通会员？")
                        .setBtnText("取消", "开通")
                        .setCallback(new Callback() {
                            @Override
                            public void onRightBtnClick() {
                                VipActivity.startForResult(HomeFragment.this);
                            }
                        })
                        .show();
                return true;
            }
        }
        return false;
    }

    public boolean checkBgStartActivityPermission() {
        // On API 27 and above only two vendors are actually checked; any other device passes, as
        // does every device below 27, which has no such restriction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            if ("xiaomi".equalsIgnoreCase(MobileInfoUtils.getMobileType())) {
                return canBackgroundStart(getActivity());
            }
            if ("vivo".equalsIgnoreCase(MobileInfoUtils.getMobileType())) {
                return getvivoBgStartActivityPermissionStatus(getActivity());
            }
            return true;
        }
        return true;
    }

    /**
     * 仅对小米有效
     */
    public static boolean canBackgroundStart(Context context) {
        // Reads the app op through reflection on checkOpNoThrow with this app's uid and package;
        // only a MODE_ALLOWED result gives true, while any reflection failure, or an API level
        // below 27, gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                int op = 10021; //10021 是后台弹出界面的代码
                Method method = ops.getClass().getMethod("checkOpNoThrow", new Class[]{int.class, int.class, String.class});
                Integer result = (Integer) method.invoke(ops, new Object[]{op, Process.myUid(), context.getPackageName()});
                return result == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * 对vivo有效
     */
    public static boolean getvivoBgStartActivityPermissionStatus(Context context) {
        String pkgName = context.getPackageName();
        // Looks up this package's row in a vendor content provider; a row passes unless
        // currentstate is 1, while a null cursor, an empty result or any thrown error gives false.
        Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/start_bg_activity");
        String selection = "pkgname = ?";
        String[] selectionArgs = new String[]{pkgName};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int currentState = cursor.getInt(cursor.getColumnIndex("currentstate")); // 0 为允许， 1 为禁止
                    cursor.close();
                    return currentState != 1;
                }
                cursor.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    private void showAllowBgStartActivity() {
        // Not cancellable, so the user must pick a button; confirming opens the system app-details
        // page for this package, and the tap that raised it has already been rejected.
        CommonDialog.make(this)
                .setCancellable(false)
                .setTitle("温馨提示")
                .setContent("为了保证功能的正常使用，请在本应用【设置->授权管理】页中允许【后台弹出页面】、【悬浮窗】、【锁屏显示】等权限")
                .setBtnText("取消", "确定")
                .setCallback(new Callback() {
                    @Override
                    public void onRightBtnClick() {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                })
                .show();
    }

    private boolean isFloatingWindowPermissionEnabled() {
        // Shows the overlay dialog and returns false whenever the permission is missing, so the
        // toggle is rejected on this tap even if the user then grants it; the request passes a
        // null result callback.
        if (!XXPermissions.isGranted(getActivity(), Permission.SYSTEM_ALERT_WINDOW)) {
            CommonDialog.make(this)
                    .setTitle("悬浮窗权限")
                    .setContent("该权限用于显示锁屏页面和解锁页面，请前往设置去授权")
                    .setBtnText("取消", "授权")
                    .setCallback(new Callback() {
                        @Override
                        public void onRightBtnClick() {
                            XXPermissions.with(HomeFragment.this)
                                    .permission(Permission.SYSTEM_ALERT_WINDOW)
                                    .request(null);
                        }
                    })
                    .show();

            return false;
        }
        return true;
    }

    private boolean isAccesbilityServiceEnabled() {
        // Same pattern for the accessibility service: confirming opens the system accessibility
        // settings, and the current toggle is rejected.
        if (!isAccessibilitySettingsOn(getActivity())) {
            CommonDialog.make(this)
                    .setTitle("无障碍辅助服务")
                    .setContent("请点击 已安装的服务 -> " + getString(R.string.app_name) + "\n打开辅助功能以检测正在使用的应用。")
                    .setCallback(new Callback() {
                        @Override
                        public void onRightBtnClick() {
                            Intent intent1 = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent1);
                        }
                    })
                    .setBtnText("取消", "打开")
                    .show();
            return false;
        }
        return true;
    }

    /**
     * Builds the expected entry as the package name, '/', then the canonical name of
     * AppWatchService. Returns true only when the global ACCESSIBILITY_ENABLED setting is 1 and
     * that entry appears, compared ignoring case, in the colon-separated
     * ENABLED_ACCESSIBILITY_SERVICES list; a missing setting leaves the flag at 0 and gives false.
     */
    private boolean isAccessibilitySettingsOn(Context mContext) {
        int accessibilityEnabled = 0;
        // AppWatchService为对应的服务
        String packageName = mContext.getPackageName();
        final String service =packageName+ "/" + AppWatchService.class.getCanonicalName();
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');
        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Shows a one-time hint and returns true until "showed_lock_app_hint" is stored; either button
     * stores it, so this check passes from the next tap on. The confirm button also opens the
     * recent-apps screen through AppWatchService.
     */
    private boolean isFuncNeedShowLockAppHint() {
        boolean showed_lock_app_hint = MMKVUtil.decode("showed_lock_app_hint", false);
        if (!showed_lock_app_hint) {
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
            return true;
        }
        return false;
    }

    /**
     * An empty content gives the generic text with a cancel button that records nothing; any other
     * content gets the ignore button, whose press stores "ignore_hide_recent_task" so changeData
     * stops asking. Confirming stores "hide_recent_task", broadcasts HIDE_RECENT and hides the
     * task through TaskUtils.
     */
    private void hideTaskbar(String content) {
        String cancelStr;
        if (TextUtils.isEmpty(content)) {
            content = "此功能开启后，此应用将在多任务栏中隐藏，是否确定本次操作？";
            cancelStr = "取消";
        } else {
            cancelStr = "忽略";
        }
        // A final copy is needed because the anonymous callback cannot capture the reassigned
        // cancelStr.
        final String finalCancelStr = cancelStr;
        CommonDialog.make(this)
                .setCancellable(false)
                .setTitle("温馨提示")
                .setContent(content)
                .setBtnText(cancelStr, "确定")
                .setCallback(new Callback() {
                    @Override
                    public void onLeftBtnClick() {
                        if ("忽略".equals(finalCancelStr)) {
                            MMKVUtil.encode("ignore_hide_recent_task", true);
                        }
                    }

                    @Override
                    public void onRightBtnClick() {
                        MMKVUtil.encode("hide_recent_task", true);
                        EventHandler.getDefault().sendEventOpted(Message.obtain(null, EventCodes.HIDE_RECENT));
                        TaskUtils.hideTask(getActivity());
                    }
                }).show();
    }
}
