/*
 * Stand-in for the native game engine (libgame). The real engine is a C++ library that this
 * project does not hold; this one implements every native method of the Java side and reports
 * each call, with its arguments, on System.out so that runs and tests can read it.
 */
#include <jni.h>
#include <stdio.h>
#include <stdarg.h>

static void report(JNIEnv *env, const char *fmt, ...)
{
    char line[4096];
    va_list args;
    va_start(args, fmt);
    vsnprintf(line, sizeof line, fmt, args);
    va_end(args);
    jclass systemClass = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, systemClass, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, systemClass, outField);
    jclass streamClass = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, streamClass, "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

/* Reads a Java string into buf; null becomes "null". */
static const char *text(JNIEnv *env, jstring s, char *buf, size_t size)
{
    if (s == NULL) return "null";
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return buf;
}

JNIEXPORT void JNICALL Java_com_talmezo_common_KaniBillingListener_onPurchaseStateChangeNATIVE(JNIEnv *env,
        jobject self, jint purchaseState, jstring productId, jint quantity, jlong purchaseTime,
        jstring developerPayload, jstring purchaseToken)
{
    char a[512], b[512], c[512];
    report(env, "libgame: onPurchaseStateChangeNATIVE(%d, %s, %d, %lld, %s, %s)", purchaseState,
           text(env, productId, a, sizeof a), quantity, (long long) purchaseTime,
           text(env, developerPayload, b, sizeof b), text(env, purchaseToken, c, sizeof c));
}

JNIEXPORT void JNICALL Java_com_talmezo_common_KaniGetJar_purchaseComplete(JNIEnv *env, jobject self,
        jstring productId, jint amount)
{
    char a[512];
    report(env, "libgame: purchaseComplete(%s, %d)", text(env, productId, a, sizeof a), amount);
}

JNIEXPORT void JNICALL Java_com_talmezo_common_KaniFacebook_scoreDataAcquired(JNIEnv *env, jobject self,
        jstring scores, jint startId)
{
    char a[2048];
    report(env, "libgame: scoreDataAcquired(%s, %d)", text(env, scores, a, sizeof a), startId);
}

JNIEXPORT void JNICALL Java_com_talmezo_common_KaniFacebook_reportQueryResult(JNIEnv *env, jobject self,
        jstring result, jint id)
{
    char a[2048];
    report(env, "libgame: reportQueryResult(%s, %d)", text(env, result, a, sizeof a), id);
}

JNIEXPORT void JNICALL Java_com_talmezo_common_KaniFacebook_profilePictureAcquired(JNIEnv *env, jobject self,
        jstring id, jbyteArray data, jint length, jint startId)
{
    char a[512];
    jsize size = data == NULL ? -1 : (*env)->GetArrayLength(env, data);
    report(env, "libgame: profilePictureAcquired(%s, byte[%d], %d, %d)", text(env, id, a, sizeof a), size,
           length, startId);
}

/* The checksum is the engine's own: here a hash of the user id, the score and the version. */
JNIEXPORT jstring JNICALL Java_com_talmezo_common_KaniFacebook_calculateCheckSum(JNIEnv *env, jobject self,
        jstring userId, jint score, jint version)
{
    char a[512], sum[32];
    const char *id = text(env, userId, a, sizeof a);
    unsigned long hash = 5381;
    for (const char *p = id; *p; p++) hash = hash * 33 + (unsigned char) *p;
    hash = (hash * 31 + (unsigned long) score) * 31 + (unsigned long) version;
    snprintf(sum, sizeof sum, "%lu", hash % 1000000007UL);
    report(env, "libgame: calculateCheckSum(%s, %d, %d) = %s", id, score, version, sum);
    return (*env)->NewStringUTF(env, sum);
}

JNIEXPORT void JNICALL Java_com_talmezo_common_KaniFacebook_requestDialogCompleted(JNIEnv *env, jobject self,
        jint requestId, jint requestType, jboolean cancelled, jstring ids)
{
    char a[2048];
    report(env, "libgame: requestDialogCompleted(%d, %d, %s, %s)", requestId, requestType,
           cancelled ? "true" : "false", text(env, ids, a, sizeof a));
}

JNIEXPORT void JNICALL Java_com_talmezo_common_KaniFacebook_forceHideScoreTable(JNIEnv *env, jobject self)
{
    report(env, "libgame: forceHideScoreTable()");
}

JNIEXPORT void JNICALL Java_com_talmezo_common_KaniFacebook_actionComplete(JNIEnv *env, jobject self,
        jint actionType)
{
    report(env, "libgame: actionComplete(%d)", actionType);
}

JNIEXPORT void JNICALL Java_com_talmezo_common_KaniFacebook_actionCompleteWithUserdata(JNIEnv *env,
        jobject self, jint actionType, jint amount)
{
    report(env, "libgame: actionCompleteWithUserdata(%d, %d)", actionType, amount);
}

JNIEXPORT void JNICALL Java_com_talmezo_common_KaniFacebook_stateChanged(JNIEnv *env, jobject self, jint state)
{
    report(env, "libgame: stateChanged(%d)", state);
}
