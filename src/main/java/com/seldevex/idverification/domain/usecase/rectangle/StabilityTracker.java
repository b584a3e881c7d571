/*
 * Turns a stream of per-frame detection statuses into a capture signal using three phases.
 * NOT_DETECT, OUT_OF_GUIDE and BOTTOM_POS_NG count as misses, and every other status, including
 * TOO_SMALL and REFLECTION, counts as present. update() is meant to be called once per frame, in
 * order.
 */
package com.seldevex.idverification.domain.usecase.rectangle;

import com.seldevex.idverification.domain.value.common.DetectionStatus;

/**
 * カードの検出が安定するまで追跡するステートマシン
 * - before:  枠に入る前（カードが出るまで待つ）
 * - waiting: 枠に入っているが安定していない（待機時間 & 中断カウント中）
 * - complete: 安定した状態を完了
 */
public class StabilityTracker {

    public enum Phase {
        before,
        waiting,
        complete
    }

    /**
     * The number of update() calls spent in waiting before complete; miss frames count toward it
     * while the misses stay below maxMisses.
     */
    private final int requiredFrames;
    /**
     * The number of consecutive misses that sends the tracker back to before; with a value of 1,
     * any single miss resets it.
     */
    private final int maxMisses;

    private Phase phase = Phase.before;
    private int stableCount = 0;
    private int missCount = 0;

    public StabilityTracker(int requiredFrames, int maxMisses) {
        this.requiredFrames = requiredFrames;
        this.maxMisses = maxMisses;
    }

    /**
     * 1フレーム分の状態を入力して、安定しているかを返す。
     *
     * @param status カード検出ステータス
     * @return true の場合、安定しているのでキャプチャ可能
     */
    public boolean update(DetectionStatus status) {
        switch (phase) {
            case before:
                // 何か見つかったら待機開始
                if (status != DetectionStatus.NOT_DETECT
                        && status != DetectionStatus.OUT_OF_GUIDE
                        && status != DetectionStatus.BOTTOM_POS_NG) {
                    // The frame that starts waiting is not counted in stableCount.
                    phase = Phase.waiting;
                }
                return false;

            case waiting:
                // 何も無い、または粗悪な状態が続いたら before
                // waiting 中に requiredFrames フレーム経過したら complete
                if (status == DetectionStatus.NOT_DETECT
                        || status == DetectionStatus.OUT_OF_GUIDE
                        || status == DetectionStatus.BOTTOM_POS_NG) {
                    missCount++;
                } else {
                    missCount = 0;
                }

                if (missCount >= maxMisses) {
                    // 見失い過ぎたのでリセット
                    phase = Phase.before;
                    stableCount = 0;
                    missCount = 0;
                    return false;
                }

                // stableCount also grows on miss frames, as long as the consecutive misses stay
                // below maxMisses.
                stableCount++;
                if (stableCount >= requiredFrames) {
                    // Example: with requiredFrames 3 and maxMisses 2, one good frame enters
                    // waiting, three more reach complete and return false, and the fifth frame
                    // returns true.
                    phase = Phase.complete;
                    return false; // このフレームでは false、次フレームから true
                }
                return false;

            case complete:
                // 安定状態が失われたら missCount でカウント
                if (status == DetectionStatus.NOT_DETECT
                        || status == DetectionStatus.OUT_OF_GUIDE
                        || status == DetectionStatus.BOTTOM_POS_NG) {
                    missCount++;
                } else {
                    missCount = 0;
                }

                if (missCount >= maxMisses) {
                    // 安定が崩れたので before に戻す
                    phase = Phase.before;
                    stableCount = 0;
                    missCount = 0;
                    return false;
                }
                // In complete, a miss run shorter than maxMisses still returns true, and any
                // present frame resets missCount.
                return true;
        }

        return false;
    }
}
