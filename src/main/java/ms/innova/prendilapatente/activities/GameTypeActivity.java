/*
 * Game-type menu that opens either the deck list or the single/multiplayer choice, and manages a
 * one-time overlay with a "don't show again" toggle. The overlay starts visible or gone according
 * to the data holder's showSimoncelliOverlay flag. Tapping the overlay clears that flag for the
 * running app and, when the toggle is on, also writes false to the default shared preferences.
 * Clicks this class does not handle go to PlpActivity for the top bar.
 */
package ms.innova.prendilapatente.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import ms.innova.prendilapatente.PlpApplication;
import ms.innova.prendilapatente.R;
import ms.innova.prendilapatente.utils.Log;

public class GameTypeActivity extends PlpActivity implements View.OnClickListener {

    @Bind(R.id.gametype_simoncelli_checkbox)
    TextView nonMostrarePiu;

    @Bind(R.id.gametype_simoncelli_layout)
    View simoncelliLayout;

    /**
     * Mirrors the toggle's text: false shows empty and true shows "V". A fresh screen starts
     * unchecked.
     */
    boolean nonMostrarePiuChecked = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When onCreateActivity returns true, no layout is set, so the bound views stay null and
        // the overlay code below is skipped.
        if (!PlpApplication.getDataHolderInstance().onCreateActivity(this)) {
            setContentView(R.layout.activity_gametype);
            // This screen has no back button, but it shows the title and settings.
            createTopBar(false, PlpActivity.TITLE_NUOVA_PARTITA, true);

            if (PlpApplication.getDataHolderInstance().showSimoncelliOverlay) {
                simoncelliLayout.setVisibility(View.VISIBLE);
            } else {
                simoncelliLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        PlpApplication.getDataHolderInstance().getPlayGamesHelper().connect();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.gametype_mazzo :
                startActivity(new Intent(this, MazziActivity.class));
                break;
            case R.id.gametype_tabellone :
                if (PlpApplication.getDataHolderInstance().trialExpired) {
                    Log.msg("GameTypeActivity", "TRIAL EXPIRED");
                }
                startActivity(new Intent(this, SingleMultiPlayerActivity.class));
                break;
            case R.id.gametype_simoncelli_checkbox :
                if (nonMostrarePiuChecked) {
                    // Trace: while unchecked (false), a tap sets "V" and flips to true; the next
                    // tap clears the text and flips back to false.
                    nonMostrarePiu.setText("");
                } else {
                    nonMostrarePiu.setText("V");
                }
                nonMostrarePiuChecked = !nonMostrarePiuChecked;
                break;
            case R.id.gametype_simoncelli_layout :
                // The in-memory flag hides the overlay for the rest of the run even when the
                // toggle is off; only a checked toggle persists the choice.
                PlpApplication.getDataHolderInstance().showSimoncelliOverlay = false;
                if (nonMostrarePiuChecked) {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("prendilapatente.showSimoncelliOverlay", false);
                    // apply writes asynchronously; the in-memory flag above already covers the
                    // current run.
                    editor.apply();
                }
                simoncelliLayout.setVisibility(View.GONE);
                break;

            default:
                super.onClick(v);
        }
    }

    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        PlpApplication.getDataHolderInstance().getPlayGamesHelper().onActivityResult(request, response, data);
    }
}
