#!/bin/bash
# Builds the native stand-ins in stubs/native with gcc for this machine's own architecture into
# target/native/lib<Name>.so, and puts OpenCV's JNI library for this architecture (from the
# org.openpnp:opencv jar in the local Maven repository) there under the name the Java code loads
# (System.loadLibrary("opencv_java4") -> libopencv_java4.so).
# Run from anywhere; it installs nothing. Needs gcc and a JDK (javac on PATH, or JAVA_HOME).
# At run time ReadQRCode of libERProIdRead loads libzbar.so.0 (Debian package libzbar0).
# Use: java -Djava.library.path=target/native ...
set -euo pipefail

ROOT="$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)"
SRC="$ROOT/stubs/native"
OUT="$ROOT/target/native"

if [ -z "${JAVA_HOME:-}" ]; then
    JAVA_HOME="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"
fi
if [ ! -f "$JAVA_HOME/include/jni.h" ]; then
    echo "natives.sh: no jni.h under JAVA_HOME=$JAVA_HOME" >&2
    exit 1
fi

CC="${CC:-gcc}"
CFLAGS=(-O2 -fPIC -shared -std=c99 -D_GNU_SOURCE -Wall -Wextra -Wno-unused-parameter
        -fvisibility=hidden -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux")
mkdir -p "$OUT"

# Face analysis: each library is its JNI file plus the shared core; eOkaoCo and eOkao also carry
# the Image natives (Image loads no library of its own).
OKAO="$SRC/okao"
OKAO_CORE=("$OKAO/okao_core.c" "$OKAO/okao_jni.c")
build() { # name sources...
    local name="$1"; shift
    "$CC" "${CFLAGS[@]}" -I"$OKAO" -I"$SRC/idread" -o "$OUT/lib$name.so" "$@" -lm
    echo "built $OUT/lib$name.so"
}
build eOkaoCo "$OKAO/eOkaoCo.c" "$OKAO/image_jni.c" "${OKAO_CORE[@]}"
build eOkao   "$OKAO/eOkao.c"   "$OKAO/image_jni.c" "${OKAO_CORE[@]}"
build eOkaoDt "$OKAO/eOkaoDt.c" "${OKAO_CORE[@]}"
build eOkaoPt "$OKAO/eOkaoPt.c" "${OKAO_CORE[@]}"
build eOkaoGb "$OKAO/eOkaoGb.c" "${OKAO_CORE[@]}"
build eOkaoLc "$OKAO/eOkaoLc.c" "${OKAO_CORE[@]}"

# OCR: card rectification, field cut-outs, QR (libzbar.so.0 opened at run time), check digits.
IDREAD="$SRC/idread"
build ERProIdRead "$IDREAD/ERProIdRead.c" "$IDREAD/idread_image.c" "$IDREAD/idread_def.c" \
    "$IDREAD/idread_qr.c" -ldl

# OpenCV's JNI library for this architecture.
OPENCV_JAR="${OPENCV_JAR:-$HOME/.m2/repository/org/openpnp/opencv/4.9.0-0/opencv-4.9.0-0.jar}"
case "$(uname -m)" in
    x86_64|amd64) OPENCV_ARCH=x86_64 ;;
    aarch64|arm64) OPENCV_ARCH=ARMv8 ;;
    armv7l|armv7*) OPENCV_ARCH=ARMv7 ;;
    *) echo "natives.sh: no OpenCV library for $(uname -m)" >&2; exit 1 ;;
esac
if [ ! -f "$OPENCV_JAR" ]; then
    echo "natives.sh: $OPENCV_JAR is missing (Maven fetches org.openpnp:opencv:4.9.0-0)" >&2
    exit 1
fi
TMP="$(mktemp -d)"
trap 'rm -rf "$TMP"' EXIT
ENTRY="nu/pattern/opencv/linux/$OPENCV_ARCH/libopencv_java490.so"
if command -v unzip >/dev/null; then
    unzip -q -o "$OPENCV_JAR" "$ENTRY" -d "$TMP"
else
    (cd "$TMP" && "$JAVA_HOME/bin/jar" xf "$OPENCV_JAR" "$ENTRY")
fi
mv -f "$TMP/$ENTRY" "$OUT/libopencv_java4.so"
echo "extracted $OUT/libopencv_java4.so ($OPENCV_ARCH)"
