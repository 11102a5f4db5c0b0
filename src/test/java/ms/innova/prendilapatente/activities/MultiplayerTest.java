/*
 * Plays a multiplayer match through the app's screens under Robolectric, with the test acting as
 * the remote opponent. send builds JSON messages keyed by "action" and passes them to
 * Opponent.send, while take and none read back what the app sent through Opponent.poll.
 * matchmaking walks the game-type screens, and join and ready run the start handshake and open
 * GameActivity into the game field. over and back model another screen coming in front and then
 * returning. They must be called in pairs, because over stores the launch Intent in request for
 * back to use. Messages are read in order, and take discards anything before the action it looks
 * for.
 */
package ms.innova.prendilapatente.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.games.Games.RealTimeMultiplayer.Opponent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import host.Gpu;
import ms.innova.prendilapatente.DataHolder;
import ms.innova.prendilapatente.Host;
import ms.innova.prendilapatente.PlpApplication;
import ms.innova.prendilapatente.R;
import ms.innova.prendilapatente.items.Cella;
import ms.innova.prendilapatente.items.Dado;
import ms.innova.prendilapatente.items.Domanda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A match against the opponent, played here as a second copy of the game would play it. */
@RunWith(RobolectricTestRunner.class)
public class MultiplayerTest {

    /**
     * The app's shared DataHolder, assigned in matchmaking; every read of match, players or board
     * must come after that call.
     */
    private DataHolder data;
    /**
     * Controller of the GameActivity opened by ready; over pauses it and back resumes it.
     */
    private ActivityController<GameActivity> game;
    /**
     * Intent of the screen the game last opened, saved by over so back can deliver that screen's
     * result to the game.
     */
    private Intent request;

    @Before
    public void setUp() {
        // Opponent is used only through static calls, so its state is reset before each test.
        Opponent.reset();
    }

    @Test
    public void matchFromGameTypeScreenPlaysBothTurnsUntilTheOpponentWins() throws Exception {
        // play(false) makes the opponent's start number higher, so the opponent moves first and
        // the dice stay disabled.
        GameActivity g = play(false);
        assertFalse(data.currentMatch.isLocalPlayerTurn());
        assertFalse(g.dicesEnabled);
        assertEquals("segnalino_mini_alt", data.opponentPlayer.getSegnalino());
        int o = data.opponentPlayer.getCellaPartenza().getId();
        // ready sends 22 minus the app's cell as the opponent's start; for example, a local start
        // of 7 gives the opponent 15.
        assertEquals(22 - data.localPlayer.getCellaPartenza().getId(), o);
        assertEquals(View.VISIBLE, g.opponentbar.getVisibility());
        assertEquals(View.VISIBLE, g.playerbar.getVisibility());
        at(data.opponentPlayer.getCellaPartenza());

        // The opponent reports a roll of 2 and 3; after 2.5 s of frames, the left opponent die
        // must show the face for dado2.
        send("pass_punti_dadi", "dado1", 2, "dado2", 3);
        Gpu.run(g, Duration.ofMillis(2500));
        assertEquals(Dado.getImageForNum(g, 3), shadowOf(g.opponentDadoSinistroView.getDrawable()).getCreatedFromResId());
        String route = "";
        // Builds a five-cell route on the 16-cell ring, wrapping 16 to 1; with o = 15 it is
        // "16|1|2|3|4".
        for (int i = 1; i <= 5; i++) {
            route += (i > 1 ? "|" : "") + ((o + i - 1) % 16 + 1);
        }
        send("moving_on_route", "movements", route);
        // With o = 15 the end is (15 + 4) % 16 + 1 = 4. The current cell changes as soon as the
        // message arrives, but the token needs 4 s of frames to get there.
        Cella end = data.getCell(DataHolder.Roma, (o + 4) % 16 + 1);
        assertSame(end, data.opponentPlayer.getCellaCorrente());
        Gpu.run(g, Duration.ofMillis(4000));
        at(end);

        Domanda q = data.getMazzi().get(end.getNumeroMazzo()).get(0);
        // The question reaches the app as "text||image", and the app shows it in a DomandeActivity
        // in dummyMode.
        send("on_domande_ready", "arrayDomande", new JSONArray().put(q.getTestoDomanda() + "||" + q.getImmagine()));
        ActivityController<DomandeActivity> quiz = over();
        assertTrue(quiz.get().dummyMode);
        assertEquals(q.getTestoDomanda(), quiz.get().domandaView.getText().toString());
        // The opponent's wrong answer to question 1 is counted on the local quiz screen.
        send("on_risposta", "indiceDomanda", 1, "esatta", false);
        assertEquals(1, quiz.get().domandeErrate);
        send("points_updated", "points", 3);
        send("pass_turn");
        // After pass_turn and 3 s of idle time the quiz finishes, but the dice stay off until the
        // game resumes.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(quiz.get().isFinishing());
        assertFalse(g.dicesEnabled);
        // No result is delivered here; on resume the game shows the opponent's 3 points and
        // enables the dice.
        back(quiz, false);
        assertEquals("3", g.opponentScoreView.getText().toString());
        assertTrue(g.dicesEnabled);

        roll(g, R.id.dadi_tira_5);
        // Each take drops every earlier message, so the app must send pass_punti_dadi,
        // moving_on_route, points_updated and on_domande_ready in this order.
        JSONObject rolled = take("pass_punti_dadi");
        assertEquals(5, rolled.getInt("dado1") + rolled.getInt("dado2"));
        Gpu.run(g, Duration.ofMillis(5000));
        String[] moves = take("moving_on_route").getString("movements").split("\\|");
        assertEquals(5, moves.length);
        // The last cell of the sent route must be where the local player now stands.
        assertEquals(data.localPlayer.getCellaCorrente().getId(), Integer.parseInt(moves[4]));
        assertEquals(4, take("points_updated").getInt("points"));
        quiz = over();
        DomandeActivity d = quiz.get();
        // The app sends the opponent the same number of questions it shows locally.
        assertEquals(d.domandeCorrenti.size(), take("on_domande_ready").getJSONArray("arrayDomande").length());
        for (int i = 1; i <= d.domandeCorrenti.size(); i++) {
            d.findViewById(R.id.domande_button_vero).performClick();
            // Each tap sends on_risposta with a 1-based index and whether "vero" was the right
            // answer; 2 s of idle time then moves to the next question.
            JSONObject verdict = take("on_risposta");
            assertEquals(i, verdict.getInt("indiceDomanda"));
            assertEquals(d.domandeCorrenti.get(i - 1).isTrue(), verdict.getBoolean("esatta"));
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        }
        back(quiz, true);
        // pass_turn must follow the quiz result, and the dice stay off for the opponent's turn.
        take("pass_turn");
        assertFalse(g.dicesEnabled);

        send("on_hai_perso");
        // The opponent declares the local loss and then leaves. The end screen must say LOSE, and
        // the leave must start no further screen.
        Opponent.leave();
        assertEquals(WinActivity.STATUS_LOSE, end(g));
        assertNull(shadowOf(g).getNextStartedActivity());
    }

