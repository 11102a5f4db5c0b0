/*
 * Drives the splash screen through Host.start and checks what it leaves in the application's
 * DataHolder (boards, decks, music, Play Games connection), in the default preferences and in the
 * app's files folder. One test loads the bundled questions, one serves an update file through
 * QuestionServer, and one lets the download fail. Every test calls Host.start before any
 * assertion, since the holder is filled only by the splash run. decks() turns the loaded decks
 * into an "id=count" string, so each test can pin down exactly which question file was used.
 */
package ms.innova.prendilapatente;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import host.QuestionServer;

import ms.innova.prendilapatente.activities.GameTypeActivity;
import ms.innova.prendilapatente.items.Mazzo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher loads both boards and the questions and opens the game-type screen, offline
 * and with the question server stand-in up. Run alone (see README), it prints what was loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashLoadsBoardsAndQuestionsThenOpensGameType() {
        // Sets the hour-long media info, builds the splash and waits until it starts the game-type
        // screen, which is returned already launched.
        Activity screen = Host.start();

        assertTrue(screen instanceof GameTypeActivity);
        DataHolder data = PlpApplication.getDataHolderInstance();
        assertFalse(data.isEmpty());
        assertTrue(data.getCelle(DataHolder.Roma).size() > 0);
        assertTrue(data.getCelle(DataHolder.Milano).size() > 0);
        // Deck 99 is the one the deck browser labels "AM" (see MenuTest); both it and deck 0 must
        // be present for either licence to play.
        assertTrue(data.hasMazzo(0) && data.hasMazzo(99));
        assertTrue(data.getPlayGamesHelper().isConnected());
        // The background music plays through the holder's MediaPlayer and is left looping once the
        // splash hands over.
        assertTrue(data.player.isPlaying() && data.player.isLooping());

        for (Map.Entry<Integer, Mazzo> mazzo : data.getMazzi().entrySet()) {
            System.out.println("deck " + mazzo.getKey() + ": " + mazzo.getValue().size() + " questions");
        }
        System.out.println("Roma: " + data.getCelle(DataHolder.Roma).size() + " cells, Milano: "
                + data.getCelle(DataHolder.Milano).size() + " cells");
        System.out.println("screen: " + screen.getClass().getSimpleName());
        // No overlay preference is stored yet in a fresh run, so the game-type screen shows the
        // overlay layout.
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.gametype_simoncelli_layout).getVisibility());
    }

    /**
     * Each test gets a fresh folder that JUnit deletes afterwards; the served file lives there so
     * the test can rewrite it freely.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void splashDownloadsNewerQuestionsOnceThenLoadsTheStoredFileEvenAfterABrokenUpdate() throws Exception {
        // A copy, so the later rewrites never touch the resource itself.
        Path served = Files.copy(Path.of("src/test/resources/domande-update.json"), tmp.newFile().toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // A fixed modification time; the second start resets the file to this same time so the
        // server reports nothing newer.
        FileTime updated = FileTime.from(1600000000L, TimeUnit.SECONDS);
        Files.setLastModifiedTime(served, updated);
        // The server stays up across all three starts and is closed when the block ends.
        try (QuestionServer server = new QuestionServer(served)) {
            Host.start();
            // After the download only decks 7 and 99 exist, so the served file replaced the
            // bundled questions instead of adding to them.
            assertEquals("{7=2, 99=1}", decks());
            assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
            // The wake lock was taken exactly once for the download and released afterwards.
            assertTrue(shadowOf(lock).getTimesHeld() == 1 && !lock.isHeld());
            // With this flag false, later starts read the stored file instead of the bundled one.
            assertFalse(prefs().getBoolean("prendilapatente.useAssetsDomandeFile", true));
            assertTrue(prefs().getLong("prendilapatente.lastTimeUpdated", 0) > 1600000000L);

            // Empty content but the same old time: if the splash downloaded again the decks would
            // vanish, and no second dialog would be needed to prove it did not.
            Files.writeString(served, "[]");
            Files.setLastModifiedTime(served, updated);
            Host.start();
            assertEquals("{7=2, 99=1}", decks());
            // Shown dialogs add up across starts within the test; still one means the second start
            // showed no progress dialog.
            assertEquals(1, ShadowDialog.getShownDialogs().size());

            // Bundled content dated a day ahead counts as newer, so the splash tries to download
            // it.
            Files.copy(Path.of("src/main/assets/domande.json"), served, StandardCopyOption.REPLACE_EXISTING);
            Files.setLastModifiedTime(served, FileTime.from(Instant.now().plus(1, ChronoUnit.DAYS)));
            // The server cuts the transfer off partway, so this download fails.
            server.breakOffAfter(100);
            Host.start();
            // The second dialog proves the download was tried; the unchanged decks prove the
            // broken file did not replace the stored one.
            assertEquals(2, ShadowDialog.getShownDialogs().size());
            assertEquals("{7=2, 99=1}", decks());
        }
    }

    @Test
    public void failedDownloadKeepsTheBundledQuestionsAndStoresNothing() throws Exception {
        // A folder where the questions file should be: the server answers the check, then 500 for the file.
        try (QuestionServer server = new QuestionServer(tmp.newFolder().toPath())) {
            Host.start();
        }
        // The bundled file: decks 1 to 6 with 3 questions each, 0 and 99 with 5; the string
        // follows getMazzi's own iteration order, so a change in that order breaks it even with
        // the same decks.
        assertEquals("{1=3, 2=3, 3=3, 4=3, 5=3, 6=3, 0=5, 99=5}", decks());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // A failed download must leave no trace in preferences, so the next start still reads the
        // bundled file.
        assertFalse(prefs().contains("prendilapatente.useAssetsDomandeFile") || prefs().contains("prendilapatente.lastTimeUpdated"));
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "domande.json").exists());
    }

    /**
     * Copies each deck's size into a LinkedHashMap in the order getMazzi iterates, so toString
     * yields a stable "{id=count, ...}" string; the print shows it when run alone.
     */
    private static String decks() {
        Map<Integer, Integer> sizes = new LinkedHashMap<>();
        PlpApplication.getDataHolderInstance().getMazzi().forEach((id, mazzo) -> sizes.put(id, mazzo.size()));
        System.out.println("decks (id=questions): " + sizes);
        return sizes.toString();
    }

    /**
     * The default preferences of the test application, where the splash keeps its update keys.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }
}
