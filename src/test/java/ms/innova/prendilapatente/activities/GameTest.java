/*
 * Plays board games on the GameActivity: play() walks the menus to a loaded board, roll() and
 * quiz() drive the dice and question screens a turn needs, and back() returns each screen's result
 * to the game as Android would. Every test shares the application's DataHolder and its
 * localPlayer, which play() first fills with leftovers from an earlier game so the token choice
 * can be seen to reset them. Board frames only advance through Gpu.frame and Gpu.run, so each
 * helper that waits does it by rendering frames with a cap and then asserting. A turn must go
 * roll, then quiz, because quiz() takes whatever screen the game starts next.
 */
package ms.innova.prendilapatente.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import host.Gpu;
import ms.innova.prendilapatente.DataHolder;
import ms.innova.prendilapatente.Host;
import ms.innova.prendilapatente.PlpApplication;
import ms.innova.prendilapatente.R;
import ms.innova.prendilapatente.core.GameCore;
import ms.innova.prendilapatente.core.Player;
import ms.innova.prendilapatente.items.Cella;
import ms.innova.prendilapatente.items.ClickableNodes;
import ms.innova.prendilapatente.items.Dado;
import ms.innova.prendilapatente.items.Domanda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A single-player board game from the game-type screen. Host side: view animations
 * follow the main looper's clock (a paused choreographer) and the looping music lasts an hour, so
 * neither warps nor floods the clock the board's frames run on.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * Set by play() so tests can pause, stop or resume the same game screen later.
     */
    ActivityController<GameActivity> controller;

    static DataHolder dh() {
        return PlpApplication.getDataHolderInstance();
    }

    static Player me() {
        return dh().localPlayer;
    }

    /** Game-type screen → board → single → city → licence → token → the game screen, loaded. */
    GameActivity play(int city, int licence, int token) {
        Host.media();
        // Follows the splash to the game-type screen, the first of the menus clicked below.
        Activity screen = Host.next(Robolectric.buildActivity(SlashscreenActivity.class).setup().get());
        // Each click starts the next menu screen and Host.next launches it; the loop ends on the
        // token screen, which is clicked separately after the leftovers are planted.
        for (int button : new int[]{R.id.gametype_tabellone, R.id.singlemultiplayer_single, city, licence}) {
            screen.findViewById(button).performClick();
            screen = Host.next(screen);
        }
        me().punti.add(7); // left from an earlier game: the token choice resets them
        // Like the points, phase 4 and an extra move on cell 36 of map 2 are leftovers; the Roma
        // test expects phase 1 and the start cell as the first move.
        me().fase = 4;
        me().getMosse().add(dh().getCell(2, 36));
        screen.findViewById(token).performClick();
        // Built here from the started intent, not through Host.launch, so the controller is kept
        // for later lifecycle calls.
        controller = Robolectric.buildActivity(GameActivity.class, Host.started(screen)).setup();
        GameActivity game = controller.get();
        ShadowChoreographer.setPaused(true);
        // Attaches a drawing surface, then renders 2.5 seconds of frames so the board finishes
        // loading; the Roma test checks the loading overlay is gone afterwards.
        Gpu.surface(game);
        Gpu.run(game, Duration.ofMillis(2500));
        return game;
    }

    /** Frames until the game starts another screen, which is launched. */
    static <T extends Activity> T next(GameActivity game) {
        // Peeks rather than takes, so the intent is still there for getNextStartedActivity to
        // consume on the next line.
        until(game, () -> shadowOf(game).peekNextStartedActivity() != null);
        return Host.launch(shadowOf(game).getNextStartedActivity());
    }

    /**
     * Renders up to 1500 frames, stopping as soon as the condition holds; the final assertion
     * fails the test instead of letting it hang.
     */
    static void until(GameActivity game, BooleanSupplier condition) {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            Gpu.frame(game);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The callee must have finished; its result code and data reach the caller through its own
     * starting intent, which carries the request the caller used.
     */
    static void back(Activity caller, Activity callee) {
        assertTrue(callee.isFinishing());
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(),
                shadowOf(callee).getResultIntent());
    }

    /**
     * Presses a fixed-result button on the dice screen (for example dadi_tira_5 gives a total of
     * 5) and hands the result back to the game.
     */
    static void roll(GameActivity game, int button) {
        until(game, () -> game.dicesEnabled);
        game.findViewById(R.id.game_dices).performClick();
        DadiActivity dadi = next(game);
        dadi.findViewById(button).performClick();
        back(game, dadi);
    }

    /** Answers right the quiz the game opens. */
    static DomandeActivity quiz(GameActivity game) {
        // Each answer is taken from the question itself, so every answer is right;
        // indexDomandaCorrente is one past the question on screen.
        DomandeActivity quiz = next(game);
        while (!quiz.isFinishing()) {
            Domanda domanda = quiz.domandeCorrenti.get(quiz.indexDomandaCorrente - 1);
            quiz.findViewById(domanda.isTrue() ? R.id.domande_button_vero : R.id.domande_button_falso).performClick();
            // Two seconds of looper time let the quiz show the next question or finish.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        }
        back(game, quiz);
        return quiz;
    }

    /**
     * The token's node sits 50 below the cell's coordinates on each axis, within 30 either way
     * while it may still be settling.
     */
    static void at(Cella cella) {
        assertEquals(cella.getId(), me().getCellaCorrente().getId());
        assertEquals(cella.getCoords().x - 50, me().getNode().getX(), 30);
        assertEquals(cella.getCoords().y - 50, me().getNode().getY(), 30);
    }

    /**
     * Looks up the cell on the current match's map.
     */
    static Cella cell(int id) {
        return dh().getCell(dh().currentMatch.mappa, id);
    }

    @Test
    public void singleGameOnRomaPlaysToTheLicence() {
        // Roma, licence B, city-car token: each roll below is fixed so the path to the licence is
        // known.
        GameActivity game = play(R.id.citta_roma, R.id.patente_b, R.id.segnalino_citycar);
        Cella start = me().getCellaPartenza();
        assertTrue(start.isCellaPartenza());
        at(start);
        assertEquals(1, me().fase);
        assertEquals(start, me().getMosse().get(0));
        assertEquals(View.GONE, game.loadingOverlay.getVisibility());
        // The token choice reset the planted 7 points to 0.
        assertEquals("0", game.playerScoreView.getText().toString());

        roll(game, R.id.dadi_tira_5);
        // A roll of 5 is shown as 2 on the right die and 3 on the left.
        assertEquals(face(game, 2), shadowOf(game.playerDadoDestroView.getDrawable()).getCreatedFromResId());
        assertEquals(face(game, 3), shadowOf(game.playerDadoSinistroView.getDrawable()).getCreatedFromResId());
        DomandeActivity q = quiz(game);
        Cella fuel = me().getCellaCorrente();
        assertTrue(fuel.isDistributore());
        at(fuel);
        // A fuel cell's quiz comes with sponsor 2 and draws from that cell's own deck.
        assertEquals(2, q.sponsor);
        assertEquals(fuel.getNumeroMazzo(), q.idMazzoCorrente);
        // All answers right on a fuel cell give 4 points here, so 0 becomes 4.
        assertEquals("4", game.playerScoreView.getText().toString());

        // Even a 12 ends on a fuel cell, still in phase 1, with points now 8.
        roll(game, R.id.dadi_tira_12);
        quiz(game);
        assertTrue(me().getCellaCorrente().isDistributore());
        assertEquals(8, me().punti.value());
        assertEquals(1, me().fase);

        roll(game, R.id.dadi_tira_12);
        q = quiz(game);
        // Landing on cell 32 moves the player to phase 2.
        at(cell(32));
        assertEquals(2, me().fase);
        // Until there are enough points, the game opens deck-0 quizzes on its own with dice off;
        // every right answer adds one point, so points grow by the quiz's size.
        while (!me().punti.hasEnoughPoints()) {
            int before = me().punti.value();
            assertFalse(game.dicesEnabled);
            q = quiz(game);
            assertEquals(0, q.idMazzoCorrente);
            assertEquals(before + q.domandeCorrenti.size(), me().punti.value());
        }
        roll(game, R.id.dadi_tira_5);
        quiz(game);
        at(cell(33));
        assertEquals(3, me().fase);
        assertEquals(View.VISIBLE, game.statusOverlay.getVisibility());

        // Cell 35 is reached only after the move animation, so frames are rendered until phase 4.
        roll(game, R.id.dadi_tira_2);
        until(game, () -> me().fase == 4);
        at(cell(35));
        assertEquals(4, me().fase);
        assertEquals(View.VISIBLE, game.statusOverlay.getVisibility());
        roll(game, R.id.dadi_tira_1);
        // The last roll of 1 reaches cell 36 and the game opens the end screen with status 1.
        WinActivity win = next(game);
        at(cell(36));
        assertEquals(4, me().fase);
        assertEquals(1, win.status);
        assertTrue(Host.next(win) instanceof GameTypeActivity);
    }

    @Test
    public void milanoAmGameRollsByButtonAndByShakingAndDrawsFromDeck99() throws InterruptedException {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer must exist before the dice screen is built so a shake can reach its
        // listener.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        GameActivity game = play(R.id.citta_milano, R.id.patente_am, R.id.segnalino_moto);
        assertEquals(2, dh().currentMatch.mappa);
        assertEquals("segnalino_moto", me().getSegnalino());
        assertTrue(me().getCellaPartenza() == cell(me().getCellaPartenza().getId()) && me().getCellaPartenza().isCellaPartenza());
        // The final route on Milano begins at cell 39.
        assertEquals(39, me().getPercorsoFinale().get(0).getId());
        assertEquals("0", game.playerScoreView.getText().toString());

        // Turn 0 rolls with the button, turn 1 with a shake; both take a random result.
        for (int turn = 0; turn < 2; turn++) {
            until(game, () -> game.dicesEnabled);
            game.findViewById(R.id.game_dices).performClick();
            DadiActivity dadi = next(game);
            if (turn == 0) {
                dadi.findViewById(R.id.dadi_tira).performClick();
            } else {
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{0, 0, 30}).build());
            }
            // Half a second in, the dice are still rolling and the right die already shows its
            // current face.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            assertFalse(dadi.isFinishing());
            assertEquals(face(dadi, dadi.dadoDestroFaccia), shadowOf(dadi.dadoDestro.getDrawable()).getCreatedFromResId());
            dadi.animationEndsAt = dadi.startedAnimationAt + 200; // its wall clock: the shortest roll
            // Real sleeps too, since the shortened end is on the wall clock; capped at 5 seconds
            // after the roll began.
            while (!dadi.isFinishing() && System.currentTimeMillis() < dadi.startedAnimationAt + 5000) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
            // The faces are read before the result goes back to the game.
            int right = dadi.dadoDestroFaccia, left = dadi.dadoSinistroFaccia;
            back(game, dadi);
            assertEquals(face(game, right), shadowOf(game.playerDadoDestroView.getDrawable()).getCreatedFromResId());
            assertEquals(face(game, left), shadowOf(game.playerDadoSinistroView.getDrawable()).getCreatedFromResId());
            Cella expected = me().getCellaCorrente();
            // Walks right + left cells but stops at the first stop cell after leaving; step 0
            // always moves, so a player standing on a stop cell still leaves it.
            for (int step = 0; step < right + left && (step == 0 || !expected.isFermata()); step++) {
                expected = expected.next();
            }
            int points = me().punti.value();
            DomandeActivity q = quiz(game);
            at(expected);
            for (Domanda domanda : q.domandeCorrenti) {
                assertEquals(99, domanda.getIdMazzo());
            }
            // Points grow by 4 when the landing cell is a fuel cell and otherwise stay the same.
            assertEquals(points + (expected.isDistributore() ? 4 : 0), me().punti.value());
        }
    }

    @Test
    public void linkTapOpensWebScreenAndCameraStaysOnMap() throws Exception {
        GameActivity game = play(R.id.citta_roma, R.id.patente_b, R.id.segnalino_crossover);
        GameCore core = game.gameCore;
        // The camera is private in GameCore, so it is read by reflection.
        OrthographicCamera camera = (OrthographicCamera) field(core, "camera");
        // The game opens at the minimum zoom, centred on the player's token.
        assertEquals(core.zoomMIN, core.zoom, 0.001);
        assertEquals(me().getNode().getX(), camera.position.x, 1);
        View view = game.gameViewWrap.getChildAt(0);

        // Five drags from bottom-left to top-right push the camera as far as it can go.
        for (int drag = 0; drag < 5; drag++) {
            touch(game, view, MotionEvent.ACTION_DOWN, 100, 1800);
            touch(game, view, MotionEvent.ACTION_MOVE, 1600, 300);
            touch(game, view, MotionEvent.ACTION_UP, 1600, 300);
        }
        // Half of 540 by 960 screen pixels, scaled by zoom: the lowest x and y the camera is held
        // to.
        assertEquals(540 * core.zoom, camera.position.x, 0.5);
        assertEquals(960 * core.zoom, camera.position.y, 0.5);

        Cella link = cell(1);
        // project gives y from the bottom of the screen, while touch y runs from the top, hence
        // 1920 minus y.
        Vector3 spot = camera.project(new Vector3(link.getCoords().x, link.getCoords().y, 0));
        touch(game, view, MotionEvent.ACTION_DOWN, spot.x, 1920 - spot.y);
        touch(game, view, MotionEvent.ACTION_UP, spot.x, 1920 - spot.y);
        WebActivity web = next(game);
        // The web screen's title and URL come from the tapped link cell.
        assertEquals(new ClickableNodes(link).getTitle(), web.topbarTitle.getText().toString());
        assertEquals("https://example.org/sicurezza-stradale", shadowOf(web.webview).getLastLoadedUrl());

        touch(game, view, MotionEvent.ACTION_DOWN, 540, 100);
        // A second pointer (index 1) comes down 1700 pixels from the first; the move brings them
        // 100 apart, a pinch out.
        touch(game, view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 540, 100, 540, 1800);
        touch(game, view, MotionEvent.ACTION_MOVE, 540, 900, 540, 1000);
        // Zoom stops at 4000/1920, where 1920 screen pixels span 4000 world units; y is then
        // pinned at 2000 and x stays within its bounds.
        assertEquals(4000f / 1920, core.zoom, 0.001);
        assertEquals(2000, camera.position.y, 0.5);
        assertTrue(camera.position.x >= 540 * core.zoom && camera.position.x <= 4000 - 540 * core.zoom);

        // Tapping the avatar recentres on the token and resets the zoom over the next 1.2 seconds
        // of frames.
        game.playerAvatarView.performClick();
        Gpu.run(game, Duration.ofMillis(1200));
        assertEquals(me().getNode().getX(), camera.position.x, 1);
        assertEquals(me().getNode().getY(), camera.position.y, 1);
        assertEquals(core.zoomMIN, core.zoom, 0.001);
    }

    /**
     * Builds one pointer per x,y pair with ids 0, 1 and so on (an odd last value is ignored),
     * dispatches the event, then renders a frame so GameCore handles it.
     */
    static void touch(GameActivity game, View view, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        Gpu.frame(game);
    }

    /**
     * Reads a field declared on the owner's own class; an inherited field throws
     * NoSuchFieldException.
     */
    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void quizResultsApplyByCell() {
        // Each answer() below plants the moves and the current cell, then sends a quiz result for
        // the last one.
        GameActivity game = play(R.id.citta_roma, R.id.patente_b, R.id.segnalino_oldclassic);
        me().punti.add(10);
        // 1 right and 2 wrong on cell 4: the score drops from 10 to 8 and the player stays there.
        answer(game, 1, 2, 3, 4);
        until(game, () -> game.dicesEnabled);
        assertEquals("8", game.playerScoreView.getText().toString());
        assertEquals(4, me().getCellaCorrente().getId());

        // All wrong after moving from 16 to 2: the player goes back to 16 and the moves keep only
        // the four up to it.
        answer(game, 0, 1, 13, 14, 15, 16, 1, 2);
        until(game, () -> game.dicesEnabled);
        at(cell(16));
        assertEquals(7, me().punti.value());
        assertEquals(4, me().getMosse().size());

        // All right: no movement, and the dice come back at once without waiting for frames.
        answer(game, 1, 0, 9, 10);
        assertTrue(game.dicesEnabled);
        assertEquals(10, me().getCellaCorrente().getId());

        // Phase 2 moves the rules: 2 right and 1 wrong after 7, 27, 28 send the player back to 27
        // and keep phase 2.
        me().fase = 2;
        answer(game, 2, 1, 7, 27, 28);
        until(game, () -> game.dicesEnabled);
        at(cell(27));
        assertEquals(2, me().fase);

        answer(game, 0, 1, 28, 31, 33);
        until(game, () -> game.dicesEnabled);
        at(cell(31));

        // All right on 33 in phase 2 opens phase 3 and shows the status overlay.
        answer(game, 2, 0, 28, 31, 33);
        assertEquals(3, me().fase);
        assertEquals(View.VISIBLE, game.statusOverlay.getVisibility());
        assertTrue(game.dicesEnabled);

        me().fase = 2;
        // On cell 32 in phase 2 without enough points, a deck-0 recovery quiz opens and the dice
        // stay off.
        answer(game, 2, 1, 31, 32);
        assertEquals(9, me().punti.value());
        DomandeActivity recovery = next(game);
        assertEquals(0, recovery.idMazzoCorrente);
        assertFalse(game.dicesEnabled);
    }

    @Test
    public void aGameScreenMadeAgainOnTheRecoveryCellWithoutPointsOpensOneQuiz() {
        play(R.id.citta_roma, R.id.patente_b, R.id.segnalino_citycar);
        // No points since the token choice, and now on the recovery cell.
        me().setCurrentCell(cell(32));
        controller.pause().stop();
        // A new game screen built without an intent, as after the old one was stopped.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        Gpu.surface(game);
        Gpu.run(game, Duration.ofMillis(3000));
        assertEquals(0, ((DomandeActivity) next(game)).idMazzoCorrente);
        // Exactly one quiz: the game starts nothing after it.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    /** The quiz on the last of the given cells (the moves so far) returns these counts. */
    static void answer(GameActivity game, int right, int wrong, int... moves) {
        // Moves must not be empty: the last one becomes the current cell.
        me().getMosse().clear();
        for (int id : moves) {
            me().getMosse().add(cell(id));
        }
        me().setCurrentCell(cell(moves[moves.length - 1]));
        // Dice off first, so tests can tell whether the result turned them back on.
        game.dicesEnabled = false;
        Intent data = new Intent().putExtra("risposteCorrette", right).putExtra("risposteErrate", wrong)
                .putExtra("domandeTotali", right + wrong);
        game.onActivityResult(game.REQUEST_CODE_DOMANDE, Activity.RESULT_OK, data);
        // Runs whatever the result posted on the main looper.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void abandonFromInGameSettingsEndsTheGameAsLeft() {
        GameActivity game = play(R.id.citta_milano, R.id.patente_b, R.id.segnalino_citycar);
        assertTrue(dh().player.isPlaying());
        game.findViewById(R.id.game_settings).performClick();
        // Pausing the game screen stops the music.
        controller.pause();
        assertFalse(dh().player.isPlaying());
        ActivityController<SettingsInGameActivity> settings =
                Robolectric.buildActivity(SettingsInGameActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        settings.get().findViewById(R.id.impostazioni_abbandona).performClick();
        // The settings screen is paused before its result returns, as when the game comes back to
        // the front.
        settings.pause();
        back(game, settings.get());
        controller.resume();
        assertTrue(dh().player.isPlaying());
        WinActivity win = next(game);
        // Status 4 is the player's own abandon, with its label text.
        assertEquals(4, win.status);
        assertEquals("HAI ABBANDONATO LA PARTITA", win.textView.getText().toString());
        assertTrue(Host.next(win) instanceof GameTypeActivity);
    }

    @Test
    public void gameOpenedWithEmptyDataHolderOpensSplash() {
        Host.media();
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Nothing was loaded in this test, so the game marks ignoreLoad and its next screen is the
        // splash.
        assertTrue(game.ignoreLoad);
        assertTrue(Host.next(game) instanceof SlashscreenActivity);
    }

    /**
     * The drawable resource for face n, compared with the resource each die view was created from.
     */
    static int face(Activity a, int n) {
        return Dado.getImageForNum(a, n);
    }
}
