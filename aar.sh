#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that dependency:copy-dependencies put in target/aar,
# puts the classes of each classes.jar on the class path (target/classes), and has Debian's aapt make R
# and the resource apk from our res/ and every AAR's res/. Robolectric finds the apk via test_config.
set -e
cd target
res=() packages=()
for aar in aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    unzip -qo "$dir/classes.jar" -d classes
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" -A ../src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.apk
cat > test-classes/com/android/tools/test_config.properties <<CONFIG
android_resource_apk=$PWD/resources.apk
android_merged_manifest=$(dirname "$PWD")/src/main/AndroidManifest.xml
android_custom_package=com.dalrinex
CONFIG
