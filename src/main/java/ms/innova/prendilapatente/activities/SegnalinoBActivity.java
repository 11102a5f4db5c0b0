/*
 * Token screen for licence B. It shows the B layout with back and settings, and each of its three
 * car tokens starts the game through SegnalinoActivity.startGame with its own name, stored as
 * "segnalino_" plus that name. Other clicks go to the parent's top bar handling.
 */
package ms.innova.prendilapatente.activities;

import android.os.Bundle;
import android.view.View;

import ms.innova.prendilapatente.PlpApplication;
import ms.innova.prendilapatente.R;

public class SegnalinoBActivity extends SegnalinoActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!PlpApplication.getDataHolderInstance().onCreateActivity(this)) {
            setContentView(R.layout.activity_segnalino_b);
            createTopBar(true, TITLE_NUOVA_PARTITA, true);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.segnalino_citycar :
                startGame("smart");
                break;
            case R.id.segnalino_crossover :
                startGame("mini");
                break;
            case R.id.segnalino_oldclassic :
                startGame("maggiolino");
                break;
            default:
                super.onClick(v);
        }
    }
}
