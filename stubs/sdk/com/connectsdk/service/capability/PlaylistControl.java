/*
 * Stand-in for Connect SDK's PlaylistControl (the app only keeps it).
 */
package com.connectsdk.service.capability;

public interface PlaylistControl {
}
