/*
 * View type codes for list rows, one per holder kind; the values must stay distinct.
 */
package com.tallaria.seven_lockseries.widget.vh;

public interface VHTypes {
    int DEFAULT = 0;
    int NO_RECORD = 1;
    int REFRESHING = 2;
    int NETWORK_ERR = 3;
}
