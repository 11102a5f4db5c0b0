/*
 * Start screen for choosing a single-player or a multiplayer match. Either choice stores a new
 * Match in the data holder's currentMatch before opening CittaActivity, so that screen finds the
 * match already created. Multiplayer needs the play games helper to be connected; otherwise the
 * helper is only asked to reconnect and the user stays here. onCreate asks the helper to refresh
 * against this activity, and every activity result is forwarded to the helper.
 */
package ms.innova.prendilapatente.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ms.innova.prendilapatente.PlpApplication;
import ms.innova.prendilapatente.R;
import ms.innova.prendilapatente.core.Match;

public class SingleMultiPlayerActivity extends PlpActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checking that Application instance is still alive or not
        if (!PlpApplication.getDataHolderInstance()
                           .onCreateActivity(SingleMultiPlayerActivity.this)) {
            // Settings local Layout
            setContentView(R.layout.activity_singlemultiplayer);
            // Creating Top bar of activity
            createTopBar(true, TITLE_NUOVA_PARTITA, true);
            // Held a refresh request on playGamesHelper using current context.
            PlpApplication.getDataHolderInstance().getPlayGamesHelper().update(this);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.singlemultiplayer_single:
                // Switch to city activity for ranking selection
                PlpApplication.getDataHolderInstance().currentMatch = new Match(false);
                startActivity(new Intent(this, CittaActivity.class));
                break;
            case R.id.singlemultiplayer_multi:
                if (PlpApplication.getDataHolderInstance().getPlayGamesHelper().isConnected()) {
                    // Switch to city activity for ranking selection
                    PlpApplication.getDataHolderInstance().currentMatch = new Match(true);
                    startActivity(new Intent(this, CittaActivity.class));
                }else{
                    // No match is created on this path, so the user must tap multiplayer again
                    // once the helper is connected.
                    PlpApplication.getDataHolderInstance().getPlayGamesHelper().reConnect();
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every result is handed to the helper, whatever its request code, and
        // super.onActivityResult is not called.
        PlpApplication.getDataHolderInstance().getPlayGamesHelper().onActivityResult(requestCode,resultCode,intent);
    }
}
