#!/bin/bash
# unpack-aars.sh AARS_DIR DEST_DIR [CLASSES_DIR [EXCLUDE_GLOB]]
# Unzips every AARS_DIR/*.aar into DEST_DIR/<file name>/ and, if CLASSES_DIR is given,
# unzips each AAR's classes.jar and libs/*.jar into CLASSES_DIR.
set -euo pipefail
SRC=${1:?aars dir}; DEST=${2:?dest dir}; CLS=${3:-}; EXCL=${4:-META-INF/MANIFEST.MF}
mkdir -p "$DEST"
shopt -s nullglob
for f in "$SRC"/*.aar; do
  d=$DEST/$(basename "$f" .aar)
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"; fi
  if [ -n "$CLS" ]; then
    mkdir -p "$CLS"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      unzip -qo "$j" -d "$CLS" -x "$EXCL" 2>&1 | grep -v 'excluded filename not matched' || true
    done
  fi
done
