#!/usr/bin/env bash
# Run by Maven in generate-sources: the source tree less the pom's build.excludes, R from aapt, the native stand-in.
set -euo pipefail
cd "$(dirname "$0")/.."
out=$1
rm -rf "$out/src" && mkdir -p "$out/src" "$out/generated-sources/r" "$out/native"
lines() { echo "$1" | tr -s ' \n' '\n' | sed '/^$/d'; }
(cd src/main/java && find . -name '*.java' -o -name '*.kt') | sed 's#^\./##' | grep -vxF -f <(lines "$2" | grep -vxF -f <(lines "${3:-}"; echo .)) | while read -r f; do
  mkdir -p "$out/src/$(dirname "$f")" && ln -s "$PWD/src/main/java/$f" "$out/src/$f"
done
libs=() pkgs=()
while read -r dir pkg; do [ -d "$dir/res" ] && libs+=(-S "$dir/res"); pkgs+=("$pkg"); done < target/aar/packages.txt
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${libs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
[ -f stubs/native/build.sh ] && bash stubs/native/build.sh "$out/native" || true
