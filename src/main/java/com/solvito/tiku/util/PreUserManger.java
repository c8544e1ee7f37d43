/*
 * Reads a subject's mock-exam start from the "user" preferences through one shared instance, and
 * so needs ExamApplication to have been created first.
 */
package com.solvito.tiku.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvito.newer.tiku.ExamApplication;
import com.solvito.tiku.info.MoKaoInfo;

/**
 * The user's stored data. A mock exam is kept as the long "MoKaoBeginDate_" + subjectId.
 */
public class PreUserManger {
    private static final PreUserManger instance = new PreUserManger();

    public static PreUserManger getPreUserManger() {
        return instance;
    }

    public MoKaoInfo getMoKaoInfo(String subjectId) {
        SharedPreferences preferences = ExamApplication.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE);
        String key = "MoKaoBeginDate_" + subjectId;
        // Returns null when no start is stored, so a stored 0 is told apart from having none.
        if (!preferences.contains(key)) {
            return null;
        }
        MoKaoInfo info = new MoKaoInfo();
        info.BeginDate = preferences.getLong(key, 0);
        return info;
    }
}
