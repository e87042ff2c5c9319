#!/usr/bin/env bash
# Run by Maven in generate-sources: the source tree less the pom's build.excludes, R from aapt, the native stand-in.
set -euo pipefail
cd "$(dirname "$0")/.."
rm -rf target/src && mkdir -p target/src target/generated-sources/r target/native
(cd src/main/java && find . -name '*.java' -o -name '*.kt') | sed 's#^\./##' | grep -vxF -f <(echo "$1" | tr -s ' \n' '\n' | sed '/^$/d') | while read -r f; do
  mkdir -p "target/src/$(dirname "$f")" && ln -s "$PWD/src/main/java/$f" "target/src/$f"
done
libs=() pkgs=()
while read -r dir pkg; do [ -d "$dir/res" ] && libs+=(-S "$dir/res"); pkgs+=("$pkg"); done < target/aar/packages.txt
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${libs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J target/generated-sources/r -F target/resources.ap_
[ -f stubs/native/build.sh ] && bash stubs/native/build.sh target/native || true
