/*
 * Drives the card camera with pictures of cards shown inside the screen's guide, and checks what
 * the eKYC service keeps. A licence front and back are shot, matched with the selfie and
 * committed. A My Number card with no writing is refused, then its written version is read and its
 * fields reach the account flow. A licence whose face differs from the selfie is sent back before
 * any commit, and a card held at 0.6 of the guide is never taken. Each test installs
 * StandInCamera, and tearDown removes it.
 */
package app.openaccount.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seldevex.idverification.domain.value.common.CardType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowImageReader;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.document.model.DocumentSession;
import app.ocr.CardImages;
import jp.co.solsanex.common.AppStart;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.FaceCameraActivity;
import jp.co.solsanex.openaccount.activity.OCRCameraActivity;
import jp.co.solsanex.openaccount.activity.OpenAccountActivity;
import jp.co.solsanex.openaccount.activity.OpenAccountScreens;
import stubcamera.StandInCamera;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInCamera.Session.class, StandInCamera.Frame.class, ShadowImageReader.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OcrCameraFragmentTest {

    @After
    public void tearDown() {
        // The camera set-up is static, so it is removed after every test.
        StandInCamera.uninstall();
    }

    /** From the card camera's first screen to the front shot's preview, the camera seeing the card. */
    private static void frontShot(Activity ocr, StandInCamera.Scene card) throws InterruptedException {
        // The scene is set before the next button, so the very first frames already show the card.
        StandInCamera.look(card);
        ocr.findViewById(R.id.btnID13Next).performClick();
        // The await's result is not checked; the shutter is pressed either way.
        Ekyc.await(ocr, () -> Ekyc.shown(ocr) instanceof GuideShottingFragment);
        ocr.findViewById(R.id.btnID14Next).performClick();
    }

    @Test
    public void licenceSidesAreSentMatchedWithTheFaceAndCommitted() throws Exception {
        StandInCamera.install(RuntimeEnvironment.getApplication(), true);
        List<Bitmap> ocrInput = new ArrayList<>();
        Activity ocr = Ekyc.cardCamera("E02", CardType.DRIVER_LICENSE, ocrInput);
        frontShot(ocr, Ekyc.cardInGuide(ocr, Ekyc.picture("licence_front.png")));
        assertTrue(Ekyc.await(ocr, () -> Ekyc.shown(ocr) instanceof ShotPreviewFragment));
        // the front's card crop went to the OCR
        assertEquals(1, ocrInput.size());
        // A licence held flat comes out wider than high.
        assertTrue(ocrInput.get(0).getWidth() > ocrInput.get(0).getHeight());

        ocr.findViewById(R.id.btnHeadNext).performClick();
        // After the front, the licence flow asks for a thickness shot, then a back shot.
        assertTrue(Ekyc.await(ocr, () -> Ekyc.shown(ocr) instanceof LicenseThicknessGuideFragment));
        ocr.findViewById(R.id.btnThicknessShotting).performClick();
        assertTrue(Ekyc.await(ocr, () -> Ekyc.shown(ocr) instanceof BackShotGuideFragment));
        // The scene is switched to the back before the back shutter is pressed.
        StandInCamera.look(Ekyc.cardInGuide(ocr, Ekyc.picture("licence_back.png")));
        ocr.findViewById(R.id.btnBackShotting).performClick();
        assertTrue(Ekyc.await(ocr, () -> Ekyc.shown(ocr) instanceof ShotPreviewFragment));
        ocr.findViewById(R.id.btnHeadNext).performClick();
        assertTrue(Ekyc.await(ocr, ocr::isFinishing));

        assertEquals(Activity.RESULT_OK, shadowOf(ocr).getResultCode());
        // The service keeps the front, its card crop, the thickness shot and the back.
        for (String kept : new String[] {"front.jpg", "front-card.jpg", "thickness.jpg", "back.jpg"}) {
            assertTrue(kept, Ekyc.kept(kept).isFile());
        }
        JsonObject commit = JsonParser.parseString(Files.readString(Ekyc.kept("commit.json").toPath())).getAsJsonObject();
        // The commit is only reached when the face match scores 60 or more.
        assertTrue(commit.get("score").getAsInt() >= 60);
        // The session keeps the commit's transaction_id as its last value.
        assertEquals(commit.get("transaction_id").getAsString(), DocumentSession.getInstance().getLastValue());
    }

    /**
     * The account opening with the My Number card, read by the OCR (stand-in library and service):
     * a card that can't be read (its lines, no writing) gets the read error; the card with its
     * writing is then read, matched with the selfie and committed, and the reads are shown.
     */
    @Test
    public void myNumberCardIsReadMatchedAndShownAfterAnUnreadableOne() throws Exception {
        StandInCamera.install(RuntimeEnvironment.getApplication(), true);
        OpenAccountActivity flow = OpenAccountScreens.general();
        OpenAccountScreens.click(flow, R.id.my_number);
        OpenAccountScreens.click(flow, R.id.next_btn);
        // The face camera's start is recorded but never run; its login and selfie are done by the
        // helpers below, and the card camera is started directly.
        ShadowActivity.IntentForResult faceCamera = OpenAccountScreens.startedForResult(flow, FaceCameraActivity.class);
        Ekyc.loggedIn();
        Ekyc.selfieSent(Ekyc.picture("face_open.png"));
        Ekyc.grantCamera();
        Activity ocr = AppStart.start(new Intent(flow, OCRCameraActivity.class));
        // The plain card picture carries its lines but no writing.
        StandInCamera.look(Ekyc.cardInGuide(ocr, Ekyc.picture("mynumber_front.png")));
        ocr.findViewById(R.id.next_btn).performClick();
        Ekyc.await(ocr, () -> Ekyc.shown(ocr) instanceof MyNumberCardShottingFragment);
        ocr.findViewById(R.id.capture_btn).performClick();
        assertTrue(Ekyc.await(ocr, () -> Ekyc.dialog(ocr) != null));
        // The capture is taken, but with nothing to read it gets the My Number read error.
        assertEquals(ocr.getString(R.string.cmn_dlg_my_number_ocr_read_err_msg), Ekyc.dialog(ocr));
        Ekyc.ok(ocr);

        Map<String, String> front = Map.of("Name", "山田　太郎", "Address", "東京都新宿区西新宿2-8-1",
                "BirthDate", "昭和60年1月2日生", "Gender", "男", "Limitation", "2030年1月2日まで有効");
        // The card fields are drawn onto the same picture, and after OK the screen keeps shooting;
        // no second capture press is needed to reach the preview.
        StandInCamera.look(Ekyc.cardInGuide(ocr,
                CardImages.card("MyNumberPersonalCard", front, Ekyc.picture("mynumber_front.png"))));
        assertTrue(Ekyc.await(ocr, () -> Ekyc.shown(ocr) instanceof ShotPreviewFragment));
        ocr.findViewById(R.id.btnHeadNext).performClick();
        assertTrue(Ekyc.await(ocr, () -> Ekyc.shown(ocr) instanceof MyNumberThicknessGuideFragment));
        ocr.findViewById(R.id.btnThicknessShotting).performClick();
        assertTrue(Ekyc.await(ocr, ocr::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(ocr).getResultCode());
        JsonObject commit = JsonParser.parseString(Files.readString(Ekyc.kept("commit.json").toPath())).getAsJsonObject();
        // The commit records id_type 1 for this card.
        assertEquals("1", commit.get("id_type").getAsString());
        assertTrue(commit.get("score").getAsInt() >= 60);
        // The card carries no postcode, so 1600023 is filled in from the address.
        assertEquals("1600023", DocumentSession.getInstance().getCheck("zipcode").getValue());

        // Handing the recorded face camera request its RESULT_OK lets the flow move on and show
        // the reads.
        shadowOf(flow).receiveResult(faceCamera.intent, Activity.RESULT_OK, new Intent());
        OpenAccountScreens.idle();
        List<String> shown = AppStart.texts(flow);
        assertTrue(shown.toString(),
                shown.containsAll(List.of("山田　太郎", "昭和60年1月2日　", "東京都", "新宿区西新宿2ー8ー1")));
    }

    @Test
    public void aCardWhoseFaceIsNotTheSelfieIsSentBack() throws Exception {
        StandInCamera.install(RuntimeEnvironment.getApplication(), true);
        Activity ocr = Ekyc.cardCamera("E02", CardType.DRIVER_LICENSE, new ArrayList<>());
        frontShot(ocr, Ekyc.cardInGuide(ocr, Ekyc.picture("licence_other.png")));
        assertTrue(Ekyc.await(ocr, () -> Ekyc.shown(ocr) instanceof ShotPreviewFragment));
        ocr.findViewById(R.id.btnHeadNext).performClick();
        assertTrue(Ekyc.await(ocr, () -> Ekyc.dialog(ocr) != null));

        // The retry message is shown because the collation score in collate.json is under 60.
        assertEquals(ocr.getString(R.string.ID_DL_4_score_ng_retry_msg), Ekyc.dialog(ocr));
        assertTrue(JsonParser.parseString(Files.readString(Ekyc.kept("collate.json").toPath()))
                .getAsJsonObject().get("score").getAsInt() < 60);
        Ekyc.ok(ocr);
        assertTrue(ocr.isFinishing());
        // After OK the screen finishes with result code 2, not RESULT_OK, and nothing is
        // committed.
        assertEquals(2, shadowOf(ocr).getResultCode());
        assertFalse(Ekyc.kept("commit.json").exists());
    }

    @Test
    public void aCardHeldTooSmallInTheGuideIsNotTaken() throws Exception {
        StandInCamera.install(RuntimeEnvironment.getApplication(), true);
        Activity ocr = Ekyc.cardCamera("E02", CardType.DRIVER_LICENSE, new ArrayList<>());
        // At 0.6 of the guide's size, against the usual 0.94, the card is too small to take.
        frontShot(ocr, Ekyc.cardInGuide(ocr, Ekyc.picture("licence_front.png"), 0.6));
        String tooSmall = ocr.getString(R.string.detection_status_too_small);
        assertTrue(Ekyc.await(ocr, () -> AppStart.texts(ocr).contains(tooSmall)));
        // The screen stays on the camera fragment, and the service never receives a front shot.
        assertTrue(Ekyc.shown(ocr) instanceof OcrCameraFragment);
        assertFalse(Ekyc.kept("front.jpg").exists());
    }
}
