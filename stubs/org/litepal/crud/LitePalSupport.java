// Stand-in for LitePal's LitePalSupport (org.litepal.crud, not served): the base of a stored entity; save() writes
// the object's fields as a row of the table named after its class (LitePal), and sets its id; delete() removes the row.
package org.litepal.crud;

import org.litepal.LitePal;

public abstract class LitePalSupport {
    /** Inserts the object (or updates its row once it has an id); false when the database refuses it. */
    public boolean save() {
        // Without an id field, every save inserts anew; LitePal tracks saved rows itself.
        return LitePal.save(this);
    }

    /** Removes the object's row; the number of rows removed. */
    public int delete() {
        return LitePal.delete(this);
    }
}
