/* JNI glue for com.dalravik.library.libogg.Vorbis: encodes 16-bit PCM into an Ogg Vorbis stream
 * with Debian's libvorbis, libvorbisenc and libogg. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <vorbis/vorbisenc.h>

typedef struct {
    ogg_stream_state os;
    vorbis_info vi;
    vorbis_comment vc;
    vorbis_dsp_state vd;
    vorbis_block vb;
    int channels;
    /* Pages made but not yet handed to Java. */
    unsigned char *out;
    long outLength;
    long outCapacity;
} Encoder;

static jfieldID handleField(JNIEnv *env, jobject self) {
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "handle", "J");
}

static void append(Encoder *e, const unsigned char *data, long length) {
    if (e->outLength + length > e->outCapacity) {
        e->outCapacity = (e->outLength + length) * 2;
        e->out = realloc(e->out, e->outCapacity);
    }
    memcpy(e->out + e->outLength, data, length);
    e->outLength += length;
}

static void appendPage(Encoder *e, ogg_page *og) {
    append(e, og->header, og->header_len);
    append(e, og->body, og->body_len);
}

JNIEXPORT void JNICALL Java_com_dalravik_library_libogg_Vorbis_open(JNIEnv *env, jobject self, jint channels, jint sampleRate, jfloat quality) {
    Encoder *e = calloc(1, sizeof(Encoder));
    ogg_packet header, headerComment, headerCode;
    ogg_page og;

    e->channels = channels;
    vorbis_info_init(&e->vi);
    if (vorbis_encode_init_vbr(&e->vi, channels, sampleRate, quality) != 0) {
        vorbis_info_clear(&e->vi);
        free(e);
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"), "vorbis_encode_init_vbr failed");
        return;
    }
    vorbis_comment_init(&e->vc);
    vorbis_analysis_init(&e->vd, &e->vi);
    vorbis_block_init(&e->vd, &e->vb);
    ogg_stream_init(&e->os, rand());

    /* The three header packets go on pages of their own, ahead of the audio. */
    vorbis_analysis_headerout(&e->vd, &e->vc, &header, &headerComment, &headerCode);
    ogg_stream_packetin(&e->os, &header);
    ogg_stream_packetin(&e->os, &headerComment);
    ogg_stream_packetin(&e->os, &headerCode);
    while (ogg_stream_flush(&e->os, &og) != 0) {
        appendPage(e, &og);
    }
    (*env)->SetLongField(env, self, handleField(env, self), (jlong) (intptr_t) e);
}

JNIEXPORT jbyteArray JNICALL Java_com_dalravik_library_libogg_Vorbis_encode(JNIEnv *env, jobject self, jshortArray samples, jint offset, jint length) {
    Encoder *e = (Encoder *) (intptr_t) (*env)->GetLongField(env, self, handleField(env, self));
    ogg_packet op;
    ogg_page og;
    jbyteArray result;

    if (samples == NULL) {
        /* End of stream: the last packet is marked and its page written out. */
        vorbis_analysis_wrote(&e->vd, 0);
    } else {
        int frames = length / e->channels;
        if (frames > 0) {
            jshort *pcm = (*env)->GetShortArrayElements(env, samples, NULL);
            float **buffer = vorbis_analysis_buffer(&e->vd, frames);
            int i, c;
            for (i = 0; i < frames; i++) {
                for (c = 0; c < e->channels; c++) {
                    buffer[c][i] = pcm[offset + i * e->channels + c] / 32768.f;
                }
            }
            (*env)->ReleaseShortArrayElements(env, samples, pcm, JNI_ABORT);
            vorbis_analysis_wrote(&e->vd, frames);
        }
    }

    while (vorbis_analysis_blockout(&e->vd, &e->vb) == 1) {
        vorbis_analysis(&e->vb, NULL);
        vorbis_bitrate_addblock(&e->vb);
        while (vorbis_bitrate_flushpacket(&e->vd, &op)) {
            ogg_stream_packetin(&e->os, &op);
            while (ogg_stream_pageout(&e->os, &og) != 0) {
                appendPage(e, &og);
            }
        }
    }

    result = (*env)->NewByteArray(env, e->outLength);
    (*env)->SetByteArrayRegion(env, result, 0, e->outLength, (jbyte *) e->out);
    e->outLength = 0;
    return result;
}

JNIEXPORT void JNICALL Java_com_dalravik_library_libogg_Vorbis_close(JNIEnv *env, jobject self) {
    Encoder *e = (Encoder *) (intptr_t) (*env)->GetLongField(env, self, handleField(env, self));
    if (e == NULL) {
        return;
    }
    ogg_stream_clear(&e->os);
    vorbis_block_clear(&e->vb);
    vorbis_dsp_clear(&e->vd);
    vorbis_comment_clear(&e->vc);
    vorbis_info_clear(&e->vi);
    free(e->out);
    free(e);
    (*env)->SetLongField(env, self, handleField(env, self), 0);
}
