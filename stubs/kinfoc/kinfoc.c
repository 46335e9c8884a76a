/*
 * Stand-in for the native report encoder libkinfoc that KInfocClientNative loads: the four JNI
 * methods it declares, in the plainest byte layout the Java callers need. The stand-in report
 * server (stubs/host) decodes it.
 *
 * A record or batch is a fixed-size prefix followed by bodies:
 *   prefix (PREFIX_SIZE bytes, the same for any number of bodies):
 *     0..3    "KINF"
 *     4..7    product id, little-endian int32
 *     8..11   number of bodies, little-endian int32
 *     12..31  zero
 *     32..35  the app's versionCode (the "ver=" of the public data), little-endian int32
 *     36..39  length of the public data, little-endian int32
 *     40..    the public data (k=v&...), zero-padded to PUBLIC_SIZE bytes
 *   body: table name length (LE uint16), table name, data length (LE int32), data (k=v&...)
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define HEAD_SIZE 40
#define PUBLIC_SIZE 1024
#define PREFIX_SIZE (HEAD_SIZE + PUBLIC_SIZE)

static void put_le32(unsigned char *p, int v)
{
    p[0] = (unsigned char)(v & 0xff);
    p[1] = (unsigned char)((v >> 8) & 0xff);
    p[2] = (unsigned char)((v >> 16) & 0xff);
    p[3] = (unsigned char)((v >> 24) & 0xff);
}

/* The value of "ver=" in the public data, 0 when absent. */
static int public_version(const char *pub)
{
    const char *p = pub;
    while (p && *p) {
        if (strncmp(p, "ver=", 4) == 0) {
            return atoi(p + 4);
        }
        p = strchr(p, '&');
        if (p) {
            p++;
        }
    }
    return 0;
}

static void write_prefix(JNIEnv *env, unsigned char *out, jstring dataPublic, jint productId, jint count)
{
    const char *pub = (*env)->GetStringUTFChars(env, dataPublic, NULL);
    size_t len = strlen(pub);
    if (len > PUBLIC_SIZE) {
        len = PUBLIC_SIZE;
    }
    memset(out, 0, PREFIX_SIZE);
    memcpy(out, "KINF", 4);
    put_le32(out + 4, productId);
    put_le32(out + 8, count);
    put_le32(out + 32, public_version(pub));
    put_le32(out + 36, (int)len);
    memcpy(out + HEAD_SIZE, pub, len);
    (*env)->ReleaseStringUTFChars(env, dataPublic, pub);
}

/* Writes one body into out (when not NULL) and returns its size. */
static size_t write_body(JNIEnv *env, unsigned char *out, jstring table, jstring data)
{
    const char *t = (*env)->GetStringUTFChars(env, table, NULL);
    const char *d = (*env)->GetStringUTFChars(env, data, NULL);
    size_t tlen = strlen(t);
    size_t dlen = strlen(d);
    if (out) {
        out[0] = (unsigned char)(tlen & 0xff);
        out[1] = (unsigned char)((tlen >> 8) & 0xff);
        memcpy(out + 2, t, tlen);
        put_le32(out + 2 + tlen, (int)dlen);
        memcpy(out + 6 + tlen, d, dlen);
    }
    (*env)->ReleaseStringUTFChars(env, table, t);
    (*env)->ReleaseStringUTFChars(env, data, d);
    return 6 + tlen + dlen;
}

static jbyteArray to_array(JNIEnv *env, unsigned char *buf, size_t size)
{
    jbyteArray result = (*env)->NewByteArray(env, (jsize)size);
    if (result) {
        (*env)->SetByteArrayRegion(env, result, 0, (jsize)size, (const jbyte *)buf);
    }
    free(buf);
    return result;
}

JNIEXPORT jbyteArray JNICALL Java_com_drarivik_common_kinfoc_KInfocClientNative_getData(
    JNIEnv *env, jobject self, jstring table, jstring data, jstring dataPublic, jint productId, jstring filepath)
{
    size_t body = write_body(env, NULL, table, data);
    unsigned char *buf = malloc(PREFIX_SIZE + body);
    if (!buf) {
        return NULL;
    }
    write_prefix(env, buf, dataPublic, productId, 1);
    write_body(env, buf + PREFIX_SIZE, table, data);
    return to_array(env, buf, PREFIX_SIZE + body);
}

JNIEXPORT jbyteArray JNICALL Java_com_drarivik_common_kinfoc_KInfocClientNative_getOneData(
    JNIEnv *env, jobject self, jstring table, jstring data, jstring filepath)
{
    size_t body = write_body(env, NULL, table, data);
    unsigned char *buf = malloc(body);
    if (!buf) {
        return NULL;
    }
    write_body(env, buf, table, data);
    return to_array(env, buf, body);
}

JNIEXPORT jbyteArray JNICALL Java_com_drarivik_common_kinfoc_KInfocClientNative_getAllData(
    JNIEnv *env, jobject self, jbyteArray bodies, jint count, jstring dataPublic, jint productId, jstring filepath)
{
    jsize size = (*env)->GetArrayLength(env, bodies);
    unsigned char *buf = malloc(PREFIX_SIZE + size);
    if (!buf) {
        return NULL;
    }
    write_prefix(env, buf, dataPublic, productId, count);
    (*env)->GetByteArrayRegion(env, bodies, 0, size, (jbyte *)(buf + PREFIX_SIZE));
    return to_array(env, buf, PREFIX_SIZE + size);
}

JNIEXPORT jint JNICALL Java_com_drarivik_common_kinfoc_KInfocClientNative_getHeadAndPublicDataSize(
    JNIEnv *env, jobject self, jstring dataPublic, jint productId, jstring filepath)
{
    return PREFIX_SIZE;
}
