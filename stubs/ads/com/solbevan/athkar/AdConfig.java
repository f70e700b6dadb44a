package com.solbevan.athkar;

/**
 * Stand-in: the settings an ad network is attached with. The ad service is not rebuilt here, and
 * the stand-in networks read no setting.
 */
public final class AdConfig {
}
