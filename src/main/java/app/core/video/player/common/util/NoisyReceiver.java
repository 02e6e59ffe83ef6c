package app.core.video.player.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import org.greenrobot.eventbus.EventBus;

import player.core.events.Counter;

// Pauses playback when the audio output is about to become noisy (headphones unplugged)
public class NoisyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            Counter counter = new Counter();
            counter.action = 102;
            EventBus.getDefault().post(counter);
        }
    }
}
