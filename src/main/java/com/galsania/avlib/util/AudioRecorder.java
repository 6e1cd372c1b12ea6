/*
 * Captures 16-bit mono PCM on whatever thread runs it and pushes the audio to MediaControl in
 * 2048-byte chunks. The AudioMode sets the sample rate. When communicationMode is on, capture uses
 * the voice-communication source, audio routing switches to in-communication mode with the
 * speakerphone on, and echo cancelling and noise suppression are enabled where the device offers
 * them. communicationMode only takes effect if it is set before run starts, while pushFlag is read
 * on every push. resetAudio ends the loop by clearing the running flag and restores normal
 * routing; run then stops and releases the recorder itself.
 */
package com.galsania.avlib.util;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.os.Process;
import android.webkit.ValueCallback;

import com.galsania.avlib.basemedia.MediaControl;
import com.galsania.avlib.model.StreamProtocol;

import java.util.Arrays;

/**
 * 音频录制
 */
public class AudioRecorder implements Runnable {
    /**
     * Volatile so that a false written by resetAudio on another thread is seen by the read loop,
     * which then finishes its current read and exits.
     */
    private volatile boolean running = false;
    private boolean muted = false;
    private Context context;
    private AudioMode mode;

    private StreamProtocol audioInfo;

    private ValueCallback<Integer> errorCallback;
    private ValueCallback<Double> volumeCallback;
    private boolean communicationMode = true;
    private boolean pushFlag = false;
    private boolean controlAudio = true;

    /**
     * A null mode falls back to PUSH, so run can always take the sample rate from mode;
     * mediaMessage is handed unchanged to every push.
     */
    public AudioRecorder(Context context, AudioMode mode, StreamProtocol mediaMessage) {
        this.context = context;
        if (mode == null) {
            mode = AudioMode.PUSH;
        }
        this.mode = mode;

        this.audioInfo = mediaMessage;
    }

    public void setErrorCallback(ValueCallback<Integer> errorCallback) {
        this.errorCallback = errorCallback;
    }

    public void setCommunicationMode(boolean communicationMode) {
        this.communicationMode = communicationMode;
    }

    public void setPushFlag(boolean pushFlag) {
        this.pushFlag = pushFlag;
    }

    /**
     * Clears running first, then undoes the in-communication mode and speakerphone settings that
     * run applies; stopping and releasing the recorder is left to run once its loop ends.
     */
    public void resetAudio() {
        running = false;
        final AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(false);
    }

    @Override
    public void run() {
        running = true;
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

        int frequency = this.mode.getSamplingFrequencyType();
        int channelConfiguration = AudioFormat.CHANNEL_IN_MONO;
        int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
        // The minimum buffer size for this rate and format serves both as the AudioRecord buffer
        // and as the length of each read.
        int count = AudioRecord.getMinBufferSize(frequency, channelConfiguration, audioEncoding);
        final AudioRecord mAudioRecord;
        if (communicationMode) {
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                    frequency, channelConfiguration, audioEncoding, count);
        } else {
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    frequency, channelConfiguration, audioEncoding, count);
        }

        byte[] buffer = new byte[count];
        final AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        if (controlAudio) {
            Logger.debug("isControlAudio");
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Sets the music stream to 70% of its maximum, truncated; for example, a maximum of 15
            // gives 10.
            int volume = (int) (max * 0.7f);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }

        if (communicationMode) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(true);
        }
        try {
            // Both effects attach to this recorder's audio session. If either is missing or fails
            // to enable, recording still goes ahead and the outcome only appears in the log.
            if (communicationMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                boolean aecExits = AcousticEchoCanceler.isAvailable();
                AcousticEchoCanceler aec = null;
                if (aecExits) {
                    aec = AcousticEchoCanceler.create(mAudioRecord.getAudioSessionId());
                    int ret = aec.setEnabled(true);
                    if (ret != AudioEffect.SUCCESS) {
                        aecExits = false;
                    }
                }

                boolean nsExits = NoiseSuppressor.isAvailable();
                NoiseSuppressor ns = null;
                if (nsExits) {
                    ns = NoiseSuppressor.create(mAudioRecord.getAudioSessionId());
                    int ret = ns.setEnabled(true);
                    if (ret != AudioEffect.SUCCESS) {
                        nsExits = false;
                    }
                }

                Logger.debug(aecExits ? "AEC Support and open success" : "AEC Unsupported or failed to open");
                Logger.debug(nsExits ? "NS Support and open success" : "NS Unsupported or failed to open");
            }

            mAudioRecord.startRecording();
        } catch (Exception e) {
            if (errorCallback != null) {
                errorCallback.onReceiveValue(-1);
            }
            mAudioRecord.release();
            running = false;
            return;
        }
        // 已缓存待推送的字节数
        int unPush = 0;
        // 每次推送的字节数
        int bGet = 2048;
        // temp holds up to 200 KB of captured bytes not yet pushed; each chunk sent is copied out
        // into bPush.
        byte[] temp = new byte[1024 * 200];
        byte[] bPush = new byte[bGet + 1];
        int len;
        while (running) {
            len = mAudioRecord.read(buffer, 0, count);
            if (len > 0) {//有缓存有效数据
                //计算声音大小
                long v = 0;
                // 将 buffer 内容取出，累加绝对值
                for (int i = 0; i < buffer.length; i++) {
                    v += Math.abs(buffer[i]);
                }
                // 绝对值之和除以读取长度，得到平均幅值，再换算为分贝。
                double mean = v / (double) len;
                // A silent buffer gives a mean of 0 and so a volume of negative infinity; a mean
                // of 100 gives 40.
                double volume = 20 * Math.log10(mean);
                Logger.debug("Sound size" + mean + "DB size" + volume);
                if (volumeCallback != null) {
                    volumeCallback.onReceiveValue(volume);
                }

                System.arraycopy(buffer, 0, temp, unPush, len);
                unPush += len;
                // Pushes only while more than one chunk is buffered, so up to 2048 bytes stay in
                // temp between reads. For example, 3000 buffered bytes push one chunk and keep
                // 952, while exactly 2048 bytes push nothing.
                while (unPush > bGet) {
                    System.arraycopy(temp, 0, bPush, 0, bGet);
                    // Moves the unpushed remainder to the front of temp; arraycopy handles the
                    // overlapping source and target.
                    System.arraycopy(temp, bGet, temp, 0, unPush - bGet);
                    unPush -= bGet;

                    if (muted) {
                        // Muting zeroes the chunk after it is copied, so chunks are still pushed
                        // but carry silence.
                        Arrays.fill(bPush, (byte) 0);
                    }
                    MediaControl.getInstance().pushAudioData(bPush, bGet, this.audioInfo, this.mode.getSamplingFrequencyType(), this.pushFlag);
                }
            }
        }
        // Reports a final volume of 0 once capture stops.
        if (volumeCallback != null) {
            volumeCallback.onReceiveValue(0d);
        }
        try {
            mAudioRecord.stop();
            mAudioRecord.release();
        } catch (Exception e) {
            Logger.debugObject(e);
        }
        running = false;
    }

    /**
     * Each mode's value is the sample rate in Hz that is given to AudioRecord and to every push.
     */
    public enum AudioMode {
        /**
         * PUSH
         */
        PUSH(44100),
        /**
         * 对讲
         */
        Intercom(8000),
        /**
         * 对讲
         */
        Intercom_16(16000);

        private int samplingFrequencyType;


        AudioMode(int samplingFrequencyType) {
            this.samplingFrequencyType = samplingFrequencyType;
        }

        public int getSamplingFrequencyType() {
            return samplingFrequencyType;
        }
    }
}
