/*
 * Checks the menus reached from the game-type screen: the overlay with its checkbox, the deck
 * browser, the settings boxes and links, the end screen, the return to the splash when the holder
 * is empty, and how music follows screen pause and resume. Tests reach screens through Host.start
 * and Host.open, so each step launches the screen its tap started. A second Host.start in the same
 * test runs the splash again with the preferences the first run wrote, which is how the tests
 * check what survives a restart. The device id set before each test is what the settings' codes
 * URL ends with.
 */
package ms.innova.prendilapatente.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ms.innova.prendilapatente.DataHolder;
import ms.innova.prendilapatente.Host;
import ms.innova.prendilapatente.PlpApplication;
import ms.innova.prendilapatente.R;
import ms.innova.prendilapatente.items.Mazzo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The menus, settings, web and end screens, recovery and music. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Before
    public void deviceId() {
        // The settings' codes URL must end with this id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev42");
    }

    private static DataHolder data() {
        return PlpApplication.getDataHolderInstance();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The resource id the image's drawable was created from.
     */
    private static int image(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tickedOverlayStaysAwayAfterRestartAndButtonsOpenScreens() {
        Activity game = Host.start();
        assertEquals(View.VISIBLE, visibility(game, R.id.gametype_simoncelli_layout));
        game.findViewById(R.id.gametype_simoncelli_checkbox).performClick();
        // A ticked box shows "V" as its text.
        assertEquals("V", text(game, R.id.gametype_simoncelli_checkbox));
        game.findViewById(R.id.gametype_simoncelli_layout).performClick();
        assertEquals(View.GONE, visibility(game, R.id.gametype_simoncelli_layout));
        // Hiding the overlay while ticked stores false for good.
        assertFalse(prefs().getBoolean("prendilapatente.showSimoncelliOverlay", true));

        game = Host.start();
        assertEquals(View.GONE, visibility(game, R.id.gametype_simoncelli_layout));
        // Host.open taps on the same game-type screen each time, launching the new screen it
        // starts.
        assertTrue(Host.open(game, R.id.gametype_mazzo) instanceof MazziActivity);
        assertTrue(Host.open(game, R.id.topbar_settings) instanceof SettingsActivity);
    }

    @Test
    public void untickedOverlayHidesForThisRunOnly() {
        Activity game = Host.start();
        game.findViewById(R.id.gametype_simoncelli_checkbox).performClick();
        game.findViewById(R.id.gametype_simoncelli_checkbox).performClick();
        // Ticked twice, the box is unticked again and shows no text.
        assertEquals("", text(game, R.id.gametype_simoncelli_checkbox));
        game.findViewById(R.id.gametype_simoncelli_layout).performClick();
        assertEquals(View.GONE, visibility(game, R.id.gametype_simoncelli_layout));
        // Unticked, hiding stores nothing.
        assertFalse(prefs().contains("prendilapatente.showSimoncelliOverlay"));
        Activity again = Host.launch(new Intent(game, GameTypeActivity.class));
        // A new game-type screen in the same run still keeps it hidden.
        assertEquals(View.GONE, visibility(again, R.id.gametype_simoncelli_layout));

        // A fresh start through the splash shows the overlay again.
        assertEquals(View.VISIBLE, visibility(Host.start(), R.id.gametype_simoncelli_layout));
    }

    @Test
    public void deckBrowserShowsDecksInOrderAndOpensQuiz() {
        Activity mazzi = Host.open(Host.start(), R.id.gametype_mazzo);
        RecyclerView grid = mazzi.findViewById(R.id.mazzi_recycler_view);
        List<Integer> keys = new ArrayList<>(data().getMazzi().keySet());
        java.util.Collections.sort(keys);
        // Eight decks; every position must be laid out for findViewHolderForAdapterPosition to
        // return its tile.
        assertEquals(8, grid.getAdapter().getItemCount());
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < keys.size(); i++) {
            View tile = grid.findViewHolderForAdapterPosition(i).itemView;
            Mazzo mazzo = data().getMazzi().get(keys.get(i));
            labels.add(((TextView) tile.findViewById(R.id.item_mazzo_text)).getText().toString());
            assertEquals(mazzo.getColor(), ((ColorDrawable) tile.findViewById(R.id.item_mazzo_color).getBackground()).getColor());
        }
        // Tiles follow ascending deck id, and deck 99 is labelled "AM".
        assertEquals(List.of("0", "1", "2", "3", "4", "5", "6", "AM"), labels);

        grid.findViewHolderForAdapterPosition(7).itemView.performClick();
        DomandeActivity quiz = Host.next(mazzi);
        // The last tile is deck 99, and the quiz draws only from it.
        assertEquals(99, quiz.idMazzoCorrente);
        assertEquals(99, quiz.domandeCorrenti.get(0).getIdMazzo());
    }

    @Test
    public void settingsBoxesStoreMusicAndSurviveRestart() {
        Activity settings = Host.open(Host.start(), R.id.topbar_settings);
        CheckBox musica = settings.findViewById(R.id.impostazioni_musica);
        CheckBox audio = settings.findViewById(R.id.impostazioni_audio);
        MediaPlayer player = data().player;
        // Both boxes start ticked, so music and sound are on.
        assertTrue(musica.isChecked() && audio.isChecked());
        musica.performClick();
        musica.performClick();
        // Off then on again restarts the player and stores true.
        assertTrue(player.isPlaying() && prefs().getBoolean("prendilapatente.isMusicOn", false));
        musica.performClick();
        audio.performClick();
        // Both boxes off: the player stops and both flags in the holder go false.
        assertFalse(player.isPlaying() || data().isMusicOn || data().isSoundEffectOn);

        settings = Host.open(Host.start(), R.id.topbar_settings);
        // A new start reads the stored choices, so both boxes stay unticked.
        assertFalse(((CheckBox) settings.findViewById(R.id.impostazioni_musica)).isChecked());
        assertFalse(((CheckBox) settings.findViewById(R.id.impostazioni_audio)).isChecked());
    }

    @Test
    public void settingsLinksOpenWebScreenWithTitleAndUrl() {
        Activity settings = Host.open(Host.start(), R.id.topbar_settings);
        WebView codes = settings.findViewById(R.id.impostazioni_webview);
        // The codes view loads a URL asking for the codes image with this device's id.
        assertTrue(shadowOf(codes).getLastLoadedUrl().contains("az=getcodesimg") && shadowOf(codes).getLastLoadedUrl().endsWith("idapp=dev42"));
        assertEquals(View.VISIBLE, codes.getVisibility());

        Activity help = Host.open(settings, R.id.impostazioni_help);
        assertEquals("Help", text(help, R.id.topbar_title));
        assertEquals("http://www.plp-app.example/help", shadowOf((WebView) help.findViewById(R.id.web_webview)).getLastLoadedUrl());
        Activity rules = Host.open(settings, R.id.impostazioni_regolamento);
        assertEquals("Regolamento", text(rules, R.id.topbar_title));
        assertEquals("http://www.plp-app.example/regolamento", shadowOf((WebView) rules.findViewById(R.id.web_webview)).getLastLoadedUrl());
    }

    @Test
    public void codesViewHiddenOffline() {
        Activity game = Host.start();
        // No active network, so the settings screen is opened offline.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity settings = Host.open(game, R.id.topbar_settings);
        // Offline the codes view is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, visibility(settings, R.id.impostazioni_webview));
    }

    @Test
    public void endScreenShowsStatusThenOpensGameType() {
        Activity game = Host.start();
        // Index 0 is unused so the status indexes both arrays directly; only statuses 3 and 4 show
        // a label.
        int[] images = {0, R.drawable.android_vittoria, R.drawable.android_sconfitta, R.drawable.android_vittoria, R.drawable.android_sconfitta};
        String[] texts = {null, null, null, "IL TUO AVVERSARIO HA ABBANDONATO LA PARTITA", "HAI ABBANDONATO LA PARTITA"};
        for (int status = 1; status <= 4; status++) {
            Activity win = Host.launch(new Intent(game, WinActivity.class).putExtra("status", status));
            assertEquals(images[status], image(win, R.id.win_image));
            if (texts[status] == null) {
                assertEquals(View.GONE, visibility(win, R.id.win_label));
            } else {
                assertEquals(texts[status], text(win, R.id.win_label));
                assertEquals(View.VISIBLE, visibility(win, R.id.win_label));
            }
            // 2.1 seconds of looper time are not yet enough for the end screen to start the next
            // one.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
            assertNull(shadowOf(win).getNextStartedActivity());
            // Host.started keeps idling until the start comes; the intent carries only CLEAR_TOP.
            Intent next = Host.started(win);
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
            assertTrue(Host.launch(next) instanceof GameTypeActivity);
        }
    }

    @Test
    public void emptyHolderSendsEveryScreenBackToSplash() {
        Activity game = Host.start();
        // The holder counts as empty from here, so each screen below must send the user to the
        // splash.
        PlpApplication.onStartedApplication(game);
        Intent splash = null;
        for (Class<?> type : new Class<?>[]{GameTypeActivity.class, MazziActivity.class, DomandeActivity.class,
                SettingsActivity.class, WebActivity.class, WinActivity.class}) {
            Activity screen = Host.launch(new Intent(game, type));
            // The screen sets no content before leaving.
            assertEquals(0, ((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount());
            splash = Host.started(screen);
            assertEquals(SlashscreenActivity.class.getName(), splash.getComponent().getClassName());
            // The splash starts in a new task clearing the old one.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, splash.getFlags());
        }
        // From that splash the flow again reaches the game-type screen.
        assertTrue(Host.next(Host.launch(splash)) instanceof GameTypeActivity);
    }

    @Test
    public void musicPausesWithScreenResumesWithNextAndStaysOffWhenOff() {
        Activity settings = Host.open(Host.start(), R.id.topbar_settings);
        MediaPlayer player = data().player;
        Activity web = Host.open(settings, R.id.impostazioni_help);
        // The web screen keeps the music playing and looping.
        assertTrue(player.isPlaying() && player.isLooping());
        Host.pause(web);
        assertFalse(player.isPlaying());
        // A new screen coming up restarts the music paused with the last one.
        Activity win = Host.launch(new Intent(web, WinActivity.class).putExtra("status", 1));
        assertTrue(player.isPlaying());
        Host.pause(win);

        ((CheckBox) settings.findViewById(R.id.impostazioni_musica)).performClick();
        Host.open(settings, R.id.impostazioni_regolamento);
        // Music off, so opening the rules screen leaves the player stopped.
        assertFalse(player.isPlaying());
    }
}
