/*
 * Checks AIConfig's setters: the relaxation factor is clamped to the range 0.5 to 2.0, a null
 * audio format is ignored, and the suffix follows the format.
 */
package com.lanvatia;

import static org.junit.Assert.assertEquals;

import com.lanvatia.media.AudioFormat;

import org.junit.Test;

public class AIConfigTest {

    @Test
    public void clampsTheRelaxationAndGivesTheFormatsSuffix() {
        AIConfig config = AIConfig.getInstance();
        config.setRelaxationFactor(3.0f);
        assertEquals(2.0f, config.getRelaxationFactor(), 0f);
        config.setRelaxationFactor(0.1f);
        assertEquals(0.5f, config.getRelaxationFactor(), 0f);
        // The shared singleton is reset to 1.0 and to mp3 so that other tests see the usual
        // settings.
        config.setRelaxationFactor(1.0f);

        assertEquals(".mp3", config.getAudioSuffix());
        config.setAudioFormat(AudioFormat.wav);
        config.setAudioFormat(null);
        assertEquals(".wav", config.getAudioSuffix());
        config.setAudioFormat(AudioFormat.mp3);
    }
}
