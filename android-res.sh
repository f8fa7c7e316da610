#!/usr/bin/env bash
# Build-time Android resource step (run by Maven at generate-sources).
#  - unpacks each AAR listed in target/aars-all.txt: classes.jar (+ libs/*.jar) go to
#    target/classes (compile/runtime AARs) or target/test-classes (test-only AARs)
#  - links app res + every AAR res with Debian aapt v1 into R.java + resources apk
#  - writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail
B=$1 T=$2 PKG=$3
FW=/usr/share/android-framework-res/framework-res.apk
OUT=$T/android
rm -rf "$OUT"; mkdir -p "$OUT/gen" "$OUT/aar" "$OUT/testcfg/com/android/tools" "$T/classes" "$T/test-classes"
# framework-res.apk is API 29; newer androidx (core >= 1.7) uses android:lStar (API 31).
# A one-attr "android" package (-x => package id 0x01) with lStar's real id fills the gap.
mkdir -p "$OUT/fwx/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$OUT/fwx/AndroidManifest.xml"
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > "$OUT/fwx/res/values/attrs.xml"
aapt package -f -x -M "$OUT/fwx/AndroidManifest.xml" -S "$OUT/fwx/res" -F "$OUT/fwx.apk"
RES=(-S "$B/src/main/res"); PKGS=":com.tapsdk.tapad"
IFS=: read -ra ALL < "$T/aars-all.txt" || true; MAIN=:$(cat "$T/aars-main.txt"):
for aar in "${ALL[@]}"; do
  n=$(basename "$aar" .aar); d=$OUT/aar/$n
  unzip -q -o "$aar" -d "$d"
  if [[ $MAIN == *":$aar:"* ]]; then cls=$T/classes; else cls=$T/test-classes; fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$cls"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 predates the <id name=".."/> shorthand in values
    find "$d/res" -path '*/values*/*.xml' -exec sed -i 's#<id name="\([^"]*\)"[^>]*/>#<item type="id" name="\1"/>#g' {} +
    RES+=(-S "$d/res")
    PKGS+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done
ASSETS=(); [ -d "$B/src/main/assets" ] && ASSETS=(-A "$B/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$B/src/main/AndroidManifest.xml" -I "$FW" -I "$OUT/fwx.apk" "${RES[@]}" "${ASSETS[@]}" \
  -J "$OUT/gen" -F "$OUT/resources.ap_" ${PKGS:+--extra-packages "${PKGS#:}"} > "$OUT/aapt.log" 2>&1 \
  || { cat "$OUT/aapt.log"; exit 1; }
cat > "$OUT/testcfg/com/android/tools/test_config.properties" <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$PKG
P
