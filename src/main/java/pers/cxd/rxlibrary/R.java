package pers.cxd.rxlibrary;

public final class R {
    private R() {

    }
}
