/* Stand-in for the native "audiorecorder" library, which can't be had: init() accepts its
 * context and reports success. */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_com_dalravik_library_AudioRecorder_init(JNIEnv *env, jclass cls, jobject context) {
    return JNI_TRUE;
}
