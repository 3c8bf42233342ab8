/*
 * Stand-in for the app's native library "allcoinrus" (its hidden-key code is not part of this project).
 * GoKey returns its argument unchanged, so nothing hidden is decoded.
 * stringCodeFromJNI returns fresh random text on every call, so the activation code that BuyActivity
 * derives from it can never be known in advance and no entered code unlocks the full version.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jstring JNICALL Java_an_osintsev_allcoinrus_DeCode_GoKey(JNIEnv *env, jclass cls, jstring text) {
    return text;
}

JNIEXPORT jstring JNICALL Java_an_osintsev_allcoinrus_BuyActivity_stringCodeFromJNI(JNIEnv *env, jobject self, jstring key) {
    unsigned char raw[16];
    char hex[33];
    FILE *f = fopen("/dev/urandom", "rb");
    size_t n = f ? fread(raw, 1, sizeof raw, f) : 0;
    if (f) fclose(f);
    for (size_t i = 0; i < sizeof raw; i++)
        sprintf(hex + 2 * i, "%02x", i < n ? raw[i] : 0);
    return (*env)->NewStringUTF(env, hex);
}
