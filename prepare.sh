#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class path, links all resources with
# Debian's aapt into res.R and an .ap_ for Robolectric, and copies the sources less not-yet-building.txt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# 1. sources less the files that don't compile yet
rm -rf "$T/included-src"; mkdir -p "$T/included-src"
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \)) | sed 's|^\./||' | sort > "$T/all-src.txt"
grep -v '^#' not-yet-building.txt | sed '/^$/d' | sed 's|^src/main/java/||' | sort > "$T/excluded-src.txt"
comm -23 "$T/all-src.txt" "$T/excluded-src.txt" > "$T/included-src.txt"
tar -C src/main/java -cf - -T "$T/included-src.txt" | tar -C "$T/included-src" -xf -

# 2. AARs: classes to the class path (monitor only for tests), res/ and package names for aapt
mkdir -p "$T/classes" "$T/test-classes"
res_args=(); pkgs=()
for a in "$T"/aar-files/*.aar; do
  d="$T/aars/$(basename "$a" .aar)"
  [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$a" -d "$d"; }
  dest="$T/classes"; case "$d" in *monitor*) dest="$T/test-classes";; esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$dest" -x 'META-INF/*'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$dest" -x 'META-INF/*'; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt 1 knows no <id name="x"/> element in values
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's|<id name=|<item type="id" name=|g' {} +
    res_args+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done

# 3. one R (res.R) for the app, and the AARs' R classes
gen="$T/generated-sources/aapt"; rm -rf "$gen"; mkdir -p "$gen"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$FRAMEWORK" -J "$gen" --custom-package res --extra-packages "$extra" -F "$T/app.ap_"

# 4. Robolectric reads this from the test class path
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=res
PROPS
