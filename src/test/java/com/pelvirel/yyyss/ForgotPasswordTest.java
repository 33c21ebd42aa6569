/*
 * Checks the forgotten-PIN path. The PIN screen opens the safety question, a wrong or empty answer
 * is refused, and the right one leads to setting a new PIN. The results are then handed back,
 * first to the safety screen and then to the PIN screen. Afterwards the old PIN is refused and the
 * new one unlocks.
 */
package com.pelvirel.yyyss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.pelvirel.yyyss.activities.InputUnlockPwdActivity;
import com.pelvirel.yyyss.activities.SafeActivity;
import com.pelvirel.yyyss.activities.SetUnlockPwdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import pers.cxd.corelibrary.util.MMKVUtil;

/** Forgotten password, answered by the safety question from the PIN screen. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest extends AppTestSupport {

    @Test
    public void rightAnswerLetsTheUserSetANewPin() {
        // A PIN of 1234 with theme 2, the PIN theme, and question 1 with the answer cat;
        // intruder_camera is set off.
        MMKVUtil.encode("unlock_pwd", "1234");
        MMKVUtil.encode("lock_theme", 2);
        MMKVUtil.encode("safe_question", 1);
        MMKVUtil.encode("safe_answer", "cat");
        MMKVUtil.encode("intruder_camera", false);
        // the app's own lock on return from the background (request 201)
        InputUnlockPwdActivity input = Robolectric.buildActivity(InputUnlockPwdActivity.class).setup().get();
        input.findViewById(R.id.tvForget).performClick();
        ActivityController<SafeActivity> safeC = next(SafeActivity.class);
        SafeActivity safe = safeC.get();
        assertEquals("忘记密码", text(safe.findViewById(R.id.tv_title)));
        // The question shown is the stored index into the safe_question array, and it is disabled
        // so it cannot be changed here.
        assertEquals(safe.getResources().getStringArray(R.array.safe_question)[1], text(safe.findViewById(R.id.tvQuestion)));
        assertFalse(safe.findViewById(R.id.tvQuestion).isEnabled());
        EditText answer = safe.findViewById(R.id.etAnswer);
        assertEquals("", answer.getText().toString());

        safe.findViewById(R.id.tvSubmit).performClick();
        assertEquals("请输入答案！", ShadowToast.getTextOfLatestToast());
        answer.setText("dog");
        safe.findViewById(R.id.tvSubmit).performClick();
        assertEquals("回答错误", ShadowToast.getTextOfLatestToast());
        // A wrong answer starts nothing and keeps the safety screen open.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertFalse(safe.isFinishing());

        answer.setText("cat");
        safe.findViewById(R.id.tvSubmit).performClick();
        assertEquals("回答正确", ShadowToast.getTextOfLatestToast());
        ActivityController<SetUnlockPwdActivity> pwdC = next(SetUnlockPwdActivity.class);
        // Eight digits are entered: the new PIN and then its confirmation, so "5678" is stored.
        type(pwdC.get(), "tv_set_unlock_pwd_keyboard_", "56785678");
        assertEquals("5678", MMKVUtil.decode("unlock_pwd", String.class));
        // The safety screen must have RESULT_OK before its result goes back to the PIN screen.
        handBack(pwdC, safe);
        assertEquals(Activity.RESULT_OK, shadowOf(safe).getResultCode());
        handBack(safeC, input);

        // back on the PIN screen: the old PIN is refused, the new one unlocks
        type(input, "tv_fls_keyboard_", "1234");
        assertEquals("密码错误！请重新输入密码", text(input.findViewById(R.id.tv_fls_title)));
        type(input, "tv_fls_keyboard_", "5678");
        assertTrue(input.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
    }
}
