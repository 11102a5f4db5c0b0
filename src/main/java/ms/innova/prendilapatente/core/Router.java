package ms.innova.prendilapatente.core;

import java.util.ArrayList;
import java.util.Iterator;

import ms.innova.prendilapatente.PlpApplication;
import ms.innova.prendilapatente.items.Cella;
import ms.innova.prendilapatente.utils.Log;
import ms.innova.prendilapatente.utils.Utils;

public class Router {

    /**
     * Uses the local player's phase and current cell.
     */
    public static Percorso trovaPercorsoDaCella( int perPassi ){
        return trovaPercorsoDaCella(
            perPassi,
            PlpApplication.getDataHolderInstance().localPlayer.fase,
            PlpApplication.getDataHolderInstance().localPlayer.getCellaCorrente()
        );
    }

    /**
     * Builds a route one cell per step by recursing with one step fewer. It stops at zero steps,
     * at a null next cell, or at a fermata cell. A fermata cell is still included in the route.
     * The route's end phase is taken from the deepest call, so a phase change near the end carries
     * up.
     */
    public static Percorso trovaPercorsoDaCella( int perPassi, int perFase, Cella currentCell ){
        Log.msg(Log.Router, "trovaPercorsoDaCella fase :" + perFase + " passi : " + perPassi );
        Percorso toReturn = new Percorso();

        // WARNING! current cell potrebbe essere una cella a scelta, e quindi next() e' null!
        Cella newCell = currentCell.next();

        /**
         *      init return percorso
         */
        toReturn.setFase( perFase );

        /**
         *      if we're done with movements, stop
         */
        if( perPassi == 0 ){
            return toReturn;
        }

        switch( perFase ) {
            case 1:
                Log.msg(Log.Router, "FASE 1");
                toReturn.add(newCell);

                /**
                 *      ho passato la cella di partenza  ?
                 */
                if (PlpApplication.getDataHolderInstance().localPlayer.getMosse().size() > 0) {
                    if( PlpApplication.getDataHolderInstance().localPlayer.getCellaPartenza().getId() == newCell.getId() ){
                        Log.msg(Log.Router, "passo a FASE 2");
                        toReturn.setFase(2);
                    }
                } else {
                    Log.msg(Log.Router, "non hai mosse per passare alla fase 2");
                }
                break;

            case 2:
                Log.msg(Log.Router, "FASE 2");
                /**
                 *      recupero punti
                 */
                if (currentCell.isRecuperoPunti()) {
                    /**
                     *      rimetto a posto PI e P si
                     *          e recupero metri
                     */

                    if (PlpApplication.getDataHolderInstance().localPlayer.punti.hasEnoughPoints()) {
                        Log.msg(Log.Router, "fase 2 ho recuperato i punti!");
                        // This steps back to the cells two and three positions from the end of the
                        // history, so it needs at least three recorded moves. Those two cells use
                        // up two steps, which is why the recursion uses perPassi - 2 (none left
                        // after a single step).
                        Percorso mossePrecedenti = PlpApplication.getDataHolderInstance().localPlayer.getMosse();
                        toReturn.add(mossePrecedenti.get(mossePrecedenti.size() - 2));
                        toReturn.add(mossePrecedenti.get(mossePrecedenti.size() - 3));
                        newCell = mossePrecedenti.get(mossePrecedenti.size() - 3);

                        Percorso proseguimentoPercorso = trovaPercorsoDaCella(Math.max(perPassi - 2, 0), toReturn.getEndFase(), newCell);

                        toReturn.addAll(proseguimentoPercorso);
                        toReturn.setFase(proseguimentoPercorso.getEndFase());
                    }
                    // Without enough points the route stays empty and the piece does not leave the
                    // recovery cell.
                    return toReturn;
                }
                /**
                 *      se sono su grande cerchio import internal
                 */
                else if (currentCell.isGrandeCerchio()) {
                    // TODO : usare getNextStepsRandom() di cella
                    if (currentCell.hasInterna() && currentCell.getId() == PlpApplication.getDataHolderInstance().localPlayer.getCellaPartenza().getId()) {
                        newCell = PlpApplication.getDataHolderInstance().getCell(
                                PlpApplication.getDataHolderInstance().currentMatch.mappa,
                                currentCell.getIdInterna()
                        );
                    }
                    toReturn.add(newCell);
                }
                /**
                 *      incrocio/ferrovia/F2 puo' essere reale o gia' piazzato internamente
                 */
                else if( !currentCell.isAssicurazione() ) {
                    /**
                     *      SE NON HAI MANCANO I PUNTI
                     */
                    if( !PlpApplication.getDataHolderInstance().localPlayer.punti.hasEnoughPoints() ){
                        /**
                         *      senza punti sei cmq sulla cella interna P si
                         *           ( P si = P INTERNAL o P REALE)
                         */
                        if (currentCell.fase2 && currentCell.fase3) {
                            if( currentCell.hasInterna() ) {
                                newCell = PlpApplication.getDataHolderInstance().getCell(
                                        PlpApplication.getDataHolderInstance().currentMatch.mappa,
                                        currentCell.getIdInterna()
                                );
                            } else {
                                Utils.induciCrashDebug("Router-fase 2 recupero punti senza cella interna!");
                            }
                        }
                        /**
                         *      continuo dritto con la mossa successiva
                         */
                        else {
                            // Otherwise the internal cell is used only when there is no ordinary
                            // next cell.
                            if( newCell == null && currentCell.hasInterna() ){
                                newCell = PlpApplication.getDataHolderInstance().getCell(
                                        PlpApplication.getDataHolderInstance().currentMatch.mappa,
                                        currentCell.getIdInterna()
                                );
                            }
                            Log.msg(Log.Router, "continuo per successive");
                        }
                    }
                    /**
                     *      SE HAI I PUNTI
                     */
                    else {
                        /**
                         *      continuo dritto con la mossa successiva
                         *          PI = Piccolo Incrocio
                         */
                        Log.msg(Log.Router, "continuo per successive");
                    }
                    toReturn.add(newCell);
                }
                /**
                 *      COMPRA ASSICURAZIONE
                 */
                else {
                    // An assicurazione cell ends the move with an empty route.
                    return toReturn;
                }
                break;
            case 3:
                /**
                 *      ho raggiunto il centro tabellone
                 */
                if( currentCell.isCentroTabellone() ) {
                    return toReturn;
                } /**
                 *      POSSIBILE CATTURA
                 */
                else {
                    /**
                     *      ho attraversato un piccolo cerchio?
                     *          LO ABBANDONO SENZA CORRERE IL RISCHIO
                     */
                    if( currentCell.hasInterna() && currentCell.isPiccoloCerchio()  ){
                        newCell = PlpApplication.getDataHolderInstance().getCell(
                                PlpApplication.getDataHolderInstance().currentMatch.mappa,
                                currentCell.getIdInterna()
                        );
                    }
                    toReturn.add(newCell);
                }
                break;
            case 4:
                /**
                 *      aggiungo al percorso
                 */
                ArrayList<Cella> percorsoFinaleCompleto = PlpApplication.getDataHolderInstance().localPlayer.getPercorsoFinale();
                // The final route is walked backwards from its end, offset by the steps already
                // taken. The last element itself is never added. Example: size 6, 0 steps done, 3
                // steps rolled gives indices 4,3,2. A later roll of 3 gives 1,0 and then stops.
                int toti = percorsoFinaleCompleto.size() - 1;
                for( int i = 1; i <= toti && i <= perPassi; ){
                    Log.msg(Log.Router, "percorso : " + i + " / " + (toti+1) + " / " + PlpApplication.getDataHolderInstance().localPlayer.passiFattiSulPercorsoFinale);
                    int index = toti - ( PlpApplication.getDataHolderInstance().localPlayer.passiFattiSulPercorsoFinale + i );
                    if( index < 0 )
                        break;
                    else {
                        Log.msg(Log.Router, "FASE 4 : " + index + " of " + toti );
                        toReturn.add(percorsoFinaleCompleto.get(index));
                    }
                    i++;
                }
                // This changes the local player's counter directly. Phase 4 never recurses, so the
                // counter advances once per call.
                PlpApplication.getDataHolderInstance().localPlayer.passiFattiSulPercorsoFinale += toReturn.size();
                return toReturn;
        }

        /**
         *      if next cell is available, go ON
         *          l'entrata obbligata e' implicita per ogni cella speciale
         *          l'ERRORE richiede retrocessione
         *          IMPORTANTE : non e' previsto che arrivi ad avere newCell == null
         */
        if( newCell != null && !newCell.isFermata() ){
            Percorso proseguimentoPercorso = trovaPercorsoDaCella(perPassi - 1, toReturn.getEndFase(), newCell );
            toReturn.addAll(proseguimentoPercorso);

            /**
             *      aggiorno la fase del player in base alla fase del percrso complessivo
             */
            toReturn.setFase(proseguimentoPercorso.getEndFase());
        }

        return toReturn;
    }


    /**
     * A list of cells plus the phase reached at its end. A new instance starts at phase 0.
     */
    public static class Percorso extends ArrayList<Cella>{

        int fase;

        public boolean add( Cella cella ){
            return super.add(cella);
        }

        public void setFase( int fase) {
            this.fase = fase;
        }

        public int getEndFase(){
            return fase;
        }

        /**
         * The copy holds the same Cella references and keeps the end phase.
         */
        public Percorso duplicate(){
            Percorso toReturn = new Percorso();
            Iterator<Cella> it = this.iterator();
            while( it.hasNext() ) {
                toReturn.add(it.next());
            }
            toReturn.setFase( getEndFase() );
            return toReturn;
        }
    }

}
