#!/bin/bash
# aapt.sh SRC_MAIN OUT_DIR APP_PACKAGE AAR_DIR...
# AAPT1 over SRC_MAIN/res + res/ of every unpacked AAR under the AAR_DIRs, with SRC_MAIN/AndroidManifest.xml:
#   R.java for the app and for every library package -> OUT_DIR/generated-sources/r
#   compiled resources apk (resources.arsc + res/ + manifest) -> OUT_DIR/resources.ap_
set -euo pipefail
MAIN=${1:?src/main}; OUT=${2:?out dir}; APP_PKG=${3:?app package}; shift 3
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
RES_ARGS=(-S "$MAIN/res")
PKGS=()
for root in "$@"; do
  for d in "$root"/*/; do
    d=${d%/}
    [ -f "$d/AndroidManifest.xml" ] || continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ]; then PKGS+=("$pkg"); fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  done
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
GEN=$OUT/generated-sources/r
rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MAIN/AndroidManifest.xml" \
  "${RES_ARGS[@]}" \
  -I "$FW" \
  --extra-packages "$EXTRA" \
  -J "$GEN" \
  -F "$OUT/resources.ap_"
