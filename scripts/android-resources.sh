#!/usr/bin/env bash
# Build step (Maven, generate-sources): puts the classes of every AAR on the class paths and runs
# aapt once for the app and its libraries, making R and the resource APK that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf $t/aar-x $t/generated-sources/aapt $t/generated-test-sources/aapt
mkdir -p $t/aar-x $t/classes $t/test-classes $t/generated-sources/aapt $t/generated-test-sources/aapt $t/android
res=() pkgs=() testpkgs=()
for scope in main test; do
  [ $scope = main ] && out=$t/classes || out=$t/test-classes
  for aar in $t/aar/$scope/*.aar; do
    d=$t/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d $out
    done
    if [ -d "$d/res" ]; then
      # aapt v1 knows API 29: drop newer folders and attributes, and spell ids as items.
      find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
      find "$d/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item name="\1" type="id"/>#g; /android:lStar/d' {} +
      res+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      [ $scope = main ] && pkgs+=("$p") || testpkgs+=("$p")
    fi
  done
done
all=$(IFS=:; echo "${pkgs[*]}${testpkgs[*]:+:${testpkgs[*]}}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I $fw -J $t/generated-sources/aapt --extra-packages "$all" -F $t/android/resources.ap_
# R classes of test-only libraries belong to the test sources.
for p in "${testpkgs[@]}"; do
  dir=${p//.//}
  mkdir -p $t/generated-test-sources/aapt/$dir
  mv $t/generated-sources/aapt/$dir/R.java $t/generated-test-sources/aapt/$dir/
done
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/android/resources.ap_
android_custom_package=com.solterix.user
PROPS
