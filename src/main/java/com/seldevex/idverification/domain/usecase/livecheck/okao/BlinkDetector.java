/*
 * Decides from a sliding window of per-frame accuracy arrays whether the eyes look closed. Callers
 * push() one array per frame and then call evaluate(), and clear() empties the window. Thresholds
 * and window sizes are read from the CameraSettings singleton once, when the detector is built.
 */
package com.seldevex.idverification.domain.usecase.livecheck.okao;

import app.verification.config.CameraSettings;

import java.util.LinkedList;

/**
 * 瞬きを判定するクラス
 */
class BlinkDetector
{
    /**
     * These four values are read only at construction, so later changes to CameraSettings do not
     * affect an existing detector.
     */
    private int eyeThreshold = CameraSettings.getInstance().height;
    private int windowSize = CameraSettings.getInstance().previewWidth;
    private int minFrames = CameraSettings.getInstance().frameSkip;
    private int maxClosedFrames = CameraSettings.getInstance().frameRate;
    private LinkedList<int[]> history = new LinkedList<>();
    private int[] eyeIndices;

    BlinkDetector(final int[] eyeIndices)
    {
        this.eyeIndices = eyeIndices;
    }

    /**
     * 履歴を削除する
     */
    public void clear()
    {
        history.clear();
    }

    /**
     * 履歴を追加する
     *
     * @param accuracies 各部位の確度
     */
    public void push(final int[] accuracies)
    {
        // 履歴を追加する
        history.addLast(accuracies);

        // windowSizeを超えた分は削除
        if (history.size() > windowSize)
        {
            // Only one entry is dropped per push, so the window holds at most windowSize arrays;
            // the arrays are stored as given, not copied.
            history.removeFirst();
        }
    }

    /**
     * 履歴から瞬きを判定する
     *
     * @return 閉眼フレーム数が上限を超えた場合2、最新フレームが閉眼の場合1、それ以外は0が返る
     */
    public int evaluate()
    {
        // 評価に必要なデータ量が貯まったか確認
        if (this.history.size() < minFrames) return 0;

        int closedFrames = 0;

        // 過去の履歴から閉眼回数をカウント
        for (final int[] eye : this.history)
        {
            for (final int index : this.eyeIndices)
            {
                // A frame counts as closed once when any listed eye index is below the threshold;
                // the break stops it being counted more than once.
                if (eye[index] < eyeThreshold)
                {
                    closedFrames++;
                    break;
                }
            }
        }

        // 閉眼回数が閾値を上回ったか確認
        if (closedFrames > maxClosedFrames)
        {
            // After this clear, evaluate() returns 0 until minFrames new arrays have been pushed.
            this.history.clear();
            return 2;
        }

        // 最新の履歴をチェック
        final int[] eye = this.history.get(this.history.size() - 1);
        for (final int index : this.eyeIndices)
        {
            if (eye[index] < eyeThreshold) return 1;
        }
        return 0;
    }
}
