/*
 * Kinds of player; the only value is STREAM.
 */
package com.solbevan.athkar;

public enum PlayerType {
   STREAM
}
