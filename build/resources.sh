#!/usr/bin/env bash
# Android's part of the build, run by Maven in generate-sources:
# the classes of each AAR go into the class output (test-only AARs into the test output),
# aapt compiles src/main/res with every AAR's res/ into R sources and a resource apk,
# and Robolectric is told where that apk and the manifest are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
extract() { # $1: folder of AARs, $2: class output
    for a in "$1"/*.aar; do
        d="${a%.aar}"
        rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "../$(basename "$a")")
        [ -f "$d/classes.jar" ] && (cd "$2" && jar xf "$OLDPWD/$d/classes.jar")
    done
    return 0
}
extract "$T/aars/main" "$T/classes"
extract "$T/aars/test" "$T/test-classes"
rm -rf "$T/classes/META-INF" "$T/test-classes/META-INF"

args=() packages=()
for a in "$T"/aars/main/*.aar; do
    d="${a%.aar}"
    if [ -d "$d/res" ]; then
        args+=(-S "$d/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
for p in apply chat common conversation data discovery landmark login manage map order personal post publish search shelf shop takeout; do
    packages+=("io.almezo.$p")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=io.almezo.qianmoandroid
PROPS
if [ -d src/main/assets ]; then
    echo "android_merged_assets=$PWD/src/main/assets" >> "$T/test-classes/com/android/tools/test_config.properties"
fi
