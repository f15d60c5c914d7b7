/*
 * Stand-in for the native sharpness library jenidcore (Sharpness), which is not to be had.
 * The sharpness measure is the variance of the 4-neighbour Laplacian of the luma over a region;
 * it is stored in Sharpness.sharpness, and Sharpness.issharp tells whether it passes
 * SHARPNESS_THRESHOLD.
 */
#include <jni.h>
#include <stdlib.h>

#define SHARPNESS_THRESHOLD 100.0

/* Variance of the Laplacian over a w x h luma region, rows stride apart. */
static double laplacian_variance(const unsigned char *luma, int stride, int w, int h)
{
    double sum = 0.0, sum2 = 0.0;
    long n = 0;
    for (int y = 1; y < h - 1; y++) {
        for (int x = 1; x < w - 1; x++) {
            const unsigned char *p = luma + (long)y * stride + x;
            double lap = p[-1] + p[1] + p[-stride] + p[stride] - 4.0 * p[0];
            sum += lap;
            sum2 += lap * lap;
            n++;
        }
    }
    if (n == 0) {
        return 0.0;
    }
    double mean = sum / n;
    return sum2 / n - mean * mean;
}

/* Stores the measure in Sharpness.sharpness and Sharpness.issharp, and returns issharp. */
static jboolean store(JNIEnv *env, jobject self, double sharpness)
{
    jclass cls = (*env)->GetObjectClass(env, self);
    jboolean issharp = sharpness > SHARPNESS_THRESHOLD ? JNI_TRUE : JNI_FALSE;
    (*env)->SetStaticDoubleField(env, cls, (*env)->GetStaticFieldID(env, cls, "sharpness", "D"), sharpness);
    (*env)->SetStaticBooleanField(env, cls, (*env)->GetStaticFieldID(env, cls, "issharp", "Z"), issharp);
    return issharp;
}

JNIEXPORT jboolean JNICALL
Java_com_talretor_genuineidmobilecore_core_Sharpness_processFrameCropped(JNIEnv *env, jobject self,
        jbyteArray data, jint width, jint height, jint x, jint y, jint w, jint h)
{
    jbyte *nv21 = (*env)->GetByteArrayElements(env, data, NULL);
    double sharpness = laplacian_variance((unsigned char *)nv21 + (long)y * width + x, width, w, h);
    (*env)->ReleaseByteArrayElements(env, data, nv21, JNI_ABORT);
    return store(env, self, sharpness);
}

JNIEXPORT jboolean JNICALL
Java_com_talretor_genuineidmobilecore_core_Sharpness_getBitmap(JNIEnv *env, jobject self,
        jobject byteBuffer, jint width, jint height, jint x1, jint y1, jint x2, jint y2)
{
    const unsigned char *nv21 = (*env)->GetDirectBufferAddress(env, byteBuffer);
    if (nv21 == NULL) {
        return JNI_FALSE;
    }
    int w = x2 - x1, h = y2 - y1;
    jintArray image = (*env)->NewIntArray(env, w * h);
    jint *pixels = (*env)->GetIntArrayElements(env, image, NULL);
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            jint grey = nv21[(long)(y1 + y) * width + x1 + x];
            pixels[y * w + x] = (jint)0xFF000000 | grey << 16 | grey << 8 | grey;
        }
    }
    (*env)->ReleaseIntArrayElements(env, image, pixels, 0);

    jclass cls = (*env)->GetObjectClass(env, self);
    (*env)->SetStaticObjectField(env, cls, (*env)->GetStaticFieldID(env, cls, "image", "[I"), image);
    (*env)->SetStaticIntField(env, cls, (*env)->GetStaticFieldID(env, cls, "imageWidth", "I"), w);
    (*env)->SetStaticIntField(env, cls, (*env)->GetStaticFieldID(env, cls, "imageHeight", "I"), h);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_talretor_genuineidmobilecore_core_Sharpness_processFrameBitmap(JNIEnv *env, jobject self,
        jobject bitmap, jint width, jint height, jint x1, jint y1, jint x2, jint y2)
{
    jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
    jint w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getWidth", "()I"));
    jint h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getHeight", "()I"));
    jintArray argb = (*env)->NewIntArray(env, w * h);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getPixels", "([IIIIIII)V"),
            argb, 0, w, 0, 0, w, h);

    unsigned char *luma = malloc((size_t)w * h + 1);
    jint *pixels = (*env)->GetIntArrayElements(env, argb, NULL);
    for (long i = 0; i < (long)w * h; i++) {
        int r = (pixels[i] >> 16) & 0xFF, g = (pixels[i] >> 8) & 0xFF, b = pixels[i] & 0xFF;
        luma[i] = (unsigned char)((299 * r + 587 * g + 114 * b) / 1000);
    }
    (*env)->ReleaseIntArrayElements(env, argb, pixels, JNI_ABORT);
    double sharpness = laplacian_variance(luma, w, w, h);
    free(luma);
    return store(env, self, sharpness);
}
