/*
 * Shows one to three true/false questions from a deck under a two-minute countdown, counts right
 * and wrong answers, and returns the counts to the caller. onCreate either draws distinct random
 * questions for the idMazzo deck, sharing them with the opponent in multiplayer, or, when idMazzo
 * is -1, parses the opponent's questions from a JSON extra and only shows them. timerRunnable
 * ticks every second on mHandler. It redraws the clock, hides the outcome icon two ticks after an
 * answer and moves to the next question. When time runs out it counts unanswered questions as
 * wrong and finishes. Answers come from the true/false buttons, or from the opponent through
 * onRispostaDomanda.
 */
package ms.innova.prendilapatente.activities;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import java.util.ArrayList;
import java.util.Random;

import ms.innova.prendilapatente.PlpApplication;
import ms.innova.prendilapatente.R;
import ms.innova.prendilapatente.core.Player;
import ms.innova.prendilapatente.core.Router;
import ms.innova.prendilapatente.interfaces.onGameStatusChangeListener;
import ms.innova.prendilapatente.items.Domanda;
import ms.innova.prendilapatente.utils.Log;
import ms.innova.prendilapatente.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;

public class DomandeActivity extends PlpActivity implements View.OnClickListener, onGameStatusChangeListener {

    /*
     * Elenco degli sponsor
     */
    public static final int SPONSOR_VIRGIN = 1;
    /**
     * Sponsor codes read from the "sponsor" extra to pick the logo shown in onCreate.
     */
    public static final int SPONSOR_ERG = 2;


    /*
     * Views
     */
    @Bind(R.id.domande_tempo)
    TextView timerView;
    @Bind(R.id.domande_domanda)
    TextView domandaView;
    @Bind(R.id.domande_sponsor)
    ImageView sponsorView;
    @Bind(R.id.domande_immagine)
    ImageView imageView;
    @Bind(R.id.domande_esito)
    ImageView esitoView;

    /*
     * Variabili per la parte grafica
     */
    String additionalTitle = "";


    /*
     * Variabili per la gestione delle domande
     */
    int idMazzoCorrente = 0;
    /**
     * 0 means no sponsor: no case in the logo switch matches it.
     */
    int sponsor = 0;
    /**
     * 1-based number of the question on screen; 0 before the first. The question shown is at
     * domandeCorrenti index indexDomandaCorrente - 1.
     */
    int indexDomandaCorrente = 0;
    ArrayList<Domanda> domandeCorrenti = new ArrayList<Domanda>();
    int domandeCorrette = 0;
    int domandeErrate = 0;

    /*
     * Variabili per il timer
     */
    Handler mHandler = new Handler();
    /**
     * The first tick decrements before drawing, so the clock starts at 120 and shows 2:00.
     */
    int secondiRimanenti = 121; // n secondi (+1 per il primo decremento)
    /**
     * Set when an answer is given, and cleared only after the next question is shown, so each
     * question takes one answer.
     */
    boolean bottoniDisabilitati = false;
    /**
     * Timer ticks left before the outcome icon fades out and the next question appears;
     * startEsitoAnimation sets it to 2.
     */
    int secondsEsitoViewIsVisible = 0;
    /**
     * Set by finish and onDestroy, so a queued tick does nothing.
     */
    boolean hasToStopTimer = false;

