/*
 * Shared base for the token screens. A subclass sets the layout, and a token tap calls startGame,
 * which prepares the local player and then either opens the game directly or starts matchmaking
 * behind a loading overlay. Two flags carry the state: locked stops a second start, and
 * startedMultiplayerGame marks pending matchmaking, which the back key, the top bar back and an
 * early opponent loss all cancel. Activity results are passed to the Play Games helper.
 */
package ms.innova.prendilapatente.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import java.util.ArrayList;

import ms.innova.prendilapatente.PlpApplication;
import ms.innova.prendilapatente.R;
import ms.innova.prendilapatente.core.Player;
import ms.innova.prendilapatente.core.Router;
import ms.innova.prendilapatente.interfaces.onGameStatusChangeListener;
import ms.innova.prendilapatente.items.Cella;
import ms.innova.prendilapatente.items.Domanda;
import ms.innova.prendilapatente.utils.Log;
import ms.innova.prendilapatente.utils.Utils;

/**
 * Token choice screen. Starts a local game or Play Games matchmaking, and listens only for the
 * match-ready callback and for a room that ends before it.
 */
public class SegnalinoActivity extends PlpActivity implements View.OnClickListener, onGameStatusChangeListener {

    @Bind(R.id.segnalino_loading)
    View loadingView;

    @Bind(R.id.segnalino_loading_text)
    TextView loadingText;

    /**
     * Set by the first startGame and cleared only when matchmaking is cancelled in onBackPressed;
     * once a game opens, it stays set for this instance.
     */
    boolean locked = false;

    /**
     * True only between startQuickGame and either onGameReady or a cancel.
     */
    boolean startedMultiplayerGame = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!PlpApplication.getDataHolderInstance().onCreateActivity(this)) {
            // This runs before the subclass's onCreate sets a layout, so the bound views are still
            // null here; the subclass then calls onCreateActivity a second time.
            PlpApplication.getDataHolderInstance().getPlayGamesHelper().update(this);
        }
    }

    public void startGame(String segnalino) {
        if (!locked) {
            locked = true;
            // Example: startGame("moto") stores "segnalino_moto".
            PlpApplication.getDataHolderInstance().localPlayer.setSegnalino("segnalino_"+segnalino);

            // The same random cell of the current map becomes both the current and the start cell.
            // Walked steps, points, phase and moves are reset for a fresh game.
            Cella cellaPartenza = PlpApplication.getDataHolderInstance().getCellaPartenzaRandom(PlpApplication.getDataHolderInstance().currentMatch.mappa);
            PlpApplication.getDataHolderInstance().localPlayer.setCurrentCell(cellaPartenza);
            PlpApplication.getDataHolderInstance().localPlayer.setStartCell(cellaPartenza);
            PlpApplication.getDataHolderInstance().localPlayer.passiFattiSulPercorsoFinale = 0;
            PlpApplication.getDataHolderInstance().localPlayer.punti.reset();
            PlpApplication.getDataHolderInstance().localPlayer.fase = 1;
            PlpApplication.getDataHolderInstance().localPlayer.getMosse().clear();
            if (PlpApplication.getDataHolderInstance().currentMatch.isSinglePlayerMatch()) {
                startActivity(new Intent(this, GameActivity.class));
            } else {
                // A fresh opponent replaces any earlier one before matchmaking starts.
                PlpApplication.getDataHolderInstance().opponentPlayer = new Player(false);
                loadingView.setVisibility(View.VISIBLE);
                loadingText.setVisibility(View.VISIBLE);
                // Set before the request, so onOpponentGone and the back handling see pending
                // matchmaking from the start.
                startedMultiplayerGame = true;
                PlpApplication.getDataHolderInstance().getPlayGamesHelper().startQuickGame(this);
            }
        }
    }

    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        PlpApplication.getDataHolderInstance().getPlayGamesHelper().onActivityResult(request, response, data);
    }

    @Override
    public void resolveMessageReceiver(String message) {

    }

    @Override
    public void onGameReady(boolean localPlayerFirst) {
        Log.msg("SegnalinoActivity", "onGameReady | localPlayerFirst : "+ localPlayerFirst);
        // The turn order comes from matchmaking and is stored on the match before the game screen
        // opens.
        PlpApplication.getDataHolderInstance().currentMatch.setIsLocalPlayerTurn(localPlayerFirst);
        // Cleared so that later room events are no longer treated as a cancel here; locked stays
        // set.
        startedMultiplayerGame = false;
        startActivity(new Intent(this, GameActivity.class));
        // Passing zero for both animations turns off the transition animation.
        overridePendingTransition(0,0);
    }

    @Override
    public boolean onOpponentPointsUpdated(int newPoints) {
        return false;
    }

    @Override
    public boolean onOpponentMovedOnRoute(Router.Percorso percorso) {
        return false;
    }

    @Override
    public boolean onOpponentGotAssicurazione() {
        return false;
    }

    @Override
    public boolean onOpponentGotPatente() {
        return false;
    }

    /**
     * A room that fails or loses the opponent before the game is ready ends matchmaking as back
     * does. Once the game is ready, the game screen takes the news.
     */
    @Override
    public boolean onOpponentGone(Utils.opponentGoneMotivation motivation) {
        if (!startedMultiplayerGame) return false;
        onBackPressed();
        return true;
    }

    @Override
    public boolean onGotTurn() {
        return false;
    }

    @Override
    public boolean onGotDomande(ArrayList<Domanda> domande) {
        return false;
    }

    @Override
    public boolean onRispostaDomanda(int indiceDomanda, boolean esatta) {
        return false;
    }

    @Override
    public boolean onRisultatoDadi(int dadoDestro, int dadoSinistro, Player player) {
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The room is also closed here because PlpActivity calls onBackPressed only when the top
        // bar was created with back enabled.
        if (id == R.id.topbar_back && startedMultiplayerGame) {
            PlpApplication.getDataHolderInstance().getPlayGamesHelper().closeRoom();
        }
        super.onClick(v);
    }

    @Override
    public void onBackPressed() {
        if (startedMultiplayerGame) {
            // Cancelling keeps the activity open: the overlay is hidden, the room is closed and
            // both flags are cleared, so another token can be chosen.
            loadingView.setVisibility(View.GONE);
            loadingText.setVisibility(View.GONE);
            PlpApplication.getDataHolderInstance().getPlayGamesHelper().closeRoom();
            startedMultiplayerGame = false;
            locked = false;
        } else {
            super.onBackPressed();
        }
    }
}
