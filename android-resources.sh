#!/usr/bin/env bash
# Run by Maven (generate-sources) from the project's root. Puts the classes of the AARs that
# maven-dependency-plugin listed on the class path (main ones into target/classes, test-only ones
# into target/test-classes), links the app's resources with theirs through aapt into R classes and
# target/resources.apk, and points Robolectric at the manifest and that apk.
set -euo pipefail
framework_res=$1
target=target
rm -rf "$target/aars" "$target/generated-sources/r"
mkdir -p "$target/aars" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

read_list() { tr ':' '\n' < "$1" | grep . || true; }
main_aars=$(read_list "$target/aars-main.txt")
res_args=()
packages=()
index=0
for aar in $(read_list "$target/aars-test.txt"); do
    index=$((index + 1))
    dir="$target/aars/$index"
    unzip -q -o "$aar" -d "$dir"
    if grep -qxF "$aar" <<< "$main_aars"; then
        classes="$target/classes"
        if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
            res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    else
        classes="$target/test-classes"
    fi
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$classes"
    fi
done
rm -rf "$target/classes/META-INF" "$target/test-classes/META-INF"

extra_packages=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I "$framework_res" --extra-packages "$extra_packages" \
    -J "$target/generated-sources/r" -F "$target/resources.apk"

root=$(pwd)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$target/resources.apk
android_custom_package=com.velletix.apps.lovepatternlock.pro
EOF
