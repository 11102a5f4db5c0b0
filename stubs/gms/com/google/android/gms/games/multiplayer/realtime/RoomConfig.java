// Stand-in for the Play Games service: the listeners of a room to create, for running the game without a device.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

public class RoomConfig {

    // Read by Games.RealTimeMultiplayer to report on the room.
    public final RoomUpdateListener updateListener;
    public final RoomStatusUpdateListener statusListener;
    public final RealTimeMessageReceivedListener messageListener;

    private RoomConfig(Builder builder) {
        updateListener = builder.updateListener;
        statusListener = builder.statusListener;
        messageListener = builder.messageListener;
    }

    // The stand-in always matches one opponent, so the criteria are not read.
    public static Bundle createAutoMatchCriteria(int minOpponents, int maxOpponents, long exclusiveBitMask) {
        return new Bundle();
    }

    public static Builder builder(RoomUpdateListener listener) {
        return new Builder(listener);
    }

    public static class Builder {

        private final RoomUpdateListener updateListener;
        private RoomStatusUpdateListener statusListener;
        private RealTimeMessageReceivedListener messageListener;

        private Builder(RoomUpdateListener listener) {
            updateListener = listener;
        }

        public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
            messageListener = listener;
            return this;
        }

        public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
            statusListener = listener;
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle autoMatchCriteria) {
            return this;
        }

        public Builder setVariant(int variant) {
            return this;
        }

        public RoomConfig build() {
            return new RoomConfig(this);
        }
    }
}
