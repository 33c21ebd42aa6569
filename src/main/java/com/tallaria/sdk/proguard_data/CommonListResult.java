package com.tallaria.sdk.proguard_data;

import java.util.List;

/**
 * The backend's answer to a paged list call: one page of items.
 */
public class CommonListResult<T> {
    private List<T> items;

    public List<T> getItems() {
        return items;
    }
}
