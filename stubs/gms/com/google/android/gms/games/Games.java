// Stand-in for the Play Games service: local sign-in and a one-opponent real-time room, for running the game without a device.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Every callback is made at once on the thread that calls the stand-in (nothing is posted to a
 * looper), so under Robolectric the app hears from it on the main thread without idling.
 */
public final class Games {

    public static final Object API = new Object();
    public static final Object SCOPE_GAMES = new Object();

    private static final Player LOCAL_PLAYER = new Player("Local player");

    private Games() {
    }

    public static final class Players {

        private Players() {
        }

        // The player signed in by connect(); null while the client is not connected.
        public static Player getCurrentPlayer(GoogleApiClient client) {
            return client.isConnected() ? LOCAL_PLAYER : null;
        }
    }

    /**
     * One room at a time, with one opponent played by a test through {@link Opponent}.
     * Status codes passed to the listeners are 0 (success), except through {@link Opponent#fail}.
     */
    public static final class RealTimeMultiplayer {

        private static final String MY_ID = "local";
        private static final String OPPONENT_ID = "opponent";

        private static int roomCount = 0;
        private static String roomId;       // the app's room, null when it has none
        private static RoomConfig config;
        private static Room room;           // set when the opponent joins
        private static boolean joined = false;
        private static boolean left = false;
        private static final Queue<String> inbox = new ConcurrentLinkedQueue<String>();

        private RealTimeMultiplayer() {
        }

        // Opens a room that waits for the opponent and reports it at once with onRoomCreated(0, room),
        // the room holding only the local participant; the rest waits for Opponent.join().
        public static void create(GoogleApiClient client, RoomConfig roomConfig) {
            roomCount++;
            roomId = "room-" + roomCount;
            config = roomConfig;
            room = null;
            joined = false;
            left = false;
            ArrayList<Participant> participants = new ArrayList<Participant>();
            participants.add(new Participant(MY_ID, LOCAL_PLAYER));
            config.updateListener.onRoomCreated(0, new Room(roomId, participants));
        }

        // Hands the bytes to the opponent's inbox while the opponent is in the room; drops them otherwise.
        public static void sendReliableMessage(GoogleApiClient client, Object callback, byte[] messageData,
                String roomId, String recipientParticipantId) {
            if (joined && room.getRoomId().equals(roomId) && OPPONENT_ID.equals(recipientParticipantId)) {
                inbox.add(new String(messageData));
            }
        }

        // Ends the room (waiting or connected) and calls listener.onLeftRoom(0, roomId).
        public static void leave(GoogleApiClient client, RoomUpdateListener listener, String roomId) {
            if (roomId != null && roomId.equals(RealTimeMultiplayer.roomId)) {
                RealTimeMultiplayer.roomId = null;
                config = null;
                room = null;
                joined = false;
                left = true;
            }
            listener.onLeftRoom(0, roomId);
        }

        /**
         * The other side of the room, driven by a test. Messages are Strings encoded with the
         * platform charset, as the app encodes and decodes them.
         */
        public static final class Opponent {

            private Opponent() {
            }

            // True while the app's room waits for an opponent.
            public static boolean isWaiting() {
                return roomId != null && room == null;
            }

            // Ends matchmaking: onRoomConnected(0, room), the room holding the local participant (with
            // the signed-in Player) and the opponent (getPlayer() null).
            public static void join() {
                if (!isWaiting()) {
                    throw new IllegalStateException("no room is waiting for an opponent");
                }
                ArrayList<Participant> participants = new ArrayList<Participant>();
                participants.add(new Participant(MY_ID, LOCAL_PLAYER));
                participants.add(new Participant(OPPONENT_ID, null));
                room = new Room(roomId, participants);
                joined = true;
                config.updateListener.onRoomConnected(0, room);
            }

            // Matchmaking fails: onRoomConnected(statusCode, null); the room waits until the app leaves it.
            public static void fail(int statusCode) {
                if (!isWaiting()) {
                    throw new IllegalStateException("no room is waiting for an opponent");
                }
                config.updateListener.onRoomConnected(statusCode, null);
            }

            // Delivers a message to the app's RealTimeMessageReceivedListener.
            public static void send(String message) {
                checkJoined();
                if (config.messageListener != null) {
                    config.messageListener.onRealTimeMessageReceived(new RealTimeMessage(message.getBytes()));
                }
            }

            // The oldest message the app sent that was not read yet, or null.
            public static String poll() {
                return inbox.poll();
            }

            // The opponent leaves the room: onPeerLeft on the app's RoomStatusUpdateListener.
            public static void leave() {
                checkJoined();
                joined = false;
                if (config.statusListener != null) {
                    config.statusListener.onPeerLeft(room, Collections.singletonList(OPPONENT_ID));
                }
            }

            // The opponent's connection drops: onPeersDisconnected on the app's RoomStatusUpdateListener.
            public static void drop() {
                checkJoined();
                joined = false;
                if (config.statusListener != null) {
                    config.statusListener.onPeersDisconnected(room, Collections.singletonList(OPPONENT_ID));
                }
            }

            // True once the app has left its latest room with leave().
            public static boolean roomLeft() {
                return left;
            }

            // Forgets the room, the unread messages and whether the room was left.
            public static void reset() {
                roomCount = 0;
                roomId = null;
                config = null;
                room = null;
                joined = false;
                left = false;
                inbox.clear();
            }

            private static void checkJoined() {
                if (!joined) {
                    throw new IllegalStateException("the opponent is not in a room");
                }
            }
        }
    }
}
