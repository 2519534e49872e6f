/*
 * Stand-in for Connect SDK's MediaControl capability: controls the media playing on a TV.
 */
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;

public interface MediaControl {
    String PlayState_Subscribe = "MediaControl.PlayState.Subscribe";
    String Duration = "MediaControl.Duration";
    String Seek = "MediaControl.Seek";
    String Position = "MediaControl.Position";

    void play(ResponseListener<Object> listener);

    void pause(ResponseListener<Object> listener);

    void stop(ResponseListener<Object> listener);

    void seek(long position, ResponseListener<Object> listener);

    void getDuration(DurationListener listener);

    void getPosition(PositionListener listener);

    void subscribePlayState(PlayStateListener listener);

    enum PlayStateStatus {
        /**
         * Connect SDK's enum also has Idle and Buffering, which this stub never reports.
         */
        Unknown, Playing, Paused, Finished
    }

    interface PlayStateListener extends ResponseListener<PlayStateStatus> {
    }

    interface DurationListener extends ResponseListener<Long> {
    }

    interface PositionListener extends ResponseListener<Long> {
    }
}
