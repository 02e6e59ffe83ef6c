package player.core.ads;

import com.google.android.gms.ads.AdSize;

public class AdConfig {
    public long startTime;
    public long endTime;
    public AdSize adSize;
    public String title;
}
