/*
 * Takes one front-camera photo per request through the legacy Camera API and saves it as a JPEG in
 * private app storage; it also lists and deletes those photos. doTakeAction opens the camera,
 * starts a preview into the given SurfaceView and shoots. The JPEG callback saves the file,
 * releases the camera and calls onTaken. onTaken clears isTaking and, if a request is waiting,
 * posts one message so the owner calls doTakeAction again.
 */
package com.pelvirel.yyyss.widget;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceView;

import com.tallaria.seven_lockseries.data.FileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 入侵者拍照：用前置摄像头拍一张，存到应用私有目录 intruder 下。
 * A request made while a picture is being taken goes into mWaitAction; each waiting request is
 * sent to the handler again once the current picture is saved, and the handler calls
 * doTakeAction.
 */
@SuppressWarnings("deprecation")
public class TakePicture {
    private static final String DIR_NAME = "intruder";

    private final Activity mActivity;
    private final Handler mHandler;
    private final SurfaceView mSurfaceView;
    /**
     * True from the moment the camera is opened until the photo is saved or opening fails; callers
     * check it before posting a new request.
     */
    private boolean isTaking = false;
    /**
     * Only the size of this list matters: each entry stands for one pending capture.
     */
    private final List<Integer> mWaitAction = new ArrayList<>();

    public TakePicture(Activity activity, Handler handler, SurfaceView surfaceView) {
        mActivity = activity;
        mHandler = handler;
        mSurfaceView = surfaceView;
    }

    public boolean isTaking() {
        return isTaking;
    }

    public List<Integer> getmWaitAction() {
        return mWaitAction;
    }

    public void doTakeAction() {
        int cameraId = findFrontCamera();
        // With no front camera nothing is taken and isTaking stays false, so callers never queue a
        // request.
        if (cameraId == -1) {
            return;
        }
        isTaking = true;
        Camera camera = null;
        try {
            camera = Camera.open(cameraId);
            // A preview must be running before takePicture; the SurfaceView's holder provides the
            // display.
            camera.setPreviewDisplay(mSurfaceView.getHolder());
            camera.startPreview();
            // The callback runs later, once the JPEG is ready, so the camera is released there and
            // not at the end of this method.
            camera.takePicture(null, null, (data, cam) -> {
                savePicture(data);
                cam.stopPreview();
                cam.release();
                onTaken();
            });
        } catch (IOException | RuntimeException e) {
            // 摄像头被占用或无法打开
            if (camera != null) {
                // When any step fails, the camera is released if it was opened, and onTaken still
                // runs so that queued requests go on.
                camera.release();
            }
            onTaken();
        }
    }

    private void onTaken() {
        isTaking = false;
        if (!mWaitAction.isEmpty()) {
            // Only one queued request is posted per finished photo; the next one is posted when
            // that photo completes.
            mWaitAction.remove(0);
            mHandler.sendEmptyMessage(0);
        }
    }

    private static int findFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return -1;
    }

    private void savePicture(byte[] data) {
        File dir = getDir(mActivity);
        dir.mkdirs();
        // The file is named by capture time in milliseconds, while getFilesAllName sorts by
        // modification time.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            // Removes a partly written file so a failed write leaves no broken photo behind.
            file.delete();
        }
    }

    private static File getDir(Context context) {
        return new File(context.getFilesDir(), DIR_NAME);
    }

    /**
     * 所有入侵者照片，最新的在前
     */
    public static List<FileInfo> getFilesAllName(Context context) {
        List<FileInfo> list = new ArrayList<>();
        File[] files = getDir(context).listFiles();
        // listFiles returns null while the folder does not exist, before the first photo, which
        // gives an empty list.
        if (files == null) {
            return list;
        }
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        // Each entry holds the absolute path and the modification time, formatted in the device
        // locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        for (File file : files) {
            list.add(new FileInfo(file.getAbsolutePath(), format.format(new Date(file.lastModified()))));
        }
        return list;
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
