package com.solvito.tiku.info;

import java.io.Serializable;

/**
 * A mock exam of one subject; BeginDate is its start in seconds since the epoch.
 */
public class MoKaoInfo implements Serializable {
    /**
     * Seconds, not milliseconds. The tests store currentTimeMillis / 1000.
     */
    public long BeginDate;
}
