/*
 * Holds the shared int codes and string keys that senders and receivers use to tag intents and
 * broadcasts: playback state and mode codes, extra names for media, progress and state values, and
 * action names for service commands and status broadcasts. A message reaches its receiver only if
 * both sides use the same constant, as AlarmReceiver does when it sends ACTION_MoKao_Match and
 * ACTION_LIVE.
 */
package com.solvito.newer.tiku.tools;

/**
 * State codes are 1 playing, 2 paused, 3 no update yet and 4 finished, so their numbers do not
 * follow the order they are declared in. Play modes use their own codes (0 loop, 1 random, 2
 * single) that overlap the state numbers, so the extra key, not the value, tells which kind a
 * number is.
 */
public class GlobalConsts {
    /**
     * 正在播放
     */
    public static final int STATE_PLAYING = 1;
    /**
     * 暂停中
     */
    public static final int STATE_PAUSE = 2;
    /**
     * 已经点击了退出或已结束
     */
    public static final int STATE_OVER = 4;
    /**
     * 暂时没有更新状态
     */
    public static final int STATE_OTHERS = 3;
    /**
     * 随机播放状态
     */
    public static final int PLAY_MODE_RAND = 1;
    /**
     * 单曲播放状态
     */
    public static final int PLAY_MODE_single = 2;
    /**
     * 循环播放状态
     */
    public static final int PLAY_MODE_LOOP = 0;

    // intent的关键字
    public static final String EXTRA_NEW_MEDIA = "newmedia";
    /**
     * Goes with EXTRA_NEW_MEDIA when an intent carries a media item together with its path.
     */
    public static final String EXTRA_NEW_MEDIAPATH = "newmediapath";
    // 跳转到特定进度上的关键字
    public static final String EXTRA_CURRENT_PROGRESS = "currentProgress";
    /**
     * Goes with EXTRA_CURRENT_PROGRESS, so a progress update can carry both the main and the
     * secondary position.
     */
    public static final String EXTRA_CURRENT_SECONDARYPROGRESS = "secondaryProgress";
    // 当前状态输出的关键字
    public static final String EXTRA_PLAY_STATE = "playState";
    public static final String EXTRA_PLAY_MODE = "playMode";
    /**
     * Only key names are fixed here; the type and unit of each value are set by whoever puts the
     * extra.
     */
    public static final String EXTRA_PLAY_STARTMILLS = "playstartmills";
    public static final String EXTRA_PLAY_DURATION = "playduration";
    // action的关键字，接收方应该过滤这些信息
    //服务
    public static final String ACTION_PLAY = "com.solvito.WNKchengrenGK.tiku.action.PLAY";
    public static final String ACTION_PAUSE = "com.solvito.WNKchengrenGK.tiku.action.PAUSE";
    public static final String ACTION_STOP = "com.solvito.WNKchengrenGK.tiku.action.STOP";
    public static final String ACTION_STOP_SERVICE = "com.solvito.WNKchengrenGK.tiku.action.PLAY_STOP_SERVICE";
    public static final String ACTION_SEEKTO = "com.solvito.WNKchengrenGK.tiku.action.SEEKTO";
    /**
     * An extra key, not an action, although it sits among the service actions.
     */
    public static final String EXTRA_FROM_ANALY = "fromanaly";
    //接收
    public static final String ACTION_PLAY_STATE = "com.solvito.WNKchengrenGK.tiku.action.PLAY_STATE";
    public static final String ACTION_UPDATE_PROGRESS = "com.solvito.WNKchengrenGK.tiku.action.PLAY_UPDATE_PROGRESS";
    public static final String ACTION_CURRENT_MUSIC_CHANGED = "com.solvito.WNKchengrenGK.tiku.action.CURRENT_MUSIC_CHANGED";
    public static final String ACTION_ACTIVITY_STARTED = "com.solvito.WNKchengrenGK.tiku.action.ACTIVITY_STARTED";
    public static final String ACTION_ACTIVITY_STOP = "com.solvito.WNKchengrenGK.tiku.action.ACTIVITY_STOP";

    // 直播
    public static final String ACTION_LIVE = "com.solvito.WNKchengrenGK.tiku.live.live";

    // 直播相关广播
    public static final String ACTION_LIVE_STOP = "com.solvito.WNKchengrenGK.tiku.live.vod.stop";
    /**
     * The live broadcasts share one prefix that differs from ACTION_LIVE, so a filter for one does
     * not match the other.
     */
    public static final String ACTION_LIVE_BEGIN = "com.solvito.WNKchengrenGK.tiku.live.vod.begin";
    public static final String ACTION_LIVE_ADD = "com.solvito.WNKchengrenGK.tiku.live.vod.add";
    public static final String ACTION_LIVE_DELETE = "com.solvito.WNKchengrenGK.tiku.live.vod.delete";
    public static final String ACTION_LIVE_NOTIFYLIST_SERVICE = "com.solvito.WNKchengrenGK.tiku.live.vod.notifylist.service";
    public static final String ACTION_LIVE_NOTIFYLIST = "com.solvito.WNKchengrenGK.tiku.live.vod.notifyWTKlist";
    public static final String ACTION_CHAPTER_NOTIFYLIST = "com.solvito.WNKchengrenGK.tiku.chapter.folder.notifyKJlist";

    // 模考开考推送广播
    public static final String ACTION_MoKao_Match = "com.solvito.WNKchengrenGK.tiku.MoKao_Match";


}
