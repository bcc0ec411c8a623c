/*
 * Stand-in for libgame.so, the native game. It implements the JNI methods of FanXian and Java2C
 * that Java calls: each keeps what it is given (its last value and how often it was called),
 * and each question is answered from the same store, which NativeGame in the tests can fill.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>

#define MAX_ENTRIES 64
#define MAX_VALUE 1024

struct entry {
    char name[64];
    char value[MAX_VALUE];
    int calls;
};

static struct entry entries[MAX_ENTRIES];
static int entry_count;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static struct entry *find(const char *name, int create) {
    for (int i = 0; i < entry_count; i++) {
        if (strcmp(entries[i].name, name) == 0) return &entries[i];
    }
    if (!create || entry_count == MAX_ENTRIES) return NULL;
    struct entry *e = &entries[entry_count++];
    snprintf(e->name, sizeof e->name, "%s", name);
    e->value[0] = '\0';
    e->calls = 0;
    return e;
}

static void keep(const char *name, const char *value) {
    pthread_mutex_lock(&lock);
    struct entry *e = find(name, 1);
    if (e != NULL) {
        snprintf(e->value, MAX_VALUE, "%s", value);
        e->calls++;
    }
    pthread_mutex_unlock(&lock);
}

static void keep_long(const char *name, long long value) {
    char text[32];
    snprintf(text, sizeof text, "%lld", value);
    keep(name, text);
}

static void keep_string(JNIEnv *env, const char *name, jstring value) {
    const char *text = value == NULL ? "" : (*env)->GetStringUTFChars(env, value, NULL);
    keep(name, text);
    if (value != NULL) (*env)->ReleaseStringUTFChars(env, value, text);
}

/* Copies the value kept under name, or fallback, into out; returns the calls made under name. */
static int answer(const char *name, const char *fallback, char *out) {
    pthread_mutex_lock(&lock);
    struct entry *e = find(name, 0);
    snprintf(out, MAX_VALUE, "%s", e == NULL ? fallback : e->value);
    int calls = e == NULL ? 0 : e->calls;
    pthread_mutex_unlock(&lock);
    return calls;
}

static long long answer_long(const char *name) {
    char text[MAX_VALUE];
    long long value = 0;
    answer(name, "0", text);
    sscanf(text, "%lld", &value);
    return value;
}

static jstring answer_string(JNIEnv *env, const char *name, const char *fallback) {
    char text[MAX_VALUE];
    answer(name, fallback, text);
    return (*env)->NewStringUTF(env, text);
}

/* FanXian */
JNIEXPORT void JNICALL Java_com_dravalix_fanxian_FanXian_exit(JNIEnv *env, jclass c) { keep("exit", ""); }
JNIEXPORT void JNICALL Java_com_dravalix_fanxian_FanXian_setPlatform(JNIEnv *env, jclass c, jint v) { keep_long("setPlatform", v); }
JNIEXPORT void JNICALL Java_com_dravalix_fanxian_FanXian_startGame(JNIEnv *env, jclass c, jstring v) { keep_string(env, "startGame", v); }
JNIEXPORT void JNICALL Java_com_dravalix_fanxian_FanXian_setPercent(JNIEnv *env, jclass c, jint v) { keep_long("setPercent", v); }
JNIEXPORT void JNICALL Java_com_dravalix_fanxian_FanXian_setFreeMemory(JNIEnv *env, jclass c, jint v) { keep_long("setFreeMemory", v); }
JNIEXPORT void JNICALL Java_com_dravalix_fanxian_FanXian_setUsedMemory(JNIEnv *env, jclass c, jint v) { keep_long("setUsedMemory", v); }
JNIEXPORT void JNICALL Java_com_dravalix_fanxian_FanXian_setFailTag(JNIEnv *env, jclass c, jint v) { keep_long("setFailTag", v); }
JNIEXPORT void JNICALL Java_com_dravalix_fanxian_FanXian_checkBalance(JNIEnv *env, jclass c, jstring v) { keep_string(env, "checkBalance", v); }

