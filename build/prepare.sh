#!/usr/bin/env bash
# Run by Maven in generate-sources: the source tree less the pom's build.excludes (and less files git does not track yet,
# unless build.includes names them), R from aapt, the native stand-in.
set -euo pipefail
cd "$(dirname "$0")/.."
out=$1
lines() { echo "$1" | tr -s ' \n' '\n' | sed '/^$/d'; }
for tree in main:src test:test-src; do
  from=src/${tree%%:*}/java to=$out/${tree#*:}
  rm -rf "$to" && mkdir -p "$to"
  (cd $from && find . -name '*.java' -o -name '*.kt') | sed 's#^\./##' | grep -vxF -f <({ lines "$2 ${4:-}"; git ls-files -o --exclude-standard $from | sed "s#^$from/##"; } | grep -vxF -f <(lines "${3:-}"; echo .)) | while read -r f; do
    mkdir -p "$to/$(dirname "$f")" && ln -s "$PWD/$from/$f" "$to/$f"
  done
done
mkdir -p "$out/generated-sources/r" "$out/native"
libs=() pkgs=()
while read -r dir pkg; do [ -d "$dir/res" ] && libs+=(-S "$dir/res"); pkgs+=("$pkg"); done < target/aar/packages.txt
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${libs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
[ -f stubs/native/build.sh ] && bash stubs/native/build.sh "$out/native" || true
