package ms.innova.prendilapatente.interfaces;

import java.util.ArrayList;

import ms.innova.prendilapatente.core.Player;
import ms.innova.prendilapatente.core.Router;
import ms.innova.prendilapatente.items.Domanda;
import ms.innova.prendilapatente.utils.Utils;

/**
 * Callbacks for match events, both local and from the opponent. Most return a boolean whose
 * meaning is set by each implementation.
 */
public interface onGameStatusChangeListener {

    /**
     *      set who's the starting player
     */
    void resolveMessageReceiver(String message);

    /**
     *      enable local player interaction
     */
    boolean onGotTurn();

    boolean onOpponentGone( Utils.opponentGoneMotivation motivation );

    boolean onOpponentMovedOnRoute(Router.Percorso percorso);

    boolean onOpponentGotPatente();

    /**
     *      a rischio cattura, se ho 20+ punti io non interagisco,
     *      e l'avversario scappa subito dal grande cerchio
     */
    boolean onOpponentGotAssicurazione();

    boolean onOpponentPointsUpdated( int newPoints );

    /**
     * Both dice values arrive separately, and the player identifies whose roll it was.
     */
    boolean onRisultatoDadi(int risultatoDado1, int risultatoDado2, Player player);

    boolean onRispostaDomanda(int indiceDomanda, boolean esatta);

    boolean onGotDomande(ArrayList<Domanda> domande);
    /**
     * Questo verrà chiamato una volta inizializzato tutto
     * a livello di asset, motore e handshake con device remoto
     */
    void onGameReady(boolean localPlayerFirst);
}
