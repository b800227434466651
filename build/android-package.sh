#!/usr/bin/env bash
# Does what the Android build would: unpacks the AARs that Maven copied to target/aar-files,
# puts their classes beside the app's (test-only AARs in test-aar-classes), and links the app's
# res/ with theirs through aapt into target/resources.ap_ and R.java.
set -euo pipefail
target=$1 basedir=$2 packages=$3
cd "$target"
rm -rf aar test-aar-classes && mkdir -p aar classes test-aar-classes generated-sources/r
for f in aar-files/*.aar; do
  name=$(basename "$f" .aar)
  mkdir -p "aar/$name"
  (cd "aar/$name" && jar xf "../../$f")
  case "$name" in
    androidx.test.*) out=test-aar-classes ;;
    *) out=classes ;;
  esac
  [ -f "aar/$name/classes.jar" ] && (cd "$out" && jar xf "../aar/$name/classes.jar")
done
res_args=()
for d in aar/*/res; do [ -d "$d" ] && res_args+=(-S "$d"); done
aapt package -f -m --auto-add-overlay \
  -M "$basedir/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$basedir/src/main/res" "${res_args[@]}" \
  -A "$basedir/src/main/assets" \
  -J generated-sources/r \
  --extra-packages "$packages" \
  -F resources.ap_
