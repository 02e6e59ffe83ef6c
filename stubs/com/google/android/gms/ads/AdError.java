// Stand-in for Google Mobile Ads' AdError (a show failure; the stand-in never fails).
package com.google.android.gms.ads;

public class AdError {
}
