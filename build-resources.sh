#!/usr/bin/env bash
# Compiles src/main/res (and the AndroidX libraries' resources) with Debian's aapt2 into R and the
# resource APK that Robolectric loads; the AARs' classes go into target/classes.
set -e
out=target/generated-sources/r
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p $out target/classes target/test-classes/com/android/tools target/flat
libs=""; pkgs=""
for f in target/aars/*.aar; do
  n=$(basename $f .aar); d=target/aar/$n
  rm -rf $d; mkdir -p $d; unzip -q -o $f -d $d
  [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d target/classes -x 'META-INF/*'
  if [ -d $d/res ]; then
    aapt2 compile --dir $d/res -o target/flat/$n.zip
    libs="$libs target/flat/$n.zip"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
  fi
done
aapt2 compile --dir src/main/res -o target/flat/app.zip
assets=""; [ -d src/main/assets ] && assets="-A src/main/assets"
aapt2 link -o target/resources.ap_ -I $fw --manifest src/main/AndroidManifest.xml $assets \
  --java $out --extra-packages "${pkgs#:}" --auto-add-overlay $libs -R target/flat/app.zip
cat > target/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$(pwd)/target/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_merged_assets=$(pwd)/src/main/assets
P
