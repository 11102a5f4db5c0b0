/*
 * Token screen for licence AM. It shows the AM layout with back and settings in the top bar, and
 * its single moto token starts the game through SegnalinoActivity.startGame. Other clicks fall
 * back to the parent's back and settings handling.
 */
package ms.innova.prendilapatente.activities;

import android.os.Bundle;
import android.view.View;

import ms.innova.prendilapatente.PlpApplication;
import ms.innova.prendilapatente.R;

public class SegnalinoAMActivity extends SegnalinoActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!PlpApplication.getDataHolderInstance().onCreateActivity(this)) {
            setContentView(R.layout.activity_segnalino_am);
            createTopBar(true, TITLE_NUOVA_PARTITA, true);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.segnalino_moto :
                startGame("moto");
                break;
            default:
                super.onClick(v);
        }
    }
}
