#!/usr/bin/env bash
# Puts the AARs' classes on the class paths and makes R and target/resources.ap_ with aapt.
# Run by the pom (generate-sources) from the project's root; $1 is the framework-res.apk to link against.
set -euo pipefail
framework=$1
target=$PWD/target

unpack() { # unpack <aar folder> <classes folder>
  local kind=$1 classes=$2
  mkdir -p "$classes"
  for aar in "$target/aar/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    local dir="$target/aar/$kind-x/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -q -o "$jar" -x "META-INF/*" -d "$classes" || [ $? -le 11 ]; fi # 1: a warning (an empty jar), 11: nothing but META-INF
    done
  done
}
unpack main "$target/classes"
unpack test "$target/aar/test-classes" # on the test class path through surefire, out of its scan

args=(-S src/main/res)
packages=()
for dir in "$target"/aar/main-x/*/; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    args+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -M src/main/AndroidManifest.xml -I "$framework" "${args[@]}" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
echo "android_resource_apk=$target/resources.ap_" > "$target/test-classes/com/android/tools/test_config.properties"
