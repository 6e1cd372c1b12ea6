/* Stand-in for the lock vendor's libsmartlock (JNI of com.galsania.locklib.smartlock.SmartLockNative):
 * derives a 10-digit key from the admin password and the time stamp, or from the limit description. */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>

/* FNV-1a over the bytes, continued from h */
static uint64_t fnv1a(uint64_t h, const void *data, size_t len) {
    const unsigned char *p = (const unsigned char *) data;
    for (size_t i = 0; i < len; i++) {
        h ^= p[i];
        h *= 0x100000001b3ULL;
    }
    return h;
}

/* spreads every input bit over the result (splitmix64 finaliser) */
static uint64_t mix(uint64_t h) {
    h ^= h >> 30;
    h *= 0xbf58476d1ce4e5b9ULL;
    h ^= h >> 27;
    h *= 0x94d049bb133111ebULL;
    h ^= h >> 31;
    return h;
}

static jstring to_key(JNIEnv *env, uint64_t h) {
    char key[16];
    snprintf(key, sizeof key, "%010llu", (unsigned long long) (mix(h) % 10000000000ULL));
    return (*env)->NewStringUTF(env, key);
}

JNIEXPORT jstring JNICALL
Java_com_galsania_locklib_smartlock_SmartLockNative_SmartLock_1CRYPTkey(JNIEnv *env, jclass cls,
                                                                      jstring xml, jint keySize, jlong timeStamp) {
    if (xml == NULL || keySize <= 0) {
        return (*env)->NewStringUTF(env, "");
    }
    const char *pwd = (*env)->GetStringUTFChars(env, xml, NULL);
    size_t len = strlen(pwd);
    if ((size_t) keySize < len) {
        len = (size_t) keySize; /* only the first keySize characters are the key */
    }
    uint64_t h = fnv1a(0xcbf29ce484222325ULL, pwd, len);
    (*env)->ReleaseStringUTFChars(env, xml, pwd);
    int64_t ts = timeStamp;
    unsigned char stamp[8];
    for (int i = 0; i < 8; i++) {
        stamp[i] = (unsigned char) (ts >> (8 * i));
    }
    return to_key(env, fnv1a(h, stamp, sizeof stamp));
}

JNIEXPORT jstring JNICALL
Java_com_galsania_locklib_smartlock_SmartLockNative_SmartLock_1CRYPTkey_1Limit(JNIEnv *env, jclass cls, jstring xml) {
    if (xml == NULL) {
        return (*env)->NewStringUTF(env, "");
    }
    const char *limit = (*env)->GetStringUTFChars(env, xml, NULL);
    uint64_t h = fnv1a(0x84222325cbf29ce4ULL, limit, strlen(limit));
    (*env)->ReleaseStringUTFChars(env, xml, limit);
    return to_key(env, h);
}
