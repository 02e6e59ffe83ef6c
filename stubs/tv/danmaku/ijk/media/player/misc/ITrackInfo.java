// Stand-in for ijkplayer's track description (tv.danmaku.ijk.media.player.misc.ITrackInfo).
package tv.danmaku.ijk.media.player.misc;

public interface ITrackInfo {
    // 2 = audio
    int getTrackType();
}