    @Test
    public void sharedStartCellOrEqualNumberRollsAgainThenTheLocalWinReachesTheOpponent() throws Exception {
        SegnalinoActivity segnalino = matchmaking();
        JSONObject mine = join();
        int k = mine.getInt("randNumber"), first = mine.getInt("cell_id");
        // The opponent claims the app's own first cell. Its number is one lower, or 1 when the app
        // drew 0. Sharing the cell makes the app draw a new start.
        send("start_position_check", "segnalino", "segnalino_mini", "cell_id", mine.getInt("cell_id"), "randNumber", k == 0 ? 1 : k - 1);
        mine = take("start_position_check");
        assertEquals(data.localPlayer.getCellaPartenza().getId(), mine.getInt("cell_id"));
        assertSame(data.localPlayer.getCellaPartenza(), data.localPlayer.getCellaCorrente());
        // Equal numbers until the app draws its first cell again, where the first check would tie once more.
        do {
            send("start_position_check", "segnalino", "segnalino_mini", "cell_id", 22 - mine.getInt("cell_id"), "randNumber", mine.getInt("randNumber"));
            mine = take("start_position_check");
        } while (mine.getInt("cell_id") != first);
        // While starts keep tying, the selection screen must not open the game.
        assertNull(shadowOf(segnalino).peekNextStartedActivity());

        GameActivity g = ready(segnalino, mine, true);
        assertTrue(data.currentMatch.isLocalPlayerTurn());
        assertTrue(g.dicesEnabled);
        // Puts the local player in phase 4 on the centre cell (number 10000). A fixed roll of 1
        // then makes the app send on_hai_perso and show WIN.
        data.localPlayer.fase = 4;
        data.localPlayer.setCurrentCell(data.getCellByNumber(DataHolder.Roma, 10000));
        roll(g, R.id.dadi_tira_1);
        Gpu.run(g, Duration.ofMillis(3000));
        take("on_hai_perso");
        assertEquals(WinActivity.STATUS_WIN, end(g));
    }

