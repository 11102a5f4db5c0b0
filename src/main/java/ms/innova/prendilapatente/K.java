/*
 * Compile-time constants shared across the app: feature switches for trial mode, coupons,
 * multiplayer and phase 5, fixed debug values, action strings and the web pages for rules and
 * help. As static final primitives and strings, they are inlined by the compiler wherever they are
 * used.
 */
package ms.innova.prendilapatente;

public class K {

    public static final boolean logging = true;
    public static final boolean trial = false;

    // ENABLES USE OF COUPON
    public static final boolean testCoupon = false;

    // ENABLES DISPLAY OF SIMONCELLI
    public static final boolean simoncelli = true;

    // ENABLES DISPLAY/START OF MULTIPLAYER
    public static final boolean hideMultiplayer = false;

    // ENABLES FASE 5 PER GLI ALTRI DISTRIBUTORI
    public static final boolean distributoriFase5Attivi = false;

    public static final boolean vigiliFase5attivi = true;


    // DEBUG

    public static final boolean debug = false; // note : ALWAYS FALSE

    public static final int debugNumeroCellaPartenza = -1; // note : ALWAYS -1

    public static final int debugFase = 1; // note : ALWAYS 1


    /**
     * Each ACTION_ value equals the lowercase text after the prefix in the constant's name; a
     * handler matches on the exact string, so changing a value changes what it matches.
     */
    public static final String ACTION_pass_turn = "pass_turn";

    public static final String ACTION_on_risposta = "on_risposta";

    public static final String ACTION_moving_on_route = "moving_on_route";

    public static final String ACTION_check_request = "check_request";

    public static final String ACTION_on_domande_ready = "on_domande_ready";

    public static final String ACTION_opponent_got_patente = "opponent_got_patente";

    public static final String ACTION_opponent_got_assicurazione = "opponent_got_assicurazione";

    public static final String ACTION_ready_to_begin_comm = "ready_to_begin_comm";

    public static final String ACTION_pass_punti_dadi = "pass_punti_dadi";

    public static final String ACTION_start_position_check = "start_position_check";

    public static final String ACTION_on_hai_perso = "on_hai_perso";

    public static final String ACTION_on_abbandono = "on_abbandono";

    public static final String ACTION_points_updated = "points_updated";

    /**
     * Unlike the ACTION_ values, this one carries an innerAction_ prefix in its text.
     */
    public static final String INNER_ACTION_opponent_gone = "innerAction_opponent_gone";

    public static final String indexOfRequest = "indexOfRequest";

    public static final String prendilapatenteUrl = "http://www.quizgame.example";

    /**
     * Each webview page pairs a URL constant with the title shown for it.
     */
    public static final String impostazione_webview_regolamento_url = "http://www.quizgame.example/regolamento";

    public static final String impostazione_webview_regolamento_title = "Regolamento";

    public static final String impostazione_webview_help_url = "http://www.quizgame.example/help";

    public static final String impostazione_webview_help_title = "Help";
}
