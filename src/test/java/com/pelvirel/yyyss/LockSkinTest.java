/*
 * Covers choosing a lock background. One path picks a built-in tile and confirms it with the
 * gesture lock. The other picks a picture of one's own through the gallery, whose albums come from
 * MediaStore, and confirms it with the PIN lock. A wrong pattern or PIN writes nothing. The right
 * one writes lock_skin_type and lock_skin, after which new instances of both the app's own lock
 * and a locked app's lock screen draw the background. A third test replaces MediaStore with a
 * provider that returns no cursor and checks that the gallery comes up empty.
 */
package com.pelvirel.yyyss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvirel.yyyss.activities.AppUnlockGestureActivity;
import com.pelvirel.yyyss.activities.AppUnlockPwdActivity;
import com.pelvirel.yyyss.activities.GalleryActivity;
import com.pelvirel.yyyss.activities.InputUnlockGestureActivity;
import com.pelvirel.yyyss.activities.InputUnlockPwdActivity;
import com.pelvirel.yyyss.activities.LockSkinActivity;
import com.pelvirel.yyyss.activities.MainActivity;
import com.pelvirel.yyyss.activities.PhotoListActivity;
import com.pelvirel.yyyss.activities.VipActivity;
import com.tallaria.seven_lockseries.widget.resource.UriResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import pers.cxd.corelibrary.util.MMKVUtil;

/** Lock skins, built in or a picture of one's own, confirmed by the lock and shown behind it. */
@RunWith(RobolectricTestRunner.class)
public class LockSkinTest extends AppTestSupport {

