/*
 * Native library "nat", loaded by com.lanravo.NativeLibLoader.
 *
 * CClientServeEncode turns the URL-encoded query of a clientserve request into the text sent as
 * its "req" form field: the query's bytes in standard Base64 (RFC 4648, alphabet A-Z a-z 0-9 + /,
 * '=' padding, no line breaks). The server reverses it with a Base64 decode.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static const char BASE64_ALPHABET[] =
    "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

JNIEXPORT jstring JNICALL
Java_com_lanravo_android_io_NetworkTaskManager_CClientServeEncode(JNIEnv *env, jobject self, jstring req)
{
    const char *in;
    size_t len, i, o = 0;
    char *out;
    jstring encoded;

    if (req == NULL) {
        return NULL;
    }
    /* The query is URL-encoded, so it is plain ASCII and its modified UTF-8 is its bytes. */
    in = (*env)->GetStringUTFChars(env, req, NULL);
    if (in == NULL) {
        return NULL; /* OutOfMemoryError is pending */
    }
    len = strlen(in);
    out = malloc(4 * ((len + 2) / 3) + 1);
    if (out == NULL) {
        (*env)->ReleaseStringUTFChars(env, req, in);
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/OutOfMemoryError"), "nat: encode buffer");
        return NULL;
    }
    for (i = 0; i + 2 < len; i += 3) {
        unsigned int n = ((unsigned char) in[i] << 16) | ((unsigned char) in[i + 1] << 8) | (unsigned char) in[i + 2];
        out[o++] = BASE64_ALPHABET[(n >> 18) & 63];
        out[o++] = BASE64_ALPHABET[(n >> 12) & 63];
        out[o++] = BASE64_ALPHABET[(n >> 6) & 63];
        out[o++] = BASE64_ALPHABET[n & 63];
    }
    if (len - i == 1) {
        unsigned int n = (unsigned char) in[i] << 16;
        out[o++] = BASE64_ALPHABET[(n >> 18) & 63];
        out[o++] = BASE64_ALPHABET[(n >> 12) & 63];
        out[o++] = '=';
        out[o++] = '=';
    } else if (len - i == 2) {
        unsigned int n = ((unsigned char) in[i] << 16) | ((unsigned char) in[i + 1] << 8);
        out[o++] = BASE64_ALPHABET[(n >> 18) & 63];
        out[o++] = BASE64_ALPHABET[(n >> 12) & 63];
        out[o++] = BASE64_ALPHABET[(n >> 6) & 63];
        out[o++] = '=';
    }
    out[o] = '\0';
    (*env)->ReleaseStringUTFChars(env, req, in);
    encoded = (*env)->NewStringUTF(env, out);
    free(out);
    return encoded;
}
