#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): puts the classes of the AAR dependencies on the
# class paths, compiles the app's and the libraries' resources with Debian's aapt into R classes and
# the resource apk, and tells Robolectric where the manifest and that apk are.
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk
aars=$target/aars
mkdir -p "$aars" "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/android"

runtime=$(cat "$target/aars-runtime.txt")
res_args=()
packages=()
for aar in $(tr ':' '\n' < "$target/aars-test.txt"); do
    name=$(echo "${aar%.aar}" | tr / _)
    dir=$aars/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    case ":$runtime:" in
        *":$aar:"*) out=$target/classes ;;
        *) out=$target/test-classes ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        case "$aar" in
            */androidx/*) ;;
            *) [ -d "$dir/res" ] && res_args+=(-S "$dir/res") ;;
        esac
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -I "$framework" --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/android/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/android/resources.ap_
android_custom_package=com.velmenex
PROPS
