/*
 * Maps the ordinals of PlaylistMode, PlaylistStatus, PlayerState and RepeatMode to fixed case
 * numbers starting at 1. Each array is sized by its enum's values() and filled in one static
 * block. A constant missing at run time raises NoSuchFieldError, which is caught, so its slot
 * stays 0 and the remaining entries are still written.
 */
package com.solbevan.athkar;

final class EnumSwitchMaps {
   static final int[] playlistModeCases = new int[PlaylistMode.values().length];
   static final int[] playlistStatusCases;
   static final int[] playerStateCases;
   static final int[] repeatModeCases;

   static {
      try {
         // Example: if SEQUENTIAL has ordinal 0, playlistModeCases[0] becomes 1, and any constant
         // not listed here keeps 0.
         playlistModeCases[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         playlistModeCases[PlaylistMode.SHUFFLE.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      // Each later array is created just before its own entries are written, all within the same
      // static block.
      playlistStatusCases = new int[PlaylistStatus.values().length];

      try {
         playlistStatusCases[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         playlistStatusCases[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         playlistStatusCases[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }

      playerStateCases = new int[PlayerState.values().length];

      try {
         playerStateCases[PlayerState.Preparing.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         playerStateCases[PlayerState.Stopped.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         playerStateCases[PlayerState.Playing.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }

      try {
         playerStateCases[PlayerState.Paused.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }

      repeatModeCases = new int[RepeatMode.values().length];

      try {
         repeatModeCases[RepeatMode.OFF.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         repeatModeCases[RepeatMode.ONE_TRACK.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         repeatModeCases[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
   }
}
