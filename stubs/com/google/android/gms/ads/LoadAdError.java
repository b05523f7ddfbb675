/*
 * Stand-in for the ad network's load error: no ad network is reachable here.
 */
package com.google.android.gms.ads;

/**
 * Has no code or message, unlike the real error.
 */
public class LoadAdError {
}
