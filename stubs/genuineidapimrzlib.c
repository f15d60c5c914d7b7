/*
 * Stand-in for the native MRZ reading engine genuineidapimrzlib (MRZReader), which is licensed
 * and not to be had. It holds no licence: the expiration date it reports has passed, it refuses
 * to initialise, and it reads no MRZ. The reading engine itself is not rebuilt.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_talretor_genuineidmobilemrz_mrzreader_MRZReader_getExpirationDate(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, "1970-01-01");
}

JNIEXPORT jint JNICALL
Java_com_talretor_genuineidmobilemrz_mrzreader_MRZReader_initMRZReader(JNIEnv *env, jobject self,
        jstring filePath, jstring key, jstring path)
{
    return 0;
}

JNIEXPORT jboolean JNICALL
Java_com_talretor_genuineidmobilemrz_mrzreader_MRZReader_process(JNIEnv *env, jobject self,
        jbyteArray rawBitmap, jint imgWidth, jint imgHeight)
{
    return JNI_FALSE;
}
