#!/usr/bin/env bash
# Android build step that Maven lacks (run by exec-maven-plugin in generate-sources):
# unpacks the support library AARs that maven-dependency-plugin copied to target/aars,
# puts their classes on the class path (target/classes; test-only AARs in target/aar-test-classes,
# which surefire adds),
# makes R for the app and for every library package with Debian's aapt, and tells
# Robolectric where the resource table and manifest are.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
t=$top/target
manifest=$top/src/main/AndroidManifest.xml
mkdir -p "$t/classes" "$t/aar-test-classes" "$t/test-classes/com/android/tools" "$t/aar" "$t/generated-sources/r"

res_args=(-S "$top/src/main/res")
packages=()
for aar in "$t"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/$name
    if [ ! -f "$dir/.unpacked" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        case "$name" in
            androidx.test*) dest=$t/aar-test-classes ;;
            *) dest=$t/classes ;;
        esac
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && (cd "$dest" && jar xf "$jar")
        done
        rm -rf "$dest/META-INF"
        touch "$dir/.unpacked"
    fi
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$manifest" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.ap_" \
    ${extra:+--extra-packages "$extra"}

# The app keeps its own Manifest.java (src/main/java); aapt's twin stays out of the compile.
rm -f "$t/generated-sources/r/com/pelrivo/naturaleducation/Manifest.java"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$manifest
android_custom_package=com.pelrivo.naturaleducation
PROPS
