/*
 * libapplogger: com.cytevia.applogger.util.AESCBCUtil.jniencrypt.
 * AES-128-CBC (PKCS#7 padding) with OpenSSL EVP over the message bytes, returned as Base64 text.
 * The key and IV (16 bytes each) are not in the sources: the build passes them as AES_KEY / AES_IV
 * (Maven properties applogger.aes.key / applogger.aes.iv, placeholder defaults in pom.xml).
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/evp.h>

#ifndef AES_KEY
#error "AES_KEY must be defined (16 bytes)"
#endif
#ifndef AES_IV
#error "AES_IV must be defined (16 bytes)"
#endif

_Static_assert(sizeof(AES_KEY) - 1 == 16, "AES_KEY must be 16 bytes");
_Static_assert(sizeof(AES_IV) - 1 == 16, "AES_IV must be 16 bytes");

JNIEXPORT jstring JNICALL
Java_com_cytevia_applogger_util_AESCBCUtil_jniencrypt(JNIEnv *env, jclass clazz, jbyteArray msgBytes)
{
    (void) clazz;
    jsize len = (*env)->GetArrayLength(env, msgBytes);
    unsigned char *in = malloc(len > 0 ? (size_t) len : 1);
    unsigned char *out = malloc((size_t) len + 16);
    unsigned char *b64 = malloc(4 * (((size_t) len + 16) / 3 + 1) + 1);
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
    jstring result = NULL;
    int n1 = 0, n2 = 0;

    if (in && out && b64 && ctx) {
        (*env)->GetByteArrayRegion(env, msgBytes, 0, len, (jbyte *) in);
        if (EVP_EncryptInit_ex(ctx, EVP_aes_128_cbc(), NULL,
                               (const unsigned char *) AES_KEY, (const unsigned char *) AES_IV) == 1
            && EVP_EncryptUpdate(ctx, out, &n1, in, len) == 1
            && EVP_EncryptFinal_ex(ctx, out + n1, &n2) == 1) {
            EVP_EncodeBlock(b64, out, n1 + n2);
            result = (*env)->NewStringUTF(env, (const char *) b64);
        }
    }
    if (result == NULL && !(*env)->ExceptionCheck(env)) {
        jclass ex = (*env)->FindClass(env, "java/lang/IllegalStateException");
        if (ex) (*env)->ThrowNew(env, ex, "AES encryption failed");
    }
    EVP_CIPHER_CTX_free(ctx);
    free(in);
    free(out);
    free(b64);
    return result;
}
