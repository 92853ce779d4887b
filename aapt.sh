#!/usr/bin/env bash
# Run by Maven at generate-sources, after copy-dependencies: unpacks each aar, puts the classes of
# target/aar into target/classes and those of target/aar-test into target/test-classes, then runs
# aapt once for the app and every aar's res/, making R and target/resources.ap_ for Robolectric.
set -e
cd "$(dirname "$0")"
res=() packages=()
for aar in target/aar/*.aar target/aar-test/*.aar; do
  out=target/unpacked/$(basename "$aar" .aar)
  classes=target/classes
  if [[ $aar == target/aar-test/* ]]; then
    [ -f "target/aar/${aar##*/}" ] && continue
    classes=target/test-classes
  fi
  mkdir -p "$out" "$classes"
  unzip -qo "$aar" -d "$out"
  [ -f "$out/classes.jar" ] && unzip -qo "$out/classes.jar" -d "$classes"
  [ -d "$out/res" ] && res+=(-S "$out/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
done
mkdir -p target/generated-sources/r target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J target/generated-sources/r -F target/resources.ap_
echo "android_resource_apk=$PWD/target/resources.ap_" > target/test-classes/com/android/tools/test_config.properties
