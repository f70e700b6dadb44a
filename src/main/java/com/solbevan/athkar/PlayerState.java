/*
 * States of the player, parsed by name from state broadcasts.
 */
package com.solbevan.athkar;

public enum PlayerState {
   Preparing,
   Stopped,
   Playing,
   Paused
}
