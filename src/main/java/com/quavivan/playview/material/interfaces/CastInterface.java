/*
 * Callbacks for choosing or cancelling a cast device and for its connect, disconnect and failure
 * events, each passing the device.
 */
package com.quavivan.playview.material.interfaces;

import com.connectsdk.device.ConnectableDevice;

public interface CastInterface {
    public void onDeviceSelected();
    public void onDeviceSelectCancel();
    public void onCastDeviceConnected(ConnectableDevice device);
    public void onCastDeviceDisconnected(ConnectableDevice device);
    public void onCastDeviceConnectionFailed(ConnectableDevice device);
}
