/*
 * Checks MRZCaptureActivity against a simulated back camera 0, mounted at 90 degrees, with three
 * preview sizes and two focus modes. A test creates the screen with an "experimental" string
 * extra, then fires the surface holder's callbacks by hand to open or release the camera.
 * HeldReader takes the place of the activity's reader, so a test can see which frames reach it and
 * can hold a read open. This shows that frames arriving during a read are dropped. Other tests
 * cover preview setup, tap to focus, the 180-degree turn for one device model, the hand-off to
 * MRZDisplayActivity and the licence refusal.
 */
package zalvofen.genuineidmrz.Controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.talretor.genuineidmobilecore.utils.Encoding;
import com.talretor.genuineidmobilecore.view.RecordingCanvas;
import com.talretor.genuineidmobilemrz.mrzreader.MRZReader;
import com.talretor.genuineidmobilemrz.mrzreader.MRZReaderResult;
import com.zalvofen.genuineid.mrz.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/**
 * The capture screen as the start screen opens it. The test plays the device: it describes camera
 * 0, fires the surface holder's callbacks, touches the surface and answers autofocus requests.
 */
@RunWith(RobolectricTestRunner.class)
public class MRZCaptureActivityTest {

    private MRZCaptureActivity activity;
    private SurfaceView surface;

    /** A reader that notes the frames it is given and holds each read until released. */
    static class HeldReader extends MRZReader {
        /**
         * processFrame runs off the test thread, since the test has to wait on entered, so both
         * lists are synchronized.
         */
        final List<byte[]> frames = Collections.synchronizedList(new ArrayList<byte[]>());
        final List<MRZReaderResult> results = Collections.synchronizedList(new ArrayList<MRZReaderResult>());
        /**
         * Gains one permit each time a read starts. Tests take it with a timeout to learn that a
         * frame reached the reader.
         */
        final Semaphore entered = new Semaphore(0);
        /**
         * A single count: once released, every later read passes straight through. The 10-second
         * wait stops a test from hanging if it never releases.
         */
        final CountDownLatch release = new CountDownLatch(1);

