// Stand-in for Play Billing's internal logger (obfuscated): zzb logs a warning.
package com.google.android.gms.internal.play_billing;

import android.util.Log;

public class zza {
    public static void zzb(String tag, String message) {
        Log.w(tag, message);
    }
}
