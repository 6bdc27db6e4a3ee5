/* Stand-in for the vendor's streaming SDK's native library librvsinternal (not served):
 * the two natives of com.taltavik.rvs.internal.RvsInternal that the app calls. They name the
 * vendor's user and info servers (stubs/hosts points these names at this machine). */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_taltavik_rvs_internal_RvsInternal_getUserAddr(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, "http://user.vendor.example");
}

JNIEXPORT jstring JNICALL
Java_com_taltavik_rvs_internal_RvsInternal_getInfoAddr(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, "http://info.vendor.example");
}
