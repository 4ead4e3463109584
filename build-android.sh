#!/usr/bin/env bash
# Android part of the Maven build (generate-sources): unpacks the AARs that
# maven-dependency-plugin copied into target/aars, puts their classes on the class paths,
# compiles the app's and the AARs' resources with Debian's aapt into R classes and into the
# resource package that Robolectric reads (see com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")"
base=$(pwd)
t=$base/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

unpack() { # $1 scope folder, $2 classes folder
    for a in "$t/aars/$1"/*.aar; do
        d="$t/aar/$(basename "$a" .aar)"
        mkdir -p "$d"
        unzip -qo "$a" -d "$d"
        for j in "$d/classes.jar" "$d"/libs/*.jar; do
            [ -f "$j" ] && { unzip -qo "$j" -d "$2" -x "META-INF/*" || [ $? = 11 ]; }
        done
        [ "$1" = main ] || continue
        if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
        if [ -s "$d/R.txt" ]; then
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
        fi
    done
}
res=(); pkgs=()
unpack main "$t/classes"
unpack test "$t/test-classes"

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"
# aapt writes a Manifest.java for the <permission> into every package; the app keeps its own.
find "$t/generated-sources/r" -name Manifest.java -delete

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.pelnetro.hartpick
PROPS
