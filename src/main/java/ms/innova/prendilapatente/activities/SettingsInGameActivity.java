/*
 * In-game variant of the settings screen that adds a button to leave the current match and reports
 * that choice to the caller through the activity result. onCreate runs the parent setup first,
 * then replaces the layout with the in-game one and runs postCreate again on the toggles. The
 * shared data holder is resumed while this screen is visible and paused when it is left.
 */
package ms.innova.prendilapatente.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ms.innova.prendilapatente.PlpApplication;
import ms.innova.prendilapatente.R;

public class SettingsInGameActivity extends SettingsActivity {
    /**
     * Set on the first leave click, so repeated taps call finish only once. It also tells finish
     * to send a result with extras.
     */
    boolean disabledButton=false;
    boolean leaveGame=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checking that Application instance is still alive or not
        if (!PlpApplication.getDataHolderInstance()
                           .onCreateActivity(SettingsInGameActivity.this)) {
            // Settings local Layout
            setContentView(R.layout.activity_impostazioni_ingame);
            // Creating Top bar of activity
            createTopBar(true, TITLE_IMPOSTAZIONI, false);
            // Post parent method
            super.postCreate();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.impostazioni_abbandona:
                if (!disabledButton) {
                    disabledButton=true;
                    leaveGame=true;
                    finish();
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void finish() {
        // Only the leave button sets disabledButton, so RESULT_OK always carries
        // abbandonaLaPartita true. A back press or any other finish gives RESULT_CANCELED.
        if(disabledButton) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("abbandonaLaPartita", leaveGame);
            setResult(Activity.RESULT_OK, resultIntent);
        }else {
            setResult(Activity.RESULT_CANCELED);
        }
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PlpApplication.getDataHolderInstance().pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlpApplication.getDataHolderInstance().resume();
    }
}
