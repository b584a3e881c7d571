#!/bin/bash
# Build step (run by Maven in generate-sources): unpacks the androidx AARs that Maven copied to
# target/aars, puts their classes on the class path (target/classes), and compiles the app's
# resources together with theirs with Debian's aapt2 into the R classes and the resource package
# that Robolectric loads (com/android/tools/test_config.properties). The ids that the code writes
# as numbers are pinned by src/main/stable-ids.txt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
rm -rf $T/aar $T/generated-sources/r $T/res-flat
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/res-flat
overlays=() packages=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*' || true
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes -x 'META-INF/*' || true; done
  if [ -d "$dir/res" ]; then
    # The framework-res.apk that Debian ships is older than API 31 and lacks android:lStar.
    find "$dir/res" -name '*.xml' -exec sed -i '/android:lStar/d' {} +
    aapt2 compile --dir "$dir/res" -o $T/res-flat/$name.zip
    overlays+=(-R $T/res-flat/$name.zip)
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
aapt2 compile --dir src/main/res -o $T/res-flat/app.zip
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt2 link -o $T/resources.ap_ -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml \
  "${overlays[@]}" -R $T/res-flat/app.zip --auto-add-overlay "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" --stable-ids src/main/stable-ids.txt \
  --java $T/generated-sources/r
mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=jp.co.solsanex.openaccount
PROPS
