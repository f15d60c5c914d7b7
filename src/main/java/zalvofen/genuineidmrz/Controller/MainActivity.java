package zalvofen.genuineidmrz.Controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import zalvofen.genuineidmrz.Adapter.SecondFragment;

/**
 * ----- CLASS - MAIN ACTIVITY ------------
 * PURPOSE: the app's start; shows the consent screen, or the start screen once consent is stored
 * ---
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSharedPreferences("zalvofen.prefs", Activity.MODE_PRIVATE).getBoolean("data_privacy_accepted", false)) {
            startActivity(new Intent(this, CameraMethodActivity.class));
            finish();
        } else if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, SecondFragment.newInstance("consent"))
                    .commit();
        }
    }
}
