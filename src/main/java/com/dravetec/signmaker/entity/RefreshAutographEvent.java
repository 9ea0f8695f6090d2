/*
 * Immutable pair holding the file being replaced and its replacement, both fixed at construction.
 */
package com.dravetec.signmaker.entity;

import java.io.File;

public final class RefreshAutographEvent {
    private final File newAutograph;
    private final File oldAutograph;

    /**
     * The argument order is old first, new second; swapping them silently inverts the event.
     */
    public RefreshAutographEvent(File oldAutograph, File newAutograph) {
        this.oldAutograph = oldAutograph;
        this.newAutograph = newAutograph;
    }

    public final File getNewAutograph() {
        return this.newAutograph;
    }

    public final File getOldAutograph() {
        return this.oldAutograph;
    }
}