/* Java2C: the game's answers */
JNIEXPORT jint JNICALL Java_com_dravalix_fanxian_Java2C_getGSId(JNIEnv *env, jclass c) { return (jint) answer_long("gsId"); }
JNIEXPORT jint JNICALL Java_com_dravalix_fanxian_Java2C_getLSId(JNIEnv *env, jclass c) { return (jint) answer_long("lsId"); }
JNIEXPORT jlong JNICALL Java_com_dravalix_fanxian_Java2C_getUserId(JNIEnv *env, jclass c) { return answer_long("userId"); }
JNIEXPORT jlong JNICALL Java_com_dravalix_fanxian_Java2C_getActorId(JNIEnv *env, jclass c) { return answer_long("actorId"); }
JNIEXPORT jstring JNICALL Java_com_dravalix_fanxian_Java2C_lowRam(JNIEnv *env, jclass c) {
    return answer_string(env, "lowRam", "Low memory: the game may not run smoothly.");
}
JNIEXPORT jstring JNICALL Java_com_dravalix_fanxian_Java2C_lowGreem(JNIEnv *env, jclass c) {
    return answer_string(env, "lowGreem", "Small screen: the game may not run smoothly.");
}
JNIEXPORT jint JNICALL Java_com_dravalix_fanxian_Java2C_getIntegerForKey(JNIEnv *env, jclass c, jstring key) {
    const char *name = (*env)->GetStringUTFChars(env, key, NULL);
    jint value = (jint) answer_long(name);
    (*env)->ReleaseStringUTFChars(env, key, name);
    return value;
}

/* Java2C: what Java tells the game */
JNIEXPORT void JNICALL Java_com_dravalix_fanxian_Java2C_setRepair(JNIEnv *env, jclass c, jint v) { keep_long("setRepair", v); }
JNIEXPORT void JNICALL Java_com_dravalix_fanxian_Java2C_InitCrashReport(JNIEnv *env, jclass c) { keep("InitCrashReport", ""); }
JNIEXPORT void JNICALL Java_com_dravalix_fanxian_Java2C_uploadLog(JNIEnv *env, jclass c) { keep("uploadLog", ""); }
JNIEXPORT void JNICALL Java_com_dravalix_fanxian_Java2C_upLoadDump(JNIEnv *env, jclass c) { keep("upLoadDump", ""); }
JNIEXPORT void JNICALL Java_com_dravalix_fanxian_Java2C_wirteLog(JNIEnv *env, jclass c) { keep("wirteLog", ""); }

/* NativeGame, the tests' view of this library */
JNIEXPORT jstring JNICALL Java_com_dravalix_fanxian_NativeGame_given(JNIEnv *env, jclass c, jstring name) {
    char value[MAX_VALUE];
    const char *text = (*env)->GetStringUTFChars(env, name, NULL);
    int calls = answer(text, "", value);
    (*env)->ReleaseStringUTFChars(env, name, text);
    return calls == 0 ? NULL : (*env)->NewStringUTF(env, value);
}
JNIEXPORT jint JNICALL Java_com_dravalix_fanxian_NativeGame_calls(JNIEnv *env, jclass c, jstring name) {
    char value[MAX_VALUE];
    const char *text = (*env)->GetStringUTFChars(env, name, NULL);
    int calls = answer(text, "", value);
    (*env)->ReleaseStringUTFChars(env, name, text);
    return calls;
}
JNIEXPORT void JNICALL Java_com_dravalix_fanxian_NativeGame_answer(JNIEnv *env, jclass c, jstring name, jstring value) {
    const char *text = (*env)->GetStringUTFChars(env, name, NULL);
    keep_string(env, text, value);
    (*env)->ReleaseStringUTFChars(env, name, text);
}
