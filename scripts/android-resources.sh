#!/usr/bin/env bash
# Runs at Maven's generate-sources phase (exec-maven-plugin), after
# maven-dependency-plugin's copy-dependencies has copied every AAR and apklib into
#   target/aar/*.aar, *.apklib  (compile scope: support library, SweetAlert, pulltorefresh ...)
#   target/aar-test/*.aar       (test scope: androidx.test:monitor etc.)
# It
#   1. unpacks each AAR into a folder beside it and unzips its classes.jar
#      (and libs/*.jar) into target/classes (main AARs) or target/aar-test-classes
#      (test AARs: surefire adds it with additionalClasspathElements);
#   2. unpacks each apklib and copies its src/ into target/generated-sources/apklib;
#   3. runs Debian's aapt once over src/main/res, stubs/res and every AAR's and
#      apklib's res/ folder (as overlays), writing R.java for the app package and
#      for each library package (--extra-packages), and the compiled resources APK
#      target/resources.ap_ that Robolectric loads.
# Usage: android-resources.sh <project.basedir> <project.build.directory>
set -euo pipefail

BASE=${1:?basedir}
OUT=${2:?build directory}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}

if ! command -v "$AAPT" >/dev/null 2>&1 || [ ! -f "$FRAMEWORK" ]; then
  echo "android-resources.sh: needs Debian's aapt and $FRAMEWORK:" >&2
  echo "  apt-get update && apt-get install -y aapt android-framework-res" >&2
  exit 1
fi

MANIFEST=$BASE/src/main/AndroidManifest.xml
ASSETS=$BASE/src/main/assets
GEN=$OUT/generated-sources/r
APKSRC=$OUT/generated-sources/apklib

rm -rf "$GEN" "$APKSRC"
mkdir -p "$GEN" "$APKSRC" "$OUT/classes" "$OUT/aar-test-classes"

# 1. classes of the AARs
unzip_into() {  # <jar> <dest dir>: the jar's entries except META-INF/
  local list
  list=$(unzip -Z1 "$1" 2>/dev/null || true)
  grep -qv '^META-INF/' <<<"$list" || return 0
  if grep -q '^META-INF/' <<<"$list"; then
    unzip -qqo "$1" -x 'META-INF/*' -d "$2"
  else
    unzip -qqo "$1" -d "$2"
  fi
}
for lib in "$OUT"/aar/*.aar "$OUT"/aar/*.apklib "$OUT"/aar-test/*.aar; do
  [ -f "$lib" ] || continue
  d=${lib%.*}
  rm -rf "$d"; mkdir -p "$d"
  unzip -qqo "$lib" -d "$d"
  case "$lib" in "$OUT"/aar-test/*) dest=$OUT/aar-test-classes ;; *) dest=$OUT/classes ;; esac
  if [ -f "$d/classes.jar" ]; then unzip_into "$d/classes.jar" "$dest"; fi
  for j in "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip_into "$j" "$dest"; fi; done
  # 2. apklib sources
  if [ -d "$d/src" ]; then cp -r "$d/src/." "$APKSRC/"; fi
done

# 3. resources: app res first (it wins), then stand-ins' res, then each library's res as an overlay
args=(package -f -m --auto-add-overlay
      -M "$MANIFEST" -I "$FRAMEWORK" -J "$GEN" -F "$OUT/resources.ap_")
for r in "$BASE/src/main/res" "$BASE/stubs/res"; do
  [ -d "$r" ] && args+=(-S "$r")
done
[ -d "$ASSETS" ] && args+=(-A "$ASSETS")
extra=()
for lib in "$OUT"/aar/*.aar "$OUT"/aar/*.apklib; do
  [ -f "$lib" ] || continue
  d=${lib%.*}
  [ -d "$d/res" ] || continue
  [ -n "$(find "$d/res" -type f -print -quit)" ] || continue
  args+=(-S "$d/res")
  pkg=$(sed -n '/package="/{s/.*package="\([^"]*\)".*/\1/p;q;}' "$d/AndroidManifest.xml")
  [ -n "$pkg" ] && extra+=("$pkg")
done
if [ ${#extra[@]} -gt 0 ]; then
  args+=(--extra-packages "$(IFS=:; echo "${extra[*]}")")
fi
echo "[android-resources] $AAPT ${args[*]}"
"$AAPT" "${args[@]}"
# The first commit's merged R.java stays in src/main/java, excluded from the build by the
# pattern com/obtabex/marketmanager/R.java, which would exclude aapt's R too: move aapt's R
# to a path that pattern does not match (javac takes a source file's package from its text).
APP_PKG=$(sed -n '/package="/{s/.*package="\([^"]*\)".*/\1/p;q;}' "$MANIFEST")
mkdir -p "$GEN/app"
mv "$GEN/${APP_PKG//.//}/R.java" "$GEN/app/R.java"
