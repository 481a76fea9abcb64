/*
 * Stand-in for the native game library (the cocos2d-x C++ game, which is not part of this
 * project). It implements the native methods that the Java side's jobs reach, keeps plain
 * in-memory state for the getters, and reports every call through JNI to android.util.Log
 * (tag "native") so that a run shows what the game received. It never prints: standard output
 * belongs to the test runner. The hash and key functions are stand-ins computed from their
 * input; they hold no real secret.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>

/* ---- reporting ---------------------------------------------------------------------------- */

static void report(JNIEnv *env, const char *fmt, ...)
{
	char buf[2048];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(buf, sizeof buf, fmt, ap);
	va_end(ap);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	if (log == NULL) {
		(*env)->ExceptionClear(env);
		return;
	}
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "native");
	jstring msg = (*env)->NewStringUTF(env, buf);
	if (info != NULL && tag != NULL && msg != NULL)
		(*env)->CallStaticIntMethod(env, log, info, tag, msg);
	if ((*env)->ExceptionCheck(env))
		(*env)->ExceptionClear(env);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, msg);
	(*env)->DeleteLocalRef(env, log);
}

/* Copies a Java string into buf as modified UTF-8 ("null" for null), truncating to size. */
static const char *text(JNIEnv *env, jstring s, char *buf, size_t size)
{
	if (s == NULL) {
		snprintf(buf, size, "null");
		return buf;
	}
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, size, "%s", chars ? chars : "");
	if (chars)
		(*env)->ReleaseStringUTFChars(env, s, chars);
	return buf;
}

/* ---- stand-in hashes ---------------------------------------------------------------------- */

/* 64-bit FNV-1a over the string's UTF-8 bytes, as 16 lower-case hex digits. */
static jstring fnv_hex(JNIEnv *env, jstring source, uint64_t seed)
{
	uint64_t h = seed;
	if (source != NULL) {
		const char *chars = (*env)->GetStringUTFChars(env, source, NULL);
		for (const unsigned char *p = (const unsigned char *)chars; p && *p; p++) {
			h ^= *p;
			h *= 0x100000001b3ULL;
		}
		if (chars)
			(*env)->ReleaseStringUTFChars(env, source, chars);
	}
	char out[17];
	snprintf(out, sizeof out, "%016llx", (unsigned long long)h);
	return (*env)->NewStringUTF(env, out);
}

/* ---- com.games.snsutils.SNSJNIHelper ------------------------------------------------------- */

JNIEXPORT jstring JNICALL Java_com_games_snsutils_SNSJNIHelper_getHashOfStringCommon(JNIEnv *env, jobject self, jstring source)
{
	report(env, "getHashOfStringCommon(%d chars)", source ? (*env)->GetStringLength(env, source) : -1);
	return fnv_hex(env, source, 0xcbf29ce484222325ULL);
}

JNIEXPORT jstring JNICALL Java_com_games_snsutils_SNSJNIHelper_getHashOfString(JNIEnv *env, jobject self, jstring source)
{
	char buf[128];
	report(env, "getHashOfString(%s)", text(env, source, buf, sizeof buf));
	return fnv_hex(env, source, 0x84222325cbf29ce4ULL);
}

JNIEXPORT jbyteArray JNICALL Java_com_games_snsutils_SNSJNIHelper_getDESKeyString(JNIEnv *env, jobject self)
{
	/* a 24-byte triple-DES key for the payout table: a placeholder, not a real key */
	static const char key[] = "stand-in-payout-key-24b!";
	report(env, "getDESKeyString()");
	jbyteArray out = (*env)->NewByteArray(env, 24);
	(*env)->SetByteArrayRegion(env, out, 0, 24, (const jbyte *)key);
	return out;
}

/* ---- com.games.apphelperbase.SNSGameHelperBase --------------------------------------------- */

#define GHB(name) Java_com_games_apphelperbase_SNSGameHelperBase_##name

static jint resources[256];      /* game resources by type: 1 coins, 2 gems/leaves, 3 exp, 4 level */
static jint purchases = 0;       /* purchases credited through callLuaPurchaseCallbackNative */
static jint newPlayChargeCount = 0;

