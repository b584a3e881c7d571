/*
 * Wraps MediaActionSound to play one fixed sound, the shutter click by default: the sound is
 * loaded once at construction and played on each play call.
 */
package com.seldevex.idverification.utils;

import android.media.MediaActionSound;

import androidx.annotation.Keep;

@Keep
public class CameraSoundUtil {

    // 再生サウンド名
    private final int mSoundName;

    // メディアプレーヤー
    private final MediaActionSound mMediaActionSound = new MediaActionSound();

    /**
     * コンストラクタ
     */
    public CameraSoundUtil() {

        this(MediaActionSound.SHUTTER_CLICK);
    }


    /**
     * コンストラクタ
     *
     * @param soundName
     */
    public CameraSoundUtil(final int soundName) {

        // サウンドをロード
        this.mMediaActionSound.load(soundName);
        this.mSoundName = soundName;
    }


    /**
     * 再生
     */
    public void play() {

        this.mMediaActionSound.play(this.mSoundName);
    }
}
