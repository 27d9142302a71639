package com.solberen.benjie.main;

public final class R {
    private R() {}
}
