/*
 * Immutable wrapper for one File, fixed in the constructor and read through getAutograph; null is
 * not rejected.
 */
package com.dravetec.signmaker.entity;

import java.io.File;

public final class AddAutographEvent {
    private final File autograph;

    public AddAutographEvent(File autograph) {
        this.autograph = autograph;
    }

    public final File getAutograph() {
        return this.autograph;
    }
}
