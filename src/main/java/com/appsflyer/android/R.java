package com.appsflyer.android;

public final class R {
    private R() {
    }
}
