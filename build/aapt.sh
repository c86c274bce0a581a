#!/bin/bash
# Build step (run by pom.xml): unpacks the AARs Maven copied to target/aar/{main,test}, then links the
# app's resources and the main AARs' resources with aapt v1 into target/resources.ap_ and R sources
# (the app's and each AAR package's) into target/generated-sources/r.
set -euo pipefail
cd "$(dirname "$0")/.."
aar=target/aar
mkdir -p target/tmp target/generated-sources/r "$aar/test"
rm -rf "$aar/res"
res=() pkgs=()
for f in "$aar"/test/*.aar "$aar"/main/*.aar; do
    [ -e "$f" ] || continue
    d=${f%.aar}
    rm -rf "$d" && unzip -qo "$f" -d "$d"
    [[ $f == */main/* ]] || continue
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
    fi
    if [ -d "$d/res" ]; then
        # aapt v1 reads aapt2-era resources after three edits
        r=$aar/res/$(basename "$d")
        mkdir -p "$aar/res" && cp -r "$d/res" "$r"
        find "$r" -path '*/values*/*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
            -e 's/format="[^"]*" name="android:/name="android:/g' {} +
        find "$r" -name '*.xml' ! -path '*/values*/*' -exec sed -i 's/"@id\//"@+id\//g' {} +
        res+=(-S "$r")
    fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-crunch \
    -I /usr/share/android-framework-res/framework-res.apk -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" "${assets[@]}" --extra-packages "$extra" \
    -J target/generated-sources/r -F target/resources.ap_
