/*
 * Tests DomandeActivity under Robolectric. quizOnDeck reaches the quiz through the game-type
 * screen and a tap on the deck grid, text and image read its views, and seconds advances the main
 * looper clock so the quiz's timers run. assertResult checks that the quiz is finishing with
 * RESULT_OK and with counts for right answers, wrong answers and total questions.
 */
package ms.innova.prendilapatente.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import ms.innova.prendilapatente.Host;
import ms.innova.prendilapatente.R;
import ms.innova.prendilapatente.items.Domanda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The quiz on a deck, its answers, badge, countdown, result and sponsor. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    /**
     * The grid position picks the deck; the first test expects position 1 to give only questions
     * from deck 1.
     */
    private static DomandeActivity quizOnDeck(int position) {
        Activity game = Host.start();
        Activity mazzi = Host.open(game, R.id.gametype_mazzo);
        RecyclerView grid = mazzi.findViewById(R.id.mazzi_recycler_view);
        // Requires the grid to have laid out a view holder at that position, or this line fails
        // with a null.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        return Host.next(mazzi);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int image(Activity a, int id) {
        ImageView view = a.findViewById(id);
        // Returns 0 when the view has no drawable, and otherwise the resource id the drawable was
        // created from.
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static void seconds(int n) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n));
    }

    private static void assertResult(DomandeActivity quiz, int right, int wrong, int total) {
        assertTrue(quiz.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(quiz).getResultCode());
        Intent result = shadowOf(quiz).getResultIntent();
        // The default of -1 makes a missing extra fail, because the expected counts are never
        // negative.
        assertEquals(right, result.getIntExtra("risposteCorrette", -1));
        assertEquals(wrong, result.getIntExtra("risposteErrate", -1));
        assertEquals(total, result.getIntExtra("domandeTotali", -1));
    }

    @Test
    public void quizOnDeckAnswersEachQuestionAndReturnsCounts() {
        DomandeActivity quiz = quizOnDeck(1);
        int n = quiz.domandeCorrenti.size();
        // Each quiz has 1 to 3 questions, all distinct, and the countdown starts at 2:00; back
        // does not close the quiz.
        assertTrue(n >= 1 && n <= 3);
        Set<Integer> ids = new HashSet<>();
        for (Domanda d : quiz.domandeCorrenti) {
            assertEquals(1, d.getIdMazzo());
            ids.add(d.getId());
        }
        assertEquals(n, ids.size());
        assertEquals("2:00", text(quiz, R.id.domande_tempo));
        quiz.onBackPressed();
        assertFalse(quiz.isFinishing());

        for (int i = 1; i <= n; i++) {
            Domanda d = quiz.domandeCorrenti.get(i - 1);
            assertEquals("Domanda #" + i + " di " + n, text(quiz, R.id.topbar_title));
            assertEquals(d.getTestoDomanda(), text(quiz, R.id.domande_domanda));
            // A question with an image shows "cartello_" plus its image name as a drawable, and
            // one without shows the logo.
            int picture = d.hasImage() ? quiz.getResources().getIdentifier("cartello_" + d.getImmagine(), "drawable", quiz.getPackageName()) : R.drawable.logo_plp;
            assertTrue(picture != 0);
            assertEquals(picture, image(quiz, R.id.domande_immagine));
            boolean right = i == 1;
            // Only the first question is answered correctly: the tapped button matches the truth
            // when right is true and is the opposite otherwise.
            quiz.findViewById(d.isTrue() == right ? R.id.domande_button_vero : R.id.domande_button_falso).performClick();
            assertEquals(View.VISIBLE, quiz.findViewById(R.id.domande_esito).getVisibility());
            assertEquals(right ? R.drawable.risposta_corretta : R.drawable.risposta_errata, image(quiz, R.id.domande_esito));
            // Taps after an answer must not change the counts.
            quiz.findViewById(R.id.domande_button_vero).performClick();
            quiz.findViewById(R.id.domande_button_falso).performClick();
            assertEquals(1, quiz.domandeCorrette);
            assertEquals(i - 1, quiz.domandeErrate);
            assertFalse(quiz.isFinishing());
            // Two seconds after an answer the next question appears; after the last one the quiz
            // finishes.
            seconds(2);
        }
        // For example, with n = 3 the result is 1 right, 2 wrong and 3 total.
        assertResult(quiz, 1, n - 1, n);
    }

    @Test
    public void countdownExpiryCountsUnansweredAsWrong() {
        DomandeActivity quiz = quizOnDeck(0);
        int n = quiz.domandeCorrenti.size();
        assertEquals(R.drawable.logo_plp, image(quiz, R.id.domande_immagine));
        seconds(45);
        // 2:00 minus 45 s gives 1:15. Another 75 s reaches 0:00, yet the quiz closes only one
        // second later and counts every question as wrong.
        assertEquals("1:15", text(quiz, R.id.domande_tempo));
        seconds(75);
        assertEquals("0:00", text(quiz, R.id.domande_tempo));
        assertFalse(quiz.isFinishing());
        seconds(1);
        assertResult(quiz, 0, n, n);
    }

    @Test
    public void sponsorShowsItsLogo() {
        Activity game = Host.start();
        // Sponsor 0 shows no logo, so image returns 0; sponsors 1 and 2 show their own logos on
        // deck 4.
        int[] logos = {0, R.drawable.logo_radiovirgin, R.drawable.logo_totalerg};
        for (int sponsor = 0; sponsor <= 2; sponsor++) {
            Activity quiz = Host.launch(new Intent(game, DomandeActivity.class).putExtra("idMazzo", 4).putExtra("sponsor", sponsor));
            assertEquals(logos[sponsor], image(quiz, R.id.domande_sponsor));
        }
    }
}
