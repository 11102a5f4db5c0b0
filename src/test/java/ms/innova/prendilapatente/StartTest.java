package ms.innova.prendilapatente;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import ms.innova.prendilapatente.activities.GameTypeActivity;
import ms.innova.prendilapatente.items.Mazzo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 1: the launcher loads both boards and the questions and opens the game-type screen. Run
 * alone (see README), it prints what was loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashLoadsBoardsAndQuestionsThenOpensGameType() {
        Activity screen = Host.start();

        assertTrue(screen instanceof GameTypeActivity);
        DataHolder data = PlpApplication.getDataHolderInstance();
        assertFalse(data.isEmpty());
        assertTrue(data.getCelle(DataHolder.Roma).size() > 0);
        assertTrue(data.getCelle(DataHolder.Milano).size() > 0);
        assertTrue(data.hasMazzo(0) && data.hasMazzo(99));
        assertTrue(data.getPlayGamesHelper().isConnected());

        for (Map.Entry<Integer, Mazzo> mazzo : data.getMazzi().entrySet()) {
            System.out.println("deck " + mazzo.getKey() + ": " + mazzo.getValue().size() + " questions");
        }
        System.out.println("Roma: " + data.getCelle(DataHolder.Roma).size() + " cells, Milano: "
                + data.getCelle(DataHolder.Milano).size() + " cells");
        System.out.println("screen: " + screen.getClass().getSimpleName());
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.gametype_simoncelli_layout).getVisibility());
    }
}
