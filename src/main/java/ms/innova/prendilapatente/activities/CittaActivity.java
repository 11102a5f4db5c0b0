/*
 * Lets the player pick one of two maps for the shared current match, then opens PatenteActivity.
 * The layout and top bar are built only when the data holder's onCreateActivity returns false.
 */
package ms.innova.prendilapatente.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ms.innova.prendilapatente.DataHolder;
import ms.innova.prendilapatente.PlpApplication;
import ms.innova.prendilapatente.R;

public class CittaActivity extends PlpActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if ( !PlpApplication.getDataHolderInstance().onCreateActivity(this) ) {
            setContentView(R.layout.activity_citta);
            createTopBar(true, TITLE_NUOVA_PARTITA, true);
        }

    }

    /**
     * The chosen map is stored in the data holder's currentMatch before PatenteActivity starts.
     * Clicks on any other id go to the parent's onClick.
     */
    public void onClick( View v ) {
        switch ( v.getId() ) {
            case R.id.citta_roma:
                PlpApplication.getDataHolderInstance().currentMatch.mappa = DataHolder.Roma;
                startActivity(new Intent(this, PatenteActivity.class));
                break;
            case R.id.citta_milano:
                PlpApplication.getDataHolderInstance().currentMatch.mappa = DataHolder.Milano;
                startActivity(new Intent(this, PatenteActivity.class));
                break;
            default:
                super.onClick(v);
                break;
        }
    }

}
