/*
 * Plays a sound file synchronously. play opens an audio stream from the file, gets a source line
 * that matches its format, copies the stream to the line in chunks until end of stream, then
 * drains the line, so the call returns only after playback ends. Failures are logged rather than
 * thrown, and the finally block closes whichever of the stream and line were opened, on both the
 * normal and the error path.
 */
package fr.fenvavio.ui.media;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SimpleAudioPlayer {

    private static final Logger _log = LoggerFactory.getLogger(SimpleAudioPlayer.class);

    /**
     * Size of the chunk read from the stream and handed to the line on each pass of the copy loop.
     */
    private static final int EXTERNAL_BUFFER_SIZE = 524288; // 512 KiB

    public static void play(String strFilename) {
        AudioInputStream audioInputStream = null;
        SourceDataLine line = null;

        try {
            File soundFile = new File(strFilename);
            audioInputStream = AudioSystem.getAudioInputStream(soundFile);
            AudioFormat audioFormat = audioInputStream.getFormat();
            DataLine.Info info = new DataLine.Info(SourceDataLine.class, audioFormat);
            line = (SourceDataLine) AudioSystem.getLine(info);

            line.open(audioFormat);
            line.start();

            int nBytesRead = 0;
            byte[] abData = new byte[EXTERNAL_BUFFER_SIZE];
            // read returns -1 at end of stream, which ends the loop. A read error is logged and
            // also ends it, and the audio already written is still drained below.
            while (nBytesRead != -1) {
                try {
                    nBytesRead = audioInputStream.read(abData, 0, abData.length);
                } catch (IOException e) {
                    _log.error("Sound", e);
                    break;
                }
                if (nBytesRead >= 0) {
                    line.write(abData, 0, nBytesRead);
                }
            }

            // drain blocks until the queued audio has played; closing the line first would cut the
            // sound short.
            line.drain();
            line.close();

        } catch (LineUnavailableException e) {
            _log.error("Sound", e);
        } catch (Exception e) {
            _log.error("Sound", e);
        } finally {
            if (audioInputStream != null) {
                try {
                    audioInputStream.close();
                } catch (IOException e) {
                    _log.error("Sound", e);
                }
            }
            if (line != null) {
                try {
                    line.close();
                } catch (Exception e) {
                    _log.error("Sound", e);
                }
            }
        }
    }
}
