// Stand-in for the Play Games service: hears what happens to the room, for running the game without a device.
package com.google.android.gms.games.multiplayer.realtime;

public interface RoomUpdateListener {

    void onRoomCreated(int statusCode, Room room);

    void onJoinedRoom(int statusCode, Room room);

    void onLeftRoom(int statusCode, String roomId);

    void onRoomConnected(int statusCode, Room room);
}
