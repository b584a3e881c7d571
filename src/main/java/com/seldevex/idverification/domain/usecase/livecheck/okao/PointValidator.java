/*
 * Checks one frame's landmark accuracies and head angles and records the first failed check as an
 * EngineStatus. Eye landmarks are checked first, then the other parts, then pitch and yaw, and the
 * first failure sets status and returns. getStatus() reads the result, and reset() sets it back to
 * NONE.
 */
package com.seldevex.idverification.domain.usecase.livecheck.okao;

import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import com.ixdadex.okao.Point;

class PointValidator
{
    private final static int[] eyeIndices = {0, 3, 4, 1, 5, 6};
    private EngineStatus status = EngineStatus.NONE;

    EngineStatus getStatus()
    {
        return status;
    }

    void validate(final int pitch, final int yaw, final int[] accuracy, final Point[] points)
    {
        // 目の確度を確認
        for (final int i : eyeIndices)
        {
            final int x = points[i].getX();
            final int y = points[i].getY();
            // A landmark is skipped only when both coordinates are -1, which marks it as not
            // found; points and accuracy must have entries for every index used.
            if (x != -1 || y != -1)
            {
                if (accuracy[i] < MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.q)
                {
                    status = EngineStatus.INVALID_EYE_ACCURACY;
                    return;
                }
            }
        }

        // 目以外の確度を確認
        for (int i = 0; i < MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.N; i++)
        {
            final int x = points[i].getX();
            final int y = points[i].getY();
            if (x != -1 || y != -1)
            {
                if (accuracy[i] < MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.q)
                {
                    status = EngineStatus.INVALID_PARTS_ACCURACY;
                    return;
                }
            }
        }

        // 顔の状態を確認
        if (pitch > MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.C)
        {
            status = EngineStatus.INVALID_HIGH;
            return;
        }

        // Pitch must lie between -10 and the upper bound, and yaw is held to the same range below.
        if (pitch < -10)
        {
            status = EngineStatus.INVALID_LOW;
            return;
        }

        if (yaw < -10)
        {
            status = EngineStatus.INVALID_RIGHT;
            return;
        }

        // If this last check also passes, status is not written, so it keeps NONE after reset() or
        // whatever value it held before.
        if (yaw > MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.C)
        {
            status = EngineStatus.INVALID_LEFT;
            return;
        }
    }

    void setStatus(EngineStatus status)
    {
        this.status = status;
    }

    void reset()
    {
        status = EngineStatus.NONE;
    }
}
