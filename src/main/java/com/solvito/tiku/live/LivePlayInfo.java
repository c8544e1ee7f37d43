package com.solvito.tiku.live;

import java.io.Serializable;

/**
 * A live class that is about to start.
 */
public class LivePlayInfo implements Serializable {
    /**
     * Shown on the live notification followed by a fixed suffix, and on the player screen as it
     * is.
     */
    public String shortSlogan;

    public String getShortSlogan() {
        return shortSlogan;
    }
}
