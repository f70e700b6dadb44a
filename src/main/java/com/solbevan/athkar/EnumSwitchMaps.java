package com.solbevan.athkar;

/**
 * Each array maps an enum ordinal to a switch case number starting at 1. 0 means that constant has
 * no case.
 */
final class EnumSwitchMaps {
   /**
    * Sized by values().length, so every ordinal of the current enum is a valid index.
    */
   static final int[] $SwitchMap$com$solbevan$athkar$gv = new int[PlaylistMode.values().length];
   static final int[] $SwitchMap$com$solbevan$athkar$hb;
   static final int[] $SwitchMap$com$solbevan$athkar$cl;
   static final int[] $SwitchMap$com$solbevan$athkar$gw;

   static {
      try {
         // NoSuchFieldError is caught so a missing constant leaves its entry at 0 instead of
         // failing class initialization.
         $SwitchMap$com$solbevan$athkar$gv[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$com$solbevan$athkar$gv[PlaylistMode.SHUFFLE.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      $SwitchMap$com$solbevan$athkar$hb = new int[PlaylistStatus.values().length];

      try {
         $SwitchMap$com$solbevan$athkar$hb[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$com$solbevan$athkar$hb[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$com$solbevan$athkar$hb[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }

      $SwitchMap$com$solbevan$athkar$cl = new int[PlayerState.values().length];

      // Preparing, Stopped, Playing and Paused map to cases 1 through 4 in that order.
      try {
         $SwitchMap$com$solbevan$athkar$cl[PlayerState.Preparing.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$com$solbevan$athkar$cl[PlayerState.Stopped.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$com$solbevan$athkar$cl[PlayerState.Playing.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$com$solbevan$athkar$cl[PlayerState.Paused.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }

      $SwitchMap$com$solbevan$athkar$gw = new int[RepeatMode.values().length];

      try {
         $SwitchMap$com$solbevan$athkar$gw[RepeatMode.OFF.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$com$solbevan$athkar$gw[RepeatMode.ONE_TRACK.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$com$solbevan$athkar$gw[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
   }
}
