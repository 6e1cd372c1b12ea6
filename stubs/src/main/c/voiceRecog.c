/* Stand-in for the sound-wave vendor's libvoiceRecog, which com.galsania.sdlib.ToneSender loads:
 * ToneSender declares no native method (the voice.encoder stand-in is Java), so the library only has to load. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
