/*
 * Shows the data-use consent screen and records the user's answer. onCreateView inflates the
 * layout and applies the OCR-A asset font to both buttons. It fills six text views with the German
 * strings when the device default language is "de", and with the English strings otherwise. The
 * close button finishes the host activity. The accept button stores data_privacy_accepted=true in
 * the "zalvofen.prefs" shared preferences, opens CameraMethodActivity and finishes the host, so
 * the consent screen does not stay on the back stack.
 */
package zalvofen.genuineidmrz.Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalvofen.genuineid.mrz.R;

import java.util.Locale;

import zalvofen.genuineidmrz.Controller.CameraMethodActivity;

public class SecondFragment extends Fragment {

    static final String TAG = "SecondFragment";
    /**
     * Each German/English pair below fills the same text view, and the suffix picks the language
     * branch in onCreateView. A new pair therefore needs an entry in both branches.
     */
    String headerStr_german = "Einwilligung in die Verwendung personenbezogener Daten";
    String headerStr_english = "Consent in data usage";
    String text2_german = "Mit Nutzung dieser APP willigt der Nutzer ein, dass personenbezogene Daten durch die Example Software AG erhoben werden und auf deren Servern gespeichert werden. Die Server befinden sich in Deutschland. ";
    String text2_english = "By using this app the user consents to the collection and recording of personal data by Example Software AG. The servers of the company are located in Germany. ";
    String text3_german = "Der Nutzer willigt ferner ein, dass Example Software AG diese Daten ausschlie\u00dflich zur Nutzung in Verbindung mit der APP Genuine-ID verwendet.  Die Daten werden ausschlie\u00dflich zu folgenden Zwecken verwendet: Die APP erm\u00f6glicht die Auswertung der Echtheit von Dokumenten. Zum Zweck der Verifizierung ist eine Speicherung der auf dem Dokument enthaltenen personenbezogenen Daten notwendig. Die Daten werden nach erfolgtem Abgleich und Auswertung gel\u00f6scht. Im Falle von auftretenden Fehlern (Bugs) werden die Daten f\u00fcr die Fehlersuche und Beseitigung verwendet und nach Abschluss der Untersuchung gel\u00f6scht. Eine Weitergabe der Daten an Dritte erfolgt nicht. ";
    String text3_english = "The user further agrees to data usage only in connection with applying the app Genuine ID which uses the data to evaluate the authenticity of documents. For the verification it is necessary to record personal data from the document. After the verification and evaluation of the document all personal data will be deleted. In case of bugs data will be used for fault finding and debugging and will be deleted afterwards. There will be no disclosure to third parties. ";
    String textData_german = "Diese Einwilligungserkl\u00e4rung kann ich jederzeit mit der Wirkung f\u00fcr die Zukunft gegen\u00fcber\u00a0Example Software schriftlich oder per Email widerrufen. ";
    String textData_english = "The acceptance of data use provided by the user can be revoked at any time by sending an e-mail to support@company.example or a letter to ";
    String text4_german = "Kontaktdaten Widerruf:";
    String text4_english = "Contact:";
    String text8_german = "Deutschland";
    String text8_english = "Germany";



    /**
     * Runs each time the fragment builds its view, so the text and listeners are applied again
     * after every recreation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout containing a title and body text.
        View v = inflater.inflate(R.layout.fragment_second, container, false);



        // -- SET FONT --
        Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OCRAStd.ttf");
        // Lookups go through the inflated view v, because the fragment's views belong to it and
        // are not yet part of the activity's hierarchy while onCreateView runs.
        final Button closeBtn = (Button) v.findViewById(R.id.button);
        closeBtn.setTypeface(typeFace);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -- VIBRATE --
                Vibrator vibrator = (Vibrator) getActivity().getSystemService(getActivity().VIBRATOR_SERVICE);
                // A 20 ms pulse gives tap feedback. Vibrator.vibrate needs the VIBRATE permission.
                vibrator.vibrate(20);
                // -- CLOSE APP --
                getActivity().finish();
            }
        });

        //check language and load text
        String lang = Locale.getDefault().getLanguage();
        Log.d(TAG, "language: " + lang);

        // Locale.getLanguage returns the ISO 639 code, so any German locale such as de_DE or de_AT
        // yields "de" and takes this branch. Every other language falls back to English.
        if(lang.equals("de")){
            TextView tv = (TextView) v.findViewById(R.id.headerTextView);
            tv.setText(headerStr_german);

            tv = (TextView) v.findViewById(R.id.textView2);
            tv.setText(text2_german);

            tv = (TextView) v.findViewById(R.id.textView3);
            tv.setText(text3_german);

            tv = (TextView) v.findViewById(R.id.dataTextView);
            tv.setText(textData_german);

            tv = (TextView) v.findViewById(R.id.textView4);
            tv.setText(text4_german);

            tv = (TextView) v.findViewById(R.id.textView8);
            tv.setText(text8_german);
        }
        else{
            TextView tv = (TextView) v.findViewById(R.id.headerTextView);
            tv.setText(headerStr_english);
            tv = (TextView) v.findViewById(R.id.textView2);
            tv.setText(text2_english);
            tv = (TextView) v.findViewById(R.id.textView3);
            tv.setText(text3_english);
            tv = (TextView) v.findViewById(R.id.dataTextView);
            tv.setText(textData_english);
            tv = (TextView) v.findViewById(R.id.textView4);
            tv.setText(text4_english);
            tv = (TextView) v.findViewById(R.id.textView8);
            tv.setText(text8_english);
            Log.d(TAG, "all setuped.");
        }

        // Uses the same typeface object as the close button, created once from the assets above.
        final Button acceptBtn = (Button) v.findViewById(R.id.button2);
        acceptBtn.setTypeface(typeFace);

        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -- VIBRATE --
                Vibrator vibrator = (Vibrator) getActivity().getSystemService(getActivity().VIBRATOR_SERVICE);
                vibrator.vibrate(20);

                //store in preferences, that data privacy was accepted by user
                SharedPreferences sharedPref = getActivity().getSharedPreferences("zalvofen.prefs", Context.MODE_PRIVATE);
                // Anything that checks consent has to read this same file name and key; a typo in
                // either leaves the flag unseen.
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("data_privacy_accepted", true);
                // commit writes synchronously, so the flag is on disk before the next activity
                // starts. apply would return before the write finishes.
                editor.commit();

                Intent i = new Intent(getActivity(), CameraMethodActivity.class);
                startActivity(i);
                // Finishing the host after startActivity removes the consent screen, so pressing
                // Back on the camera screen does not return here.
                getActivity().finish();
            }
        });

        return v;
    }

    /**
     * Factory that attaches the given text to the fragment's arguments under the key "msg".
     * Arguments set this way are kept when the framework recreates the fragment.
     */
    public static SecondFragment newInstance(String text) {

        SecondFragment f = new SecondFragment();
        Bundle b = new Bundle();
        b.putString("msg", text);

        f.setArguments(b);

        return f;
    }
}
