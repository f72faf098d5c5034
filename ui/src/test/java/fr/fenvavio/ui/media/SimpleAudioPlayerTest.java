/*
 * Plays a generated WAV file through SimpleAudioPlayer and checks that the bytes reaching the
 * default audio device equal the samples that were written, using an ALSA configuration that sends
 * the default device into a file.
 */
package fr.fenvavio.ui.media;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SimpleAudioPlayerTest {

    @Test
    void samplesOfTheWavReachTheDefaultDevice(@TempDir Path dir) throws Exception {
        // surefire points ALSA_CONFIG_PATH of this JVM at this file: the default device is ALSA's
        // file plugin, which writes what it plays to out.raw
        Path out = dir.resolve("out.raw");
        // The slave is the null device so nothing is heard, and the raw format writes samples
        // without a header, which lets the output be compared byte for byte.
        Files.writeString(Path.of(System.getenv("ALSA_CONFIG_PATH")), "pcm.!default {\n type file\n"
                + " slave.pcm { type null }\n file \"" + out + "\"\n format \"raw\"\n}\n");

        byte[] samples = new byte[3200];
        // 1600 signed 16-bit samples of a sine wave, low byte first; amplitude 8000 keeps each
        // value within the short range.
        for (int i = 0; i < samples.length; i += 2) {
            short s = (short) (8000 * Math.sin(i * 0.05));
            samples[i] = (byte) s;
            samples[i + 1] = (byte) (s >> 8);
        }
        // 8000 Hz, 16 bits, mono, signed, little-endian, matching the byte order above; the frame
        // count is 3200 / 2 = 1600.
        AudioFormat format = new AudioFormat(8000f, 16, 1, true, false);
        File wav = dir.resolve("beep.wav").toFile();
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples), format, samples.length / 2),
                AudioFileFormat.Type.WAVE, wav);

        SimpleAudioPlayer.play(wav.getPath());

        // Passes only if every sample reached the file unchanged by the time play returned.
        assertArrayEquals(samples, Files.readAllBytes(out));
    }
}
