/* Stand-in for the native lib3dvPlayer: no 3D brand, a clock-driven player, a local server that reports a port and zero counters. */
#include <jni.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define DURATION_MS 60000
#define SERVER_PORT 38660

static int state; /* 0 idle, 1 prepared, 2 playing, 3 paused, 4 stopped */
static int base_ms, view3d, server_run;
static long long started_ms;

static long long now_ms(void) {
	struct timespec t;
	clock_gettime(CLOCK_MONOTONIC, &t);
	return t.tv_sec * 1000LL + t.tv_nsec / 1000000;
}

static int position(void) {
	long long p = base_ms;
	if (state == 2) p += now_ms() - started_ms;
	if (p >= DURATION_MS) { p = DURATION_MS; if (state == 2) { state = 3; base_ms = DURATION_MS; } }
	return (int)p;
}

static jboolean open_source(JNIEnv *env, jstring path) {
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	jboolean ok = strncmp(p, "http://", 7) == 0 || access(p, R_OK) == 0;
	(*env)->ReleaseStringUTFChars(env, path, p);
	state = ok ? 1 : 0;
	base_ms = 0;
	return ok;
}

JNIEXPORT void JNICALL Java_com_player_C3dvplayer_delobj(JNIEnv *env, jobject o) { state = 0; base_ms = 0; }
JNIEXPORT jint JNICALL Java_com_player_C3dvplayer_Open3D(JNIEnv *env, jobject o, jboolean is3d, jobject view, jobject holder, jobject surface, jboolean sys, jboolean is3dv, jobject cl) { view3d = is3d; return 0; }
JNIEXPORT jobject JNICALL Java_com_player_C3dvplayer_GetShartObject(JNIEnv *env, jobject o, jobject cx) { return cx; }
JNIEXPORT jint JNICALL Java_com_player_C3dvplayer_Get3DBrand(JNIEnv *env, jobject o, jobject cl) { return 0; }
JNIEXPORT jclass JNICALL Java_com_player_C3dvplayer_GetLGPlay(JNIEnv *env, jobject o, jobject cl) { return NULL; }
JNIEXPORT jboolean JNICALL Java_com_player_C3dvplayer_IsPLR3dv(JNIEnv *env, jobject o, jstring path) { return JNI_FALSE; }
JNIEXPORT jint JNICALL Java_com_player_C3dvplayer_init(JNIEnv *env, jobject o, jobject cx, jobject cl, jint ver) { return 0; }

JNIEXPORT jint JNICALL Java_com_player_fPlayer_Set3DView(JNIEnv *env, jobject o, jint v, jboolean m3dv) { view3d = v; return v; }
JNIEXPORT jboolean JNICALL Java_com_player_fPlayer_Init(JNIEnv *env, jobject o, jstring path) { return open_source(env, path); }
JNIEXPORT jboolean JNICALL Java_com_player_fPlayer_SetSurface(JNIEnv *env, jobject o, jobject s, jlong w, jlong h, jint is3d) { return s != NULL; }
JNIEXPORT void JNICALL Java_com_player_fPlayer_setDataSource(JNIEnv *env, jobject o, jstring path) { open_source(env, path); }
JNIEXPORT void JNICALL Java_com_player_fPlayer_release(JNIEnv *env, jobject o) { state = 0; base_ms = 0; }
JNIEXPORT void JNICALL Java_com_player_fPlayer_stop(JNIEnv *env, jobject o) { if (state) { position(); state = 4; base_ms = 0; } }
JNIEXPORT jint JNICALL Java_com_player_fPlayer_getDuration(JNIEnv *env, jobject o) { return state ? DURATION_MS : 0; }
JNIEXPORT void JNICALL Java_com_player_fPlayer_start(JNIEnv *env, jobject o) {
	if (state == 1 || state == 3 || state == 4) { if (base_ms >= DURATION_MS) base_ms = 0; started_ms = now_ms(); state = 2; }
}
JNIEXPORT jboolean JNICALL Java_com_player_fPlayer_isPlaying(JNIEnv *env, jobject o) { position(); return state == 2; }
JNIEXPORT jint JNICALL Java_com_player_fPlayer_getCurrentPosition(JNIEnv *env, jobject o) { return state ? position() : 0; }
JNIEXPORT void JNICALL Java_com_player_fPlayer_seekTo(JNIEnv *env, jobject o, jint ms) {
	if (!state) return;
	base_ms = ms < 0 ? 0 : ms > DURATION_MS ? DURATION_MS : ms;
	started_ms = now_ms();
}
JNIEXPORT void JNICALL Java_com_player_fPlayer_pause(JNIEnv *env, jobject o) { if (state == 2) { base_ms = position(); state = 3; } }

JNIEXPORT jboolean JNICALL Java_com_player_v3dv_GetH2643dv(JNIEnv *env, jobject o, jstring path) { return JNI_FALSE; }

JNIEXPORT jlong JNICALL Java_com_player_HttpServer_HttpServer_StartServer(JNIEnv *env, jobject o) { server_run = 1; return 0; }
JNIEXPORT void JNICALL Java_com_player_HttpServer_HttpServer_release(JNIEnv *env, jobject o) { server_run = 0; }
JNIEXPORT jlong JNICALL Java_com_player_HttpServer_HttpServer_IsRun(JNIEnv *env, jobject o) { return server_run; }
JNIEXPORT jint JNICALL Java_com_player_HttpServer_HttpServer_GetPort(JNIEnv *env, jobject o) { return server_run ? SERVER_PORT : 0; }
JNIEXPORT jlong JNICALL Java_com_player_HttpServer_HttpServer_GetDownByte(JNIEnv *env, jobject o) { return 0; }
JNIEXPORT jlong JNICALL Java_com_player_HttpServer_HttpServer_GetHeatByte(JNIEnv *env, jobject o) { return 0; }
