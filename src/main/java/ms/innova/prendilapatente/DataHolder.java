/*
 * Holds the app's shared in-memory state: question decks grouped by deck id, board cells grouped
 * by map id, per-turn bitmaps, the current match and players, and the audio and preference flags.
 * initiate reads the flags from the default SharedPreferences and may start music,
 * populateQuestions fills the decks from a JSON array, and putCell fills the cell maps. Board
 * queries such as start cells, arrival routes and link nodes all read the same celle map. Route
 * finding grows candidate paths breadth-first over each cell's next, prev and interna links.
 * onCreateActivity records the current activity and redirects to SlashscreenActivity while either
 * store is empty.
 */
package ms.innova.prendilapatente;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Random;

import ms.innova.prendilapatente.activities.SlashscreenActivity;
import ms.innova.prendilapatente.core.Match;
import ms.innova.prendilapatente.core.PlayGamesHelper;
import ms.innova.prendilapatente.core.Player;
import ms.innova.prendilapatente.core.Router;
import ms.innova.prendilapatente.items.Cella;
import ms.innova.prendilapatente.items.ClickableNodes;
import ms.innova.prendilapatente.items.Domanda;
import ms.innova.prendilapatente.items.Mazzo;
import ms.innova.prendilapatente.utils.Log;
import ms.innova.prendilapatente.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;

public class DataHolder {

    private Intent backgroundMusicService;

    /**
     * Activity last passed to onCreateActivity or setCurrentActivity; getPlayGamesHelper builds
     * its helper with whatever value this has at that moment.
     */
    private Activity currentActivity;

    public Match currentMatch;
    public Player localPlayer;
    public Player opponentPlayer;

    private PlayGamesHelper playGamesHelper;
    /**
     * musicate acts only when this is non-null, and nothing in this class assigns it, so a caller
     * must set it before any music can play.
     */
    public MediaPlayer player;

    /**
     * Built lazily on the first call; later calls return the same instance, even after
     * currentActivity has changed.
     */
    public PlayGamesHelper getPlayGamesHelper(){
        if(playGamesHelper == null) {
            playGamesHelper = new PlayGamesHelper(currentActivity);
        }
        return playGamesHelper;
    }

    public boolean trialExpired = false;
    public int actionBarHeight = 100;
    public boolean isSoundEffectOn = true;
    public boolean isMusicOn = true;
    public boolean showSimoncelliOverlay = true;
    public boolean paused = false;
    public boolean useAssetFile = true;
    public boolean hasGotDeviceId = false;
    public String deviceId = "";
    public long lastTimeUpdated = 0L;
    public String fullVersionUrl;

    /**
     * Both stay null until putCoupons is called.
     */
    String couponErg = null, couponVirgin = null;

    /**
     * Decks keyed by deck id, in the order putDomanda first met each id, because LinkedHashMap
     * keeps insertion order; getMazzi returns this same map, so callers can change it.
     */
    LinkedHashMap<Integer, Mazzo> mazziDomande;
    /**
     * Outer key is the map (list) id; inner key is the cell id within that map.
     */
    HashMap<Integer, HashMap<Integer, Cella>> celle;
    HashMap<Integer, Bitmap> cachedBitmaps;
    public static final int Roma = 1;
    public static final int Milano = 2;


    /**
     * Starts with a local Player built with true, no opponent, no match and empty stores, so
     * isEmpty returns true until both questions and cells are loaded.
     */
    public DataHolder() {

        this.localPlayer = new Player(true);
        this.opponentPlayer = null;

        this.mazziDomande = new LinkedHashMap<>();
        this.celle = new HashMap<>();
        this.cachedBitmaps = new HashMap<>();

        this.currentMatch = null;
    }

    /**
     * Each preference falls back to its default when its key is absent: a fresh install gets sound
     * and music on and useAssetFile true, so questions later load from the bundled asset. Music
     * starts here only when isMusicOn is true.
     */
    public void initiate(Context appContext) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

