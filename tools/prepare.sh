#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs and puts their classes on the class path (target/classes),
# makes the R classes and the resource package with Debian's aapt, and writes the file through which
# Robolectric finds the app's manifest, resources and assets (paths of this checkout).
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
out=target
mkdir -p "$out/classes" "$out/aar" "$out/generated-sources/r" src/main/assets
res=(-S src/main/res)
packages=(com.tordevio.sdk.util com.tordevio.sdk.scanning)
for file in $(tr ':' ' ' < "$out/aars.classpath"); do
  aar="$out/aar/$(basename "$file" .aar)/"
  if [ ! -d "$aar" ]; then
    unzip -qo "$file" -d "$aar"
    # Debian's aapt reads an id resource only in its <item type="id"> form
    [ -d "$aar/res" ] && find "$aar/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
  fi
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$out/classes"
  for jar in "$aar"libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$out/classes"; done
  [ -d "$aar/res" ] && res+=(-S "$aar/res")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -n "$package" ] && packages+=("$package")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
  -F "$out/resources.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"
mkdir -p "$out/classes/com/android/tools"
cat > "$out/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_resource_apk=$top/$out/resources.ap_
android_custom_package=com.tordevio.app
PROPS
