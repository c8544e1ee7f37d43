package com.solvito.tiku.info;

/**
 * A study reminder at Hour:Minute:Seconds. state true rings, false vibrates.
 */
public class TimerAlarm {
    /**
     * Seconds defaults to 0, as it is in snoozed copies.
     */
    public int Hour, Minute, Seconds;
    public boolean isAlarm, state;

    // state is left out, so a probe finds a stored reminder whichever way it rings.
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TimerAlarm)) {
            return false;
        }
        TimerAlarm t = (TimerAlarm) o;
        return Hour == t.Hour && Minute == t.Minute && Seconds == t.Seconds && isAlarm == t.isAlarm;
    }

    @Override
    public int hashCode() {
        // Distinct per time and flag: second of day doubled plus isAlarm. For 7:30:15 with isAlarm
        // that is 27015 * 2 + 1 = 54031.
        return ((Hour * 60 + Minute) * 60 + Seconds) * 2 + (isAlarm ? 1 : 0);
    }
}
