#!/usr/bin/env bash
# Makes the AndroidX AARs and jars that maven-dependency-plugin copied into target/aar usable without the
# Android Gradle plugin, and ships the level pack:
#  1. each jar, and each AAR's classes.jar, is unpacked into target/classes (on the class path of kotlinc, javac and Surefire);
#  2. tools/LevelPack.java writes assets/levels-v1.json into target/assets;
#  3. all AAR resources, the app manifest and those assets are linked by aapt2 (Debian: aapt, android-framework-res)
#     into target/resources.ap_, which Robolectric loads (com/android/tools/test_config.properties);
#  4. the R classes of the app and of every AAR package, with the ids of that table, are compiled into target/classes.
# Usage (from the project directory, as the pom runs it): prepare-aars.sh [TARGET_DIR [MANIFEST]]
set -euo pipefail; shopt -s nullglob
target=${1:-target} manifest=${2:-src/main/AndroidManifest.xml} assets=$target/assets
work=$target/aar-work
rm -rf "$work"; mkdir -p "$work/flat" "$work/gen" "$target/classes" "$assets"
packages=()
for jar in "$target"/aar/*.jar; do unzip -qo "$jar" -d "$target/classes"; done
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar); dir=$work/x/$name
  mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes"; fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # android:lStar (API 31) is missing from Debian's framework-res.apk (API 29): drop that styleable entry
    if [ -f "$dir/res/values/values.xml" ]; then sed -i '/<attr name="android:lStar"\/>/d' "$dir/res/values/values.xml"; fi
    aapt2 compile --dir "$dir/res" -o "$work/flat/$name.zip"
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
java tools/LevelPack.java "$assets/levels-v1.json"
flats=(); for f in "$work"/flat/*.zip; do flats+=(-R "$f"); done
aapt2 link -o "$target/resources.ap_" -I /usr/share/android-framework-res/framework-res.apk \
  --manifest "$manifest" -A "$assets" --auto-add-overlay \
  --java "$work/gen" --extra-packages "$(IFS=:; echo "${packages[*]}")" "${flats[@]}"
find "$work/gen" -name R.java > "$work/r-sources.txt"
javac -nowarn -d "$target/classes" @"$work/r-sources.txt"
