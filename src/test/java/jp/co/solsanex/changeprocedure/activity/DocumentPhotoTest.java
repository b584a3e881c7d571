/*
 * Drives document photo flows from the web page's link through the camera guide and camera
 * activities, with the StandInCamera shadows supplying the frames, and checks what reaches the
 * page and the shared state. Each test opens a WebApp, lets Photos follow each activity started
 * for a result, and hands results back innermost first: camera to guide, then guide to page. The
 * camera is installed per test by Photos.takeDoc and removed after each one.
 */
package jp.co.solsanex.changeprocedure.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import androidx.fragment.app.FragmentActivity;

import com.seldevex.idverification.domain.value.common.CardType;

import app.document.model.DocumentSession;
import app.openaccount.fragment.FaceGuideFragment;
import app.state.AppReset;
import jp.co.dalsanor.page_3a.activity.WebApp;
import jp.co.solsanex.openaccount.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowImageReader;

import stubcamera.StandInCamera;

/**
 * The shadows replace the camera session, frame and image reader, so captured frames come from the
 * scene Photos builds; native graphics gives real Bitmap pixels, which showsTheDocument reads
 * through getPixel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInCamera.Session.class, StandInCamera.Frame.class, ShadowImageReader.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentPhotoTest {

    @After
    public void removeCamera() {
        // Uninstalling after every test keeps one test's camera install from carrying into the
        // next.
        StandInCamera.uninstall();
    }

    /** M01: My Number card front and back through CameraActivity, previews, then app_confirm(c_mode) on the page. */
    @Test
    public void myNumberCardPhotosAreHandedToThePage() throws Exception {
        WebApp app = WebApp.open();
        Photos.myNumberCard(app);
        // The "1" is the c_mode value that takeDoc puts in the link.
        assertEquals("javascript:app_confirm(\"1\");", app.web().getLastEvaluatedJavascript());
        // BaseActivity here is the class in this test's own package, and its state holds the
        // images the flow stored.
        AppReset state = BaseActivity.getState();
        assertNotNull(state.getCoverImage());
        assertNotNull(state.getLogoImage());
    }

    /**
     * M02: licence front and back in one CameraActivity, then two residence certificate pages in
     * ResidentCameraActivity (the confirm dialog's yes takes another page) and their preview.
     */
    @Test
    public void licenceAndResidenceCertificatePages() throws Exception {
        WebApp app = WebApp.open();
        Activity guide = Photos.takeDoc(app, "M02");
        Photos.press(guide, R.id.btnID622Next);
        Photos.press(guide, R.id.btnID623Capture);
        Activity camera = Photos.camera(guide);
        Photos.picture(camera);
        Photos.press(camera, R.id.btnID628Capture);
        Photos.picture(camera);
        Photos.back(guide, camera);

        Photos.press(guide, R.id.next_btn);
        Activity resident = Photos.camera(guide);
        // The first shot's predicate waits for the confirm dialog, whose yes asks for another
        // page; the second shot's predicate waits for the preview's first_image.
        Photos.shoot(resident, a -> ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("CustomDialogFragment") != null);
        WebApp.ok((FragmentActivity) resident, "CustomDialogFragment");
        Photos.shoot(resident, a -> a.findViewById(R.id.first_image) != null);
        Photos.press(resident, R.id.btnHeadNext);
        // The resident camera's result goes to the guide before the guide's result goes to the
        // page.
        Photos.back(guide, resident);
        Photos.back(app.activity, guide);
        assertEquals("javascript:app_confirm(\"1\");", app.web().getLastEvaluatedJavascript());
        AppReset state = BaseActivity.getState();
        // Each of the four stored bitmaps must show the document's blue band.
        for (Bitmap photo : new Bitmap[] {state.getBackground(), state.getBanner(), state.getPhoto(), state.getIconImage()}) {
            assertTrue(Photos.showsTheDocument(photo::getPixel, photo.getWidth(), photo.getHeight()));
        }
    }

    /** E01/E02/ME01/ME02 hand over to the identity check's face guide with the card type set. */
    @Test
    public void identityCheckTypesGoToTheFaceGuide() throws Exception {
        WebApp app = WebApp.open();
        FragmentActivity guide = (FragmentActivity) Photos.takeDoc(app, "E02");
        // For E02 the guide hosts FaceGuideFragment in lytFragment, and the card type is set on
        // the DocumentSession singleton.
        assertTrue(guide.getSupportFragmentManager().findFragmentById(R.id.lytFragment) instanceof FaceGuideFragment);
        assertEquals(CardType.DRIVER_LICENSE, DocumentSession.getInstance().getCardType());
    }
}
