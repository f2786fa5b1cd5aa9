/*
 * Event posted once per table after a sync reply is parsed, naming that table.
 */
package com.alrolix.supervise.gty.special.sync;

public class SyncFinishEvent {

    private String mTable;

    public SyncFinishEvent() {
    }

    public SyncFinishEvent(String table) {
        mTable = table;
    }

    public String getTable() {
        return mTable;
    }
}
