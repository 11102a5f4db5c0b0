/*
 * Runs the board game screen: a rendered game view inside the layout, plus score and dice bars for
 * the local player and an opponent. A local turn runs from onGotTurn to the dice button, then to
 * the dice screen's result in onRisultatoDadi, which moves the piece on a route. onCompleted then
 * checks the landing cell and opens questions, and onRisultatoDomande chooses keepTurn, passTurn
 * or retrocedi. In a multiplayer match each step is also sent through the PlayGamesHelper, and the
 * opponent's moves arrive through the onGameStatusChangeListener callbacks. Shared state lives in
 * the application's data holder (players and current match) and in the focus and dice-timer flags
 * below, and most UI steps are posted through mHandler.
 */
package ms.innova.prendilapatente.activities;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import ms.innova.prendilapatente.PlpApplication;
import ms.innova.prendilapatente.R;
import ms.innova.prendilapatente.core.GameCore;
import ms.innova.prendilapatente.core.PlayGamesHelper;
import ms.innova.prendilapatente.core.Player;
import ms.innova.prendilapatente.core.Router;
import ms.innova.prendilapatente.core.Segnalino;
import ms.innova.prendilapatente.interfaces.ActionsPropagator;
import ms.innova.prendilapatente.interfaces.onGameStatusChangeListener;
import ms.innova.prendilapatente.items.Cella;
import ms.innova.prendilapatente.items.Dado;
import ms.innova.prendilapatente.items.Domanda;
import ms.innova.prendilapatente.utils.Log;
import ms.innova.prendilapatente.utils.SceneMoveOnRouteAnimation;
import ms.innova.prendilapatente.utils.Utils;

import org.json.JSONArray;

