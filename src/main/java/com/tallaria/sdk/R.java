package com.tallaria.sdk;

public final class R {
    private R() {
    }
}