    @Test
    public void aWrongAnswerStepsBackAndPassesTheTurnOnce() throws Exception {
        GameActivity g = play(true);
        roll(g, R.id.dadi_tira_2);
        Gpu.run(g, Duration.ofMillis(3000));
        ActivityController<DomandeActivity> quiz = over();
        DomandeActivity d = quiz.get();
        for (int i = 0; i < d.domandeCorrenti.size(); i++) {
            // Each tap is the opposite of the correct answer, so every answer is wrong.
            d.findViewById(d.domandeCorrenti.get(i).isTrue() ? R.id.domande_button_falso : R.id.domande_button_vero).performClick();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        }
        back(quiz, true);
        Gpu.run(g, Duration.ofMillis(3000));
        take("pass_turn");
        // take finds one pass_turn, and none then checks that no second one follows in the queue.
        none("pass_turn");
        // The next ring cell after the opponent's start; for example, 15 gives 16 and 16 gives 1.
        Cella next = data.getCell(DataHolder.Roma, data.opponentPlayer.getCellaPartenza().getId() % 16 + 1);
        send("moving_on_route", "movements", String.valueOf(next.getId()));
        Gpu.run(g, Duration.ofMillis(2000));
        at(next);
    }

    @Test
    public void aLeaveAfterTheEndScreenDoesNotEndTheNextMatch() throws Exception {
        GameActivity g = play(false);
        send("on_hai_perso");
        // The LOSE screen's intent is captured before the game pauses, and the opponent leaves
        // only after that.
        Intent lost = Host.started(g);
        game.pause();
        Opponent.leave();
        Activity screen = Host.next(Host.launch(lost));
        // A new match runs from the screen that the end screen leads to, and the earlier leave
        // must not start any screen from the new game.
        g = ready(matchmaking(screen), join(), false);
        assertNull(shadowOf(g).getNextStartedActivity());
    }

    @Test
    public void abandoningTellsTheOpponent() throws Exception {
        GameActivity g = play(true);
        g.findViewById(R.id.game_settings).performClick();
        ActivityController<SettingsInGameActivity> settings = over();
        settings.get().findViewById(R.id.impostazioni_abbandona).performClick();
        back(settings, true);
        // A local abandon sends innerAction_opponent_gone without a "motivation" key.
        assertFalse(take("innerAction_opponent_gone").has("motivation"));
        assertEquals(WinActivity.STATUS_LOSE_FOR_LEAVE, end(g));
    }

    @Test
    public void theOpponentAbandoningEndsTheGame() throws Exception {
        GameActivity g = play(false);
        send("innerAction_opponent_gone");
        assertEquals(WinActivity.STATUS_WIN_FOR_DISCONNECTION, end(g));
    }

    @Test
    public void theOpponentDroppingOutDuringTheQuizEndsTheGameWhenItReturns() throws Exception {
        GameActivity g = play(true);
        roll(g, R.id.dadi_tira_5);
        Gpu.run(g, Duration.ofMillis(5000));
        ActivityController<DomandeActivity> quiz = over();
        // The opponent drops while the quiz is in front; the end screen appears only after the
        // quiz returns its result to the game.
        Opponent.drop();
        back(quiz, true);
        assertEquals(WinActivity.STATUS_WIN_FOR_DISCONNECTION, end(g));
    }

    @Test
    public void backOrAFailedRoomDuringMatchmakingLeavesTheRoom() {
        SegnalinoActivity segnalino = matchmaking();
        segnalino.onBackPressed();
        // Back hides the loader, leaves the room and stops waiting, and tapping the city car again
        // restarts the wait.
        assertEquals(View.GONE, segnalino.loadingView.getVisibility());
        assertTrue(Opponent.roomLeft());
        assertFalse(Opponent.isWaiting());
        segnalino.findViewById(R.id.segnalino_citycar).performClick();
        assertTrue(Opponent.isWaiting());

        Opponent.fail(6); // a network error
        assertEquals(View.GONE, segnalino.loadingView.getVisibility());
        assertTrue(Opponent.roomLeft());
        segnalino.findViewById(R.id.segnalino_citycar).performClick();
        assertTrue(Opponent.isWaiting());
    }

    /** The opponent's token stands on the cell (drawn 50 off its centre). */
    private void at(Cella cell) {
        // The token node's position plus 50 must lie within 20 px of the cell's coordinates on
        // each axis.
        assertEquals(cell.getCoords().x, data.opponentPlayer.getNode().getX() + 50, 20);
        assertEquals(cell.getCoords().y, data.opponentPlayer.getNode().getY() + 50, 20);
    }

    /** The dice screen, closed by one of its fixed-roll buttons. */
    private void roll(GameActivity g, int button) {
        // Opens DadiActivity through over; the fixed-roll button closes it, and back hands the
        // roll to the game as a result.
        g.dices.performClick();
        ActivityController<DadiActivity> dice = over();
        dice.get().findViewById(button).performClick();
        back(dice, true);
    }

    /** From the game-type screen: board, multi, Roma, B, city car; matchmaking then waits. */
    private SegnalinoActivity matchmaking() {
        return matchmaking(Host.start());
    }

