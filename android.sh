#!/bin/bash
# Unpacks every AAR onto the class path, then Debian's aapt compiles the app's res with the AARs' res
# into R.java (for the app, each library package and com.zalverel.android.racingbiz, whose R the code
# imports) and the resource APK that Robolectric reads through test_config.properties.
set -e
T=target
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES=()
PKGS=com.zalverel.android.racingbiz
for a in $T/aar/*.aar; do
  n=$(basename $a .aar)
  mkdir -p $T/aar-x/$n
  unzip -q -o $a -d $T/aar-x/$n
  case $n in androidx.test.*) unzip -q -o $T/aar-x/$n/classes.jar -d $T/test-classes; continue ;; esac  # Robolectric's own
  [ -f $T/aar-x/$n/classes.jar ] && unzip -q -o $T/aar-x/$n/classes.jar -d $T/classes
  if [ -d $T/aar-x/$n/res ] && [ -n "$(ls $T/aar-x/$n/res)" ]; then
    RES+=(-S $T/aar-x/$n/res)
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar-x/$n/AndroidManifest.xml | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$PKGS"
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=zalverel.android.racingbiz
P
bash stubs/cms/make-cert.sh
