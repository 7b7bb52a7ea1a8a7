#!/bin/bash
# Prepares Android resources for a Maven build (run from the project root).
# Every AAR dependency (copied to target/aar-files by maven-dependency-plugin) is unpacked:
#   classes.jar -> target/classes, res/ -> aapt overlay, manifest package -> R class.
# Then aapt (v1) compiles app + library resources against Debian's framework-res.apk,
# generating R.java for the app (custom package) and every library package, and the
# resource package target/resources.ap_ that Robolectric loads via test_config.properties.
set -euo pipefail
T="$PWD/target"
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=() pkgs=()
for f in "$T"/aar-files/*.aar; do
  d="$T/aar/$(basename "$f" .aar)"
  unzip -qo "$f" -d "$d"
  if [[ -f $d/classes.jar ]]; then unzip -qo "$d/classes.jar" -d "$T/classes"; fi
  if [[ -d $d/res ]]; then
    # aapt v1 rejects three aapt2-isms: <id name=".."/>, re-declared formats of android: attrs,
    # and forward @id/ references in layouts (made @+id/)
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
    # only libraries with resources have code that uses their R class
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); if [[ -d src/main/assets ]]; then assets=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay \
  --min-sdk-version 21 --target-sdk-version 34 \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" -I "$FW" \
  --custom-package com.lorradex.tiemposaj --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.lorradex.tiemposaj
PROPS
