/*
 * Checks the start screen CameraMethodActivity under Robolectric. The tests cover the live-camera
 * button, the toasts that follow a capture result, the file uri kept in saved state, and the
 * timestamped picture name. JUnit makes a new test object for each test, so every test gets its
 * own activity, already taken through create, start and resume.
 */
package zalvofen.genuineidmrz.Controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;

import com.zalvofen.genuineid.mrz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start screen: opening the capture screen, capture results, its saved state and file names. */
@RunWith(RobolectricTestRunner.class)
public class CameraMethodActivityTest {

    private final CameraMethodActivity activity = Robolectric.buildActivity(CameraMethodActivity.class).setup().get();

    @Test
    public void liveCameraButtonOpensTheCaptureScreen() {
        activity.findViewById(R.id.startLiveCamera).performClick();

        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The button press vibrates for 20 ms.
        assertEquals(20, shadowOf(vibrator).getMilliseconds());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MRZCaptureActivity.class.getName(), next.getComponent().getClassName());
        // The flag is passed as the string "false", not as a boolean extra.
        assertEquals("false", next.getStringExtra("experimental"));
        // The start screen finishes itself once the capture screen is launched.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void captureResultsToastOnlyWhenNotOk() {
        // RESULT_OK shows no toast. Cancel shows one message, and any other code, such as
        // RESULT_FIRST_USER, shows the failure message.
        activity.onActivityResult(0, Activity.RESULT_OK, null);
        assertNull(ShadowToast.getLatestToast());

        activity.onActivityResult(0, Activity.RESULT_CANCELED, null);
        assertEquals("User cancelled image capture", ShadowToast.getTextOfLatestToast());

        activity.onActivityResult(0, Activity.RESULT_FIRST_USER, null);
        assertEquals("Sorry! Failed to capture image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileUriSurvivesSavedState() {
        Uri uri = Uri.parse("file:///pictures/IMG_1.jpg");
        Bundle saved = new Bundle();
        saved.putParcelable("file_uri", uri);
        // A uri restored under "file_uri" must be written back under the same key when state is
        // saved.
        activity.onRestoreInstanceState(saved);

        Bundle out = new Bundle();
        activity.onSaveInstanceState(out);
        assertEquals(uri, out.getParcelable("file_uri"));
    }

    @Test
    public void mediaFileIsNamedByTimeInTheAppsPicturesFolder() {
        String path = activity.getOutputMediaFileUri(CameraMethodActivity.MEDIA_TYPE_IMAGE).getPath();
        // The name is IMG_, then eight digits, an underscore and six digits, in the app's own
        // Pictures subfolder.
        assertTrue(path, path.matches(".*/Pictures/Genuine ID Verified Documents/IMG_\\d{8}_\\d{6}\\.jpg"));
    }
}
