/*
 * Keeps one private static slot per ad network class and passes activity lifecycle events on to
 * them: pauseAll, resumeAll and destroyAll each call the matching method on every slot that is not
 * null, in the same fixed order. As an AdFallbackListener it also keeps a static fallbackIndex,
 * which resetFallbackIndex sets back to 0 and which showNextFallback advances before it searches
 * for a network to show. A chosen network is marked as a fallback, gets this manager as its
 * listener, and is shown in the child view with the id it reports. All state is static, so every
 * instance shares it.
 */
package com.solbevan.athkar;

import android.app.Activity;
import android.view.View;

public final class AdFallbackManager implements AdFallbackListener {
   /**
    * A compile-time constant that sets the lower bound in the static block and gates the network
    * choice in showNextFallback.
    */
   private static final boolean debugEnabled = false;

   /**
    * Null slots are skipped, so this can be called before any network has been created without
    * failing.
    */
   static void pauseAll(Activity activity) {
      if(primaryNetwork != null) {
         primaryNetwork.pause(activity);
      }

      if(secondaryNetwork != null) {
         secondaryNetwork.pause(activity);
      }

      if(tertiaryNetwork != null) {
         tertiaryNetwork.pause(activity);
      }

      if(stubNetwork != null) {
         stubNetwork.pause(activity);
      }

      if(fifthNetwork != null) {
         fifthNetwork.pause(activity);
      }

      if(leadBoltNetwork != null) {
         leadBoltNetwork.pause(activity);
      }

      if(seventhNetwork != null) {
         seventhNetwork.pause(activity);
      }

      if(eighthNetwork != null) {
         eighthNetwork.pause(activity);
      }

      if(ninthNetwork != null) {
         ninthNetwork.pause(activity);
      }

      if(tenthNetwork != null) {
         tenthNetwork.pause(activity);
      }

      if(eleventhNetwork != null) {
         eleventhNetwork.pause(activity);
      }

      if(twelfthNetwork != null) {
         twelfthNetwork.pause(activity);
      }

      if(thirteenthNetwork != null) {
         thirteenthNetwork.pause(activity);
      }

      if(fourteenthNetwork != null) {
         fourteenthNetwork.pause(activity);
      }

   }

   static void touchNetworks() {
   }

   /**
    * Same order and null checks as pauseAll, calling resume instead.
    */
   static void resumeAll(Activity activity) {
      if(primaryNetwork != null) {
         primaryNetwork.resume(activity);
      }

      if(secondaryNetwork != null) {
         secondaryNetwork.resume(activity);
      }

      if(tertiaryNetwork != null) {
         tertiaryNetwork.resume(activity);
      }

      if(stubNetwork != null) {
         stubNetwork.resume(activity);
      }

      if(fifthNetwork != null) {
         fifthNetwork.resume(activity);
      }

      if(leadBoltNetwork != null) {
         leadBoltNetwork.resume(activity);
      }

      if(seventhNetwork != null) {
         seventhNetwork.resume(activity);
      }

      if(eighthNetwork != null) {
         eighthNetwork.resume(activity);
      }

      if(ninthNetwork != null) {
         ninthNetwork.resume(activity);
      }

      if(tenthNetwork != null) {
         tenthNetwork.resume(activity);
      }

      if(eleventhNetwork != null) {
         eleventhNetwork.resume(activity);
      }

      if(twelfthNetwork != null) {
         twelfthNetwork.resume(activity);
      }

      if(thirteenthNetwork != null) {
         thirteenthNetwork.resume(activity);
      }

      if(fourteenthNetwork != null) {
         fourteenthNetwork.resume(activity);
      }

   }

   static void touchNetworksAgain() {
   }

   /**
    * Same order and null checks as pauseAll, calling destroy; the slots are not set to null
    * afterwards, so the destroyed objects stay referenced.
    */
   static void destroyAll(Activity activity) {
      if(primaryNetwork != null) {
         primaryNetwork.destroy(activity);
      }

      if(secondaryNetwork != null) {
         secondaryNetwork.destroy(activity);
      }

      if(tertiaryNetwork != null) {
         tertiaryNetwork.destroy(activity);
      }

      if(stubNetwork != null) {
         stubNetwork.destroy(activity);
      }

      if(fifthNetwork != null) {
         fifthNetwork.destroy(activity);
      }

      if(leadBoltNetwork != null) {
         leadBoltNetwork.destroy(activity);
      }

      if(seventhNetwork != null) {
         seventhNetwork.destroy(activity);
      }

      if(eighthNetwork != null) {
         eighthNetwork.destroy(activity);
      }

      if(ninthNetwork != null) {
         ninthNetwork.destroy(activity);
      }

      if(tenthNetwork != null) {
         tenthNetwork.destroy(activity);
      }

      if(eleventhNetwork != null) {
         eleventhNetwork.destroy(activity);
      }

      if(twelfthNetwork != null) {
         twelfthNetwork.destroy(activity);
      }

      if(thirteenthNetwork != null) {
         thirteenthNetwork.destroy(activity);
      }

      if(fourteenthNetwork != null) {
         fourteenthNetwork.destroy(activity);
      }

   }

