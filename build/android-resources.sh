#!/bin/bash
# Unpacks the AAR libraries Maven copied into $B/aar, puts their classes on the class path,
# and makes R (app and libraries) plus Robolectric's resource package with Debian's aapt.
# Usage: android-resources.sh <project dir> <build dir>
set -e
P=$1; B=$2
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
unpack() { # <aar folder> <classes folder>
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d="$1/x/$(basename "$aar" .aar)"
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$aar" -d "$d" 'classes.jar' 'libs/*' 'res/*' 'R.txt' 'AndroidManifest.xml' 2>/dev/null || true
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$2" -x 'META-INF/*' >/dev/null 2>&1; fi
    done
  done
}
mkdir -p "$B/classes" "$B/test-classes/com/android/tools"
unpack "$B/aar/main" "$B/classes"
unpack "$B/aar/test" "$B/test-classes"

RES=(-S "$P/src/main/res"); PKGS=()
for d in "$B"/aar/main/x/*; do
  [ -d "$d/res" ] || continue
  rm -rf "$d"/res/*-v31
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[^>]*/>#<item name="\1" type="id"/>#g' \
    -e 's#<id name="([^"]*)"[^>]*></id>#<item name="\1" type="id"/>#g' \
    -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
    -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
  find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  RES+=(-S "$d/res")
done
for d in "$B"/aar/main/x/*; do
  [ -s "$d/R.txt" ] || [ -d "$d/res" ] || continue
  PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
mkdir -p "$B/generated-sources/r"
EXTRA=$(printf "%s\n" "${PKGS[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$P/src/main/AndroidManifest.xml" "${RES[@]}" \
  -I "$FRAMEWORK" -J "$B/generated-sources/r" -F "$B/resources.ap_" --extra-packages "$EXTRA"
echo "android_resource_apk=$B/resources.ap_" > "$B/test-classes/com/android/tools/test_config.properties"
