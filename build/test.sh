#!/usr/bin/env bash
# Builds and runs every test from a clean checkout: resolves and compiles with network, then runs the
# tests offline in a network namespace with only loopback, behind the stand-in servers of stubs/.
set -euo pipefail
cd "$(dirname "$0")/.."
python3 build/resolve.py
mvn -B -q test-compile dependency:resolve-plugins "$@"
unshare -n bash -c '
  set -e
  ip link set lo up; ip link set lo multicast on; ip route add 224.0.0.0/4 dev lo
  trap "bash stubs/serve.sh stop target/stubs" EXIT
  bash stubs/serve.sh start target/stubs
  mvn -B -o test "$@"' bash "$@"
