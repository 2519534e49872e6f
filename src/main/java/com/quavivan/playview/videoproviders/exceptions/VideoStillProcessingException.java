/*
 * Declares a checked exception with no fields, constructors or message of its own.
 */
package com.quavivan.playview.videoproviders.exceptions;

public class VideoStillProcessingException extends Exception {
}
