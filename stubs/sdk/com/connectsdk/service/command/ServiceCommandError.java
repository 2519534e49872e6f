/*
 * Stand-in for Connect SDK's ServiceCommandError: why a TV command failed.
 */
package com.connectsdk.service.command;

public class ServiceCommandError {
    private final int code;
    private final String message;

    public ServiceCommandError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return code + " " + message;
    }
}
