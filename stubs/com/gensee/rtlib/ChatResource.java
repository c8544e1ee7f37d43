/*
 * Stand-in for the live-class SDK's chat resources, which nothing here uses: a plain stand-in.
 */
package com.gensee.rtlib;

import android.content.Context;

public class ChatResource {
    public static void initChatResource(Context context) {
    }
}
