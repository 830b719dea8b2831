#!/usr/bin/env bash
# Android build step, run by Maven before compiling: unpacks the library AARs that
# dependency:copy-dependencies put in target/aars (their classes into target/classes), then
# compiles src/main/res with every library's res into target/resources.ap_ with Debian's aapt,
# writing the R classes of the library packages. The app's own R is the committed R.java.
set -euo pipefail
cd "$(dirname "$0")/.."
rm -rf target/aar target/generated-sources/r
mkdir -p target/aar target/classes target/generated-sources/r
res=()
pkgs=()
for aar in target/aars/*.aar; do
    dir=target/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d target/classes
    done
    if [ -d "$dir/res" ]; then
        # aapt 1 reads only the long form of an id item.
        find "$dir/res" -path "*/values*/*.xml" -exec sed -i 's/<id name=/<item type="id" name=/' {} +
        res+=(-S "$dir/res")
    fi
    [ -s "$dir/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
extra=$(IFS=:; echo "${pkgs[*]:1}")
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_ \
    -m -J target/generated-sources/r --custom-package "${pkgs[0]}" --extra-packages "$extra"
