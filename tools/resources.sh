#!/usr/bin/env bash
# Run by Maven in generate-sources with the build folder (target): unpacks the AARs that
# maven-dependency-plugin copied into target/aars (classes into target/classes, test AARs into
# target/test-classes), compiles src/main/res with Debian's aapt against their res into
# target/resources.ap_ and the R classes into target/generated-sources/r, then moves the attrs from type 0x01 to 0x04 (tools/SwapAttrType.java)
# so that the committed R classes keep their ids.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
FW=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/r
APK=$T/resources.ap_

unpack() { # $1 aar, $2 classes folder
  local name dir
  name=$(basename "$1" .aar)
  dir=$T/aar/$name
  [ -f "$dir/.done" ] && return 0
  rm -rf "$dir"
  mkdir -p "$dir" "$2"
  unzip -q -o "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$2"
  done
  if [ -d "$dir/res" ]; then
    # What aapt 1 rejects in the AARs' res, mended on these copies only.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  fi
  touch "$dir/.done"
}

for aar in $T/aars/*.aar; do unpack "$aar" $T/classes; done
for aar in $T/test-aars/*.aar; do [ -f "$aar" ] && unpack "$aar" $T/test-classes; done

# Skip aapt when nothing it reads has changed since the last run.
if [ -f "$APK" ] && [ -d "$GEN" ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml tools $T/aars -newer "$APK" -print -quit)" ]; then
  exit 0
fi

res=(-S src/main/res)
packages=()
for aar in $T/aars/*.aar; do
  dir=$T/aar/$(basename "$aar" .aar)
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  # Packages with a committed R.java get no generated one, and libraries that use no R need none.
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  case "$pkg" in androidx.cardview|androidx.lifecycle.viewmodel.savedstate) continue;; esac
  [ -s "$dir/R.txt" ] && packages+=("$pkg")
done

rm -rf "$GEN"
mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" -I "$FW" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$GEN" -F "$APK.tmp"
# aapt's javadoc in the R files runs to tens of megabytes.
find "$GEN" -name R.java -exec perl -0pi -e 's#/\*\*.*?\*/##gs' {} +
java tools/SwapAttrType.java "$APK.tmp" "$GEN"
mv "$APK.tmp" "$APK"
