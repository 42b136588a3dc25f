/*
 * Copies the voice-call stream's volume onto the music stream, scaled by the ratio of the two
 * streams' maximum levels.
 */
package com.evdetor.earphonedisableheaset;

import android.content.Context;
import android.media.AudioManager;

public class VolumeController {

    private Context context;

    public VolumeController(Context context) {
        this.context = context;
    }

    public int scaleVolume(int volume) {
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

        double maxVoice = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        double maxMedia = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Doubles keep the ratio fractional. For example, volume 3 with maxima 7 (voice) and 15
        // (music) gives 6.43, which truncates to 6.
        return (int) (volume * (maxMedia / maxVoice));
    }

    public void syncStreamVolume() {
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

        int voiceCallVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        int scaledVolume = scaleVolume(voiceCallVolume);

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, scaledVolume, 0);
    }
}
