// Stand-in for the Play Games service: a signed-in player, for running the game without a device.
package com.google.android.gms.games;

public class Player {

    private final String displayName;

    Player(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
