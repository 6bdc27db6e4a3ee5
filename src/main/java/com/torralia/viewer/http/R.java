package com.torralia.viewer.http;

public final class R {
    private R() {}
}
