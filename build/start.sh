#!/usr/bin/env bash
# Starts an app under Robolectric with the stand-in servers running, prints the texts on screen and saves PNGs:
#   build/start.sh compose ["tap:影视,tap:首页"]   (Compose app, MainActivity)
#   build/start.sh old [steps]                     (older 3D player, com.renbevia.activity.Main)
set -euo pipefail
cd "$(dirname "$0")/.."
runner=$([ "${1:-compose}" = old ] && echo OldAppStart || echo ComposeAppStart)
BUILD_DIR=${BUILD_DIR:-target} bash build/test.sh -Dtest=$runner -Dstart.steps="${2:-}" -Dstart.dir="$PWD/${BUILD_DIR:-target}/start" -Dsurefire.failIfNoSpecifiedTests=false 2>&1 | grep -E '^== step|Tests run:|FAIL|Exception' || true
echo "PNGs: ${BUILD_DIR:-target}/start/"
