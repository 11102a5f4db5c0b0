// Stand-in for the Play Games service: a real-time multiplayer room, for running the game without a device.
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

public class Room {

    private final String roomId;
    private final ArrayList<Participant> participants;

    public Room(String roomId, ArrayList<Participant> participants) {
        this.roomId = roomId;
        this.participants = participants;
    }

    public ArrayList<Participant> getParticipants() {
        return new ArrayList<Participant>(participants);
    }

    public String getRoomId() {
        return roomId;
    }
}
