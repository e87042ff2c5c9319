#!/usr/bin/env bash
# Builds and runs every test from a clean checkout: resolves and compiles with network, then runs the
# tests offline in a network namespace with only loopback, behind the stand-in servers of stubs/.
# BUILD_DIR (default target) and extra Maven arguments (e.g. -Dtest=X) may be given.
set -euo pipefail
cd "$(dirname "$0")/.."
export BUILD_DIR=$(realpath -m "${BUILD_DIR:-target}")
python3 build/resolve.py
mvn -B -q test -DskipTests -Dbuild.dir="$BUILD_DIR" "$@"
unshare -n bash -c '
  set -e
  ip link set lo up; ip link set lo multicast on; ip route add 224.0.0.0/4 dev lo
  trap "bash stubs/serve.sh stop $BUILD_DIR/stubs" EXIT
  bash stubs/serve.sh start "$BUILD_DIR/stubs"
  mvn -B -o test -Dbuild.dir="$BUILD_DIR" "$@"' bash "$@"
