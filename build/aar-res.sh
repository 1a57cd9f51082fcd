#!/bin/bash
# Gradle-less Android build step, run by Maven at generate-sources, after maven-dependency-plugin
# copied every AAR dependency to target/aars:
#  1. unpack each AAR; put its classes.jar (+ libs/*.jar) into target/classes (Maven puts no AAR on a class path)
#  2. link app + AAR resources with Debian's aapt: R.java for the app and every AAR package
#     (target/generated-sources/r) and the binary resources target/app.ap_
#  3. tell Robolectric where the manifest and the binary resources are (test_config.properties)
set -euo pipefail
cd "$(dirname "$0")/.."
command -v aapt >/dev/null && command -v unzip >/dev/null && [ -f /usr/share/android-framework-res/framework-res.apk ] ||
  { echo "needs: apt-get update && apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
T=target FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/generated-sources/r $T/classes/META-INF/services && mkdir -p $T/aar/ids/res/values $T/classes $T/generated-sources/r
S=() A=() P=()
for aar in $T/aars/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qo "$j" -x 'META-INF/*' -d $T/classes 2>/dev/null || [ $? = 11 ]
    for s in $(unzip -Z1 "$j" 'META-INF/services/*' 2>/dev/null | grep -v '/$'); do  # merge, don't overwrite
      mkdir -p "$T/classes/$(dirname "$s")"; unzip -p "$j" "$s" >> "$T/classes/$s"; echo >> "$T/classes/$s"
    done
  done
  if [ -d "$d/res" ]; then
    # aapt 1 (Android 10) lacks AAPT2 leniencies: <id name=".."/> (savedstate, lifecycle) and an android:
    # attr given a format again (constraintlayout 2.2); rewrite both to what aapt 1 accepts
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    S+=(-S "$d/res")
  fi
  [ -n "$(ls -A "$d/assets" 2>/dev/null)" ] && A+=(-A "$d/assets")
  [ -s "$d/R.txt" ] && P+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
# aapt 1 also wants ids that a library layout uses as @id/x before any @+id/x (material 1.4.0)
{ echo '<resources>'; grep -rhoE '@\+id/[A-Za-z0-9_.]+' $T/aar/*/res | sort -u |
  sed -E 's#@\+id/(.*)#<item type="id" name="\1"/>#'; echo '</resources>'; } > $T/aar/ids/res/values/ids.xml
[ -d src/main/assets ] && A=(-A src/main/assets "${A[@]}")
python3 build/make-dbs.py  # the bundled databases, src/main/sql/<name>.sql -> target/generated-assets/<name>.blb
A=(-A $T/generated-assets "${A[@]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" -S $T/aar/ids/res \
  "${A[@]}" -I $FW -J $T/generated-sources/r -F $T/app.ap_ \
  --extra-packages "$(printf '%s\n' "${P[@]}" | sort -u | paste -sd:)" 2>&1 | { grep -v '^warning' || true; }
mkdir -p $T/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=org.zendalin.blb\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/app.ap_" > $T/test-classes/com/android/tools/test_config.properties
