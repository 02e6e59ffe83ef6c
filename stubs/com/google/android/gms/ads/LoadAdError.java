// Stand-in for Google Mobile Ads' LoadAdError (a load failure; the stand-in never fails).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
