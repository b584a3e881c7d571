package com.seldevex.idverification.domain.usecase.apiwrapper.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.seldevex.idverification.callbacks.OcrExecutionCallback;
import com.seldevex.idverification.callbacks.RectangleDetectionCallback;
import com.seldevex.idverification.domain.entity.detection.OcrResultEntity;
import com.seldevex.idverification.domain.entity.detection.ResultEntity;
import com.seldevex.idverification.domain.entity.detection.param.DetectionParam;
import com.seldevex.idverification.domain.entity.detection.param.RectangleGenuineOptions;
import com.seldevex.idverification.domain.entity.wrapper.param.GenuineResultWrapperParam;
import com.seldevex.idverification.domain.entity.wrapper.result.GenuineResultWrapperResult;
import com.seldevex.idverification.domain.value.common.CardType;
import com.seldevex.idverification.domain.value.common.DetectionStatus;
import com.seldevex.idverification.domain.value.common.GenuineResultStatus;
import com.seldevex.idverification.domain.value.common.GenuineType;
import com.seldevex.idverification.domain.value.common.IdPhotoDirectionType;
import com.seldevex.idverification.domain.value.common.ImageReturnType;
import com.seldevex.idverification.domain.value.common.ProgressType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowImageReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.openaccount.fragment.Ekyc;
import jp.co.solsanex.common.verification.VerificationKitManager;
import jp.co.solsanex.openaccount.R;
import stubcamera.StandInCamera;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInCamera.Session.class, StandInCamera.Frame.class, ShadowImageReader.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GenuineResultApiWrapperTest {

    @After
    public void tearDown() {
        StandInCamera.uninstall();
    }

    /** Takes one side of the card through the SDK, as it offers it; what the callback hears goes to the list. */
    private static void shoot(Activity host, IdPhotoDirectionType side, RectangleGenuineOptions options, List<Object> heard) {
        VerificationKitManager kit = VerificationKitManager.getInstance();
        DetectionParam param = kit.createDetectionParam(side, CardType.MY_NUMBER_CARD,
                BitmapFactory.decodeResource(host.getResources(), R.drawable.img_mynumber_front));
        param.setRectangleGuideViewSetting(kit.createRectangleGuideViewSetting(side));
        param.setRectangleAdvancedSetting(kit.createRectangleAdvancedSetting(side));
        param.setRectangleGenuineOptions(options);
        // The OCR step copies the trimmed card image as a mutable bitmap, gives an empty result
        // map and posts the resume to the main looper, so the kit resumes after this callback has
        // returned rather than inside it.
        OcrExecutionCallback ocr = card -> {
            OcrResultEntity read = new OcrResultEntity();
            read.setCardSizeTrimImage(card.copy(card.getConfig(), true));
            read.setOcrResults(new HashMap<>());
            new Handler(Looper.getMainLooper()).post(() -> kit.resumeOcrExecution(read));
        };
        kit.startDetection(param, new RectangleDetectionCallback() {
            @Override
            public boolean onDetectionFailure(DetectionStatus status) {
                return true;
            }

            @Override
            public void onDetectionSuccess() {
            }

            @Override
            public void onProgress(ProgressType progress) {
            }

            @Override
            public void onSuccess(ResultEntity result) {
                // Results and error codes go to the same list, so its size counts answers of
                // either kind; a later cast of the first element fails if an error code arrived
                // instead.
                heard.add(result);
            }

            @Override
            public void onError(String code) {
                heard.add(code);
            }
        }, side == IdPhotoDirectionType.FRONT ? ocr : null, host);
    }

    @Test
    public void genuineResultIsPolledWhilePendingUntilTheSessionIsCommitted() throws Exception {
        StandInCamera.install(RuntimeEnvironment.getApplication(), true);
        Activity host = Ekyc.cardCamera("E01", CardType.MY_NUMBER_CARD, new ArrayList<>());
        StandInCamera.look(Ekyc.cardInGuide(host, Ekyc.picture("mynumber_front.png")));
        RectangleGenuineOptions options = new RectangleGenuineOptions();
        options.setGenuineType(GenuineType.ON);
        options.setImageReturnType(ImageReturnType.NO_MASK);
        List<Object> front = new ArrayList<>();
        shoot(host, IdPhotoDirectionType.FRONT, options, front);
        // assertTrue fails the test if the await gives up before the front answer arrives.
        assertTrue(Ekyc.await(host, () -> !front.isEmpty()));
        // This token from the front capture is what links the later result request to this
        // capture.
        String token = ((ResultEntity) front.get(0)).getGenuineToken();

        GenuineResultWrapperParam param = new GenuineResultWrapperParam();
        param.setSessionToken(Ekyc.TOKEN);
        param.setGenuineToken(token);
        param.setPollingTimeout(60);
        param.setTimeoutLimit(10);
        param.setRectangleGenuineOptions(options);
        List<Object> genuine = new ArrayList<>();
        // The wrapper starts its requests here; its one answer is recorded in its own list.
        new GenuineResultApiWrapper().execute(param, Ekyc.recorder(genuine));

        // the rest of the session goes on meanwhile: thickness, match and commit
        List<Object> rest = new ArrayList<>();
        shoot(host, IdPhotoDirectionType.THICKNESS, null, rest);
        assertTrue(Ekyc.await(host, () -> !rest.isEmpty()));
        VerificationKitManager.getInstance().collate(Ekyc.recorder(rest));
        // Two entries are expected: the thickness result and the collate answer.
        assertTrue(Ekyc.await(host, () -> rest.size() == 2));
        // Still empty after collate: the wrapper has not answered before the commit.
        assertTrue(genuine.isEmpty());
        VerificationKitManager.getInstance().commit(Ekyc.recorder(rest));
        assertTrue(Ekyc.await(host, () -> !genuine.isEmpty()));

        GenuineResultWrapperResult result = (GenuineResultWrapperResult) genuine.get(0);
        assertEquals(GenuineResultStatus.PROCESS_COMPLETE, result.getGenuineStatus());
        assertEquals("1", result.getGenuineLogic2());
        assertEquals("1", result.getGenuineLogic3());
        assertEquals(GenuineResultStatus.PROCESS_COMPLETE, result.getPlainCardStatus());
        // decodeByteArray gives null for bytes that are not an image, so this proves a real
        // cropped picture was returned.
        assertNotNull(BitmapFactory.decodeByteArray(result.getGenuineCroppedImage(), 0, result.getGenuineCroppedImage().length));
    }
}
