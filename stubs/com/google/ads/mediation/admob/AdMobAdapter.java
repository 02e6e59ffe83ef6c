// Stand-in for the AdMob mediation adapter class (only its name keys the request's network extras).
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
