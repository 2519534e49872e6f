/*
 * Stand-in for Connect SDK's LaunchSession: the media launched on a TV; closing it stops the media.
 */
package com.connectsdk.service.sessions;

import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.listeners.ResponseListener;

public class LaunchSession {
    private final MediaControl mediaControl;

    public LaunchSession(MediaControl mediaControl) {
        this.mediaControl = mediaControl;
    }

    public void close(ResponseListener<Object> listener) {
        mediaControl.stop(listener);
    }
}
