// Stand-in for the Play Games service: a message from the opponent, for running the game without a device.
package com.google.android.gms.games.multiplayer.realtime;

public class RealTimeMessage {

    private final byte[] messageData;

    public RealTimeMessage(byte[] messageData) {
        this.messageData = messageData;
    }

    public byte[] getMessageData() {
        return messageData;
    }
}