/* one-string reports share this shape */
#define REPORT_STRING(name) \
	JNIEXPORT void JNICALL GHB(name)(JNIEnv *env, jobject self, jstring a) \
	{ \
		char buf[1500]; \
		report(env, #name "(%s)", text(env, a, buf, sizeof buf)); \
	}

#define REPORT_VOID(name) \
	JNIEXPORT void JNICALL GHB(name)(JNIEnv *env, jobject self) \
	{ \
		report(env, #name "()"); \
	}

REPORT_VOID(onResumeFromBackgroundNative)
REPORT_VOID(onDestroyNative)
REPORT_VOID(initGameDataNative)
REPORT_VOID(setGoldsAmount)
REPORT_VOID(setNewPlayOverOneDayNative)
REPORT_STRING(setIapCollectNumberNative)
REPORT_STRING(setFacebookUserInfoNative)
REPORT_STRING(onFacebookIconDownloadFinishedNative)
REPORT_STRING(selectGenderNative)

JNIEXPORT void JNICALL GHB(callNativeFunction)(JNIEnv *env, jclass cls, jstring json)
{
	char buf[1500];
	report(env, "callNativeFunction(%s)", text(env, json, buf, sizeof buf));
}

JNIEXPORT jboolean JNICALL GHB(setGameData)(JNIEnv *env, jobject self, jstring data)
{
	char buf[1500];
	report(env, "setGameData(%s)", text(env, data, buf, sizeof buf));
	return JNI_TRUE;
}

JNIEXPORT jint JNICALL GHB(getServerKeyNative)(JNIEnv *env, jobject self, jobject context)
{
	/* stand-in key: a hash of the calling package's name */
	jint key = 0;
	if (context != NULL) {
		jclass cls = (*env)->GetObjectClass(env, context);
		jmethodID m = (*env)->GetMethodID(env, cls, "getPackageName", "()Ljava/lang/String;");
		jstring pkg = m ? (jstring)(*env)->CallObjectMethod(env, context, m) : NULL;
		if ((*env)->ExceptionCheck(env))
			(*env)->ExceptionClear(env);
		char buf[256];
		text(env, pkg, buf, sizeof buf);
		for (const char *p = buf; *p; p++)
			key = key * 31 + (unsigned char)*p;
		key &= 0x7fffffff;
	}
	report(env, "getServerKeyNative() = %d", key);
	return key;
}

JNIEXPORT jint JNICALL GHB(getNewPlayChargeCountNative)(JNIEnv *env, jobject self)
{
	report(env, "getNewPlayChargeCountNative() = %d", newPlayChargeCount);
	return newPlayChargeCount;
}

JNIEXPORT void JNICALL GHB(callLuaPurchaseCallbackNative)(JNIEnv *env, jobject self, jstring itemID)
{
	char buf[256];
	if (itemID != NULL)
		purchases++;
	report(env, "callLuaPurchaseCallbackNative(%s)", text(env, itemID, buf, sizeof buf));
}

JNIEXPORT jint JNICALL GHB(addGameResourceNative)(JNIEnv *env, jobject self, jint type, jint num)
{
	jint total = 0;
	if (type >= 0 && type < 256) {
		resources[type] += num;
		total = resources[type];
	}
	report(env, "addGameResourceNative(%d, %d) = %d", type, num, total);
	return total;
}

JNIEXPORT jint JNICALL GHB(getGameResourceNative)(JNIEnv *env, jobject self, jint type)
{
	jint value = type >= 0 && type < 256 ? resources[type] : 0;
	report(env, "getGameResourceNative(%d) = %d", type, value);
	return value;
}

JNIEXPORT jint JNICALL GHB(getTotalPaymentFromDB)(JNIEnv *env, jobject self)
{
	report(env, "getTotalPaymentFromDB() = %d", purchases);
	return purchases;
}

JNIEXPORT void JNICALL GHB(setUserProfileNative)(JNIEnv *env, jobject self, jstring name, jstring gender, jstring image)
{
	char a[256], b[64], c[512];
	report(env, "setUserProfileNative(%s, %s, %s)", text(env, name, a, sizeof a), text(env, gender, b, sizeof b), text(env, image, c, sizeof c));
}

JNIEXPORT void JNICALL GHB(RACEgenPlayerNameNative)(JNIEnv *env, jobject self, jstring fbid, jstring value)
{
	char a[128], b[512];
	report(env, "RACEgenPlayerNameNative(%s, %s)", text(env, fbid, a, sizeof a), text(env, value, b, sizeof b));
}

JNIEXPORT void JNICALL GHB(alertCallBackNative)(JNIEnv *env, jobject self, jint button, jstring input)
{
	char buf[512];
	report(env, "alertCallBackNative(%d, %s)", button, text(env, input, buf, sizeof buf));
}

JNIEXPORT void JNICALL GHB(fileLoadingPercentNative)(JNIEnv *env, jobject self, jstring file, jint percent)
{
	char buf[512];
	report(env, "fileLoadingPercentNative(%s, %d)", text(env, file, buf, sizeof buf), percent);
}

JNIEXPORT void JNICALL GHB(selectCountryNative)(JNIEnv *env, jobject self, jstring name, jstring code, jstring tel)
{
	char a[128], b[32], c[32];
	report(env, "selectCountryNative(%s, %s, %s)", text(env, name, a, sizeof a), text(env, code, b, sizeof b), text(env, tel, c, sizeof c));
}

JNIEXPORT void JNICALL GHB(onGetInviteFriends)(JNIEnv *env, jobject self, jstring notify, jstring data)
{
	char a[128], b[1500];
	report(env, "onGetInviteFriends(%s, %s)", text(env, notify, a, sizeof a), text(env, data, b, sizeof b));
}

JNIEXPORT void JNICALL GHB(queryFeedbackCallback)(JNIEnv *env, jobject self, jint result, jstring data)
{
	char buf[1500];
	report(env, "queryFeedbackCallback(%d, %s)", result, text(env, data, buf, sizeof buf));
}
