#!/usr/bin/env bash
# Makes R (app package, net.mivonor and each AAR's package) and the resource apk that Robolectric
# reads, puts each AAR's classes on the class path (target/classes, or target/test-classes for
# Robolectric's own AARs), and writes Robolectric's test_config.properties.
set -euo pipefail
base=$1; target=$2
aars=$target/aars; gen=$target/generated-sources/r
mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools"
res_args=(); pkgs=(net.mivonor cn.udesk)
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar); d=$aars/$name/
  [ "$d" -nt "$aar" ] || { rm -rf "$d"; unzip -qo "$aar" -d "$d"; }
  dest=$target/classes
  case $name in androidx.test.*) dest=$target/test-classes;; esac
  for j in "$d"classes.jar "$d"libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$dest"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=net.mivonor.styledo.glb
PROPS
