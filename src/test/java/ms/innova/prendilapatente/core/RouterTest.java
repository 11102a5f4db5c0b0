/*
 * Tests Router paths, Player.retrocedi and the arrival routes on the Roma and Milano boards. Each
 * test calls Host.start before using the shared DataHolder. player replaces the current match and
 * the local player, so each call starts from clean player state. route places that player on a
 * cell and asks Router for a path. Its result also depends on the player's points and recorded
 * moves.
 */
package ms.innova.prendilapatente.core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ms.innova.prendilapatente.DataHolder;
import ms.innova.prendilapatente.Host;
import ms.innova.prendilapatente.PlpApplication;
import ms.innova.prendilapatente.items.Cella;

import static org.junit.Assert.assertEquals;

/** Router, Player.retrocedi and the arrival routes on the shipped Roma and Milano boards. */
@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    static DataHolder dh() {
        return PlpApplication.getDataHolderInstance();
    }

    /** The local player on the given board with the given token, at start cell 7, its start recorded. */
    static Player player(int mappa, String segnalino) {
        // The map must be set before cell(7) is read, since cell looks it up through
        // currentMatch.mappa.
        dh().currentMatch = new Match(false);
        dh().currentMatch.mappa = mappa;
        dh().currentMatch.patente = Match.PATENTE_B;
        Player me = dh().localPlayer = new Player(true);
        me.setSegnalino(segnalino);
        me.setStartCell(cell(7));
        me.setCurrentCell(cell(7));
        me.bindSegnalino(null);
        return me;
    }

    static Cella cell(int id) {
        return dh().getCell(dh().currentMatch.mappa, id);
    }

    /** Ids of the route from the given cell in the given phase, its end phase last. */
    static List<Integer> route(int from, int fase, int passi) {
        // The player is moved onto the start cell first, so the router sees the player standing
        // where the path begins.
        dh().localPlayer.setCurrentCell(cell(from));
        Router.Percorso percorso = Router.trovaPercorsoDaCella(passi, fase, cell(from));
        List<Integer> ids = ids(percorso);
        // The last element is the end phase, not a cell: list(8, 9, 10, 11, 12, 1) means cells 8
        // to 12, ending in phase 1.
        ids.add(percorso.getEndFase());
        return ids;
    }

    static List<Integer> ids(List<Cella> cells) {
        List<Integer> ids = new ArrayList<>();
        for (Cella cella : cells) {
            ids.add(cella.getId());
        }
        return ids;
    }

    static List<Integer> list(Integer... ids) {
        // Returns a mutable copy, because List.of is fixed-size and route appends to its list.
        return new ArrayList<>(List.of(ids));
    }

    @Test
    public void routesFollowThePhasesOnBothBoards() {
        Host.start();
        for (int mappa : new int[]{DataHolder.Roma, DataHolder.Milano}) {
            Player me = player(mappa, "segnalino_smart");
            assertEquals(list(8, 9, 10, 11, 12, 1), route(7, 1, 12));
            // From 4, five steps pass 5, 6 and 7, then turn onto 27 and 28 and end in phase 2.
            assertEquals(list(5, 6, 7, 27, 28, 2), route(4, 1, 5));
            assertEquals(list(31, 32, 2), route(28, 2, 6));
            assertEquals(list(2), route(32, 2, 6));
            assertEquals(list(2), route(33, 2, 6));

            me.punti.add(20);
            // With 20 points the branch after 31 leads to 33 instead of 32.
            assertEquals(list(31, 33, 2), route(28, 2, 6));
            me.getMosse().addAll(List.of(cell(27), cell(28), cell(31), cell(32)));
            // With moves 27, 28, 31, 32 recorded, the route from 32 goes back to 31 and 28, then
            // forward to 31 and 33.
            assertEquals(list(31, 28, 31, 33, 2), route(32, 2, 6));
            assertEquals(list(31, 28, 2), route(32, 2, 1));

            assertEquals(list(34, 35, 3), route(33, 3, 6));
            assertEquals(list(35, 3), route(34, 3, 1));
            assertEquals(list(31, 33, 3), route(28, 3, 6));

            assertEquals(list(36, 35), ids(me.getPercorsoFinale()));
            assertEquals(list(36, 4), route(35, 4, 4));
            // In phase 4 the route walks the token's arrival path, and one step on it is counted.
            assertEquals(1, me.passiFattiSulPercorsoFinale);
            assertEquals(list(4), route(36, 4, 4));
        }
    }

    @Test
    public void retrocediWalksBackAlongTheMoves() {
        Host.start();
        Player me = player(DataHolder.Roma, "segnalino_mini");
        // Three steps from 7 record the moves 7, 8, 9, 10.
        me.movedOnRoute(Router.trovaPercorsoDaCella(3));
        me.fase = 2;
        assertEquals(list(7, 8, 9, 10), ids(me.getMosse()));

        Router.Percorso back = me.retrocedi(2);
        // Going back two steps returns 9 and 8 and trims the moves to 7 and 8.
        assertEquals(list(9, 8), ids(back));
        assertEquals(2, back.getEndFase());
        assertEquals(list(7, 8), ids(me.getMosse()));

        // Going back never passes the first recorded cell, so one move always remains.
        assertEquals(list(7), ids(me.retrocedi(5)));
        assertEquals(list(), ids(me.retrocedi(1)));
        assertEquals(1, me.getMosse().size());
    }

    @Test
    public void arrivalRoutesLeadFromTheTokensColourToTheCentre() {
        Host.start();
        String[] tokens = {"segnalino_smart", "segnalino_mini", "segnalino_maggiolino", "segnalino_moto"};
        for (int mappa : new int[]{DataHolder.Roma, DataHolder.Milano}) {
            for (int i = 0; i < tokens.length; i++) {
                // The token at index i arrives on cell 36 + i and then reaches 35.
                assertEquals(list(36 + i, 35), ids(player(mappa, tokens[i]).getPercorsoFinale()));
            }
            Cella centre = dh().getCellByNumber(mappa, 10000);
            assertEquals(list(7, 27, 28, 31, 33, 34, 35), ids(dh().trovaPercorsoDaCellaACella(cell(7), centre)));
            assertEquals(list(15, 25, 26, 31, 33, 34, 35), ids(dh().trovaPercorsoDaCellaACella(cell(15), centre)));
        }
    }
}
