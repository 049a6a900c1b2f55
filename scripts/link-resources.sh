#!/bin/bash
# Unpacks the AARs that Maven copied to BUILD_DIR/aar-files: their classes join the app's output folder, which is on
# the compile and test class paths. Then links the app's res/ with the res/ of every AAR in one run of Debian's aapt:
# writes R.java for the app and for each library package, and the binary resource package that Robolectric reads.
# Usage: link-resources.sh BUILD_DIR PROJECT_DIR
set -e
build=$1
base=$2
res=()
packages=()
for file in "$build"/aar-files/*.aar; do
    aar="$build/aars/$(basename "$file" .aar)"
    if [ ! -d "$aar" ]; then
        python3 -m zipfile -e "$file" "$aar"
        python3 -m zipfile -e "$aar/classes.jar" "$build/classes"
    fi
    [ -d "$aar/res" ] && res+=(-S "$aar/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && packages+=("$package")
done
mkdir -p "$build/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$build/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$build/resources.ap_"
