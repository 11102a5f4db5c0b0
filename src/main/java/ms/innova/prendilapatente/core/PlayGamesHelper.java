/*
 * Connects to Google Play Games and runs a two-player real-time match over it, exchanging JSON
 * messages with one auto-matched opponent. The GoogleApiClient callbacks drive sign-in, and a
 * failed connection is resolved through an external activity whose result comes back in
 * onActivityResult. startQuickGame creates a room; the room callbacks record the room and the
 * opponent, then start a handshake in which both sides swap a start cell and a random number to
 * settle positions and who begins. Every outgoing game event goes through sendMessage, and
 * incoming bytes are parsed and dispatched by elaborateMessage to the current
 * onGameStatusChangeListener. Messages the listener cannot take yet, including locally generated
 * opponent-gone notices, wait in pendingMessages until a listener resumes.
 */
package ms.innova.prendilapatente.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import ms.innova.prendilapatente.K;
import ms.innova.prendilapatente.PlpApplication;
import ms.innova.prendilapatente.R;
import ms.innova.prendilapatente.interfaces.onGameStatusChangeListener;
import ms.innova.prendilapatente.items.Cella;
import ms.innova.prendilapatente.items.Domanda;
import ms.innova.prendilapatente.utils.Log;
import ms.innova.prendilapatente.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayGamesHelper implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, RoomUpdateListener, RealTimeMessageReceivedListener, RoomStatusUpdateListener{

    /**
     * True while a resolution activity is open, so further onConnectionFailed calls return at once
     * instead of launching a second one. It is cleared by the RC_SIGN_IN result or when no
     * resolution could be started.
     */
    private boolean mResolvingConnectionFailure = false;
    /**
     * Starts true, so only the first connection failure opens the sign-in flow by itself; after
     * that a failure is only resolved when reConnect has set mSignInClicked.
     */
    private boolean mAutoStartSignInFlow = true;
    /**
     * Set by reConnect to ask that the next connection failure be resolved even though the
     * automatic attempt is used up.
     */
    private boolean mSignInClicked = false;

    /*****
     *multiplayer
     */
    private static final int RC_SELECT_PLAYERS = 10000;
    /**
     * Request code passed to startResolutionForResult and to the error dialogs; onActivityResult
     * only acts on results carrying this code.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * Set by onRoomCreated and onRoomConnected. sendMessage, closeRoom and setPlayersImages all
     * read it, and the first two do nothing while it is null.
     */
    private Room currentRoom;
    /**
     * The participant whose getPlayer() is null in the connected room. sendMessage addresses every
     * reliable message to its participant id, so it has to be set by onRoomConnected before any
     * send.
     */
    private Participant opponentParticipant;

    /**
     * Receiver of decoded game events. While it is null, incoming messages are only queued; it is
     * set on resume or game start and cleared on pause.
     */
    onGameStatusChangeListener onGameEventsListener;


    private GoogleApiClient mGoogleApiClient;

    /**
     * Used for error dialogs, resolution activities, window flags and image loading. It can be
     * swapped by update, but the API client stays bound to the activity given to the constructor.
     */
    Activity activity;

    /**
     * connect/disconnect status
     */
    public boolean isConnected(){
        // Delegates to the client, which is only built when the constructor gets a non-null
        // activity.
        return mGoogleApiClient.isConnected();
    }

    /**
     * Builds a client limited to the Games API and games scope, with this object receiving both
     * connection success and failure. connect must be called afterwards to start signing in.
     */
    public PlayGamesHelper(Activity _act){

        if(_act != null) {
            activity = _act;

            // Create the Google API Client with access to Games
            mGoogleApiClient = new GoogleApiClient.Builder(activity)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Games.API)
                    .addScope(Games.SCOPE_GAMES)
                    .build();

        }
    }

    /**
     * Replaces the activity used for dialogs, window flags and images, for instance after the
     * screen changes; the client is not rebuilt.
     */
    public void update(Activity _act) {
        activity = _act;
    }

    public void connect(){
        mGoogleApiClient.connect();
    }

    /**
     * Marks the attempt as user-requested, so if this connection fails onConnectionFailed opens
     * the resolution flow even after the automatic attempt has been spent.
     */
    public void reConnect() {
        mSignInClicked = true;
        mGoogleApiClient.connect();
    }

    /**
     * Google Play Games external intents result
     * @param requestCode
     * @param responseCode
     * @param intent
     */
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {

        Log.msg(this, "onActivityResult");

        // Only the sign-in resolution result is handled; results with any other request code are
        // ignored here.
        switch (requestCode) {
            case RC_SIGN_IN:
                // Both flags are reset whatever the outcome, so a later failure can open the
                // resolution flow again.
                mSignInClicked = false;
                mResolvingConnectionFailure = false;
                if (responseCode == Activity.RESULT_OK) {
                    // The user completed the resolution, so connecting again should now succeed,
                    // or else report a fresh ConnectionResult to onConnectionFailed.
                    mGoogleApiClient.connect();
                } else{

                    // On cancel or failure the current availability of Play services is checked to
                    // choose which error dialog to show.
                    int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);

                    // Get the error dialog from Google Play services.
                    Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode,activity,requestCode,null);

                    // If Google Play services can provide an error dialog, display it //
                    if (errorDialog != null) {
                        errorDialog.show();
                    }

                    if (errorDialog == null) {
                        // No standard error dialog is available.
                        Log.msg(this, "No standard error dialog available.");
                    }

                }
                break;
        }
    }

    public void onGameEventsListenerResumed(onGameStatusChangeListener _onGameEventsListener) {
        // Any messages queued while no screen was listening are replayed straight away to the
        // newly resumed listener.
        onGameEventsListener = _onGameEventsListener;
        resolvePendingMessages();
    }

    public void onGameEventsListenerPaused(onGameStatusChangeListener _onGameEventsListener) {
        // With the listener cleared, incoming messages and opponent-gone notices are stored in
        // pendingMessages rather than dispatched.
        onGameEventsListener = null;
    }

    public void startQuickGame(onGameStatusChangeListener _onGameEventsListener) {

        onGameEventsListener = _onGameEventsListener;
        // Clears messages left over from an earlier match, so they are not replayed into the new
        // game.
        pendingMessages.clear();

        // auto-match criteria to invite one random automatch opponent.

        Bundle am = RoomConfig.createAutoMatchCriteria(1, 1, 0);

        // build the room config:
        RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
        roomConfigBuilder.setAutoMatchCriteria(am);
        // The variant is the current map, so Play Games pairs only players who chose the same map.
        roomConfigBuilder.setVariant(PlpApplication.getDataHolderInstance().currentMatch.mappa);
        RoomConfig roomConfig = roomConfigBuilder.build();

        // create room:
        Games.RealTimeMultiplayer.create(mGoogleApiClient, roomConfig);

        // prevent screen from sleeping during handshake
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    // Create a RoomConfigBuilder that's appropriate for your implementation
    private RoomConfig.Builder makeBasicRoomConfigBuilder() {
        // This object receives room lifecycle events, room status events and every incoming
        // real-time message.
        return RoomConfig.builder(this)
                .setMessageReceivedListener(this)
                .setRoomStatusUpdateListener(this);
    }

    /**
     * Returns true only when a resolution activity was actually started; its result later arrives
     * in onActivityResult with requestCode. In every other case the caller has to reset its
     * resolving flag itself.
     */
    public boolean resolveConnectionFailure(GoogleApiClient client, ConnectionResult result, int requestCode, String fallbackErrorMessage) {
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, requestCode);
                return true;
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent.  Return to the default
                // state and attempt to connect to get an updated ConnectionResult.
                client.connect();
                return false;
            }
        } else {
            // No resolution is available, so only the platform error dialog for this code can be
            // shown, when one exists.
            int errorCode = result.getErrorCode();
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, activity, requestCode);
            if (dialog != null) {
                dialog.show();
            }
        }
        return false;
    }


    /**
     * GOOGLE PLAY
     */
    @Override
    public void onConnected(Bundle bundle) {
        // Only logs the signed-in player's display name; matchmaking is started separately through
        // startQuickGame.
        com.google.android.gms.games.Player currentPlayer = Games.Players.getCurrentPlayer(mGoogleApiClient);
        Log.msg(this, "onConnected : " + currentPlayer.getDisplayName());
    }

    /**
     * Tells the caller which of the two image views were matched to a participant in the current
     * room.
     */
    public enum playerImagesApplyResult {
        only_current,
        only_opponent,
        both,
        none
    }

    /**
     * Expects currentRoom to have been set by onRoomCreated or onRoomConnected. A participant with
     * a null Player is treated as the opponent and any other as the local user. The result builds
     * up in order: seeing the local user first gives only_current, and seeing the opponent next
     * turns that into both.
     */
    public playerImagesApplyResult setPlayersImages(ImageView _playerView, ImageView _opponentView) {

        playerImagesApplyResult actualResult = playerImagesApplyResult.none;

        ArrayList<Participant> partecipans = currentRoom.getParticipants();
        int toty = partecipans.size();
        for(int y = 0; y < toty; y++) {

            // In an auto-matched room the opponent's Player object is not exposed, which is what
            // tells the two participants apart here and in onRoomConnected.
            if(partecipans.get(y).getPlayer() == null) {

                // THIS IS OPPONENT
                Uri image = partecipans.get(y).getIconImageUri();
                // A missing icon leaves the view unchanged, but the participant still counts
                // towards the result.
                if(image != null) {
                    ImageManager im = ImageManager.create(activity.getApplicationContext());
                    im.loadImage(_opponentView, image);
                }

                if(actualResult == playerImagesApplyResult.only_current) {
                    actualResult = playerImagesApplyResult.both;
                } else {
                    actualResult = playerImagesApplyResult.only_opponent;
                }

            } else {

                // THIS IS ME
                Uri image = partecipans.get(y).getIconImageUri();
                if(image != null) {
                    ImageManager im = ImageManager.create(activity.getApplicationContext());
                    im.loadImage(_playerView, image);
                }

                if(actualResult == playerImagesApplyResult.only_opponent) {
                    actualResult = playerImagesApplyResult.both;
                } else {
                    actualResult = playerImagesApplyResult.only_current;
                }

            }
        }

        // Stays none when the room has no participants.
        return actualResult;
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.msg(this, "onConnectionSuspended");
        // Reconnects straight away, and a failure of this attempt goes through onConnectionFailed
        // as usual.
        mGoogleApiClient.connect();

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

        Log.msg(this, "onConnectionFailed");

        if (mResolvingConnectionFailure) {
            // already resolving
            return;
        }

        // if the sign-in button was clicked or if auto sign-in is enabled,
        // launch the sign-in flow
        if (mSignInClicked || mAutoStartSignInFlow) {
            // Both triggers are spent before resolving, so the next failure opens the flow again
            // only if reConnect is called.
            mAutoStartSignInFlow = false;
            mSignInClicked = false;
            mResolvingConnectionFailure = true;

            // Attempt to resolve the connection failure.
            if (!resolveConnectionFailure(mGoogleApiClient,
                    result, RC_SIGN_IN,
                    activity.getResources().getString(R.string.signin_other_error))) {
                // No resolution activity is open, so the guard is lifted right away; otherwise
                // onActivityResult lifts it.
                mResolvingConnectionFailure = false;
            }
        }

    }

    /**
     * MULTIPLAYER
     */
    @Override
    public void onRoomCreated(int statusCode, Room room) {
        Log.msg(this, "onRoomCreated");
        // The room is kept even when creation fails, so closeRoom can still leave it.
        currentRoom = room;
        // 0 is Play Games' success status; on an error the waiting screen is told
        if (statusCode != 0) onOpponentGone(Utils.opponentGoneMotivation.disconnectedFromRoom);
    }

    @Override
    public void onJoinedRoom(int statusCode, Room room) {
        Log.msg(this, "onJoinedRoom");
    }

    @Override
    public void onLeftRoom(int statusCode, String s) {
        Log.msg(this, "onLeftRoom");
    }

    /**
     * Entered once every participant has joined. A non-zero status is passed on as a lost
     * opponent, otherwise the room and opponent are stored and the handshake begins.
     */
    @Override
    public void onRoomConnected(int statusCode, Room room) {
        Log.msg(this, "onRoomConnected");
        if (statusCode != 0) {
            onOpponentGone(Utils.opponentGoneMotivation.disconnectedFromRoom);
            return;
        }
        currentRoom = room;

        // If several participants had a null Player, the last one in the list would be kept as the
        // opponent.
        ArrayList<Participant> partecipans = room.getParticipants();

        int toty = partecipans.size();
        for(int y = 0; y < toty; y++) {
            if(partecipans.get(y).getPlayer() == null) {
                // THIS IS THE OPPONENT!!!
                opponentParticipant = partecipans.get(y);
            }
        }

        // Both peers send this on connecting; each one answers the other's message with
        // sendValidateMessage, so each side ends up sending its start position.
        sendFirstMessage();
    }

    @Override
    public void onDisconnectedFromRoom(Room room) {
        Log.msg(this, "onDisconnectedFromRoom");
    }

    @Override
    public void onRoomConnecting(Room room) {
        Log.msg(this, "onRoomConnecting");
    }

    @Override
    public void onRoomAutoMatching(Room room) {
        Log.msg(this, "onRoomAutoMatching");
    }

    @Override
    public void onPeerInvitedToRoom(Room room, List<String> list) {
        Log.msg(this, "onPeerInvitedToRoom");
    }

    @Override
    public void onPeerDeclined(Room room, List<String> list) {
        Log.msg(this, "onPeerDeclined");
    }

    @Override
    public void onPeerJoined(Room room, List<String> list) {
        Log.msg(this, "onPeerJoined");
    }

    @Override
    public void onPeerLeft(Room room, List<String> list) {
        Log.msg(this, "onPeerLeft");
        // The departure of a peer, and the disconnection handled below, are both reported to the
        // game as a room disconnection.
        onOpponentGone(Utils.opponentGoneMotivation.disconnectedFromRoom);
    }

    @Override
    public void onConnectedToRoom(Room room) {
        Log.msg(this, "onConnectedToRoom");
    }

    @Override
    public void onPeersConnected(Room room, List<String> list) {
        Log.msg(this, "onPeersConnected");
    }

    @Override
    public void onPeersDisconnected(Room room, List<String> list) {
        Log.msg(this, "onPeersDisconnected");
        onOpponentGone(Utils.opponentGoneMotivation.disconnectedFromRoom);
    }

    @Override
    public void onP2PConnected(String s) {
        Log.msg(this, "onP2PConnected");
    }

    @Override
    public void onP2PDisconnected(String s) {
        Log.msg(this, "onP2PDisconnected");
    }

    /**
     * Asks the listener first; if there is none, or it returns false, a synthetic opponent-gone
     * message is queued. elaborateMessage later treats it like a message received from the
     * network.
     */
    private void onOpponentGone(Utils.opponentGoneMotivation _motivation) {

        if(onGameEventsListener != null && onGameEventsListener.onOpponentGone(Utils.opponentGoneMotivation.disconnectedFromRoom)) {
            Log.msg(this, "onOpponentGone : delivered");
        } else {

            // NEED TO SAVE THE MESSAGE
            JSONObject leaveMessage = new JSONObject();
            try {
                leaveMessage.put("action", K.INNER_ACTION_opponent_gone);
                leaveMessage.put("motivation", Utils.opponentGoneMotivationStringify(_motivation));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            pendingMessages.add(leaveMessage);
        }
    }

    /**
     * Leaving is reported back through onLeftRoom; nothing happens if no room was ever created.
     */
    public void closeRoom() {
        if(currentRoom != null) {
            Games.RealTimeMultiplayer.leave(mGoogleApiClient, this, currentRoom.getRoomId());
        }
    }

    /**
     * COMMUNICATION WITH THE OPPONENT
     */
    public void sendLeaveMessage(Utils.opponentGoneMotivation _motivation) {
        JSONObject leaveMessage = new JSONObject();
        try {
            leaveMessage.put("action", K.INNER_ACTION_opponent_gone);
            switch (_motivation) {
                case disconnectedFromRoom:
                    leaveMessage.put("motivation", Utils.opponentGoneMotivationStringify(_motivation));
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessage(leaveMessage);
    }

    /**
     * Last random number sent with a start-position message; -1 means none has been sent yet, and
     * elaborateMessage defers the opponent's check until this side has sent its own.
     */
    private int lastSentK = -1;
    /**
     * Opens the handshake. The peer reacts by sending its own start cell and random number.
     */
    public void sendFirstMessage() {

        JSONObject firstMessage = new JSONObject();
        try {
            firstMessage.put("action", K.ACTION_ready_to_begin_comm);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessage(firstMessage);

    }

    /**
     * Each call draws a new number from 0 to 9999 and stores it in lastSentK, so a resend after a
     * clash also breaks a tie between equal numbers.
     */
    public void sendValidateMessage() {

        JSONObject validateMessage = new JSONObject();
        try {
            validateMessage.put("action", K.ACTION_start_position_check);

            validateMessage.put("segnalino", PlpApplication.getDataHolderInstance().localPlayer.getSegnalino());
            validateMessage.put("cell_id", PlpApplication.getDataHolderInstance().localPlayer.getCellaPartenza().getId());

            Random r = new Random();
            lastSentK = r.nextInt(10000);
            validateMessage.put("randNumber", lastSentK);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessage(validateMessage);

    }

    /**
     * The opponent receives this as onOpponentPointsUpdated with the same integer.
     */
    public void sendPointsUpdatedMessage(Player.Punti _punti) {

        JSONObject pointsUpdatedMessage = new JSONObject();
        try {
            pointsUpdatedMessage.put("action", K.ACTION_points_updated);
            pointsUpdatedMessage.put("points", _punti.value());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessage(pointsUpdatedMessage);

    }

    /**
     * Joins the cell ids with "|" and no trailing separator, for example cells 12, 13 and 17 give
     * "12|13|17". An empty path gives an empty string, and the receiver rebuilds the route from
     * this string with buildRouteFromString.
     */
    public void sendRouteMessage(Router.Percorso _percorso) {

        // MESSAGGIO AVVERSARIO CHE MI STO MUOVENDO
        JSONObject movingOnRouteMessage = new JSONObject();
        try {
            movingOnRouteMessage.put("action", K.ACTION_moving_on_route);

            String movements = "";
            int toti = _percorso.size();
            for(int i = 0; i < toti; i++) {
                movements += String.valueOf(_percorso.get(i).getId()) + ((i == toti - 1) ? "" : "|");
            }

            movingOnRouteMessage.put("movements", movements);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessage(movingOnRouteMessage);
    }

    public void sendPassTurnMessage() {

        // MESSAGGIO AVVERSARIO DI PASSAGGIO TURNO
        JSONObject passturnMessage = new JSONObject();
        try {
            passturnMessage.put("action", K.ACTION_pass_turn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessage(passturnMessage);

    }

    public void sendRisultatoDadiMessage(int _dado1, int _dado2) {
        JSONObject risultatoDadiMessage = new JSONObject();
        try {
            risultatoDadiMessage.put("action", K.ACTION_pass_punti_dadi);
            risultatoDadiMessage.put("dado1", _dado1);
            risultatoDadiMessage.put("dado2", _dado2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessage(risultatoDadiMessage);
    }

    /**
     * Each question is sent as its text and image joined by "||"; the receiver splits them again
     * and builds stand-alone questions with Domanda.makeDummy.
     */
    public void sendDomandeReadyMessage(ArrayList<Domanda> _domandeCorrenti) {
        JSONObject domandeReadyMessage = new JSONObject();
        try {
            domandeReadyMessage.put("action", K.ACTION_on_domande_ready);
            JSONArray arrayDomande = new JSONArray();
            for (Domanda domanda : _domandeCorrenti) {
                arrayDomande.put(domanda.getTestoDomanda() + "||" + domanda.getImmagine());
            }
            domandeReadyMessage.put("arrayDomande", arrayDomande);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessage(domandeReadyMessage);

    }

    /**
     * The receiver gets the same index and correctness flag through onRispostaDomanda.
     */
    public void sendRispostaMessage(int _idDomanda, boolean _esatta) {
        JSONObject rispostaMessage = new JSONObject();
        try {
            rispostaMessage.put("action", K.ACTION_on_risposta);
            rispostaMessage.put("indiceDomanda", _idDomanda);
            rispostaMessage.put("esatta", _esatta);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessage(rispostaMessage);
    }

    /**
     * MESSAGGIO DI AVVENUTA VINCITA
     */
    public void sendWonMessage(){
        JSONObject youLostMessage = new JSONObject();
        try {
            youLostMessage.put("action", K.ACTION_on_hai_perso);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessage(youLostMessage);
    }

    /**
     * PER INVIO MESSAGGIO
     * @param _msg
     */
    public void sendMessage(JSONObject _msg){

        // In a single-player match nothing is sent and the message is only logged; in multiplayer
        // it is also dropped silently while no room exists.
        if(!PlpApplication.getDataHolderInstance().currentMatch.isSinglePlayerMatch()) {
            if (currentRoom != null) {

                Log.msg(this, "SENT MESSAGE : " + _msg.toString());

                // Reliable delivery to the opponent only, using the platform default charset for
                // the bytes; no callback is registered, so the delivery outcome is not checked.
                Games.RealTimeMultiplayer.sendReliableMessage(mGoogleApiClient, null, _msg.toString().getBytes(),
                        currentRoom.getRoomId(), opponentParticipant.getParticipantId());

            }
        } else {
            Log.msg(this, "<><><><><><><><><><><><><><><><><><><><><><><><><><><>");
            Log.msg(this, "TRYING TO SEND MESSAGE : " + _msg);
            Log.msg(this, "<><><><><><><><><><><><><><><><><><><><><><><><><><><>");
        }
    }

    /**
     * MESSAGGI PENDENTI
     */
    ArrayList<JSONObject> pendingMessages = new ArrayList<JSONObject>();

    @Override
    public void onRealTimeMessageReceived(RealTimeMessage realTimeMessage) {

        try {

            // Decodes the bytes with the platform default charset, matching the getBytes call in
            // sendMessage.
            String s  = new String(realTimeMessage.getMessageData());
            JSONObject receivedMessage = new JSONObject(s);

            Log.msg(this, "onRealTimeMessageReceived : " + receivedMessage.toString());

            if(onGameEventsListener != null) {

                // When the message is not handled, the listener is told its action through
                // resolveMessageReceiver and the message is queued to be tried again.
                if(!elaborateMessage(receivedMessage)) {
                    onGameEventsListener.resolveMessageReceiver(receivedMessage.getString("action"));

                    // IF I CAN'T PROCESSING THE MESSAGE, BECAUSE CURRENT ACTIVITY IS NOT THE CORRECT ONE
                    // IT'S BETTER TO WAIT
                    pendingMessages.add(receivedMessage);
                    Log.msg(this, "MESSAGGIO NON CONSEGNATO AL VERO DESTINATARIO");
                }

            } else {
                pendingMessages.add(receivedMessage);
            }

        } catch (JSONException e) {
            // Malformed data is only logged and dropped, so it is never queued.
            e.printStackTrace();
        }

    }

    /**
     * Tries every queued message once in order and keeps only the ones still not handled, again in
     * order. Messages queued during the loop by handlers are lost when the list is replaced.
     */
    public void resolvePendingMessages() {

        ArrayList<JSONObject> newPendingMessages = new ArrayList<JSONObject>();

        int toti = pendingMessages.size();
        for(int i = 0; i < toti; i++) {
            if(!elaborateMessage(pendingMessages.get(i))) {
                newPendingMessages.add(pendingMessages.get(i));
                Log.msg(this, "MESSAGGIO DA RIMUOVERE : " + pendingMessages.get(i).toString());
            }

        }

        pendingMessages = newPendingMessages;

        Log.msg(this, "MESSAGGI IN SOSPESO : " + pendingMessages.size());
    }

    /**
     * Returns true only when the message was handled, which for most actions means the listener's
     * own callback returned true. Unknown actions, JSON errors and null input return false, so
     * those messages stay queued.
     */
    public boolean elaborateMessage(JSONObject receivedMessage) {

        if(receivedMessage != null) {
            try {

                // A missing action key throws JSONException and ends in the false return at the
                // bottom.
                switch (receivedMessage.getString("action")) {

                    case K.ACTION_ready_to_begin_comm:

                        sendValidateMessage();
                        return true;

                    case K.ACTION_start_position_check:

                        int opponentK = receivedMessage.getInt("randNumber");
                        int cell_id = receivedMessage.getInt("cell_id");

                        // This side has not sent its own number yet, so the comparison is deferred
                        // and the message is left to be queued and retried.
                        if (lastSentK == -1) return false;

                        // A clash means both players picked the same start cell or drew the same
                        // number. This side then picks a new start cell and resends with a new
                        // number, and the other side runs the same test against it.
                        if (cell_id == PlpApplication.getDataHolderInstance().localPlayer.getCellaPartenza().getId()
                                || opponentK == lastSentK) {

                            // SPOSTA IN RANDOM QUELLA LOCALE
                            PlpApplication.getDataHolderInstance().localPlayer.remakeCellaPartenza();

                            sendValidateMessage();

                        } else {

                            // QUELLA CORRETTA

                            PlpApplication.getDataHolderInstance().opponentPlayer.setSegnalino(receivedMessage.getString("segnalino") + "_alt");

                            // The opponent's start cell is looked up on the current map, which
                            // matches on both sides because the room variant is the map.
                            Cella cellaPartenzaAvversario = PlpApplication.getDataHolderInstance().getCell(PlpApplication.getDataHolderInstance().currentMatch.mappa, cell_id);

                            PlpApplication.getDataHolderInstance().opponentPlayer.setCurrentCell(cellaPartenzaAvversario);
                            PlpApplication.getDataHolderInstance().opponentPlayer.setStartCell(cellaPartenzaAvversario);

                            Log.msg(this, "postPositionCheck K : " + lastSentK + " vs opponentK : " + opponentK);

                            // The larger number begins: with 7321 sent here and 4410 received,
                            // this side gets true, and the opponent, comparing 4410 with 7321,
                            // gets false.
                            onGameEventsListener.onGameReady(lastSentK > opponentK);

                            return true;
                        }

                        // The rerolled start position has been sent, so the message counts as
                        // handled and is not queued.
                        return true;

                    case K.ACTION_points_updated:

                        int points = receivedMessage.getInt("points");
                        return onGameEventsListener.onOpponentPointsUpdated(points);

                    case K.ACTION_moving_on_route:

                        String route = receivedMessage.getString("movements");
                        return onGameEventsListener.onOpponentMovedOnRoute(PlpApplication.getDataHolderInstance().buildRouteFromString(route));

                    case K.ACTION_pass_turn:
                        return onGameEventsListener.onGotTurn();

                    case K.ACTION_pass_punti_dadi:

                        int dado1 = receivedMessage.getInt("dado1");
                        int dado2 = receivedMessage.getInt("dado2");

                        return onGameEventsListener.onRisultatoDadi(dado1, dado2, PlpApplication.getDataHolderInstance().opponentPlayer);

                    case K.ACTION_on_domande_ready:

                        JSONArray domande = receivedMessage.getJSONArray("arrayDomande");
                        ArrayList<Domanda> domandeRicevute = new ArrayList<Domanda>();

                        int toti = domande.length();
                        for(int i = 0; i < toti; i++) {
                            // The regex escapes the pipes. Java's split drops a trailing empty
                            // part, so "text||" becomes one element and the image then defaults to
                            // an empty string.
                            String[] domandaSplittata =  domande.getString(i).split("\\|\\|");

                            domandeRicevute.add(Domanda.makeDummy(domandaSplittata[0], (domandaSplittata.length > 1) ? domandaSplittata[1] : ""));
                        }

                        return onGameEventsListener.onGotDomande(domandeRicevute);

                    case K.ACTION_on_risposta:
                        int indiceDomanda = receivedMessage.getInt("indiceDomanda");
                        boolean esatta = receivedMessage.getBoolean("esatta");
                        return onGameEventsListener.onRispostaDomanda(indiceDomanda, esatta);


                    case K.ACTION_on_hai_perso:
                        return onGameEventsListener.onOpponentGone(Utils.opponentGoneMotivation.opponentWon);

                    case K.ACTION_opponent_got_assicurazione:
                        return onGameEventsListener.onOpponentGotAssicurazione();

                    case K.ACTION_opponent_got_patente:
                        return onGameEventsListener.onOpponentGotPatente();

                    case K.INNER_ACTION_opponent_gone:
                        // Messages from sendLeaveMessage and synthetic ones from onOpponentGone
                        // both reach this case; a missing motivation means the opponent left the
                        // match.
                        if (receivedMessage.has("motivation")) {
                            return onGameEventsListener.onOpponentGone(Utils.opponentGoneMotivationDestringify(receivedMessage.getString("motivation")));
                        } else {
                            return onGameEventsListener.onOpponentGone(Utils.opponentGoneMotivation.leftMatch);
                        }

                    case K.ACTION_on_abbandono:
                        return onGameEventsListener.onOpponentGone(Utils.opponentGoneMotivation.leftMatch);

                    default:
                        Log.msg(this, "onRealTimeMessageReceived : UNKNOWN MESSAGE");
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            Log.msg(this, "onRealTimeMessageReceived : NULL MESSAGE");
        }

        return false;
    }

}
