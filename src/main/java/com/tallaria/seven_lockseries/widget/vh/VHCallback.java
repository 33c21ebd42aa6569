/*
 * Hooks a RefreshingVH row calls with its position: doRefresh on the first bind, retryRefresh when
 * the error text is tapped.
 */
package com.tallaria.seven_lockseries.widget.vh;

public interface VHCallback {

    void doRefresh(int position);
    void retryRefresh(int position);
}