    /**
     * Idles the main looper first so that pending layout and binding run. It returns the holder's
     * view at pos, and the call throws if that position is still not bound.
     */
    static View item(RecyclerView list, int pos) {
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    @Test
    public void builtInSkinIsConfirmedByTheGestureAndShownBehindIt() {
        MainActivity main = openSettingsPage(1, "1235");
        main.findViewById(R.id.settingSkinLayout).performClick();
        LockSkinActivity skins = startNext(LockSkinActivity.class);
        RecyclerView list = skins.findViewById(R.id.skinRecyclerView);
        // Nine tiles in all. Tile 0 is the entry for adding one's own picture, and tile 1 is the
        // first built-in skin, pic_skin_1.
        assertEquals(9, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, item(list, 0).findViewById(R.id.skinAddLayout).getVisibility());

        item(list, 1).performClick();
        assertEquals("是否确认使用选择密码背景", dialogText(R.id.tv_dialog_content));
        clickDialog(R.id.tv_dialog_right);
        // openSettingsPage(1, "1235") set up a gesture lock. Drawing 1-2-3-6 stores nothing, while
        // drawing 1-2-3-5 stores type 2 and the mipmap id.
        ActivityController<InputUnlockGestureActivity> confirmC = next(InputUnlockGestureActivity.class);
        ImageView preview = confirmC.get().findViewById(R.id.ivLockBg);
        // The confirm screen already previews the chosen tile behind the pattern.
        assertEquals(R.mipmap.pic_skin_1, shadowOf(preview.getDrawable()).getCreatedFromResId());
        draw(confirmC.get().findViewById(R.id.gestureView), 1, 2, 3, 6);
        assertNull(MMKVUtil.decode("lock_skin", Integer.class));
        draw(confirmC.get().findViewById(R.id.gestureView), 1, 2, 3, 5);
        assertEquals(2, (int) MMKVUtil.decode("lock_skin_type", 0));
        assertEquals(R.mipmap.pic_skin_1, (int) MMKVUtil.decode("lock_skin", 0));
        // Handing the confirm result back to the skin list makes it tick tile 1.
        handBack(confirmC, skins);
        assertEquals(View.VISIBLE, item(list, 1).findViewById(R.id.ivSkinChecked).getVisibility());

        // The app's own gesture lock and a locked app's gesture screen show it.
        InputUnlockGestureActivity lock = Robolectric.buildActivity(InputUnlockGestureActivity.class).setup().get();
        ImageView bg = lock.findViewById(R.id.ivLockBg);
        assertEquals(R.mipmap.pic_skin_1, shadowOf(bg.getDrawable()).getCreatedFromResId());
        AppUnlockGestureActivity appLock = Robolectric.buildActivity(AppUnlockGestureActivity.class,
                new Intent().putExtra("packageName", "com.example.mail")).setup().get();
        bg = appLock.findViewById(R.id.ivLockBg);
        assertEquals(R.mipmap.pic_skin_1, shadowOf(bg.getDrawable()).getCreatedFromResId());

        // Past the ten free minutes a non-member gets the membership dialog instead.
        MMKVUtil.encode("first_cd_time", System.currentTimeMillis() - 11 * 60 * 1000);
        item(list, 2).performClick();
        assertEquals("当前功能需要加入会员后才可继续使用，是否去开通会员？", dialogText(R.id.tv_dialog_content));
        clickDialog(R.id.tv_dialog_right);
        assertEquals(VipActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** A media store that answers no cursor, as one that is not available does. */
    public static class NoCursorProvider extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void galleryIsEmptyWhereTheMediaStoreAnswersNoCursor() {
        // Registered under MediaStore's authority, so it stands for the media store in this test.
        Robolectric.setupContentProvider(NoCursorProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // the album picker lists only the entry for all pictures, once the scan has answered
        gallery.findViewById(R.id.tv_title).performClick();
        RecyclerView albums = ShadowDialog.getLatestDialog().findViewById(R.id.rv_dialog_str);
        // The album picker fills after an asynchronous scan. It ends with one entry for all
        // pictures, and the grid has no items.
        waitFor(() -> albums.getAdapter().getItemCount() == 1);
        assertEquals(0, ((RecyclerView) gallery.findViewById(R.id.rv_gallery)).getAdapter().getItemCount());
    }

    @Test
    public void pictureFromTheGalleryIsConfirmedByThePinAndShownBehindIt() throws IOException {
        // An 8x8 PNG is inserted under two folders, so the gallery sees two albums. The Camera
        // picture's Uri is kept for the preview below.
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri newest = putPicture("DCIM/Camera", "new.png", png.toByteArray());
        putPicture("Pictures/Screenshots", "old.png", png.toByteArray());

        // openMain(2, "1234") sets up a PIN lock whose PIN is the 1234 typed later.
        MainActivity main = openMain(2, "1234");
        main.findViewById(R.id.bg_lock_skin).performClick();
        LockSkinActivity skins = startNext(LockSkinActivity.class);
        item(skins.findViewById(R.id.skinRecyclerView), 0).performClick();
        ActivityController<GalleryActivity> galleryC = next(GalleryActivity.class);
        GalleryActivity gallery = galleryC.get();
        // It asks for the storage permission first, then asks the system.
        assertEquals("扫描图库相册，需要您授权后才可使用该功能", dialogText(R.id.tv_dialog_content));
        clickDialog(R.id.tv_dialog_right);
        Intent ask = nextStarted();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(gallery).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
        RecyclerView grid = gallery.findViewById(R.id.rv_gallery);
        // After the scan, "all pictures" holds both images.
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals("所有图片", text(gallery.findViewById(R.id.tv_title)));

        // The album picker lists the folders; choosing one shows its pictures only.
        gallery.findViewById(R.id.tv_title).performClick();
        Dialog albums = ShadowDialog.getLatestDialog();
        RecyclerView names = albums.findViewById(R.id.rv_dialog_str);
        // Three entries: all pictures plus the two folders. Their order is not fixed, so the loop
        // looks up the row labelled Camera.
        assertEquals(3, names.getAdapter().getItemCount());
        int camera = -1;
        for (int i = 0; i < 3; i++) {
            if ("Camera".equals(text(item(names, i).findViewById(R.id.tv_str)))) camera = i;
        }
        item(names, camera).findViewById(R.id.tv_str).performClick();
        // The choice applies only on the sheet's confirm button. The title and grid then switch to
        // Camera's single picture.
        albums.findViewById(R.id.tv_bottom_sheet_sure).performClick();
        assertEquals("Camera", text(gallery.findViewById(R.id.tv_title)));
        assertEquals(1, grid.getAdapter().getItemCount());

        // Selecting a picture reveals the finish button.
        item(grid, 0).findViewById(R.id.riv_gallery).performClick();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.tv_gallery_finish).getVisibility());
        // Picked pictures are previewed as the feedback screens do.
        ArrayList<UriResource> picked = new ArrayList<>();
        picked.add(new UriResource(newest));
        // The preview screen is started directly with the kept Uri, and its title shows position 1
        // of 1.
        PhotoListActivity.start(gallery, picked, 0);
        PhotoListActivity photos = startNext(PhotoListActivity.class);
        assertEquals("图片展示(1/1)", text(photos.findViewById(R.id.tv_title)));

        // Finishing returns the picture to the skin list, which opens the PIN confirm screen. That
        // screen's preview loads asynchronously.
        gallery.findViewById(R.id.tv_gallery_finish).performClick();
        handBack(galleryC, skins);
        ActivityController<InputUnlockPwdActivity> confirmC = next(InputUnlockPwdActivity.class);
        ImageView preview = confirmC.get().findViewById(R.id.ivLockBg);
        waitFor(() -> preview.getDrawable() != null);
        // The wrong PIN 4321 stores nothing. The right one stores type 1 and the picture bytes.
        type(confirmC.get(), "tv_fls_keyboard_", "4321");
        assertNull(MMKVUtil.decode("lock_skin", byte[].class));
        type(confirmC.get(), "tv_fls_keyboard_", "1234");
        assertEquals(1, (int) MMKVUtil.decode("lock_skin_type", 0));
        assertNotNull(MMKVUtil.decode("lock_skin", byte[].class));
        handBack(confirmC, skins);

        // The app's own PIN lock and a locked app's PIN screen show it.
        InputUnlockPwdActivity lock = Robolectric.buildActivity(InputUnlockPwdActivity.class).setup().get();
        ImageView bg = lock.findViewById(R.id.ivLockBg);
        AppUnlockPwdActivity appLock = Robolectric.buildActivity(AppUnlockPwdActivity.class,
                new Intent().putExtra("packageName", "com.example.mail")).setup().get();
        ImageView appBg = appLock.findViewById(R.id.ivLockBg);
        // Both lock screens decode the stored bytes asynchronously, so the test waits for both
        // drawables.
        waitFor(() -> bg.getDrawable() != null && appBg.getDrawable() != null);
        // no built-in tile is ticked now
        assertEquals(View.GONE, item(skins.findViewById(R.id.skinRecyclerView), 1).findViewById(R.id.ivSkinChecked).getVisibility());
    }
}
