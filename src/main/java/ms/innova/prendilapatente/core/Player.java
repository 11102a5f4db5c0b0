/*
 * Holds one player's state: token name and sprite, start and current cells, the move history used
 * by Router, the phase number and a score. Call bindSegnalino after setSegnalino and setStartCell,
 * because for the local player it seeds the history with the start cell and loads the final path
 * chosen by the token's colour. movedOnRoute appends travelled cells to the history, and retrocedi
 * walks it back.
 */
package ms.innova.prendilapatente.core;

import java.util.ArrayList;

import ms.innova.prendilapatente.PlpApplication;
import ms.innova.prendilapatente.items.Cella;
import ms.innova.prendilapatente.utils.Log;

public class Player {

    /**
     * Cells already taken on percorsoFinale; Router's phase 4 reads that list from its end, offset
     * by this count, and adds each route's length here.
     */
    public int passiFattiSulPercorsoFinale = 0;
    public int gotAltPositionOnCell = -1;
    public Punti punti = new Punti(0);
    public int fase = 1;
    String segnalino;
    ArrayList<Cella> percorsoFinale;
    Cella startCell;
    Cella currentCell;
    Segnalino node;
    boolean isLocalPlayer = true;
    private Router.Percorso mosse = new Router.Percorso();

    public Player(boolean isLocalPlayer){
        this.isLocalPlayer = isLocalPlayer;
    }

    public Router.Percorso getMosse() {
        return mosse;
    }

    public Cella getCellaCorrente(){
        return currentCell;
    }

    public void setCurrentCell(Cella cella){
        currentCell = cella;
    }

    public void setStartCell(Cella cella){
        startCell = cella;
    }

    public Cella getCellaPartenza(){
        return startCell;
    }

    public ArrayList<Cella> getPercorsoFinale(){
        return percorsoFinale;
    }

    public void movedOnRoute(Router.Percorso route){
        mosse.addAll(route);
    }

    /**
     * Returns the cells to move back through, newest first, and trims the history so its last
     * entry is the cell the player ends on. Example: history A,B,C,D with two wrong answers gives
     * C,B and leaves A,B; a history of zero or one entry returns an empty route.
     */
    public Router.Percorso retrocedi( int risposteErrate ){
        Router.Percorso percorso = new Router.Percorso();
        int j = 0;
        // parto dal PENULTIMO passo
        for( int i = mosse.size() - 2; i >= 0; i-- ){
            percorso.add( mosse.get(i) );
            if( ++j == risposteErrate ){
                Log.msg("Player", "retrocedi break on " + risposteErrate);
                break;
            }
        }

        int removeIndexStart = mosse.size() - 1;
        for( int i = 0, toti = percorso.size(); i < toti; i++ ){
            mosse.remove(removeIndexStart - i);
        }

        percorso.fase = fase;
        return percorso;
    }

    public void bindSegnalino(Segnalino segnalino) {
        node = segnalino;

        /**
         *      inizializzo il percorso per la fase 4
         */
        if( isLocalPlayer ) {
            mosse.add( startCell );
            percorsoFinale = PlpApplication.getDataHolderInstance().getPercorsoArrivo(
                    PlpApplication.getDataHolderInstance().currentMatch.mappa,
                    resolveColorPerSegnalino()
            );
        }
    }

    /**
     * Maps a known token name to its colour for the final-path lookup; any other name gives an
     * empty string, and a null name throws NullPointerException in the switch.
     */
    public String resolveColorPerSegnalino(){
        String colore = "";
        switch( segnalino  ){
            case "segnalino_smart" :
                colore = "grigio";
                break;
            case "segnalino_mini" :
                colore = "rosso";
                break;
            case "segnalino_maggiolino" :
                colore = "giallo";
                break;
            case "segnalino_moto" :
                colore = "blu";
                break;
        }
        return colore;
    }

    public Segnalino getNode() {
        return node;
    }

    public void setSegnalino(String nomeSegnalino){
        this.segnalino = nomeSegnalino;
    }

    public String getSegnalino() {
        return segnalino;
    }

    public boolean isLocalPlayer() {
        return isLocalPlayer;
    }

    public void remakeCellaPartenza() {
        Cella cella = PlpApplication.getDataHolderInstance().getCellaPartenzaRandom(
                PlpApplication.getDataHolderInstance().currentMatch.mappa
        );
        startCell = cella;
        currentCell = cella;
    }

    public class Punti {
        private int val = 0;

        public Punti(int value){
            val = value;
        }

        /**
         * Clamps at zero, so the score never goes negative; add has no upper bound.
         */
        public void sub( int toSub ) {
            val -= toSub;
            if( val < 0 )
                val = 0;
        }

        public int value() {
            return val;
        }

        /**
         * Twenty or more points; Router's phase 2 branches on this threshold.
         */
        public boolean hasEnoughPoints(){
            return val >= 20;
        }

        public void add(int toAdd) {
            val += toAdd;
        }

        public String toString(){
            return String.valueOf(val);
        }

        public void reset() {
            val = 0;
        }
    }
}
