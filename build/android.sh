#!/usr/bin/env bash
# Makes the unpacked AARs usable: their classes.jar go onto the class paths (Maven puts no AAR
# there), and one aapt run over the app's and every AAR's res/ writes R for the app and for each
# library package, and the resources apk that Robolectric reads.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
for scope in main test; do
    classes=$target/classes
    [ $scope = test ] && classes=$target/test-classes
    for aar in "$target"/aars/$scope/*.aar; do
        rm -rf "${aar%.aar}"
        unzip -qo "$aar" -d "${aar%.aar}"
        [ -f "${aar%.aar}/classes.jar" ] && unzip -qo "${aar%.aar}/classes.jar" -d "$classes"
    done
done
res=()
packages=()
for aar in "$target"/aars/main/*/; do
    if [ -d "$aar/res" ]; then
        res+=(-S "$aar/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" \
    -A "$root/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$target/generated-sources/r" -F "$target/resources.ap_"
