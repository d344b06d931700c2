/* Stands in for the app's native libraries (libc++_shared, libjni_helpers, libpjsip) that
 * NativeLibrariesLoader loads with System.loadLibrary: an empty shared library, so the load
 * succeeds on the host (the SIP engine itself is the Java stand-in PJSIPWrapper). */
int native_stub_loaded = 1;
