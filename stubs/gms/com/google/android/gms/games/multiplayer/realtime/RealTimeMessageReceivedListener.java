// Stand-in for the Play Games service: receives the opponent's messages, for running the game without a device.
package com.google.android.gms.games.multiplayer.realtime;

public interface RealTimeMessageReceivedListener {

    void onRealTimeMessageReceived(RealTimeMessage message);
}
