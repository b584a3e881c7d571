/*
 * Sorts a frame-rate value into three levels and detects a jump straight between the lowest and
 * the highest level from one frame to the next.
 */
package com.seldevex.idverification.domain.usecase.livecheck.okao;

import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

/**
 * フレームレートを分類するクラス
 */
class FrameRateClassifier
{
    /**
     * フレームレートを3段階に分類する
     *
     * @param frameRate フレームレート
     * @return 分類（0, 1, 2）
     */
    int classify(final int frameRate)
    {
        // Negative input throws. The bounds are tested in order, so a value at or below the first
        // bound is level 0 even if it is also within the second.
        if (frameRate < 0)
        {
            throw new IllegalArgumentException("Invalid frame rate.");
        }
        else if (frameRate <= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.C) return 0;
        else if (frameRate <= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Q) return 1;
        else return 2;
    }

    /**
     * 反転を判定する
     * 分類が両端（0と2）の間で変化した場合trueを返す
     *
     * @param previous 1回前のフレームの分類
     * @param current  現在のフレームの分類
     * @return 分類が両端の間で変化した場合true
     */
    boolean isReversal(final int previous, final int current)
    {
        // Any step that involves level 1, such as 0 to 1 or 1 to 2, is not a reversal.
        if (previous == 2 && current == 0) return true;
        else return previous == 0 && current == 2;
    }
}
