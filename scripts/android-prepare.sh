#!/bin/bash
# Build step (generate-sources, run by pom.xml): unpacks the AARs that Maven copied, compiles all
# resources with aapt v1 into R classes and a resources .ap_, and writes Robolectric's
# test_config.properties and the class path file cp.txt.
# Usage: android-prepare.sh <build dir> <app package>
set -euo pipefail
OUT=$(realpath -m "$1")
PKG=$2
ROOT=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
AAR=$OUT/aar
UNPACKED=$AAR/unpacked
mkdir -p "$OUT/classes" "$OUT/test-classes" "$UNPACKED"

# unpack <aar> <classes dir>: classes.jar and libs/*.jar onto the class path, res patched for aapt v1.
unpack() {
  local name dir jar
  name=$(basename "$1" .aar)
  dir=$UNPACKED/$name
  [ -f "$2/.aar-$name" ] && return 0
  rm -rf "$dir"
  unzip -q -o "$1" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
  done
  [ -d "$dir/res" ] && python3 "$ROOT/scripts/patch_aar_res.py" "$dir/res"
  touch "$2/.aar-$name"
}

for f in "$AAR"/main/*.aar; do unpack "$f" "$OUT/classes"; done
for f in "$AAR"/test/*.aar; do
  [ -f "$AAR/main/$(basename "$f")" ] || unpack "$f" "$OUT/test-classes"
done

# Resource folders: the app's first (first -S wins), then Material over the AndroidX it overrides.
RES_ARGS=()
[ -d "$ROOT/src/main/res" ] && RES_ARGS+=(-S "$ROOT/src/main/res")
EXTRA=()
for f in $(ls "$AAR"/main/*.aar | xargs -n1 basename | sort | awk '/^com.google.android.material/ {print; next} {rest = rest $0 "\n"} END {printf "%s", rest}'); do
  dir=$UNPACKED/${f%.aar}
  [ -d "$dir/res" ] && RES_ARGS+=(-S "$dir/res")
  # An R class for each library package whose own classes use it.
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ] && [ -f "$dir/classes.jar" ] && unzip -p "$dir/classes.jar" | grep -aF "${pkg//./\/}/R\$" > /dev/null; then
    EXTRA+=("$pkg")
  fi
done
ASSET_ARGS=()
[ -d "$ROOT/src/main/assets" ] && ASSET_ARGS+=(-A "$ROOT/src/main/assets")

GEN=$OUT/generated-sources/r
rm -rf "$GEN.tmp"
mkdir -p "$GEN.tmp" "$GEN"
aapt package -f -m --auto-add-overlay \
  -M "$ROOT/src/main/AndroidManifest.xml" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK" -J "$GEN.tmp" -F "$OUT/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${EXTRA[*]}")"
# Keep unchanged R files untouched, so an unchanged build stays incremental.
(cd "$GEN" && find . -type f) | while read -r f; do [ -f "$GEN.tmp/$f" ] || rm -f "$GEN/$f"; done
(cd "$GEN.tmp" && find . -type f) | while read -r f; do
  cmp -s "$GEN.tmp/$f" "$GEN/$f" || { mkdir -p "$(dirname "$GEN/$f")"; cp "$GEN.tmp/$f" "$GEN/$f"; }
done
rm -rf "$GEN.tmp"

mkdir -p "$OUT/test-classes/com/android/tools"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$PKG
PROPS

# Class path for quick javac checks: the dependencies (AARs are unpacked into classes/) and classes/.
{ tr ':' '\n' < "$OUT/cp-deps.txt" | grep -v '\.aar$' || true; echo "$OUT/classes"; } | paste -sd: > "$OUT/cp.txt"
