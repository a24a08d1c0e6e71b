package com.tapsdk.billboard;

/**
 * 用于管理跑马灯声音.
 */
public interface OutputStateListener {
    /**
     * 跑马灯进行开始播报或重新播报
     */
    void onPlayVoice();

    /**
     * 用于暂停跑马灯播放的声音使用
     */
    void onStopVoice();
}
