#!/bin/bash
# Unpacks the AAR dependencies into target/classes and builds R.java and the resource APK with
# Debian's aapt (packages aapt and android-framework-res), with the viewpagerindicator apklib's res,
# and tells Robolectric where they are.
set -e
T=target
mkdir -p $T/classes $T/generated-sources/r $T/aar-x
rm -rf $T/vpi
unzip -q -o $T/viewpagerindicator.apklib 'res/*' 'src/com/viewpagerindicator/CirclePageIndicator.java' \
  'src/com/viewpagerindicator/PageIndicator.java' -d $T/vpi
RES=(-S src/main/res -S $T/vpi/res)
PKGS=(com.viewpagerindicator)
for a in $T/aar/*.aar; do
  n=$(basename $a .aar); d=$T/aar-x/$n
  rm -rf $d; mkdir -p $d; unzip -q -o $a -d $d
  [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $T/classes
  if [ -d $d/res ] && [ -s $d/R.txt ]; then
    RES+=(-S $d/res)
    PKGS+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$EXTRA"
# the app keeps its own copy of the Manifest class that aapt writes for its permission
rm -f $T/generated-sources/r/com/app/spardhamantraacademy/Manifest.java
mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.app.spardhamantraacademy
P
