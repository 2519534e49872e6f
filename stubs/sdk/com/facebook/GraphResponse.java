/*
 * Stand-in for the Facebook SDK's GraphResponse (only passed along with the result).
 */
package com.facebook;

public class GraphResponse {
}
