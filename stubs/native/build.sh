#!/bin/sh
set -e
JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
mkdir -p "$1"
gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" -o "$1/lib3dvPlayer.so" "$(dirname "$0")/lib3dvPlayer.c"
