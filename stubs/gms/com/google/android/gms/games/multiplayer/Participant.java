// Stand-in for the Play Games service: a player in a room, for running the game without a device.
package com.google.android.gms.games.multiplayer;

import android.net.Uri;

import com.google.android.gms.games.Player;

public class Participant {

    private final String participantId;
    private final Player player;

    // player is null for the opponent, who is not known to the local service.
    public Participant(String participantId, Player player) {
        this.participantId = participantId;
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    // No pictures here.
    public Uri getIconImageUri() {
        return null;
    }

    public String getParticipantId() {
        return participantId;
    }
}
