/*
 * Checks MRZDisplayActivity with extras like those the capture screen puts. One case has three MRZ
 * lines, a valid checksum and a real JPEG in the files dir. The other has a missing file and an
 * invalid checksum. The lines are joined with newlines, the checksum state and time are reported,
 * and the JPEG is either shown or the image view stays empty.
 */
package zalvofen.genuineidmrz.Controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvofen.genuineid.mrz.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The result screen, started with the extras that MRZCaptureActivity.doAfterMRZDetection puts. */
@RunWith(RobolectricTestRunner.class)
public class MRZDisplayActivityTest {

    /**
     * Every start passes the same three lines, and line3 is not empty, so it gets appended.
     */
    private static MRZDisplayActivity start(File file, boolean chcksm) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MRZDisplayActivity.class);
        i.putExtra("filePath", file.getAbsolutePath());
        i.putExtra("caller", "stream");
        i.putExtra("line1", "P<UTOERIKSSON<<ANNA<MARIA");
        i.putExtra("line2", "L898902C36UTO7408122F1204159");
        i.putExtra("line3", "ZE184226B<<<<<10");
        i.putExtra("chcksm", chcksm);
        // The time is passed as text, and the screen appends " s" to it.
        i.putExtra("proctime", "1.23");
        return Robolectric.buildActivity(MRZDisplayActivity.class, i).setup().get();
    }

    private static String text(MRZDisplayActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheReadMrz() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tmp.jpg");
        // The stream is closed before the activity decodes the file.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 60 × 40 JPEG, so the decoded bitmap's size can be checked.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        MRZDisplayActivity activity = start(file, true);

        // With a non-empty line3, all three lines show, separated by newlines.
        assertEquals("P<UTOERIKSSON<<ANNA<MARIA\nL898902C36UTO7408122F1204159\nZE184226B<<<<<10",
                text(activity, R.id.mrzLinesTextView));
        String result = text(activity, R.id.mrzResultTextView);
        // A true chcksm gives "Checksum valid", and the time "1.23" is followed by " s".
        assertTrue(result, result.contains("Checksum valid") && result.contains("1.23 s"));
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.mrzImageView)).getDrawable()).getBitmap();
        assertEquals(60, shown.getWidth());
        assertEquals(40, shown.getHeight());
    }

    @Test
    public void invalidChecksumAndMissingImage() {
        // The file does not exist, so decodeFile returns null and no bitmap is set.
        MRZDisplayActivity activity = start(new File("/missing/tmp.jpg"), false);

        assertTrue(text(activity, R.id.mrzResultTextView).contains("Checksum invalid"));
        // With nothing decoded, the image view holds no drawable.
        assertNull(((ImageView) activity.findViewById(R.id.mrzImageView)).getDrawable());
    }
}
