package com.solbevan.athkar;

/**
 * Stand-in for an outside ad network, which is not rebuilt here: see AdNetworkStandIn.
 */
public final class FourteenthAdNetwork extends AdNetworkStandIn {
}
