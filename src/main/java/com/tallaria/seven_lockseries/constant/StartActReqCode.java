/*
 * Sixteen distinct request codes, 200 to 215, for starting activities for a result, so each
 * returning result can be matched to its request; 200 to 203 coincide with EventCodes, so the two
 * sets are not interchangeable.
 */
package com.tallaria.seven_lockseries.constant;

public interface StartActReqCode {
    int SET_UNLOCK_PWD = 200;
    int INPUT_UNLOCK_PWD = 201;
    int APP_MANAGER = 202;
    int LOGIN = 203;
    int VIP_CHARGE = 204;
    int NEW_FEEDBACK = 205;
    int OPEN_CUSTOM_GALLERY = 206;
    int API30_ABOVE_REQ_PERMISSION = 207;
    int FEEDBACK_DETAIL = 208;
    int ADD_FEEDBACK_REPLY = 209;
    int LOGOFF = 210;
    int APP_USAGE_ACCESS = 211;
    int SET_UNLOCK_GESTURE = 212;
    int INPUT_UNLOCK_GESTURE = 213;
    int SAFE_CODE = 214;
    int SAFE_FORGET_CODE = 215;
}
