/*
 * Stand-in for the native library "devcreep" that network.Credentials loads. The real library holds the
 * app's keys; this one returns development values, so that the app runs against the backend stand-in
 * (stubs/backend checks the same API-key header).
 */
#include <jni.h>

#define RETURN_STRING(name, value) \
  JNIEXPORT jstring JNICALL Java_ch_zalridex_android_network_Credentials_##name(JNIEnv *env, jclass cls) { \
    (void) cls; return (*env)->NewStringUTF(env, value); }

RETURN_STRING(getFieldName, "x-zalridex-key")
RETURN_STRING(getCreepValue, "local-development-key")
RETURN_STRING(getGBackend, "local-google-client-id")
RETURN_STRING(intercomKeyProduction, "local-intercom-key")
RETURN_STRING(intercomIdProduction, "local-intercom-id")
RETURN_STRING(intercomKeyDev, "local-intercom-key-dev")
RETURN_STRING(intercomIdDev, "local-intercom-id-dev")
RETURN_STRING(merchantIdProduction, "local-merchant")
RETURN_STRING(merchantIdDev, "local-merchant-dev")
