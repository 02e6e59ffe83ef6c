// Stand-in for the video library's players' manager (obfuscated app.tasks.c0).
package app.tasks;

import java.util.HashMap;
import java.util.Map;

public class c0 {
    public static final c0 i = new c0();
    // Loaded players by their VideoInfo's fingerprint
    public final Map<String, m> players = new HashMap<>();

    public void e(String fingerprint) {
        m player = players.remove(fingerprint);
        if (player != null) {
            player.pause();
        }
    }
}