    private SegnalinoActivity matchmaking(Activity screen) {
        // Everything else in the test reads data, so this is where it first becomes usable.
        data = PlpApplication.getDataHolderInstance();
        assertTrue(data.getPlayGamesHelper().isConnected());
        // Each click opens the next screen, and Host.next switches to it; the order of the ids is
        // the order of the screens.
        for (int id : new int[]{R.id.gametype_tabellone, R.id.singlemultiplayer_multi, R.id.citta_roma, R.id.patente_b}) {
            screen.findViewById(id).performClick();
            screen = Host.next(screen);
        }
        screen.findViewById(R.id.segnalino_citycar).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.segnalino_loading).getVisibility());
        assertTrue(Opponent.isWaiting());
        return (SegnalinoActivity) screen;
    }

    /** The opponent joins; both copies send ready_to_begin_comm; returns the app's start_position_check. */
    private JSONObject join() throws JSONException {
        Opponent.join();
        // The app must announce ready_to_begin_comm before the opponent does; only after the
        // opponent's reply does the app send its start check.
        take("ready_to_begin_comm");
        send("ready_to_begin_comm");
        return take("start_position_check");
    }

    /**
     * The opponent's check: the other start cell and a number below (local first) or above the app's;
     * at the range's edge an equal number, which makes the app roll again. Then the game opens.
     */
    private GameActivity ready(Activity segnalino, JSONObject mine, boolean localFirst) throws JSONException {
        while (true) {
            // Allowed numbers are 0 to 9999. At an edge the opponent sends an equal number, for
            // example k = 0 with localFirst; the app then draws again, and the loop answers its
            // new check.
            int k = mine.getInt("randNumber"), theirs = localFirst ? k - 1 : k + 1;
            if (theirs < 0 || theirs > 9999) theirs = k;
            send("start_position_check", "segnalino", "segnalino_mini", "cell_id", 22 - mine.getInt("cell_id"), "randNumber", theirs);
            if (theirs != k) break;
            mine = take("start_position_check");
        }
        // The game opens from the intent the selection screen started. After 3 s of frames, none
        // drains the queue and checks that no start check came late.
        game = Robolectric.buildActivity(GameActivity.class, Host.started(segnalino)).setup();
        Gpu.surface(game.get());
        Gpu.run(game.get(), Duration.ofMillis(3000));
        none("start_position_check");
        return game.get();
    }

    private GameActivity play(boolean localFirst) throws JSONException {
        SegnalinoActivity segnalino = matchmaking();
        return ready(segnalino, join(), localFirst);
    }

    /** The screen the game opened comes in front: the game pauses, as on a device. */
    private <T extends Activity> ActivityController<T> over() {
        // The game is paused after the front screen's intent is read, as on a device.
        request = Host.started(game.get());
        game.pause();
        return Host.controller(request);
    }

    /** The front screen finished: it pauses, its result (if asked for) reaches the game, which resumes. */
    private void back(ActivityController<? extends Activity> front, boolean forResult) {
        assertTrue(front.get().isFinishing());
        front.pause();
        if (forResult) {
            // The result is tied to the request from the matching over, so each back must follow
            // its own over.
            shadowOf(game.get()).receiveResult(request, shadowOf(front.get()).getResultCode(), shadowOf(front.get()).getResultIntent());
        }
        game.resume();
        Gpu.run(game.get(), Duration.ofMillis(1000));
    }

    /** The end screen the game opened: its status, and the room is closed. */
    private int end(GameActivity g) {
        WinActivity win = Host.next(g);
        // Reaching the end screen must also have left the room.
        assertTrue(Opponent.roomLeft());
        return win.status;
    }

    private static void send(String action, Object... kv) throws JSONException {
        JSONObject m = new JSONObject().put("action", action);
        // Arguments alternate key then value. For example, ("pass_punti_dadi", "dado1", 2,
        // "dado2", 3) gives {"action":"pass_punti_dadi","dado1":2,"dado2":3}.
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        Opponent.send(m.toString());
    }

    /** Reads every message the app sent: none is that action. */
    private static void none(String action) throws JSONException {
        // Drains the whole queue, so later takes see only messages sent after this call.
        for (String s; (s = Opponent.poll()) != null; ) {
            assertFalse(s, new JSONObject(s).getString("action").equals(action));
        }
    }

    private static JSONObject take(String action) throws JSONException {
        // Messages before the first match are discarded; if the queue empties first, the test
        // fails.
        for (String s; (s = Opponent.poll()) != null; ) {
            JSONObject m = new JSONObject(s);
            if (m.getString("action").equals(action)) {
                return m;
            }
        }
        throw new AssertionError("the app sent no " + action);
    }
}
