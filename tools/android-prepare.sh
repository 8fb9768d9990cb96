#!/usr/bin/env bash
# Android "pre-compile" step for a Maven + Robolectric build without the Android SDK.
# Run by exec-maven-plugin in the generate-sources phase, after maven-dependency-plugin
# (copy-dependencies, includeTypes=aar) has copied every AAR dependency to
# <build>/aar/main (compile scope) and <build>/aar/test (test-only scope).
#
#  0. unzips each AAR;
#  1. extracts each AAR's (and each AndroidX AAR's, from <build>/aar/androidx) classes.jar (+ libs/*.jar) into target/classes (main AARs) or
#     target/test-classes (test-only AARs); kotlinc therefore writes elsewhere (see pom.xml);
#  2. compiles res/ + every AAR's res/ with Debian's aapt into the resource apk that
#     Robolectric loads, and R.java for the app package, every library package that has
#     resources, and the EXTRA_PACKAGES (colon-separated) whose code reads an R of its own.
#
# usage: android-prepare.sh BUILD_DIR MANIFEST RES_DIR ASSETS_DIR [FRAMEWORK_RES_APK [EXTRA_PACKAGES]]
set -euo pipefail

BUILD=$1
MANIFEST=$2
RES=$3
ASSETS=$4
FRAMEWORK=${5:-/usr/share/android-framework-res/framework-res.apk}
EXTRA_OWN=${6:-}

AAR_MAIN=$BUILD/aar/main
AAR_TEST=$BUILD/aar/test
AAR_X=$BUILD/aar/androidx  # classes only: AndroidX resources clash with the support library's
GEN=$BUILD/generated-sources/r
OUT=$BUILD/android

if ! command -v aapt >/dev/null 2>&1 || [ ! -f "$FRAMEWORK" ]; then
  echo "android-prepare: needs Debian's aapt and $FRAMEWORK:" >&2
  echo "  apt-get update && apt-get install -y aapt android-framework-res" >&2
  exit 1
fi

# --- 0. unzip the AARs ---------------------------------------------------------------
mkdir -p "$AAR_MAIN"
for a in "$AAR_MAIN"/*.aar "$AAR_TEST"/*.aar "$AAR_X"/*.aar; do
  if [ -f "$a" ]; then
    rm -rf "${a%.aar}"
    unzip -qo "$a" -d "${a%.aar}"
  fi
done

# --- 1. AAR classes onto the class path -------------------------------------------
extract_classes() { # $1 = dir of unpacked AARs, $2 = destination class dir
  local d j
  mkdir -p "$2"
  for d in "$1"/*/; do
    [ -d "$d" ] || continue
    for j in "$d"classes.jar "$d"libs/*.jar; do
      if [ -f "$j" ]; then
        unzip -qo "$j" -d "$2" -x 'META-INF/MANIFEST.MF'
      fi
    done
  done
}
extract_classes "$AAR_MAIN" "$BUILD/classes"
if [ -d "$AAR_X" ]; then extract_classes "$AAR_X" "$BUILD/classes"; fi
if [ -d "$AAR_TEST" ]; then extract_classes "$AAR_TEST" "$BUILD/test-classes"; fi

# --- 2. resources ------------------------------------------------------------------
S_ARGS=(-S "$RES")     # the app's own res/ first: the first -S wins on a conflict
PKGS=()
if [ -n "$EXTRA_OWN" ]; then IFS=: read -r -a PKGS <<< "$EXTRA_OWN"; fi
for d in "$AAR_MAIN"/*/; do
  [ -d "$d" ] || continue
  if [ -d "$d"res ] && [ -n "$(ls -A "$d"res)" ]; then
    S_ARGS+=(-S "$d"res)
  fi
  if [ -s "$d"R.txt ]; then  # library with resources => its code reads <package>.R
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -n1)
    [ -n "$pkg" ] && PKGS+=("$pkg")
  fi
done

A_ARGS=()
if [ -d "$ASSETS" ]; then A_ARGS=(-A "$ASSETS"); fi

rm -rf "$GEN" && mkdir -p "$GEN" "$OUT"
EXTRA=$(printf '%s\n' "${PKGS[@]}" | awk 'NF && !seen[$0]++' | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${S_ARGS[@]}" "${A_ARGS[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" --extra-packages "$EXTRA" \
  -F "$OUT/resources.ap_"