    /* domande dell'avversario, solo visualizzate */
    boolean dummyMode = false;


    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        if ( !PlpApplication.getDataHolderInstance().onCreateActivity(this) ) {
            setContentView(R.layout.activity_domande);
            createTopBar(false, "Domande", false);

            if ( getIntent() != null ) {
                // Without the extra, deck 0 is used.
                idMazzoCorrente = getIntent().getIntExtra("idMazzo", 0);

                if ( getIntent().hasExtra("sponsor") ) {
                    sponsor = getIntent().getIntExtra("sponsor", 0);
                }
            }

            // -1 selects dummy mode, in which the questions come from the "domandeAvversario"
            // extra and the answer buttons are ignored.
            if ( idMazzoCorrente == -1 ) {

                // MODALITA DUMMY
                String domandeAvversario = getIntent().getStringExtra("domandeAvversario");
                dummyMode = true;

                // creo dalla stringa con le domande un arraylist
                if ( domandeAvversario != null ) {
                    try {
                        // Each array element becomes a Domanda through deJsonifyDummy. A JSON
                        // error keeps only the questions parsed before it.
                        JSONArray jDomande = new JSONArray(domandeAvversario);
                        int toti = jDomande.length();

                        for ( int i = 0; i < toti; i++ ) {
                            domandeCorrenti.add(Domanda.deJsonifyDummy(jDomande.getJSONObject(i)));
                        }

                    } catch ( JSONException e ) {
                        e.printStackTrace();
                    }
                } else {
                    finish();
                }

            } else {

                // MODALITA VERA

                switch ( sponsor ) {

                    // Any other sponsor value leaves sponsorView's image as the layout set it.
                    case SPONSOR_VIRGIN:
                        sponsorView.setImageResource(R.drawable.logo_radiovirgin);
                        break;
                    case SPONSOR_ERG:
                        sponsorView.setImageResource(R.drawable.logo_totalerg);

                        break;

                }

                // seleziono 1 a 3 domande random
                int toti = new Random().nextInt(3) + 1;
                for ( int i = 0; i < toti; i++ ) {
                    Domanda newDomanda = null;
                    boolean bocciata = true;

                    // Draws again while the drawn question's id is already in the list. For
                    // example, with ids 4 and 9 chosen, a new draw of 9 is rejected and repeated.
                    while ( bocciata ) {
                        bocciata = false;
                        newDomanda = PlpApplication.getDataHolderInstance().getRandomDomandaByMazzo(idMazzoCorrente);

                        // controllo in domande correnti che non siano già state richieste
                        int toty = domandeCorrenti.size();
                        for ( int y = 0; y < toty; y++ ) {
                            if ( newDomanda.getId() == domandeCorrenti.get(y).getId() ) {
                                bocciata = true;
                            }
                        }
                    }

                    if ( newDomanda != null ) {
                        domandeCorrenti.add(newDomanda);
                    }

                }

                // se in modalità multiplayer devo condividere le domande con l'avversario
                if ( PlpApplication.getDataHolderInstance().currentMatch != null && !PlpApplication.getDataHolderInstance().currentMatch.isSinglePlayerMatch() ) {
                    // In a multiplayer match, the chosen list is sent through the play-games
                    // helper.
                    PlpApplication.getDataHolderInstance().getPlayGamesHelper().sendDomandeReadyMessage(domandeCorrenti);
                }
            }

            // Shows the first question. The timer is started right after and ticks until finish.
            prossimaDomanda();

            // start the timer
            timerRunnable.run();
        }
    }

    /**
     * Increments the index before reading index - 1, so the title is 1-based; for example,
     * "Domanda #2 di 3". Once every question has been shown, the screen closes through
     * domandeFinite.
     */
    private void prossimaDomanda() {
        if ( indexDomandaCorrente < domandeCorrenti.size() ) {
            indexDomandaCorrente++;

            Domanda domandaCorrente = domandeCorrenti.get(indexDomandaCorrente - 1);

            setTopBarTitle("Domanda #" + indexDomandaCorrente + " di " + domandeCorrenti.size());

            // TODO disabilitare i bottoni falso e vero mentre si cambia le domandeo

            domandaView.setText(domandaCorrente.getTestoDomanda());

            if ( domandaCorrente.hasImage() ) {

                // TODO dopo test valutare di impostare immagini con factory o se rendere questo lo standard (nb nel caso evitare post delay + bind)
                int imageResId = getResources().getIdentifier("cartello_" + domandaCorrente.getImmagine(), "drawable", getPackageName());
                // The drawable is looked up by name, "cartello_" followed by getImmagine(), in
                // this app's package.
                imageView.setImageResource(imageResId);

            } else {
                imageView.setImageResource(R.drawable.logo_plp);
            }
        } else {
            // Domande finite
            domandeFinite();
        }
    }

    /**
     * Stuff che avvengono quando risponde, a prescindere (se in multiplayer e lui segna, qui vedo il risultato solamente io)
     */
    private void rispostaErrata( Boolean isAnswerTrue ) {
        // Counts the answer as wrong and shows the wrong icon. In multiplayer it sends the current
        // question number with false. Then it starts the outcome animation, which the timer later
        // uses to move on.
        domandeErrate++;
        esitoView.setImageResource(R.drawable.risposta_errata);

        // send our result to the opponent
        if (PlpApplication.getDataHolderInstance().currentMatch != null && !PlpApplication.getDataHolderInstance().currentMatch.isSinglePlayerMatch()) {
            PlpApplication.getDataHolderInstance().getPlayGamesHelper().sendRispostaMessage(indexDomandaCorrente, false);
        }

        startEsitoAnimation();
    }

    /**
     * Same as rispostaErrata, but counts a correct answer and sends true.
     */
    private void rispostaIndovinata( Boolean isAnswerTrue ) {
        domandeCorrette++;
        esitoView.setImageResource(R.drawable.risposta_corretta);

        // send our result to the opponent
        if (PlpApplication.getDataHolderInstance().currentMatch != null && !PlpApplication.getDataHolderInstance().currentMatch.isSinglePlayerMatch()) {
            PlpApplication.getDataHolderInstance().getPlayGamesHelper().sendRispostaMessage(indexDomandaCorrente, true);
        }

        startEsitoAnimation();
    }

    /**
     * L'avversario considera esatta/sbagliato una sua domanda (si verifica solo in multiplayer)
     */
    public boolean onRispostaDomanda( int indiceDomanda, boolean esatta ) {

        // A message about any question other than the one on screen is ignored and not counted,
        // and the method returns false.
        if ( indexDomandaCorrente != indiceDomanda ) {
            return false;

        } else {
            if ( esatta ) {
                domandeCorrette++;
                esitoView.setImageResource(R.drawable.risposta_corretta);
            } else {
                domandeErrate++;
                esitoView.setImageResource(R.drawable.risposta_errata);
            }
            Log.msg("DomandeActivity", "onRispostaDomanda : " + indiceDomanda + " esatta : " + esatta);
            startEsitoAnimation();

            return true;
        }
    }

    /**
     * Fades the outcome icon in over 300 ms. Two ticks later the timer fades it out and shows the
     * next question, so the icon stays between one and two seconds, depending on when in the
     * current second the answer came.
     */
    private void startEsitoAnimation() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(esitoView, "alpha", 0f, 1f);
        esitoView.setVisibility(View.VISIBLE);
        anim.setDuration(300);
        anim.start();
        // will cambio domanda a fine animazione
        secondsEsitoViewIsVisible = 2;
    }

    private void domandeFinite() {
        finish();
    }

    /**
     * Answers are ignored while the buttons are disabled or in dummy mode. Otherwise the question
     * on screen is checked and the buttons lock until the next question appears.
     */
    public void onClick( View v ) {

        switch ( v.getId() ) {

            case R.id.domande_button_vero:
                if ( bottoniDisabilitati == false && !dummyMode ) {
                    bottoniDisabilitati = true;
                    // "Vero" is right when the question is true.
                    if ( domandeCorrenti.get(indexDomandaCorrente - 1).isTrue() ) {
                        rispostaIndovinata(true);
                    } else {
                        rispostaErrata(false);
                    }
                }
                break;
            case R.id.domande_button_falso:
                if ( bottoniDisabilitati == false && !dummyMode ) {
                    bottoniDisabilitati = true;
                    // "Falso" is right when the question is false.
                    if ( domandeCorrenti.get(indexDomandaCorrente - 1).isFalse() ) {
                        rispostaIndovinata(false);
                    } else {
                        rispostaErrata(true);
                    }
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Restituisce i risultati all'Activity chiamante prima di chiudersi
     */
    @Override
    public void finish() {
        // In dummy mode no result is set, so the caller gets no counts.
        if ( !dummyMode ) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("risposteCorrette", domandeCorrette);
            resultIntent.putExtra("risposteErrate", domandeErrate);
            resultIntent.putExtra("domandeTotali", domandeCorrenti.size());
            setResult(Activity.RESULT_OK, resultIntent);
        }
        // Stops the timer so that no further tick runs after the screen closes.
        hasToStopTimer = true;
        super.finish();
    }

    /**
     * The back key is swallowed. The screen ends only when the questions or the time run out, or
     * when the opponent leaves.
     */
    @Override
    public void onBackPressed() {
        // NO BACK
    }

    /**
     * A screen destroyed without finish (for example by a configuration change) stops its timer too.
     */
    @Override
    protected void onDestroy() {
        hasToStopTimer = true;
        super.onDestroy();
    }

    /**
     * Pauses the data holder and, in multiplayer, tells the play-games helper that this listener
     * is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        PlpApplication.getDataHolderInstance().pause();
        if ( PlpApplication.getDataHolderInstance().currentMatch != null && !PlpApplication.getDataHolderInstance().currentMatch.isSinglePlayerMatch() ) {
            PlpApplication.getDataHolderInstance().getPlayGamesHelper().onGameEventsListenerPaused(this);
        }
    }

    /**
     * Resumes the data holder and, in multiplayer, registers this activity again as the helper's
     * event listener.
     */
    @Override
    protected void onResume() {
        super.onResume();
        PlpApplication.getDataHolderInstance().resume();
        if ( PlpApplication.getDataHolderInstance().currentMatch != null && !PlpApplication.getDataHolderInstance().currentMatch.isSinglePlayerMatch() ) {
            PlpApplication.getDataHolderInstance().getPlayGamesHelper().onGameEventsListenerResumed(this);
        }
    }

    /**
     * Timer
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick decrements the seconds first. While the value is 0 or more it updates the
            // screen and schedules the next tick one second later; below 0 it ends the screen.
            if ( !hasToStopTimer ) {
                String minuti = "0";

                secondiRimanenti--;
                if ( secondiRimanenti >= 0 ) {
                    // Counts down the outcome icon's ticks. When the count reaches 0 the icon
                    // fades out and the next question replaces the answered one.
                    if ( secondsEsitoViewIsVisible > 0 ) {
                        secondsEsitoViewIsVisible--;
                        if ( secondsEsitoViewIsVisible == 0 ) {
                            ObjectAnimator anim = ObjectAnimator.ofFloat(esitoView, "alpha", 1f, 0f);
                            anim.setDuration(300);
                            // In multiplayer, the helper's pending messages are handled 300 ms
                            // later, the same length as the fade-out.
                            if (PlpApplication.getDataHolderInstance().currentMatch != null && !PlpApplication.getDataHolderInstance().currentMatch.isSinglePlayerMatch() ) {

                                // processa i messaggi dell'avversario rimasti in sospeso
                                // TODO da finire
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        PlpApplication.getDataHolderInstance().getPlayGamesHelper().resolvePendingMessages();

                                    }
                                }, 300);

                            }

                            anim.start();
                            // The next question is shown before the buttons are enabled again.
                            prossimaDomanda();
                            bottoniDisabilitati = false;
                        }
                    } else {
                        // With no outcome pending, the icon stays hidden.
                        esitoView.setVisibility(View.INVISIBLE);
                    }

                    // Minute digit from the remaining seconds: 120 gives 2, 60–119 give 1, and
                    // less gives 0.
                    if ( secondiRimanenti >= 120 ) {
                        minuti = "2";
                    } else if ( secondiRimanenti >= 60 ) {
                        minuti = "1";
                    }

                    // Seconds are padded to two digits. For example, 65 remaining seconds show as
                    // 1:05, and 75 as 1:15.
                    int tmpSecondi = (secondiRimanenti % 60);
                    String secondi = "";
                    if ( tmpSecondi > 9 ) {
                        secondi = String.valueOf(tmpSecondi);
                    } else {
                        secondi = "0" + tmpSecondi;
                    }

                    timerView.setText(minuti + ":" + secondi);

                    // Schedules the next tick. Ticks continue until the count goes below 0 or
                    // hasToStopTimer is set.
                    mHandler.postDelayed(timerRunnable, 1000);
                } else {

                    // le domande non risposte contano come errate
                    if ( domandeCorrette + domandeErrate < domandeCorrenti.size() )
                        domandeErrate = domandeCorrenti.size() - domandeCorrette;

                    // By this point, with 3 questions, 1 right and 0 wrong, domandeErrate has
                    // become 2.
                    finish();
                }

            }
        }
    };

    @Override
    public void onGameReady( boolean localPlayerFirst ) {

    }

    @Override
    public boolean onOpponentPointsUpdated( int newPoints ) {
        return false;
    }

    @Override
    public boolean onOpponentMovedOnRoute( Router.Percorso percorso ) {
        return false;
    }

    @Override
    public boolean onGotTurn() {
        return false;
    }

    /**
     * The received questions are not used here, and true is returned.
     */
    @Override
    public boolean onGotDomande( ArrayList<Domanda> domande ) {
        return true;
    }

    @Override
    public boolean onRisultatoDadi( int dadoDestro, int dadoSinistro, Player player ) {
        return false;
    }

    @Override
    public void resolveMessageReceiver( String messageName ) {
    }

    /**
     * When the opponent leaves, the screen ends at once with the counts so far as its result,
     * unless in dummy mode.
     */
    @Override
    public boolean onOpponentGone( Utils.opponentGoneMotivation motivation ) {
        finish();
        return false;
    }

    @Override
    public boolean onOpponentGotPatente() {
        return false;
    }

    @Override
    public boolean onOpponentGotAssicurazione() {
        return false;
    }
}
