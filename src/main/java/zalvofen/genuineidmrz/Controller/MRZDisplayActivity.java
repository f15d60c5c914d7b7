package zalvofen.genuineidmrz.Controller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvofen.genuineid.mrz.R;

/**
 * ----- CLASS - MRZ DISPLAY ACTIVITY ------------
 * PURPOSE: shows the MRZ that MRZCaptureActivity read: its image, lines, checksum state and time
 * ---
 */
public class MRZDisplayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mrzdisplay);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }

        // decodeFile gives null for a missing or unreadable file; the view then stays empty
        Bitmap bitmap = BitmapFactory.decodeFile(extras.getString("filePath"));
        if (bitmap != null) {
            ((ImageView) findViewById(R.id.mrzImageView)).setImageBitmap(bitmap);
        }

        // line3 is empty for two-line documents
        String lines = extras.getString("line1") + "\n" + extras.getString("line2");
        String line3 = extras.getString("line3");
        if (line3 != null && !line3.isEmpty()) {
            lines += "\n" + line3;
        }
        ((TextView) findViewById(R.id.mrzLinesTextView)).setText(lines);

        String checksum = extras.getBoolean("chcksm") ? "Checksum valid" : "Checksum invalid";
        ((TextView) findViewById(R.id.mrzResultTextView)).setText(checksum + "\nProcessing time: " + extras.getString("proctime") + " s");
    }
}