   static void releaseNetworks() {
   }

   private static final boolean testMode = false;
   /**
    * The slots are private, so only this class can fill them; of these, only leadBoltNetwork is
    * assigned, inside showNextFallback, where it is created once and then reused.
    */
   private static PrimaryAdNetwork primaryNetwork = null;
   private static SecondaryAdNetwork secondaryNetwork = null;
   private static TertiaryAdNetwork tertiaryNetwork = null;
   private static StubAdNetworkOne stubNetwork = null;
   private static FifthAdNetwork fifthNetwork = null;
   private static LeadBoltNetwork leadBoltNetwork = null;
   private static SeventhAdNetwork seventhNetwork = null;
   private static StubAdNetworkFour eighthNetwork = null;
   private static NinthAdNetwork ninthNetwork = null;
   private static StubAdNetworkFive tenthNetwork = null;
   private static EleventhAdNetwork eleventhNetwork = null;
   private static StubAdNetworkThree twelfthNetwork = null;
   private static StubAdNetworkTwo thirteenthNetwork = null;
   private static FourteenthAdNetwork fourteenthNetwork = null;
   private static int slotC = -1;
   private static int slotD = -1;
   private static int slotE = -1;
   private static int slotF = -1;
   private static int slotG = -1;
   private static int slotH = 0;
   private static int slotI = -1;
   private static int slotJ = -1;
   private static int slotK = -1;
   private static int slotL = -1;
   private static int slotM = -1;
   private static int slotN = -1;
   private static int slotO = -1;
   private static int slotP = -1;
   private static int slotQ = -1;
   private static int slotR = -1;
   private static int slotS = -1;
   private static int slotT = -1;
   private static int slotU = -1;
   private static int slotV = -1;
   private static int slotW = -1;
   private static int slotX = -1;
   private static int slotY = -1;
   private static int slotZ = -1;
   private static int extraSlotA = -1;
   private static int extraSlotB = -1;
   private static int extraSlotC = -1;
   private static int extraSlotD = -1;
   private static boolean flagE = false;
   /**
    * Counts showNextFallback calls with a non-null view since the last resetFallbackIndex; it is
    * shared by all instances because it is static.
    */
   private static int fallbackIndex = 0;
   private static final int maxFallbackIndex;

   static {
      // With debugEnabled false the lower bound is 0 and Math.max(0, 9) gives 9; with it true the
      // result is Math.max(1, 9), still 9.
      int lowerBound;
      if(debugEnabled) {
         lowerBound = 1;
      } else {
         lowerBound = 0;
      }

      maxFallbackIndex = Math.max(lowerBound, 9);
   }

   @Override
   public final void resetFallbackIndex() {
      fallbackIndex = 0;
   }

   @Override
   public final void showNextFallback(Activity activity, View view) {
      if(view != null) {
         // The index is advanced before the search, so the first call after a reset searches from
         // 1. For example, after two calls fallbackIndex is 2 and the loop checks 2 through 9.
         fallbackIndex = fallbackIndex + 1;
         int index = fallbackIndex;
         AdNetwork network = null;

         // The loop stops early, picking the lazily created LeadBoltNetwork, only when
         // debugEnabled is true and index is -1; otherwise it runs to maxFallbackIndex with
         // network left null.
         while(index <= maxFallbackIndex) {
            if(debugEnabled && index == -1) {
               if(leadBoltNetwork == null) {
                  leadBoltNetwork = new LeadBoltNetwork();
               }

               network = leadBoltNetwork;
               break;
            }

            ++index;
         }

         // Marks the network as a fallback and points its fallbackListener at this manager before
         // it is shown.
         if(network != null) {
            network.fallbackListener = this;
            network.isFallback = true;
         }

         if(network != null) {
            // The ad is shown only if ViewFinder.find returns a view for the network's id;
            // otherwise the call ends with fallbackIndex already advanced.
            View adView = ViewFinder.find(view, network.getViewId());
            if(adView != null) {
               network.show(activity, adView);
            }
         }
      }

   }
}