        isSoundEffectOn = prefs.getBoolean("prendilapatente.isSoundEffectOn", true);
        isMusicOn = prefs.getBoolean("prendilapatente.isMusicOn", true);
        showSimoncelliOverlay = prefs.getBoolean("prendilapatente.showSimoncelliOverlay", true);
        hasGotDeviceId = prefs.getBoolean("prendilapatente.hasGotDeviceId", false);
        useAssetFile = prefs.getBoolean("prendilapatente.useAssetsDomandeFile", true);
        lastTimeUpdated = prefs.getLong("prendilapatente.lastTimeUpdated", 1443773248L);
        // Read from the system's ANDROID_ID rather than from the preferences, so it is refreshed
        // on every call.
        deviceId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        fullVersionUrl = prefs.getString("prendilapatente.fullVersionUrl", null);

        Log.msg(this, "trialExpired : " + trialExpired);
        Log.msg(this, "lastTimeUpdated : " + lastTimeUpdated);
        Log.msg(this, "useAssetsDomandeFile : " + useAssetFile);

        if (isMusicOn) {
            musicate();
        }
    }

    /**
     * Brings the MediaPlayer in line with the flags. paused takes priority and pauses playback;
     * otherwise isMusicOn chooses between start and pause. Each branch checks isPlaying first, so
     * repeated calls change nothing, and with no player the call does nothing.
     */
    public void musicate() {
        if (player != null) {
            if (paused) {
                if (player.isPlaying()) {
                    player.pause();
                }
            } else {
                if (isMusicOn) {
                    if (!player.isPlaying()) {
                        player.start();
                    }
                } else {
                    if (player.isPlaying()) {
                        player.pause();
                    }
                }
            }
        }
    }

    public void putCoupons(String coupon_erg, String coupon_virgin) {
        couponErg      = coupon_erg;
        couponVirgin   = coupon_virgin;
    }

    public String getCouponErg() {
        return couponErg;
    }

    public String getCouponVirgin() {
        return couponVirgin;
    }

    /**
     * Both branches parse a file with the same name, from the APK assets when useAssetFile is set
     * and through Utils.loadJSONFile otherwise, and hand each element to putDomanda. A
     * JSONException is printed and ends the loop, so questions added before the bad element stay
     * in their decks.
     */
    public void populateQuestions(Activity activity) {
        JSONArray domande = null;
        if (useAssetFile) {
            try {
                domande = new JSONArray(Utils.loadJSONFromAsset(activity, "domande.json"));
                int toti = domande.length();

                for (int i = 0; i < toti; i++) {
                    this.putDomanda(Domanda.makeFromJSON(domande.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.msg(this, "populateQuestions : asset");
        } else {
            try {
                domande = new JSONArray(Utils.loadJSONFile(activity, "domande.json"));
                int toti = domande.length();

                for (int i = 0; i < toti; i++) {
                    this.putDomanda(Domanda.makeFromJSON(domande.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.msg(this, "populateQuestions : file");
        }
    }

    /**
     * Creates a deck the first time a deck id appears, taking the hex colour from that first
     * question; later questions with the same id join that deck, and their colour is not used.
     */
    public void putDomanda(Domanda domanda) {
        if (!mazziDomande.containsKey(domanda.getIdMazzo())) {
            mazziDomande.put(domanda.getIdMazzo(), new Mazzo(domanda.getIdMazzo(), domanda.estraiColoreEsadecimale()));
        }
        mazziDomande.get(domanda.getIdMazzo()).add(domanda);
    }

    public boolean hasMazzo(int idMazzo) {
        return mazziDomande.containsKey(idMazzo);
    }

    public Domanda getRandomDomandaByMazzo(int idMazzo) {
        int mazzo;

        // With no current match this is false, so the patente B path is taken.
        boolean patenteAM = this.currentMatch != null && !this.currentMatch.isPatenteB();

        // 99 is the deck for patente AM
        if (patenteAM) {
            mazzo = 99;
        } else {
            // The requested deck is used when it exists; otherwise a random existing deck is
            // chosen below.
            if (this.mazziDomande.containsKey(idMazzo)) {
                mazzo = idMazzo;
            } else {
                mazzo = 0;

                // mazzo starts at 0, so if deck 0 exists it is chosen without drawing. Otherwise
                // ids are drawn from 0 to size-1 until one exists, and 99 maps back to 0. Example:
                // with decks 0 to 5 and a request for 8, deck 0 is used at once.
                while (!this.mazziDomande.containsKey(mazzo)) {
                    mazzo = (new Random()).nextInt(this.mazziDomande.size());

                    if (mazzo == 99) {
                        // would have been AM. let's go back.
                        mazzo = 0;
                    }
                }
            }
        }

        Log.msg(this, "getting MAZZO : " + mazzo);
        // Picks a uniform random index below the chosen deck's size.
        return this.mazziDomande.get(mazzo).get((new Random()).nextInt(this.mazziDomande.get(mazzo).size()));
    }

    public LinkedHashMap<Integer, Mazzo> getMazzi() {
        return this.mazziDomande;
    }

    /**
     * Creates the inner map for a new list id on first use; a cell whose id is already present
     * replaces the earlier one.
     */
    public void putCell(int idCellaLista, Cella cella) {
        if (!this.celle.containsKey(idCellaLista))
            this.celle.put(idCellaLista, new HashMap<Integer, Cella>());

        this.celle.get(idCellaLista).put(cella.getId(), cella);
    }

    public HashMap<Integer, Cella> getCelle(int idCellaLista) {
        return this.celle.get(idCellaLista);
    }

    /**
     * An unknown map id gives null from the outer map, so the chained get throws
     * NullPointerException.
     */
    public Cella getCell(int mappa, int idCell) {
        return this.celle.get(mappa).get(idCell);
    }

    /**
     * Linear scan comparing the numero field, not the id. It returns the first match in HashMap
     * iteration order, or null when no cell matches.
     */
    public Cella getCellByNumber(int mappa, int numeroCella) {
        Cella result = null;

        for (int cellaId : this.celle.get(mappa).keySet()) {

            if (this.celle.get(mappa).get(cellaId).numero == numeroCella) {
                result = this.celle.get(mappa).get(cellaId);
                break;
            }
        }

        return result;
    }

    /**
     * Follows getIdSuccessiva to another cell of the same list; the int overload below first looks
     * the cell up by its id.
     */
    public Cella getCellsNextCell(int idLista, Cella cella) {
        return this.celle.get(idLista).get(cella.getIdSuccessiva());
    }

    public Cella getCellsNextCell(int idLista, int idCell) {
        return this.celle.get(idLista).get(this.celle.get(idLista).get(idCell).getIdSuccessiva());
    }

    /**
     * Picks uniformly among the start cells. When there are none it logs how many maps are loaded,
     * and Random.nextInt(0) then throws IllegalArgumentException.
     */
    public Cella getCellaPartenzaRandom(int idLista) {
        ArrayList<Cella> cellePartenza = getCellePartenza(idLista);
        if (cellePartenza.size() == 0) {
            Log.msg(this, "getCellaPartenzaRandom celle nel dataHolder : " + this.celle.keySet().size());
        }
        return cellePartenza.get((new Random()).nextInt(cellePartenza.size()));
    }

    private ArrayList<Cella> getCellePartenza(int idLista) {
        ArrayList<Cella> result = new ArrayList<>();

        for (int cellaId : this.celle.get(idLista).keySet()) {

            if (this.celle.get(idLista).get(cellaId).isCellaPartenza()) {
                result.add(this.celle.get(idLista).get(cellaId));
            }
        }

        return result;
    }

    /**
     * Routes each arrival cell of the given colour to the central cell, numbered 10000, and keeps
     * the shortest route; on a tie the first one found is kept. Example: red arrival routes of 6
     * and 4 cells give the 4-cell route.
     */
    public ArrayList<Cella> getPercorsoArrivo(int idMappa, String colore) {
        ArrayList<Cella> celleArrivo = new ArrayList<>();

        for (int cellaId : this.celle.get(idMappa).keySet()) {

            if (this.celle.get(idMappa).get(cellaId).isCellaArrivo()) {
                celleArrivo.add(this.celle.get(idMappa).get(cellaId));
            }
        }

        Cella cellaCentrale = getCellByNumber(idMappa, 10000);

        // tra le celle di arrivo del colore giusto teniamo il percorso più breve verso il centro
        ArrayList<Cella> probabilePercorsoDiArrivo = null;
        int lunghezzaPercorsoPiuBreve = -1;
        for (Cella cellaArrivo : celleArrivo) {
            if (cellaArrivo.isColore(colore)) {
                ArrayList<Cella> percorso = trovaPercorsoDaCellaACella(cellaArrivo, cellaCentrale);
                Log.msg(this, "PercorsoArrivo : " + cellaArrivo.getColore() + " che dovrebbe essere : " + colore + " a distanza : " + percorso.size());
                if (probabilePercorsoDiArrivo == null) {
                    probabilePercorsoDiArrivo = percorso;
                    lunghezzaPercorsoPiuBreve = percorso.size();
                } else if (lunghezzaPercorsoPiuBreve > percorso.size()) {
                    probabilePercorsoDiArrivo = percorso;
                    lunghezzaPercorsoPiuBreve = percorso.size();
                }
            }
        }
        // If no arrival cell has that colour, the route from the first arrival cell in iteration
        // order is returned.
        if (probabilePercorsoDiArrivo == null) {
            probabilePercorsoDiArrivo = trovaPercorsoDaCellaACella(celleArrivo.get(0), cellaCentrale);
        }


        return probabilePercorsoDiArrivo;
    }

    /**
     * Wraps each cell flagged isLink in a new ClickableNodes, in HashMap iteration order.
     */
    public ArrayList<ClickableNodes> getLinks(int idMappa) {

        ArrayList<ClickableNodes> celleLinkate = new ArrayList<>();

        for (int cellaId : this.celle.get(idMappa).keySet()) {

            if (this.celle.get(idMappa).get(cellaId).isLink()) {
                celleLinkate.add(new ClickableNodes(this.celle.get(idMappa).get(cellaId)));
            }
        }

        return celleLinkate;
    }

    /**
     * Parses pipe-separated cell ids such as "12|13|14" and looks each one up in the current
     * match's map, so currentMatch must be set. A part that is not a number makes Integer.valueOf
     * throw NumberFormatException.
     */
    public Router.Percorso buildRouteFromString(String stringa) {
        Router.Percorso percorso = new Router.Percorso();

        String[] cellIds = stringa.split("\\|");

        int toti = cellIds.length;
        for (int i = 0; i < toti; i++) {
            percorso.add(this.getCell(this.currentMatch.mappa, Integer.valueOf(cellIds[i])));
        }

        percorso.setFase(-1);

        return percorso;
    }

    /**
     * Keeps the first flaggedDice + 1 cells of the full route, the first being the start cell, so
     * a roll of 3 gives the start plus three steps. A shorter route is returned whole.
     */
    public ArrayList<Cella> trovaPercorsoDaCellaACellaPerPassi(final Cella cellaPartenza, final Cella cellaArrivo, int flaggedDice) {

        ArrayList<Cella> percorso = new ArrayList<>();

        ArrayList<Cella> percorsoTotale = trovaPercorsoDaCellaACella(cellaPartenza, cellaArrivo);

        for (int i = 0, numero = percorsoTotale.size(); i < numero && i <= flaggedDice; i++) {
            percorso.add(percorsoTotale.get(i));
        }

        return percorso;
    }

    /**
     * Each round first checks whether any route ends at the target id and returns the first one
     * that does; otherwise it extends every route by one cell. Cells flagged isPiccoloCerchio
     * advance through prev, the others through next. When an interna link also exists, the route
     * forks.
     */
    public Router.Percorso trovaPercorsoDaCellaACella(final Cella cellaPartenza, final Cella cellaArrivo) {
        boolean arrivo = false;
        int i, toti;
        ArrayList<Router.Percorso> arrayPercorsi = new ArrayList<Router.Percorso>();
        Router.Percorso tmpPercorso;
        int percorsoCortoIndice = -1;
        Cella ultimaCella;
        // The search starts from a single route holding only the start cell, so a start that
        // equals the target returns that one-cell route.
        arrayPercorsi.add(new Router.Percorso() {{
            add(cellaPartenza);
        }});
        // breadth-first: every route grows one cell per round until one reaches the target
        while (arrivo == false) {
            for (i = 0, toti = arrayPercorsi.size(); i < toti; i++) {
                tmpPercorso = arrayPercorsi.get(i);
                if (cellaArrivo == null) {
                    Log.msg(this, "cella Arrivo NULL");
                } else if (tmpPercorso.get(tmpPercorso.size() - 1).getId() == cellaArrivo.getId()) {
                    arrivo = true;
                    percorsoCortoIndice = i;
                    break;
                }
            }
            if (arrivo == false) {
                // toti is fixed before the loop, so forks appended in this round are not extended
                // until the next round, which keeps the extended routes at equal length.
                for (i = 0, toti = arrayPercorsi.size(); i < toti; i++) {
                    tmpPercorso = arrayPercorsi.get(i);
                    ultimaCella = tmpPercorso.get(tmpPercorso.size() - 1);
                    if (ultimaCella.isPiccoloCerchio()) {
                        if (ultimaCella.hasPrev()) {
                            if (ultimaCella.hasInterna()) {
                                // The prev branch replaces the route at index i, and the interna
                                // branch is appended to the end of the list; both are built from
                                // tmpPercorso.duplicate().
                                Router.Percorso nuovoPercorsoPerSuccessiva = tmpPercorso.duplicate();
                                nuovoPercorsoPerSuccessiva.add(ultimaCella.prev());
                                arrayPercorsi.set(i, nuovoPercorsoPerSuccessiva);
                                Router.Percorso nuovoPercorsoPerInterna = tmpPercorso.duplicate();
                                nuovoPercorsoPerInterna.add(ultimaCella.interna());
                                arrayPercorsi.add(nuovoPercorsoPerInterna);
                            } else {
                                arrayPercorsi.get(i).add(ultimaCella.prev());
                            }
                        } else if (ultimaCella.hasInterna()) {
                            arrayPercorsi.get(i).add(ultimaCella.interna());
                        }
                    } else {
                        if (ultimaCella.hasNext()) {
                            if (ultimaCella.hasInterna()) {

                                Router.Percorso nuovoPercorsoPerSuccessiva = tmpPercorso.duplicate();
                                nuovoPercorsoPerSuccessiva.add(ultimaCella.next());
                                arrayPercorsi.set(i, nuovoPercorsoPerSuccessiva);
                                Router.Percorso nuovoPercorsoPerInterna = tmpPercorso.duplicate();
                                nuovoPercorsoPerInterna.add(ultimaCella.interna());
                                arrayPercorsi.add(nuovoPercorsoPerInterna);
                            } else {
                                arrayPercorsi.get(i).add(ultimaCella.next());
                            }
                        } else if (ultimaCella.hasInterna()) {
                            arrayPercorsi.get(i).add(ultimaCella.interna());
                        }
                    }


                }

            }

        }
        // The index of the first route found ending at the target in the last check.
        return arrayPercorsi.get(percorsoCortoIndice);

    }

    /**
     * Keyed by turn number; a later bitmap for the same turn replaces the earlier one, and
     * getStoredBitmap returns null for a turn never stored.
     */
    public void storeBitmap(int turno, Bitmap bmp) {
        cachedBitmaps.put(turno, bmp);
    }

    public Bitmap getStoredBitmap(int turno) {
        return cachedBitmaps.containsKey(turno) ? cachedBitmaps.get(turno) : null;
    }

    /**
     * The flag is set before musicate runs, so pause stops playback even when isMusicOn is true,
     * and resume restarts it only if isMusicOn is true.
     */
    public void pause() {
        paused = true;
        musicate();
    }

    public void resume() {
        paused = false;
        musicate();
    }

    /**
     * True when either the decks or the cell maps are missing or empty; both sizes are logged at
     * error level on every call.
     */
    public boolean isEmpty() {
        if (mazziDomande != null)
            android.util.Log.e("DataHolder", "isEmpty : " + mazziDomande.size());
        else
            android.util.Log.e("DataHolder", "isEmpty : mazziDomande NULL");
        if (celle != null)
            android.util.Log.e("DataHolder", "isEmpty : " + celle.size());
        else
            android.util.Log.e("DataHolder", "isEmpty : celle NULL");
        return mazziDomande == null || mazziDomande.size() <= 0 || celle == null || celle.size() <= 0;
    }

    /**
     * When data is missing and this activity is not the splash screen, it starts
     * SlashscreenActivity with NEW_TASK and CLEAR_TASK, which clears the back stack, and returns
     * true. The splash screen itself is exempt, so it never relaunches itself.
     */
    public boolean onCreateActivity(Activity activity) {
        this.currentActivity = activity;

        boolean intercepted = false;

        if (this.isEmpty() && !(activity instanceof SlashscreenActivity)) {
            Intent startMyIntent = new Intent(activity, SlashscreenActivity.class);
            startMyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(startMyIntent);
            intercepted = true;
        }

        return intercepted;
    }

    /**
     * Changes only the activity reference; a PlayGamesHelper that already exists keeps the
     * activity it was built with.
     */
    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }
}