        @Override
        public MRZReaderResult processFrame(byte[] image, int width, int height) {
            frames.add(image);
            entered.release();
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that await cleared.
                Thread.currentThread().interrupt();
            }
            // The real reader still runs, and its result is recorded for the test to inspect.
            MRZReaderResult result = super.processFrame(image, width, height);
            results.add(result);
            return result;
        }
    }

    @Before
    public void describeCamera() {
        camera(Camera.CameraInfo.CAMERA_FACING_BACK);
        // The activity reads the sizes and modes added to this Parameters object. The fixed-focus
        // test reads the activity's choices back from the same object.
        Camera.Parameters params = Camera.open(0).getParameters();
        shadowOf(params).addSupportedPreviewSize(1280, 720);
        shadowOf(params).addSupportedPreviewSize(1920, 1080);
        shadowOf(params).addSupportedPreviewSize(2560, 1440);
        shadowOf(params).setSupportedFocusModes("auto", "continuous-picture");
    }

    /**
     * Replaces camera 0's description. The preview test calls it again mid-test to switch to a
     * front camera.
     */
    private static void camera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
    }

    private void create(String experimental) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MRZCaptureActivity.class);
        i.putExtra("experimental", experimental);
        // setup() takes the screen through create, start and resume before the surface exists.
        activity = Robolectric.buildActivity(MRZCaptureActivity.class, i).setup().get();
        surface = (SurfaceView) activity.findViewById(R.id.mrzSurfaceView);
    }

    private void surface(boolean created) {
        // Every callback the activity registered on the fake holder is called, in order.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            if (created) {
                callback.surfaceCreated(surface.getHolder());
            } else {
                callback.surfaceDestroyed(surface.getHolder());
            }
        }
    }

    /** The capture screen with its preview running and a HeldReader in place of its reader. */
    private HeldReader previewWithReader() {
        create("false");
        surface(true);
        HeldReader reader = new HeldReader();
        // The field is swapped after the surface opens the preview, so every later frame goes to
        // the HeldReader.
        activity.mrzReader = reader;
        return reader;
    }

    private static long vibration() {
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // The length of the last vibration requested, in milliseconds.
        return shadowOf(vibrator).getMilliseconds();
    }

    private void touch() {
        // A single down event at (10, 10) on the surface.
        surface.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    private List<String> drawnTouchView() {
        RecordingCanvas canvas = new RecordingCanvas();
        activity.getTouchView().draw(canvas);
        return canvas.drawn;
    }

    private static String startedClass(MRZCaptureActivity activity) {
        // getNextStartedActivity removes the intent it returns, so the next call sees the next
        // launch.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void licenceCheckRefusesAndGoesBackToTheStartScreen() {
        create("false");

        // When the reader's licence has expired, creating the screen already shows the expired
        // toast, goes back to the start screen and finishes.
        assertEquals(activity.getString(R.string.mrzreader_expired), ShadowToast.getTextOfLatestToast());
        assertEquals(CameraMethodActivity.class.getName(), startedClass(activity));
        assertTrue(activity.isFinishing());

        // The first intent was consumed above, so this one comes from the back press itself.
        activity.onBackPressed();
        assertEquals(CameraMethodActivity.class.getName(), startedClass(activity));
    }

    @Test
    public void hintShowsUnlessExperimentalAndAutoFocusTapVibrates() {
        create("false");
        // With "false" the hint image and text show. With "true" they are INVISIBLE, which keeps
        // their layout space.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView5).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.editText_capture).getVisibility());
        activity.findViewById(R.id.imageViewAutoFocus).performClick();
        // The autofocus button vibrates for 100 ms, against 20 ms on the start screen and 500 ms
        // for a found MRZ.
        assertEquals(100, vibration());

        create("true");
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imageView5).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.editText_capture).getVisibility());
    }

    @Test
    public void surfaceCreatedStartsAConfiguredPreviewAndDestroyedReleasesIt() {
        create("false");
        surface(true);

        Camera camera = activity.getCamera();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        Camera.Parameters params = camera.getParameters();
        // Of the three offered sizes, 1920 × 1080 is chosen.
        assertEquals(1920, params.getPreviewSize().width);
        assertEquals(1080, params.getPreviewSize().height);
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(screenWidth, surface.getLayoutParams().width);
        // The surface keeps the preview's proportions at full screen width. For example, a width
        // of 320 gives 320 × 1920 / 1080 = 568 after integer division.
        assertEquals(screenWidth * 1920 / 1080, surface.getLayoutParams().height);
        assertEquals(ImageFormat.NV21, params.getPreviewFormat());
        // Continuous focus is chosen when the camera offers it, and flash is set to auto.
        assertEquals("continuous-picture", params.getFocusMode());
        assertEquals("auto", params.getFlashMode());
        assertTrue(shadowOf(camera).isPreviewing());
        // For a back camera at 90 degrees and display rotation 0: (90 − 0 + 360) % 360 = 90.
        assertEquals(90, shadowOf(camera).getDisplayOrientation());

        surface(false);
        assertTrue(shadowOf(camera).isReleased());
        // After release the camera is cleared, and a second destroy with no camera must not throw.
        assertNull(activity.getCamera());
        surface(false);

        // a front camera's preview is mirrored
        camera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        surface(true);
        // For a front camera: (90 + 0) % 360 = 90, then (360 − 90) % 360 = 270.
        assertEquals(270, shadowOf(activity.getCamera()).getDisplayOrientation());
    }

    @Test
    public void withoutAutoFocusTheFixedModeIsKeptAndTheTouchViewDisabled() {
        Camera.Parameters params = Camera.open(0).getParameters();
        // Without an auto focus mode, "infinity" is kept from fixed and infinity, and "off" is
        // chosen from on and off.
        shadowOf(params).setSupportedFocusModes("fixed", "infinity");
        shadowOf(params).setSupportedFlashModes("on", "off");
        shadowOf(params).setMaxNumFocusAreas(0);
        create("false");
        surface(true);

        assertEquals("infinity", params.getFocusMode());
        assertEquals("off", params.getFlashMode());
        touch();
        // With no focus areas allowed, a tap sets none but still asks for autofocus, and the touch
        // view draws nothing.
        assertNull(params.getFocusAreas());
        assertTrue(shadowOf(activity.getCamera()).hasRequestedAutoFocus());
        assertEquals(Collections.emptyList(), drawnTouchView());
    }

    @Test
    public void tapFocusesAtTheCentreAndRestoresTheFocusMode() {
        create("false");
        surface(true);
        Camera camera = activity.getCamera();
        touch();

        int width = activity.getTouchView().getWidth();
        int height = activity.getTouchView().getHeight();
        // A white circle at the touch view's centre with radius width / 6. A view 1080 wide gives
        // centre x 540 and radius 180.
        assertEquals(Collections.singletonList("circle " + width / 2 + "," + height / 2 + " r" + width / 6 + " #ffffffff"),
                drawnTouchView());
        assertTrue(activity.isFocusing());
        // The tap switches the camera to "auto" and sets one focus area.
        assertEquals("auto", camera.getParameters().getFocusMode());
        assertEquals(1, camera.getParameters().getFocusAreas().size());
        Rect area = camera.getParameters().getFocusAreas().get(0).rect;
        // The area measures 25 × 25 in camera focus-area units.
        assertEquals("25x25", area.width() + "x" + area.height());
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());

        // A successful focus marks the touch view as a success, ends focusing and restores
        // continuous-picture.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertTrue(activity.getTouchView().isSuccess());
        assertFalse(activity.isFocusing());
        assertEquals("continuous-picture", camera.getParameters().getFocusMode());

        touch();
        // A failed focus marks the touch view with isNosuccess.
        shadowOf(camera).invokeAutoFocusCallback(false, camera);
        assertTrue(activity.getTouchView().isNosuccess());

        // Focus-moving events set and clear the focusing flag directly.
        activity.onAutoFocusMoving(true, camera);
        assertTrue(activity.isFocusing());
        activity.onAutoFocusMoving(false, camera);
        assertFalse(activity.isFocusing());
    }

    @Test
    public void oneFrameIsReadAtATime() throws InterruptedException {
        HeldReader reader = previewWithReader();
        // 1920 × 1080 × 3 / 2 = 3,110,400 bytes. The marker in byte 0 tells this frame apart from
        // the all-zero one.
        byte[] frame = new byte[1920 * 1080 * 3 / 2];
        frame[0] = 1;

        activity.onPreviewFrame(frame, activity.getCamera());
        // The first read is now held inside processFrame.
        assertTrue(reader.entered.tryAcquire(5, TimeUnit.SECONDS));
        // This frame arrives while the reader is busy.
        activity.onPreviewFrame(new byte[frame.length], activity.getCamera());
        reader.release.countDown();

        boolean readAgain = false;
        // The marked frame is offered again, up to 100 times with 50 ms waits, until a new read
        // starts after the release.
        for (int i = 0; i < 100 && !readAgain; i++) {
            activity.onPreviewFrame(frame, activity.getCamera());
            readAgain = reader.entered.tryAcquire(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(readAgain);
        assertEquals(2, reader.frames.size());
        // Exactly two reads took place, and the second got the marked frame, so the all-zero frame
        // never reached the reader.
        assertEquals(1, reader.frames.get(1)[0]);
        // In this setup the real reader's first result is the expired-licence code.
        assertEquals(MRZReaderResult.MRZLICEXPIRED, reader.results.get(0));
    }

    @Test
    public void framesOfTheNexus5XAreTurnedFirst() throws InterruptedException {
        // Together these make the device name "LGE Nexus 5X", as Utils.getDeviceName joins them.
        ShadowBuild.setManufacturer("LGE");
        ShadowBuild.setModel("Nexus 5X");
        HeldReader reader = previewWithReader();
        // Released at once, so no read blocks.
        reader.release.countDown();
        int ySize = 1920 * 1080;
        byte[] frame = new byte[ySize * 3 / 2];
        frame[0] = 1;
        // The first V,U pair of the chroma plane.
        frame[ySize] = 2;
        frame[ySize + 1] = 3;

        activity.onPreviewFrame(frame, activity.getCamera());
        assertTrue(reader.entered.tryAcquire(5, TimeUnit.SECONDS));
        byte[] turned = reader.frames.get(0);
        // The luma plane is reversed, so the first luma byte ends up last.
        assertEquals(1, turned[ySize - 1]);
        // The first V,U pair becomes the last pair and keeps its V,U order.
        assertEquals(2, turned[turned.length - 2]);
        assertEquals(3, turned[turned.length - 1]);
        // A second 180-degree turn gives back the original. rotateYUV420Degree180 only uses width
        // times height, so passing 1080, 1920 works the same as 1920, 1080.
        assertArrayEquals(frame, Encoding.rotateYUV420Degree180(turned, 1080, 1920));
    }

    @Test
    public void foundMrzIsPassedToTheResultScreen() throws InterruptedException {
        HeldReader reader = previewWithReader();
        // These static fields stand for a finished read: two lines, an empty third line and a 40 ×
        // 30 image.
        MRZReader.line1 = "P<UTOERIKSSON<<ANNA<MARIA";
        MRZReader.line2 = "L898902C36UTO7408122F1204159";
        MRZReader.line3 = "";
        MRZReader.image = new int[40 * 30];
        MRZReader.widthImage = 40;
        MRZReader.heightImage = 30;
        // Any nonzero chcksm becomes a true extra.
        MRZReader.chcksm = 7;

        // Called directly, without any frame being read.
        activity.MRZProcessingDone(true);

        assertEquals(500, vibration());
        // The image is saved as tmp.jpg in the files dir, and its path is passed on.
        File jpeg = new File(activity.getFilesDir(), "tmp.jpg");
        assertTrue(jpeg.length() > 0);
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(MRZDisplayActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(jpeg.getAbsolutePath(), shown.getStringExtra("filePath"));
        assertEquals("stream", shown.getStringExtra("caller"));
        assertEquals(MRZReader.line1, shown.getStringExtra("line1"));
        assertEquals(MRZReader.line2, shown.getStringExtra("line2"));
        assertEquals("", shown.getStringExtra("line3"));
        assertTrue(shown.getBooleanExtra("chcksm", false));
        // The time has two decimals, such as "1.23".
        assertTrue(shown.getStringExtra("proctime").matches("\\d+\\.\\d\\d"));
        assertTrue(activity.isFinishing());

        activity.onPreviewFrame(new byte[1920 * 1080 * 3 / 2], activity.getCamera());
        // After a found MRZ no later frame is read: nothing enters the reader within 200 ms.
        assertFalse(reader.entered.tryAcquire(200, TimeUnit.MILLISECONDS));

        MRZReader.chcksm = 0;
        activity.MRZProcessingDone(true);
        // The default here is true, so the test only passes if chcksm 0 is sent as an explicit
        // false.
        assertFalse(shadowOf(activity).getNextStartedActivity().getBooleanExtra("chcksm", true));
    }
}
