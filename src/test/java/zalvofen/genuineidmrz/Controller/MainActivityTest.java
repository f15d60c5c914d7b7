/*
 * Runs MainActivity under Robolectric and checks the consent screen: its texts for an English and
 * a German default locale, the accept button storing a flag and starting CameraMethodActivity, and
 * the close button finishing without storing anything. Tests change the JVM default locale, so an
 * @After hook puts back the value captured when the test instance was built. The accept test
 * launches twice so the second launch sees the flag written by the first click.
 */
package zalvofen.genuineidmrz.Controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.zalvofen.genuineid.mrz.R;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start, as the launcher starts it: the consent screen and what its buttons do. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Captured per test instance, since JUnit builds a new instance for each test method;
     * restoreLocale sets it back so later tests do not run in English or German.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private static SharedPreferences prefs() {
        // The file name must match the one MainActivity writes, or these reads see nothing and
        // getBoolean returns its default.
        return RuntimeEnvironment.getApplication().getSharedPreferences("zalvofen.prefs", Context.MODE_PRIVATE);
    }

    private static String text(MainActivity activity, int id) {
        // Casts without a check, so an id that is not a TextView throws ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheConsentInTheUsersLanguage() {
        // Set before the activity is built so its texts load for that locale; the German half
        // builds a new activity rather than reusing the first.
        Locale.setDefault(Locale.ENGLISH);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Consent in data usage", text(activity, R.id.headerTextView));
        assertTrue(text(activity, R.id.textView2).startsWith("By using this app"));
        assertEquals("Contact:", text(activity, R.id.textView4));
        assertEquals("Germany", text(activity, R.id.textView8));

        Locale.setDefault(Locale.GERMAN);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Einwilligung in die Verwendung personenbezogener Daten", text(activity, R.id.headerTextView));
        assertTrue(text(activity, R.id.textView2).startsWith("Mit Nutzung dieser APP"));
        assertEquals("Kontaktdaten Widerruf:", text(activity, R.id.textView4));
        assertEquals("Deutschland", text(activity, R.id.textView8));
    }

    @Test
    public void acceptStoresConsentAndOpensTheStartScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.button2).performClick();

        // The default is false, so this passes only if the click stored true.
        assertTrue(prefs().getBoolean("data_privacy_accepted", false));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraMethodActivity.class.getName(), next.getComponent().getClassName());
        // The consent screen must finish itself, not only start the next screen.
        assertTrue(activity.isFinishing());

        // a second launch goes straight to the start screen
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No click here: the stored flag alone must send this launch on to CameraMethodActivity.
        next = shadowOf(second).getNextStartedActivity();
        assertEquals(CameraMethodActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(second.isFinishing());
    }

    @Test
    public void closeFinishesWithoutStoring() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.button).performClick();

        assertTrue(activity.isFinishing());
        // Uses contains rather than getBoolean, so even a stored false would fail the test.
        assertFalse(prefs().contains("data_privacy_accepted"));
    }
}
