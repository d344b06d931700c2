#!/bin/sh
# Builds the empty stand-ins for the native libraries NativeLibrariesLoader loads
# (lib<name>.so for c++_shared, jni_helpers, pjsip) into target/native/ with the machine's gcc.
# Run from the project root; the JVM finds them through -Djava.library.path=target/native.
set -e
mkdir -p target/native
for name in c++_shared jni_helpers pjsip; do
  gcc -shared -fPIC -o "target/native/lib$name.so" stubs/native/stub.c
done
