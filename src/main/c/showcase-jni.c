/* The native library that APSC loads with System.loadLibrary("showcase-jni").
 * No Java class declares a native method, so it exports none. */
int showcase_jni_version(void) { return 1; }
