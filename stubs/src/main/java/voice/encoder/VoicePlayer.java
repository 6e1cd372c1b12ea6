// Stand-in for the vendor sound-wave SDK (voice.encoder): plays a payload of hex characters as a sequence of tones through an AudioTrack.
package voice.encoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class VoicePlayer {
    static final int TONE_MS = 50;

    private static volatile String lastPayload;

    private final int sampleRate;
    private int[] freqs = new int[0];
    private VoicePlayerListener listener;
    private volatile boolean stopped;
    private Thread worker;

    public VoicePlayer(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /** Test hook: the payload played last. */
    public static String lastPayload() {
        return lastPayload;
    }

    public void setFreqs(int[] freqs) {
        this.freqs = freqs.clone();
    }

    public void setListener(VoicePlayerListener listener) {
        this.listener = listener;
    }

    /** One tone per payload character: character value v (hex digit) sounds at freqs[v]. */
    short[] synthesize(String payload) {
        int perTone = sampleRate * TONE_MS / 1000;
        short[] pcm = new short[perTone * payload.length()];
        for (int t = 0; t < payload.length(); t++) {
            int v = Character.digit(payload.charAt(t), 16);
            int freq = freqs[(v < 0 ? payload.charAt(t) : v) % freqs.length];
            for (int i = 0; i < perTone; i++) {
                pcm[t * perTone + i] = (short) (Math.sin(2 * Math.PI * freq * i / sampleRate) * Short.MAX_VALUE * 0.8);
            }
        }
        return pcm;
    }

    public synchronized void play(String payload, int repeatCount, int intervalMs) {
        stop();
        stopped = false;
        lastPayload = payload;
        final short[] pcm = synthesize(payload);
        worker = new Thread(() -> {
            VoicePlayerListener l = listener;
            if (l != null) {
                l.onPlayStart(this);
            }
            int minBuffer = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, sampleRate), AudioTrack.MODE_STREAM);
            try {
                track.play();
                for (int r = 0; r < Math.max(1, repeatCount) && !stopped; r++) {
                    if (r > 0) {
                        Thread.sleep(intervalMs);
                    }
                    track.write(pcm, 0, pcm.length);
                }
                track.stop();
            } catch (InterruptedException | IllegalStateException e) {
                // stopped while playing
            } finally {
                track.release();
                if (l != null) {
                    l.onPlayEnd(this);
                }
            }
        }, "voice-player");
        worker.start();
    }

    public synchronized void stop() {
        stopped = true;
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
    }
}
