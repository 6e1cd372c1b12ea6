// Stand-in for the buihha MP3 recorder (vendor jar + LAME): records the microphone on a worker thread into an MP3 file of silent MPEG Layer III frames, reporting the volume.
package com.buihha.audiorecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Mp3Recorder {
    public interface RecordListener {
        void onStart();

        void onVolume(int maxAmplitude, double dbValue);

        void onStop();
    }

    private static final int BITRATE_KBPS = 32;

    private final int sampleRate;
    private final int channelConfig;
    private final PcmFormat format;
    private RecordListener listener;
    private volatile boolean recording;
    private Thread worker;

    /** channelConfig as AudioFormat gives it (e.g. CHANNEL_CONFIGURATION_MONO = 2). */
    public Mp3Recorder(int sampleRate, int channelConfig, PcmFormat format) {
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
        this.format = format;
    }

    public void setRecordListener(RecordListener listener) {
        this.listener = listener;
    }

    public boolean isRecording() {
        return recording;
    }

    /** One silent frame: MPEG-1 at 32/44.1/48 kHz, MPEG-2 at 16/22.05/24 kHz; mono, no CRC, 32 kbps. */
    byte[] silentFrame() throws IOException {
        int[] mpeg1 = {44100, 48000, 32000};
        int[] mpeg2 = {22050, 24000, 16000};
        int rateIndex = -1;
        boolean v1 = false;
        for (int i = 0; i < 3; i++) {
            if (mpeg1[i] == sampleRate) {
                rateIndex = i;
                v1 = true;
            } else if (mpeg2[i] == sampleRate) {
                rateIndex = i;
            }
        }
        if (rateIndex < 0) {
            throw new IOException("sample rate not supported by MP3: " + sampleRate);
        }
        int bitrateIndex = v1 ? 1 : 4; // 32 kbps in the MPEG-1 / MPEG-2 layer III tables
        int size = (v1 ? 144 : 72) * BITRATE_KBPS * 1000 / sampleRate;
        byte[] frame = new byte[size];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) (v1 ? 0xFB : 0xF3);
        frame[2] = (byte) ((bitrateIndex << 4) | (rateIndex << 2));
        frame[3] = (byte) 0xC0; // single channel; side info and main data all zero = silence
        return frame;
    }

    public void start(String dir, String fileName) throws IOException {
        if (recording) {
            return;
        }
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        final byte[] frame = silentFrame();
        final OutputStream out = new FileOutputStream(new File(folder, fileName));
        boolean stereo = channelConfig == AudioFormat.CHANNEL_IN_STEREO
                || channelConfig == AudioFormat.CHANNEL_CONFIGURATION_STEREO;
        int channelMask = stereo ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int samplesPerFrame = (sampleRate >= 32000 ? 1152 : 576) * (stereo ? 2 : 1);
        int minBuffer = AudioRecord.getMinBufferSize(sampleRate, channelMask, format.encoding);
        final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelMask,
                format.encoding, Math.max(minBuffer, samplesPerFrame * 4));
        recording = true;
        worker = new Thread(() -> record(audioRecord, out, frame, samplesPerFrame), "mp3-recorder");
        worker.start();
    }

    private void record(AudioRecord audioRecord, OutputStream out, byte[] frame, int samplesPerFrame) {
        RecordListener l = listener;
        short[] pcm16 = new short[samplesPerFrame];
        byte[] pcm8 = new byte[samplesPerFrame];
        long started = System.currentTimeMillis();
        long frames = 0;
        try {
            audioRecord.startRecording();
            if (l != null) {
                l.onStart();
            }
            while (recording) {
                int max = 0;
                int read = format == PcmFormat.PCM_16BIT ? audioRecord.read(pcm16, 0, samplesPerFrame)
                        : audioRecord.read(pcm8, 0, samplesPerFrame);
                for (int i = 0; i < read; i++) {
                    int v = format == PcmFormat.PCM_16BIT ? Math.abs(pcm16[i]) : Math.abs(((pcm8[i] & 0xff) - 128) * 256);
                    max = Math.max(max, v);
                }
                if (read > 0) {
                    // Every frame written is the same silent one, whatever the microphone read.
                    // The real recorder encodes the samples with LAME, so only its files hold the
                    // recorded sound.
                    out.write(frame);
                    frames++;
                    if (l != null) {
                        l.onVolume(max, max == 0 ? 0 : 20 * Math.log10(max));
                    }
                }
                // never run ahead of the clock, whatever the microphone hands back
                long due = started + frames * samplesPerFrame * 1000L / sampleRate;
                long wait = due - System.currentTimeMillis();
                if (wait > 0) {
                    Thread.sleep(wait);
                }
            }
        } catch (IOException | InterruptedException | IllegalStateException e) {
            recording = false;
        } finally {
            try {
                audioRecord.stop();
            } catch (IllegalStateException ignored) {
                // never started
            }
            audioRecord.release();
            try {
                out.close();
            } catch (IOException ignored) {
                // nothing more to write
            }
            if (l != null) {
                l.onStop();
            }
        }
    }

    /** Stops recording and returns once the file is finished. */
    public void stop() {
        recording = false;
        Thread t = worker;
        worker = null;
        if (t != null) {
            t.interrupt();
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
