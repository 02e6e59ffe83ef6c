/*
 * Plain holder for ad placement settings: start position, repeat interval, Google Mobile Ads
 * AdSize and unit id.
 */
package player.core.ads;

import com.google.android.gms.ads.AdSize;

public class AdConfig {
    public long firstPosition;
    public long repeatInterval;
    public AdSize adSize;
    public String adUnitId;
}
