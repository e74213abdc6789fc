#!/usr/bin/env bash
# Build step (process-classes): compiles the app's own JNI libraries (src/main/cpp: autocrop,
# image-score) with the machine's g++ against the JDK's jni.h and Debian's OpenCV, and puts
# Debian's OpenCV Java binding beside them under the name the code loads (opencv_java3).
# The tests run with -Djava.library.path=target/native.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/native
mkdir -p "$out"
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
for lib in autocrop image-score; do
  if [ ! "$out/lib$lib.so" -nt "src/main/cpp/$lib.cpp" ] || [ ! "$out/lib$lib.so" -nt src/main/cpp/bitmap.h ]; then
    g++ -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -I/usr/include/opencv4 \
      -o "$out/lib$lib.so" "src/main/cpp/$lib.cpp" -lopencv_imgproc -lopencv_core
  fi
done
ln -sf "$(ls /usr/lib/jni/libopencv_java*.so | head -1)" "$out/libopencv_java3.so"
