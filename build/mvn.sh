#!/bin/bash
# Runs Maven for this project: finds the JDK 25 (its folder name differs on Arm and x86) and lays the placeholder of the
# merged AAR jar that the system-scope dependency names before Maven resolves it. Arguments go to mvn.
# BUILD_DIR (default target) lets several builds run side by side.
set -e
cd "$(dirname "$0")/.."
JDK25=$(ls -d /usr/lib/jvm/*25* 2>/dev/null | head -1)
[ -n "$JDK25" ] || { echo "no JDK 25 under /usr/lib/jvm" >&2; exit 1; }
export JDK25
OUT="${BUILD_DIR:-$PWD/target}"
mkdir -p "$OUT"
[ -f "$OUT/aar-classes.jar" ] || (e=$(mktemp -d); jar cf "$OUT/aar-classes.jar" -C "$e" .)
exec mvn -B -Dbuild.dir="$OUT" "$@"
