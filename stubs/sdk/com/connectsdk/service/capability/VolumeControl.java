/*
 * Stand-in for Connect SDK's VolumeControl capability: a TV's volume, from 0 to 1.
 */
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;

public interface VolumeControl {
    String Volume_Set = "VolumeControl.Set";

    void setVolume(float volume, ResponseListener<Object> listener);

    void getVolume(VolumeListener listener);

    interface VolumeListener extends ResponseListener<Float> {
    }
}
