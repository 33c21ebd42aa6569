/*
 * Listener for a two-button dialog; each hook has an empty default, so implementers override only
 * what they need.
 */
package com.tallaria.seven_lockseries.widget.dialog;

public interface Callback {

    default void onLeftBtnClick() {}
    default void onRightBtnClick() {}
    default void onDismiss() {}
}
