/*
 * Holds one match's settings: single or multiplayer, map id, licence type and whether the local
 * player may move. In single-player, isLocalPlayerTurn always returns true whatever flag was set.
 */
package ms.innova.prendilapatente.core;

import ms.innova.prendilapatente.utils.Log;

public class Match {

    public static final String PATENTE_B = "b";
    public static final String PATENTE_AM = "am";

    private boolean isLocalPlayerTurn = true;
    public int mappa = 0;
    public String patente = null;
    private boolean isSinglePlayer;

    public Match(boolean multiplayer) {
        isSinglePlayer = !multiplayer;
    }

    public boolean isSinglePlayerMatch() {
        return isSinglePlayer;
    }

    public boolean isLocalPlayerTurn() {
        Log.msg("Match", "isLocalPlayerTurn : " + isSinglePlayer);
        return isSinglePlayer || isLocalPlayerTurn;
    }

    public void setIsLocalPlayerTurn(boolean isLocalPlayerTurn) {
        this.isLocalPlayerTurn = isLocalPlayerTurn;
    }

    public boolean isPatenteB() {
        // patente starts null and must be set before this is called; it matches any value
        // containing "b".
        return patente.contains(PATENTE_B);
    }

}