public class GameActivity extends AndroidApplication implements
        ActionsPropagator, View.OnClickListener,
        SceneMoveOnRouteAnimation.onSceneMoveOnRouteAnimationListener, onGameStatusChangeListener {
    /**
     * Selects which image showOverlay puts on the status overlay.
     */
    enum overlayType {

        ASSICURAZIONE, PATENTE
    }

    /**
     * These request codes tell onActivityResult which of the three child screens returned.
     */
    public final int REQUEST_CODE_TIRO_DADI = 1;
    public final int REQUEST_CODE_DOMANDE = 2;
    public final int REQUEST_CODE_IMPOSTAZIONI = 3;
    @Bind(R.id.game_view_wrapper)
    FrameLayout gameViewWrap;
    @Bind(R.id.game_dices)
    ImageView dices;
    @Bind(R.id.game_loading_overlay)
    View loadingOverlay;
    @Bind(R.id.game_status_overlay)
    ImageView statusOverlay;
    @Bind(R.id.game_status_shadow_overlay)
    View shadowOverlay;
    @Bind(R.id.game_text)
    TextView testo;
    @Bind(R.id.game_playerbar)
    View playerbar;
    @Bind(R.id.game_playerbar_score)
    TextView playerScoreView;
    @Bind(R.id.game_playerbar_avatar)
    ImageView playerAvatarView;
    @Bind(R.id.game_playerbar_dado_destro)
    ImageView playerDadoDestroView;
    @Bind(R.id.game_playerbar_dado_sinistro)
    ImageView playerDadoSinistroView;
    @Bind(R.id.game_opponentbar)
    View opponentbar;
    @Bind(R.id.game_opponentbar_score)
    TextView opponentScoreView;
    @Bind(R.id.game_opponentbar_avatar)
    ImageView opponentAvatarView;
    @Bind(R.id.game_opponentbar_dado_destro)
    ImageView opponentDadoDestroView;
    @Bind(R.id.game_opponentbar_dado_sinistro)
    ImageView opponentDadoSinistroView;
    /**
     * The engine passed to initializeForView. It is built with a null propagator when loading is
     * skipped.
     */
    GameCore gameCore;
    ObjectAnimator playerBarAnimation;
    ObjectAnimator oppontentBarAnimation;
    ObjectAnimator overlayShadowAnimation;
    ObjectAnimator overlayAnimation;
    ObjectAnimator overlayTextnimation;
    /**
     * Durations in milliseconds for the bar slide and the fade animations. showText and
     * showOverlay also wait overlayAnimationDuration before hiding their views.
     */
    int playerBarAnimationDuration = 800;
    int overlayAnimationDuration = 800;
    /**
     * Set while a text banner is on screen, so a second showText call is dropped instead of
     * overlapping it.
     */
    boolean alreadyShowingText = false;
    /**
     * Posts every delayed UI step onto the main looper. GameCore's callbacks are routed through it
     * as well.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * These flags decide which piece the camera follows while pieces move. onProgressMade reads
     * them, touchedGame clears both, and turn changes swap them.
     */
    boolean hasFocusOnLocalPlayer = true;
    boolean hasFocusOnOpponentPlayer = false;
    /**
     * True only while the local player may roll. onClick refuses the dice button otherwise.
     */
    boolean dicesEnabled = false;
    /**
     * True when the data holder was empty at creation. In that case onCreate builds only the game
     * view and starts the splash screen, and onLoad, onPause and onResume skip their work.
     */
    boolean ignoreLoad = false;
    private boolean loaded = false;
    private boolean askedForTurnBeforeLoaded = false;
    /**
     * Dice blink state. hasStoppedDicesTimer ends the blink loop at its next tick, dicesOn tracks
     * which of the two images is showing, and hasRunningDicesTask keeps a second loop from
     * starting.
     */
    private boolean hasStoppedDicesTimer = false;
    private boolean dicesOn = false;
    private boolean hasRunningDicesTask = false;
    /**
     * gameFinish sets this to true and nothing here resets it.
     */
    private boolean finished = false;
    /**
     * On each run the blink loop swaps the dice image and reposts itself 500 ms later, so the
     * image alternates every half second. The run that finds the stop flag set clears
     * hasRunningDicesTask, which lets startDicesTimer begin a new loop.
     */
    Runnable blinkDices = new Runnable() {
        @Override
        public void run() {
            if (!hasStoppedDicesTimer) {
                Log.msg(GameActivity.this, "startDicesTimer : animating dices");
                if (dicesOn) {
                    dices.setImageResource(R.drawable.tira_dadi);
                } else {
                    dices.setImageResource(R.drawable.tira_dadi_light);
                }
                dicesOn = !dicesOn;
                mHandler.postDelayed(blinkDices, 500);
            } else {
                Log.msg(GameActivity.this, "startDicesTimer : dices stopped");
                hasRunningDicesTask = false;
            }
        }
    };
    /**
     * Lets the engine sound play once per turn. onGotTurn clears it after playing the sound, and
     * passTurn sets it again.
     */
    boolean allowedToReplayEngineOn = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // This is read before anything else, because every later branch of onCreate and the
        // lifecycle methods depends on it.
        ignoreLoad = PlpApplication.getDataHolderInstance().isEmpty();

        setContentView(R.layout.activity_game);

        loaded = false;

        // The fields must be bound after setContentView and before any of them is used below.
        ButterKnife.bind(this);


        PlpApplication.getDataHolderInstance().getPlayGamesHelper().update(this);


        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();

        if (ignoreLoad) {
            android.util.Log.e("GameActivity", "ignoring Load gameCore(NULL)");
            gameCore = new GameCore(null);
        } else {
            // Wraps the activity so that each GameCore callback is reposted to the main looper
            // before the activity's own method runs.
            gameCore = new GameCore(new ActionsPropagator() {
                @Override
                public void onLoad() {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            GameActivity.this.onLoad();
                        }
                    });
                }

                @Override
                public void toast(final String message) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            GameActivity.this.toast(message);
                        }
                    });
                }

                @Override
                public void link(final String title, final String url) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            GameActivity.this.link(title, url);
                        }
                    });
                }


                @Override
                public void touchedGame() {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            GameActivity.this.touchedGame();
                        }
                    });
                }
            });
        }

        // initializeForView returns the view the engine draws into, and that view is placed inside
        // the wrapper from the layout.
        View gameView = initializeForView(gameCore, config);

        gameViewWrap.addView(gameView);

        // With nothing to load, the bars and animations are never set up and the splash screen is
        // started over this screen.
        if (ignoreLoad) {
            android.util.Log.e("GameActivity", "ignoring Load starting slashScreen");
            Intent i = new Intent(this, SlashscreenActivity.class);
            startActivity(i);
        } else {
            // Start and end translations for the bar slide. The opponent bar uses the negated
            // values, so it slides the opposite way.
            int playerBarOffsetInPixelsStart = getResources().getDimensionPixelSize(R.dimen.playerbar_offset);
            int playerBarOffsetInPixelsEnd = getResources().getDimensionPixelSize(R.dimen.playerbar_offset_end);


            try {
                // The avatar asset name is the player's piece name plus .png. A missing asset
                // throws an IOException that is swallowed, and the avatar keeps whatever image it
                // had.
                InputStream ims = getAssets().open(PlpApplication.getDataHolderInstance().localPlayer.getSegnalino() + ".png");
                Drawable d = Drawable.createFromStream(ims, null);
                ims.close();
                playerAvatarView.setImageDrawable(d);
            } catch (IOException ex) {

            }

            // oppontentBarAnimation is created only in the multiplayer branch, so it stays null in
            // single-player matches, where the whole opponent bar is hidden.
            if (PlpApplication.getDataHolderInstance().currentMatch.isSinglePlayerMatch()) {
                opponentbar.setVisibility(View.GONE);
                opponentScoreView.setVisibility(View.GONE);
                opponentAvatarView.setVisibility(View.GONE);
                opponentDadoDestroView.setVisibility(View.GONE);
                opponentDadoSinistroView.setVisibility(View.GONE);
            } else {
                // setPlayersImages reports which avatars it filled. The opponent's asset is loaded
                // only when the opponent's image was not among them, and the piece name first goes
                // through Segnalino.purificate.
                PlayGamesHelper.playerImagesApplyResult result = PlpApplication.getDataHolderInstance().getPlayGamesHelper().setPlayersImages(playerAvatarView, opponentAvatarView);
                if (result != PlayGamesHelper.playerImagesApplyResult.only_opponent && result != PlayGamesHelper.playerImagesApplyResult.both) {
                    try {
                        InputStream ims = getAssets().open(Segnalino.purificate(PlpApplication.getDataHolderInstance().opponentPlayer.getSegnalino()) + ".png");
                        Drawable d = Drawable.createFromStream(ims, null);
                        ims.close();
                        opponentAvatarView.setImageDrawable(d);
                    } catch (IOException ex) {

                    }
                }

                oppontentBarAnimation = ObjectAnimator.ofFloat(opponentbar, "translationX", -playerBarOffsetInPixelsStart, -playerBarOffsetInPixelsEnd);
                oppontentBarAnimation.setDuration(playerBarAnimationDuration);
            }

            playerBarAnimation = ObjectAnimator.ofFloat(playerbar, "translationX", playerBarOffsetInPixelsStart, playerBarOffsetInPixelsEnd);
            playerBarAnimation.setDuration(playerBarAnimationDuration);


            // All three fades go from fully transparent to opaque. showText and showOverlay start
            // them and later call reverse to fade back out.
            overlayShadowAnimation = ObjectAnimator.ofFloat(shadowOverlay, "alpha", 0, 1);
            overlayShadowAnimation.setDuration(overlayAnimationDuration);

            overlayAnimation = ObjectAnimator.ofFloat(statusOverlay, "alpha", 0, 1);
            overlayAnimation.setDuration(overlayAnimationDuration);


            overlayTextnimation = ObjectAnimator.ofFloat(testo, "alpha", 0, 1);
            overlayTextnimation.setDuration(overlayAnimationDuration);


            // The dice start disabled and are enabled only when a turn arrives.
            makeDicesEnabled(false);
        }

    }

    /**
     * Reached through the posting propagator once GameCore has loaded. It shows the score, starts
     * the music, attaches the click listeners and hides the overlays. After 1000 ms it centres the
     * camera on whoever moves next, and the local player gets onGotTurn 1000 ms after that.
     */
    @Override
    public void onLoad() {
        if (!ignoreLoad) {
            onPuntiAggiornati();
            PlpApplication.getDataHolderInstance().musicate();
            // Click listeners are attached only here, so taps on the dice or the avatars before
            // loading have no effect.
            dices.setOnClickListener(this);
            playerAvatarView.setOnClickListener(this);
            opponentAvatarView.setOnClickListener(this);

            statusOverlay.setVisibility(View.INVISIBLE);
            shadowOverlay.setVisibility(View.INVISIBLE);
            loadingOverlay.setVisibility(View.GONE);

            if (PlpApplication.getDataHolderInstance().currentMatch.isSinglePlayerMatch()) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gameCore.centerCameraOnNode(PlpApplication.getDataHolderInstance().localPlayer);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onGotTurn();
                            }
                        }, 1000);
                    }
                }, 1000);

                // loaded must be true before onGotTurn is called, because onGotTurn does nothing
                // until then. The turn comes only from the post above, once.
                loaded = true;
            } else {

                // In a multiplayer match onGotTurn is called only if the match says it is the
                // local player's turn. Otherwise the camera is just pointed at the opponent.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (PlpApplication.getDataHolderInstance().currentMatch.isLocalPlayerTurn()) {
                            hasFocusOnLocalPlayer = true;
                            hasFocusOnOpponentPlayer = false;
                            gameCore.centerCameraOnNode(PlpApplication.getDataHolderInstance().localPlayer);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.msg(Log.GameActivity, "onGotTurn : 238");
                                    GameActivity.this.onGotTurn();
                                }
                            }, 1000);

                        } else {
                            Log.msg(Log.GameActivity, "IS NOT LOCAL PLAYER TURN");
                            hasFocusOnLocalPlayer = false;
                            hasFocusOnOpponentPlayer = true;
                            gameCore.centerCameraOnNode(PlpApplication.getDataHolderInstance().opponentPlayer);
                        }
                    }
                }, 1000);

                // Set for the same reason as above: onGotTurn ignores calls while loaded is false.
                loaded = true;
            }
        }
    }

    @Override
    public void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * An empty url opens nothing. Any other url is passed to the web screen as an extra, together
     * with the title.
     */
    @Override
    public void link(String title, String url) {
        if (!"".equals(url)) {
            Intent i = new Intent(this, WebActivity.class);
            i.putExtra("title", title);
            i.putExtra("url", url);
            startActivity(i);
        }
    }

    /**
     * A touch on the game view stops the camera from following either piece until a click or a
     * turn change sets a focus flag again.
     */
    @Override
    public void touchedGame() {
        hasFocusOnLocalPlayer = false;
        hasFocusOnOpponentPlayer = false;
    }

    /**
     * Shows the local score and, in multiplayer, sends it to the opponent. Each change to punti
     * shown in this class is followed by a call here.
     */
    private void onPuntiAggiornati() {
        playerScoreView.setText(String.valueOf(PlpApplication.getDataHolderInstance().localPlayer.punti));
        if (!PlpApplication.getDataHolderInstance().currentMatch.isSinglePlayerMatch()) {
            PlpApplication.getDataHolderInstance().getPlayGamesHelper().sendPointsUpdatedMessage(PlpApplication.getDataHolderInstance().localPlayer.punti);
        }
    }

    /**
     * The text change is posted to the main looper, and the method always returns true.
     */
    @Override
    public boolean onOpponentPointsUpdated(final int newPoints) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                opponentScoreView.setText(String.valueOf(newPoints));
            }
        });
        return true;
    }

    /**
     * Animates the opponent's piece along the received route and records the route's last cell as
     * the opponent's current cell straight away, before the animation ends. celle must not be
     * empty, because its last element is read. If the camera was following the local player, it
     * switches to the opponent.
     */
    @Override
    public boolean onOpponentMovedOnRoute(Router.Percorso celle) {
        gameCore.moveNodeOnRoute(PlpApplication.getDataHolderInstance().opponentPlayer, celle, this);


        if (hasFocusOnLocalPlayer) {
            hasFocusOnOpponentPlayer = true;
            hasFocusOnLocalPlayer = false;
        }

        PlpApplication.getDataHolderInstance().opponentPlayer.setCurrentCell(celle.get(celle.size() - 1));

        return true;
    }

    /**
     * Does not call super, so the back key never closes the game. Leaving goes through the abandon
     * option of the settings screen.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Fades the banner in, holds it until 2200 ms after the start, fades it out and hides it 800
     * ms later, about 3000 ms in all with the default duration. Single-player matches never show
     * the banner, and a call made while one is up is dropped rather than queued.
     */
    private void showText(final String text, final int color) {
        if (PlpApplication.getDataHolderInstance().currentMatch.isSinglePlayerMatch() || alreadyShowingText) return;

        alreadyShowingText = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                testo.setVisibility(View.VISIBLE);
                testo.setAlpha(0);
                testo.setText(text);
                testo.setTextColor(color);
                overlayTextnimation.start();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        overlayTextnimation.reverse();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                testo.setVisibility(View.INVISIBLE);
                                alreadyShowingText = false;
                            }
                        }, overlayAnimationDuration);
                    }
                }, 2200);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        switch (viewId) {
            case R.id.game_dices:
                // A roll centres the camera on the local piece, disables the dice and stops the
                // blink before the dice screen opens, so a second tap cannot start another roll.
                if (dicesEnabled) {
                    gameCore.centerCameraOnNode(PlpApplication.getDataHolderInstance().localPlayer);
                    hasFocusOnLocalPlayer = true;

                    makeDicesEnabled(false);

                    endDicesTimer();
                    startActivityForResult(new Intent(this, DadiActivity.class), REQUEST_CODE_TIRO_DADI);
                } else {
                    showText("NON E' IL TUO TURNO", Color.RED);
                }

                break;
            case R.id.game_settings:
                startActivityForResult(new Intent(this, SettingsInGameActivity.class), REQUEST_CODE_IMPOSTAZIONI);
                break;
            case R.id.game_playerbar_avatar:
                gameCore.centerCameraOnNode(PlpApplication.getDataHolderInstance().localPlayer);
                hasFocusOnLocalPlayer = true;

                break;
            case R.id.game_opponentbar_avatar:
                gameCore.centerCameraOnNode(PlpApplication.getDataHolderInstance().opponentPlayer);

                hasFocusOnOpponentPlayer = true;

                break;
            default:
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_CODE_TIRO_DADI:
                // The dice screen returns both values, and a missing extra reads as 0.
                if (resultCode == RESULT_OK) {
                    onRisultatoDadi(data.getIntExtra("risultatoDadoDestro", 0),
                            data.getIntExtra("risultatoDadoSinistro", 0));
                }

                break;
            case REQUEST_CODE_DOMANDE:
                if (resultCode == RESULT_OK) {
                    onRisultatoDomande(
                            data.getIntExtra("risposteCorrette", 0),
                            data.getIntExtra("risposteErrate", 0),
                            data.getIntExtra("domandeTotali", 0)
                    );
                }
                break;
            case REQUEST_CODE_IMPOSTAZIONI:
                if (resultCode == RESULT_OK) {
                    // Abandoning stops the dice blink, tells the opponent that the local player
                    // left, and ends the game as a loss for leaving.
                    if (data.getBooleanExtra("abbandonaLaPartita", false)) {
                        hasStoppedDicesTimer = true;
                        PlpApplication.getDataHolderInstance().getPlayGamesHelper().sendLeaveMessage(Utils.opponentGoneMotivation.leftMatch);
                        gameFinish(WinActivity.STATUS_LOSE_FOR_LEAVE);
                    }
                }

                // The music is restarted after every return from settings, whatever the result.
                PlpApplication.getDataHolderInstance().musicate();

                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private boolean onRisultatoDadi(int dadoDestro, int dadoSinistro) {
        return onRisultatoDadi(dadoDestro, dadoSinistro, PlpApplication.getDataHolderInstance().localPlayer);
    }

    /**
     * For the local player this shows both dice, sends them in multiplayer, and moves the piece
     * dadoDestro + dadoSinistro cells, doubled in phase 4. For example, 3 and 5 give 8 cells, or
     * 16 in phase 4. The move and its route message are posted 500 ms later, while the player bar
     * slides out and returns after 2200 ms. For the opponent only the dice images and the bar
     * change, because the move itself arrives through onOpponentMovedOnRoute.
     */
    @Override
    public boolean onRisultatoDadi(final int dadoDestro, final int dadoSinistro, Player player) {
        if (player.isLocalPlayer()) {
            playerDadoDestroView.setImageResource(Dado.getImageForNum(this, dadoDestro));
            playerDadoSinistroView.setImageResource(Dado.getImageForNum(this, dadoSinistro));

            if (!PlpApplication.getDataHolderInstance().currentMatch.isSinglePlayerMatch()) {
                PlpApplication.getDataHolderInstance().getPlayGamesHelper().sendRisultatoDadiMessage(dadoDestro, dadoSinistro);
            }

            Log.msg(this, "onRisultatoDadi : " + dadoDestro + ", " + dadoSinistro);

            int lunghezzaPercorso = dadoDestro + dadoSinistro;

            if (PlpApplication.getDataHolderInstance().localPlayer.fase == 4) {
                lunghezzaPercorso *= 2;
            }

            // Only the length is passed to trovaPercorsoDaCella. No start cell is given here.
            final Router.Percorso percorso = Router.trovaPercorsoDaCella(lunghezzaPercorso);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gameCore.moveNodeOnRoute(PlpApplication.getDataHolderInstance().localPlayer, percorso, GameActivity.this);

                    if (!PlpApplication.getDataHolderInstance().currentMatch.isSinglePlayerMatch()) {
                        PlpApplication.getDataHolderInstance().getPlayGamesHelper().sendRouteMessage(percorso);
                    }
                }
            }, 500);

            playerBarAnimation.start();
            //animazione
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playerBarAnimation.reverse();
                }
            }, 2200);
        } else {

            opponentDadoDestroView.setImageResource(Dado.getImageForNum(this, dadoDestro));
            opponentDadoSinistroView.setImageResource(Dado.getImageForNum(this, dadoSinistro));

            oppontentBarAnimation.start();
            //animazione
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    oppontentBarAnimation.reverse();
                }
            }, 2200);
        }

        return true;
    }


    /**
     * Keeps dicesEnabled and the dice image in step: the normal image when enabled and the off
     * image when disabled.
     */
    private void makeDicesEnabled(boolean enabled) {
        dicesEnabled = enabled;

        if (enabled) {
            Log.msg(this, " dices ENABLED");
            dices.setImageResource(R.drawable.tira_dadi);
        } else {
            Log.msg(this, " dices DISABLED");

            dices.setImageResource(R.drawable.tira_dadi_off);
        }
    }

    /**
     * Chooses the next step from the landing cell. On a distributore cell, each wrong answer costs
     * a point and the turn passes. On a vigili cell, wrong answers cost points and twice as many
     * cells back, and a clean result keeps the turn. On a recupero punti cell, each correct answer
     * adds a point and the turn passes. On an assicurazione cell outside phase 4, a clean result
     * sets phase 3, shows the overlay and keeps the turn. On every other cell, wrong answers move
     * the piece back one cell each and a clean result keeps the turn.
     */
    private void onRisultatoDomande(int risposteCorrette, int risposteErrate, int domandeTotali) {

        Cella cellaCorrente = PlpApplication.getDataHolderInstance().localPlayer.getCellaCorrente();

        if (cellaCorrente.isDistributore()) {
            if (risposteErrate > 0) {
                PlpApplication.getDataHolderInstance().localPlayer.punti.sub(risposteErrate);
                onPuntiAggiornati();
            }
            passTurn();
        } else if (cellaCorrente.isVigili() && (PlpApplication.getDataHolderInstance().localPlayer.fase != 4 || PlpApplication.getDataHolderInstance().localPlayer.fase == 4)) {
            if (risposteErrate > 0) {
                PlpApplication.getDataHolderInstance().localPlayer.punti.sub(risposteErrate);
                onPuntiAggiornati();
                // For example, two wrong answers here cost 2 points and move the piece back 4
                // cells.
                retrocedi(risposteErrate * 2);
            } else {
                keepTurn();
            }
        } else if (cellaCorrente.isRecuperoPunti()) {
            PlpApplication.getDataHolderInstance().localPlayer.punti.add(risposteCorrette);
            onPuntiAggiornati();
            passTurn();
        } else if (cellaCorrente.isAssicurazione() && PlpApplication.getDataHolderInstance().localPlayer.fase != 4) {
            if (risposteErrate == 0) {
                PlpApplication.getDataHolderInstance().localPlayer.fase = 3;

                showOverlay(overlayType.ASSICURAZIONE);
                keepTurn();
            } else {
                // One wrong answer on an assicurazione cell moves the piece back one cell, and the
                // phase is left unchanged.
                retrocedi(risposteErrate);
            }
        } else if (risposteErrate > 0) {
            retrocedi(risposteErrate);

        } else {
            keepTurn();
        }
    }

    /**
     * After 500 ms this asks the local player for a backward route of numeroPassi steps and
     * animates it with the backward flag, so onCompleted then passes the turn. In multiplayer the
     * route is also sent to the opponent.
     */
    private void retrocedi(final int numeroPassi) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Router.Percorso percorso = PlpApplication.getDataHolderInstance().localPlayer.retrocedi(numeroPassi);
                gameCore.moveNodeOnRoute(PlpApplication.getDataHolderInstance().localPlayer, percorso, GameActivity.this, true);

                if (!PlpApplication.getDataHolderInstance().currentMatch.isSinglePlayerMatch()) {
                    PlpApplication.getDataHolderInstance().
                            getPlayGamesHelper().sendRouteMessage(percorso);
                }
            }
        }, 500);
    }

    /**
     * Converts the opponent's questions with jsonifyDummy into one JSON array and opens the
     * questions screen with it and idMazzo -1. The screen is started without a request code, so
     * its result never reaches onRisultatoDomande.
     */
    @Override
    public boolean onGotDomande(final ArrayList<Domanda> domande) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(GameActivity.this, DomandeActivity.class);

                JSONArray jDomande = new JSONArray();

                for (Domanda domanda : domande) {
                    jDomande.put(domanda.jsonifyDummy());
                }
                i.putExtra("domandeAvversario", jDomande.toString());

                i.putExtra("idMazzo", -1);

                startActivity(i);
            }
        });

        return true;
    }

    /**
     * Always returns false, and answer messages get no handling here.
     */
    @Override
    public boolean onRispostaDomanda(int indiceDomanda, boolean esatta) {
        return false;
    }

    /**
     * An opponent win counts as a loss here. The opponent leaving or dropping out of the room
     * counts as a win by disconnection, and any other motivation finishes nothing.
     */
    @Override
    public boolean onOpponentGone(Utils.opponentGoneMotivation motivation) {
        Log.msg(this, "onOpponentGone : " + Utils.opponentGoneMotivationStringify(motivation));

        switch (motivation) {

            case opponentWon:
                gameFinish(WinActivity.STATUS_LOSE);
                break;
            case leftMatch:
            case disconnectedFromRoom:
                gameFinish(WinActivity.STATUS_WIN_FOR_DISCONNECTION);
                break;
        }

        return true;
    }

    /**
     * This callback and the next one only return true and change no state.
     */
    @Override
    public boolean onOpponentGotPatente() {
        return true;
    }


    @Override
    public boolean onOpponentGotAssicurazione() {
        return true;
    }

    @Override
    public void resolveMessageReceiver(String action) {
    }

    @Override
    public void onGameReady(boolean localPlayerFirst) {

    }

    /**
     * Starts a local turn, but only once loaded. It shows the banner and, when sound effects are
     * on, plays the engine sound at most once per turn. In multiplayer the camera then returns to
     * the local piece unless a touch cleared both focus flags, and the blink is stopped. On a
     * recupero punti cell without enough points, the player gets questions with idMazzo 0 after
     * 500 ms instead of dice. Calls made before loading are dropped, not queued.
     */
    @Override
    public boolean onGotTurn() {
        if (loaded) {
            Log.msg(this, "onGotTurn withSOundOn : " + PlpApplication.getDataHolderInstance().isSoundEffectOn);

            showText("E' IL TUO TURNO", Color.BLUE);

            if (PlpApplication.getDataHolderInstance().isSoundEffectOn && allowedToReplayEngineOn) {
                // The player releases itself when playback ends, so no reference to it is kept.
                MediaPlayer mp = MediaPlayer.create(this, R.raw.avvio_auto);
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });

                mp.start();

                allowedToReplayEngineOn = false;
                // Clearing this lets the later startDicesTimer call post a new blink loop.
                hasRunningDicesTask = false;
            }

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!PlpApplication.getDataHolderInstance().currentMatch.isSinglePlayerMatch()) {
                        if (hasFocusOnOpponentPlayer) {
                            hasFocusOnOpponentPlayer = false;
                            hasFocusOnLocalPlayer = true;
                        }

                        if (hasFocusOnLocalPlayer) {
                            gameCore.centerCameraOnNode(PlpApplication.getDataHolderInstance().localPlayer);

                        }
                    }
                    endDicesTimer();


                    Cella cellaCorrente = PlpApplication.getDataHolderInstance().localPlayer.getCellaCorrente();
                    if (cellaCorrente.isRecuperoPunti() && !PlpApplication.getDataHolderInstance().localPlayer.punti.hasEnoughPoints()) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent i = new Intent(GameActivity.this, DomandeActivity.class);
                                i.putExtra("idMazzo", 0);

                                startActivityForResult(i, REQUEST_CODE_DOMANDE);
                            }
                        }, 500);

                    } else {
                        makeDicesEnabled(true);
                        startDicesTimer();
                    }
                }
            });
        }
        return true;
    }

    /**
     * If no blink loop is running, this clears the stop flag and waits 3000 ms. If by then the
     * dice were not stopped and no loop has started, it marks a loop as running and posts
     * blinkDices, whose first tick comes 500 ms later. An idle player therefore sees the dice
     * start blinking 3.5 s after the timer starts.
     */
    private void startDicesTimer() {
        Log.msg(Log.GameActivity, "startDicesTimer : " + (hasRunningDicesTask ? "RUNNING" : "NOT"));
        if (!hasRunningDicesTask) {
            hasStoppedDicesTimer = false;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!hasStoppedDicesTimer && !hasRunningDicesTask) {
                        hasRunningDicesTask = true;
                        mHandler.postDelayed(blinkDices, 500);
                        Log.msg(GameActivity.this, "startDicesTimer : startedAnimation");
                    }
                }
            }, 3000);
        }
    }

    /**
     * Stops the blink at its next tick and resets the image to match dicesEnabled, because the
     * loop may have left the light image showing.
     */
    private void endDicesTimer() {
        dices.setImageResource(R.drawable.tira_dadi);

        makeDicesEnabled(dicesEnabled);

        hasStoppedDicesTimer = true;
    }

    /**
     * The local player moves again: the dice are re-enabled and the blink timer restarts, with no
     * message sent to the opponent.
     */
    public void keepTurn() {
        makeDicesEnabled(true);
        startDicesTimer();
    }

    /**
     * Ends the local turn and re-arms the engine sound. In single player the turn comes straight
     * back through onGotTurn. In multiplayer the camera moves to the opponent unless a touch
     * cleared the focus, and the pass message is sent.
     */
    public void passTurn() {
        showText("E' IL TURNO DEL TUO AVVERSARIO", Color.RED);

        allowedToReplayEngineOn = true;

        if (PlpApplication.getDataHolderInstance().currentMatch.isSinglePlayerMatch()) {
            onGotTurn();
        } else {
            if (hasFocusOnLocalPlayer) {
                hasFocusOnOpponentPlayer = true;
                hasFocusOnLocalPlayer = false;
            }

            if (hasFocusOnOpponentPlayer) {
                gameCore.centerCameraOnNode(PlpApplication.getDataHolderInstance().opponentPlayer);
            }

            PlpApplication.getDataHolderInstance().getPlayGamesHelper().sendPassTurnMessage();
        }
    }

    /**
     * Runs when GameCore finishes a route animation started with this activity as listener. It
     * sets the local player's phase from the route's end phase and takes the route's last cell as
     * the current cell, so percorso must not be empty.
     */
    @Override
    public void onCompleted(final Router.Percorso percorso, final boolean backward) {
        final Cella ultimaCella = percorso.get(percorso.size() - 1);


        PlpApplication.getDataHolderInstance().localPlayer.fase = percorso.getEndFase();

        Log.msg(this, "settingFase : " + PlpApplication.getDataHolderInstance().localPlayer.fase);

        PlpApplication.getDataHolderInstance().localPlayer.setCurrentCell(ultimaCella);

        // Backward moves always pass the turn, posted like the forward branch so the camera work
        // does not change GameCore's animations while it loops over them. In phase 4 the steps go
        // back off the final-route counter.
        if (backward) {
            if (PlpApplication.getDataHolderInstance().localPlayer.fase == 4) {
                PlpApplication.getDataHolderInstance().localPlayer.passiFattiSulPercorsoFinale -= percorso.size();
            }

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    passTurn();
                }
            });
        } else {
            PlpApplication.getDataHolderInstance().localPlayer.movedOnRoute(percorso);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Reaching the board centre outside phase 4 sets phase 4 and shows the PATENTE
                    // overlay. The turn is passed only after the overlay has faded out.
                    if (ultimaCella.isCentroTabellone() && PlpApplication.getDataHolderInstance().localPlayer.fase != 4) {
                        PlpApplication.getDataHolderInstance().localPlayer.fase = 4;

                        showOverlay(overlayType.PATENTE, new Runnable() {
                            @Override
                            public void run() {
                                GameActivity.this.passTurn();
                            }
                        });
                    } else if (ultimaCella.isCellaArrivo()) {

                        // The won message is sent before the end screen starts, in single-player
                        // matches as well.
                        PlpApplication.getDataHolderInstance().getPlayGamesHelper().sendWonMessage();
                        gameFinish(WinActivity.STATUS_WIN);

                    } else {
                        // A distributore cell outside phase 4 adds 4 points before its questions.
                        // Every landing that reaches this branch opens the questions for the
                        // cell's getNumeroMazzo value and sponsor, and their result returns as
                        // REQUEST_CODE_DOMANDE.
                        if (ultimaCella.isDistributore() && PlpApplication.getDataHolderInstance().localPlayer.fase != 4) {
                            PlpApplication.getDataHolderInstance().localPlayer.punti.add(4);

                            onPuntiAggiornati();
                        } else if (PlpApplication.getDataHolderInstance().localPlayer.fase == 4) {

                        }

                        Intent i = new Intent(GameActivity.this, DomandeActivity.class);
                        i.putExtra("idMazzo", ultimaCella.getNumeroMazzo());
                        i.putExtra("sponsor", ultimaCella.getSponsor());

                        startActivityForResult(i, REQUEST_CODE_DOMANDE);
                    }
                }
            }, 500);
        }
    }

    /**
     * Status values used here: 1 local player reached the arrival cell, 2 opponent won, 3 opponent
     * left or disconnected, 4 local player abandoned. Only the first ending of a game opens the
     * end screen.
     */
    private void gameFinish(int status) {
        if (finished) return;
        finished = true;
        Intent intent = new Intent(GameActivity.this, WinActivity.class);
        intent.putExtra("status", status);
        startActivity(intent);

    }

    /**
     * The camera follows the advancing piece only if that piece's focus flag is set. The local
     * piece is checked first.
     */
    @Override
    public void onProgressMade(final Segnalino node) {
        if (hasFocusOnLocalPlayer && node.equals(PlpApplication.getDataHolderInstance().localPlayer.getNode())) {
            gameCore.focusOnNode(node);
        } else if (hasFocusOnOpponentPlayer && node.equals(PlpApplication.getDataHolderInstance().opponentPlayer.getNode())) {
            gameCore.focusOnNode(node);
        }
    }

    private void showOverlay(final overlayType overlay) {
        showOverlay(overlay, null);
    }

    /**
     * Sets the image for the overlay type and fades the image and the shadow in together, then
     * starts fading them out 2200 ms after the start. Both are hidden after
     * overlayAnimationDuration, and only then does postAction run, about 3000 ms after the call
     * with the defaults.
     */
    private void showOverlay(final overlayType overlay, final Runnable postAction) {

        switch (overlay) {
            case ASSICURAZIONE:
                statusOverlay.setImageResource(R.drawable.android_assicurazione);

                break;
            case PATENTE:
                statusOverlay.setImageResource(R.drawable.android_patente);
                break;
        }

        statusOverlay.setVisibility(View.VISIBLE);
        statusOverlay.setAlpha(0);

        shadowOverlay.setVisibility(View.VISIBLE);
        shadowOverlay.setAlpha(0);

        overlayShadowAnimation.start();
        overlayAnimation.start();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                overlayAnimation.reverse();
                overlayShadowAnimation.reverse();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        statusOverlay.setVisibility(View.INVISIBLE);
                        shadowOverlay.setVisibility(View.INVISIBLE);

                        if (postAction != null) {
                            postAction.run();
                        }
                    }
                }, overlayAnimationDuration);
            }
        }, 2200);
    }

    /**
     * Pauses the data holder and, in multiplayer, tells the helper that this listener is paused.
     * onResume reverses both steps.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (!ignoreLoad) {
            PlpApplication.getDataHolderInstance().pause();

            if (!PlpApplication.getDataHolderInstance().currentMatch.isSinglePlayerMatch()) {
                PlpApplication.getDataHolderInstance().getPlayGamesHelper().onGameEventsListenerPaused(this);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!ignoreLoad) {
            PlpApplication.getDataHolderInstance().resume();

            if (!PlpApplication.getDataHolderInstance().currentMatch.isSinglePlayerMatch()) {
                PlpApplication.getDataHolderInstance().getPlayGamesHelper().onGameEventsListenerResumed(this);
            }
        }
    }

}
