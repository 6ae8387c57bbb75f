#!/usr/bin/env bash
# Puts the classes of every AAR that Maven copied into target/aars on the class path (target/aar-classes, copied
# into target/classes),
# links the app's resources with the AARs' resources by Debian's aapt (R with final fields), and tells
# Robolectric where the linked resources, manifest and assets are.
set -euo pipefail
framework_res="$1"
target=target
mkdir -p "$target/classes" "$target/aar-classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
  dir="${aar%.aar}"
  if [ ! -f "$dir/.unpacked" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/aar-classes" -x 'META-INF/*'
    done
    touch "$dir/.unpacked"
    rm -f "$target/classes/.aar-classes"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
if [ ! -f "$target/classes/.aar-classes" ]; then
  cp -r "$target/aar-classes/." "$target/classes/"
  touch "$target/classes/.aar-classes"
fi
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$extra" -I "$framework_res" -J "$target/generated-sources/r" -F "$target/resources.ap_"
here=$(pwd)
{
  echo "android_resource_apk=$here/$target/resources.ap_"
  echo "android_merged_manifest=$here/src/main/AndroidManifest.xml"
  if [ -d src/main/assets ]; then echo "android_merged_assets=$here/src/main/assets"; fi
} > "$target/test-classes/com/android/tools/test_config.properties"
