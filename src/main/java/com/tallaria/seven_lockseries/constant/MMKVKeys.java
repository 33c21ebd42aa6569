/*
 * Names the string keys under which settings and state are stored in MMKV. Each key is a distinct
 * literal, and stored data is found only by that exact text. Renaming a value leaves anything
 * saved under the old key unreachable rather than moving it.
 */
package com.tallaria.seven_lockseries.constant;

public interface MMKVKeys {
    String UNLOCK_STATE = "unlock_state";
    String UNLOCK_TIME = "unlock_time";
    String DENIED_APP_PACKAGES = "denied_app_packages";
    String UNLOCK_PWD = "unlock_pwd";
    String UNLOCK_INFO = "unlock_info";
    String LOCK_FINGERPRINT = "lock_fingerprint";
    String LOCK_AGAIN = "lock_again";
    String COUNTDOWN_TIME = "countdown_time";
    String HIDE_RECENT_TASK = "hide_recent_task";
    String IGNORE_HIDE_RECENT_TASK = "ignore_hide_recent_task";
    String FIRST_CD_TIME = "first_cd_time";
    String INPUT_ERROR_NUMBER = "input_error_number";
    String INTRUDER_CAMERA = "intruder_camera";
    String APP_ICON = "app_icon";
    String LOCK_THEME = "lock_theme";
    String LAST_UNLOCK_PACKAGE_NAME = "last_unlock_package_name";
    String SHORT_EXIT = "short_exit";
    String USE_ENHANCE_PWD = "use_enhance_pwd";
    String SHOCK_TIP = "shock_tip";
    String SAFE_QUESTION = "safe_question";
    String SAFE_ANSWER = "safe_answer";
    String SHOWED_LOCK_APP_HINT = "showed_lock_app_hint";
    String SHOWED_APP_BG_OPT_HINT = "showed_app_bg_opt_hint";

    String LOCK_SKIN = "lock_skin";
    String LOCK_SKIN_TYPE = "lock_skin_type";
}
