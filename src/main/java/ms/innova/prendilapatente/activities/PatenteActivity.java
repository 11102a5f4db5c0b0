/*
 * Licence choice screen: a tap on B or AM stores that licence on the data holder's current match
 * and opens the token screen for it. Other clicks go to PlpActivity for the top bar.
 */
package ms.innova.prendilapatente.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ms.innova.prendilapatente.PlpApplication;
import ms.innova.prendilapatente.R;
import ms.innova.prendilapatente.core.Match;

public class PatenteActivity extends PlpActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!PlpApplication.getDataHolderInstance().onCreateActivity(this)) {
            setContentView(R.layout.activity_patente);
            createTopBar(true, TITLE_NUOVA_PARTITA, true);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.patente_b :
                // The licence is stored before the next screen starts, so currentMatch already
                // carries it when that screen is created.
                PlpApplication.getDataHolderInstance().currentMatch.patente = Match.PATENTE_B;
                startActivity(new Intent(this, SegnalinoBActivity.class));
                break;
            case R.id.patente_am :
                PlpApplication.getDataHolderInstance().currentMatch.patente = Match.PATENTE_AM;
                startActivity(new Intent(this, SegnalinoAMActivity.class));
                break;
            default:
                super.onClick(v);
        }
    }
}
