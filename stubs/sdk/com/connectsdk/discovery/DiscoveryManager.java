/*
 * Stand-in for Connect SDK's DiscoveryManager, which no registry serves: there is no network of TVs
 * to search here, so discovery finds no TV unless a test's own call to addTestDevice puts a stand-in
 * TV on the network; removeTestDevice takes it off again (a connected TV then disconnects).
 */
package com.connectsdk.discovery;

import android.content.Context;

import com.connectsdk.device.ConnectableDevice;

import java.util.LinkedHashMap;
import java.util.Map;

public class DiscoveryManager {
    private static final DiscoveryManager INSTANCE = new DiscoveryManager();
    private static final Map<String, ConnectableDevice> devices = new LinkedHashMap<>();

    public static void init(Context context) {
    }

    public static DiscoveryManager getInstance() {
        return INSTANCE;
    }

    public void start() {
    }

    public Map<String, ConnectableDevice> getCompatibleDevices() {
        return new LinkedHashMap<>(devices);
    }

    /** Test hook: a stand-in TV with this name joins the network; returns it, to read its state. */
    public static ConnectableDevice addTestDevice(String friendlyName) {
        ConnectableDevice device = new ConnectableDevice(friendlyName);
        devices.put(friendlyName, device);
        return device;
    }

    /** Test hook: the TV leaves the network; if it was connected, it disconnects. */
    public static void removeTestDevice(ConnectableDevice device) {
        devices.remove(device.getFriendlyName());
        device.disconnect();
    }
}
