// Stand-in for the vendor sound-wave SDK (voice.encoder): told when playing starts and ends.
package voice.encoder;

public interface VoicePlayerListener {
    void onPlayStart(VoicePlayer player);

    void onPlayEnd(VoicePlayer player);
}
