package com.seldevex.idverification.domain.usecase.livecheck.okao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.seldevex.idverification.domain.usecase.utility.IntSize;
import com.seldevex.idverification.domain.usecase.utility.PointQuad;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.opencv.core.Point;

/** The face libraries through the engine, called as LiveCheckController2 calls it: initialize, then detect per frame. */
// in the app's sandbox: the JVM loads a native library into one class loader only
@RunWith(RobolectricTestRunner.class)
public class OkaoLiveCheckEngineTest {

    private static final int W = 320;
    private static final int H = 240;

    private final OkaoLiveCheckEngine engine = OkaoLiveCheckEngine.getInstance();

    @After
    public void release() {
        assertEquals(0, engine.release());
    }

    @Test
    public void findsFaceAndBlinkInFramesAndNothingInBlankOne() {
        PointQuad guide = new PointQuad(new Point[] {
                new Point(60, 20), new Point(260, 20), new Point(260, 220), new Point(60, 220)});
        assertEquals(0, engine.initialize(new IntSize(W, H), guide));

        assertEquals(0, engine.detect(new byte[W * H], W, H));
        assertEquals(0, (int) engine.getFaceCount());
        assertNull(engine.getDetectionInfo(0));

        int[] eyeHeights = {10, 10, 10, 10, 10, 2, 2, 10};
        int[] impostor = new int[eyeHeights.length];
        for (int i = 0; i < eyeHeights.length; i++) {
            assertEquals(0, engine.detect(face(eyeHeights[i]), W, H));
            assertEquals(1, (int) engine.getFaceCount());
            impostor[i] = engine.getImpostorResult();
        }
        assertEquals(160, engine.getDetectionInfo(0).GetptCenter().getX(), 3);
        // eyes open: still judging; closed, then open again: a blink, so a live face
        assertEquals(0, impostor[4]);
        assertEquals(1, impostor[7]);
    }

    /** A gray frame: a bright oval face on a dark ground with dark eyes (this tall) and mouth. */
    private static byte[] face(int eyeHeight) {
        byte[] g = new byte[W * H];
        java.util.Arrays.fill(g, (byte) 40);
        oval(g, 160, 120, 55, 70, 200);
        oval(g, 138, 100, 8, eyeHeight / 2.0, 30);
        oval(g, 182, 100, 8, eyeHeight / 2.0, 30);
        oval(g, 160, 160, 20, 5, 30);
        return g;
    }

    private static void oval(byte[] g, int cx, int cy, double rx, double ry, int value) {
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                double dx = (x - cx) / rx, dy = (y - cy) / ry;
                if (dx * dx + dy * dy <= 1) {
                    g[y * W + x] = (byte) value;
                }
            }
        }
    }
}
