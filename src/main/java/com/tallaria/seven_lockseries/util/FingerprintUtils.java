/*
 * Shows a system biometric prompt through one shared instance. Callers check canFingerprint first;
 * showFingerprint then builds a fresh BiometricPrompt bound to the given activity and callback and
 * starts authentication with the fixed prompt text.
 */
package com.tallaria.seven_lockseries.util;

import android.content.Context;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.FragmentActivity;

/**
 * 指纹解锁
 */
public class FingerprintUtils {


    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile FingerprintUtils instance;

    private BiometricPrompt mBiometricPrompt;


    private BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
            .setTitle("指纹登录")
            .setSubtitle("使用您的生物识别证书登录")
            .setNegativeButtonText("使用账户密码")
            .setConfirmationRequired(true)
            .build();


    private FingerprintUtils() {

    }

    public static FingerprintUtils getInstance() {
        if (instance == null) {
            synchronized (FingerprintUtils.class) {
                if (instance == null)
                    instance = new FingerprintUtils();
            }
        }
        return instance;
    }

    public boolean canFingerprint(Context context) {

        BiometricManager biometricManager = BiometricManager.from(context);

        // True only when weak-class biometrics are usable; any other status, such as no hardware
        // or nothing enrolled, gives false.
        return biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) ==
                BiometricManager.BIOMETRIC_SUCCESS;

    }

    public void showFingerprint(FragmentActivity activity, BiometricPrompt.AuthenticationCallback callback) {
        if (mBiometricPrompt != null) {
            mBiometricPrompt = null;
        }
        // A new prompt per call ties the result to the activity and callback passed this time,
        // replacing the previous prompt.
        mBiometricPrompt = new BiometricPrompt(activity, callback);
        mBiometricPrompt.authenticate(promptInfo);
    }


}
