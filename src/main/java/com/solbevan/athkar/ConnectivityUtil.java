/*
 * Guesses whether a network is reachable by looking for any interface other than loopback that is
 * up.
 */
package com.solbevan.athkar;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public final class ConnectivityUtil {
   /**
    * True when a network interface other than loopback is up.
    */
   public static boolean isAvailable() {
      try {
         Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
         // A null enumeration, or an error while listing interfaces, counts as offline.
         while(interfaces != null && interfaces.hasMoreElements()) {
            NetworkInterface networkInterface = interfaces.nextElement();
            if(networkInterface.isUp() && !networkInterface.isLoopback()) {
               return true;
            }
         }
      } catch (SocketException e) {
      }
      return false;
   }
}
