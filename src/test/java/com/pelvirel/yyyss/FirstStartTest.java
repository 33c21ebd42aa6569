/*
 * Starts the splash screen from an empty store and follows the consent dialog, the config load,
 * gesture setup and the safety question through to main. A last test shows that a later start with
 * stored values goes straight to main. Dialog buttons are pressed with clickDialog, and the next
 * screen is built from the queued intent with next. handBack returns a finished screen's result to
 * the one that started it, which then starts the following step.
 */
package com.pelvirel.yyyss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvirel.yyyss.activities.InputUnlockGestureActivity;
import com.pelvirel.yyyss.activities.MainActivity;
import com.pelvirel.yyyss.activities.SafeActivity;
import com.pelvirel.yyyss.activities.SetUnlockGestureActivity;
import com.pelvirel.yyyss.activities.SplashActivity;
import com.pelvirel.yyyss.activities.WebViewActivity;
import com.tallaria.seven_lockseries.widget.LockGestureViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import pers.cxd.corelibrary.util.MMKVUtil;

/** First start (consent, config, gesture, safety answer, main) and a later start. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest extends AppTestSupport {

    @Test
    public void decliningTheProtocolAsksAgainOrExits() {
        // The first dialog on a fresh start is the protocol consent.
        SplashActivity splash = launch().get();
        // the two links of the text open their pages
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        // The consent text carries exactly two clickable links, and each one opens the web page.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        for (ClickableSpan link : links) {
            link.onClick(content);
            Intent page = nextStarted();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            // The link text must equal the page title wrapped in 《》.
            assertEquals(text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString(),
                    "《" + page.getStringExtra("title_extra") + "》");
        }
        // Declining shows the 温馨提示 dialog; its right button brings the protocol back, and
        // declining twice more exits.
        clickDialog(R.id.tv_dialog_left);
        assertEquals("温馨提示", dialogText(R.id.tv_dialog_title));
        clickDialog(R.id.tv_dialog_right);
        // 查看协议: the protocol dialog again
        assertTrue(dialogText(R.id.tv_content).contains("《隐私政策》和《用户协议》"));
        clickDialog(R.id.tv_dialog_left);
        clickDialog(R.id.tv_dialog_left);
        // 退出应用
        assertTrue(splash.isFinishing());
        // After exiting nothing is started.
        assertNull(nextStarted());
    }

    @Test
    public void failedLoadRetriesOnceTheServerIsUp() throws Exception {
        // The backend is stopped before launch, so agreeing leads to a failed load and the 提示
        // dialog.
        backend.stop();
        SplashActivity splash = launch().get();
        clickDialog(R.id.tv_dialog_right);
        waitFor(() -> "提示".equals(text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_title))));
        // The right button retries.
        clickDialog(R.id.tv_dialog_right);
        // 重试 with the server still down: the dialog again
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && "提示".equals(dialogText(R.id.tv_dialog_title)));
        assertNull(nextStarted());
        backend = BackendServer.start(8642);
        clickDialog(R.id.tv_dialog_right);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(SetUnlockGestureActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The splash stays open during setup; it finishes only once main is started.
        assertFalse(splash.isFinishing());
    }

    @Test
    public void firstStartSetsGestureAndAnswerThenOpensMain() {
        SplashActivity splash = launch().get();
        clickDialog(R.id.tv_dialog_right);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        ActivityController<SetUnlockGestureActivity> setC = next(SetUnlockGestureActivity.class);
        LockGestureViewGroup grid = setC.get().findViewById(R.id.gestureView);
        // Three dots are below the 4-dot minimum.
        draw(grid, 1, 2, 3);
        assertEquals("请输入4个点以上", ShadowToast.getTextOfLatestToast());
        // Two different 4-dot drawings: the second does not match the first, so nothing is stored.
        draw(grid, 1, 2, 5, 4);
        draw(grid, 1, 2, 5, 7);
        assertEquals("密码错误,请重新输入", ShadowToast.getTextOfLatestToast());
        assertNull(MMKVUtil.decode("unlock_pwd", String.class));
        // Drawing the same path twice stores the dot numbers in drawing order, "7536", and
        // lock_theme 1, the gesture theme.
        draw(grid, 7, 5, 3, 6);
        draw(grid, 7, 5, 3, 6);
        assertEquals(9, grid.getChildCount());
        assertEquals("7536", MMKVUtil.decode("unlock_pwd", String.class));
        assertEquals(1, (int) MMKVUtil.decode("lock_theme", 0));
        // Returning the setup result makes the splash start the safety-question screen.
        handBack(setC.get(), splash);
        ActivityController<SafeActivity> safeC = next(SafeActivity.class);
        setC.pause().stop().destroy();
        SafeActivity safe = safeC.get();
        safe.findViewById(R.id.tvSubmit).performClick();
        assertEquals("请输入答案！", ShadowToast.getTextOfLatestToast());
        assertFalse(safe.isFinishing());
        safe.findViewById(R.id.tvQuestion).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView questions = popup.getContentView().findViewById(R.id.questionRecyclerView);
        // Idling lets the popup's list bind its rows before a holder is looked up.
        ShadowLooper.idleMainLooper();
        // Position 2 is stored as safe_question 2.
        questions.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("您的出生地是？", text(safe.findViewById(R.id.tvQuestion)));
        ((EditText) safe.findViewById(R.id.etAnswer)).setText("杭州");
        safe.findViewById(R.id.tvSubmit).performClick();
        assertEquals(2, (int) MMKVUtil.decode("safe_question", 0));
        assertEquals("杭州", MMKVUtil.decode("safe_answer", String.class));
        handBack(safe, splash);
        ActivityController<MainActivity> mainC = next(MainActivity.class);
        safeC.pause().stop().destroy();
        assertTrue(splash.isFinishing());

        // The stored gesture is read back dot by dot by the check on return.
        mainC.pause().stop();
        mainC.restart().resume();
        ActivityController<InputUnlockGestureActivity> inputC = next(InputUnlockGestureActivity.class);
        draw(inputC.get().findViewById(R.id.gestureView), 7, 5, 3, 6);
        handBack(inputC.get(), mainC.get());
        // The right gesture leaves main in front.
        assertFalse(shadowOf(mainC.get()).isTaskMovedToBack());
    }

    @Test
    public void laterStartOpensMain() {
        // With consent, a PIN and an answer stored, the splash skips setup.
        MMKVUtil.encode("agreed_protocol", true);
        MMKVUtil.encode("unlock_pwd", "7536");
        MMKVUtil.encode("safe_answer", "杭州");
        SplashActivity splash = launch().get();
        waitFor(splash::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
