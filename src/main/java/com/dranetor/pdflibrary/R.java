package com.dranetor.pdflibrary;

public final class R {
    private R() {
    }
}
