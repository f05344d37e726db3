#!/bin/bash
# Build step run by Maven (generate-sources): merges the AAR classes into one jar, links the app's and the AARs'
# resources with Debian's aapt (R classes + the resource package Robolectric reads), copies the sources that are not
# on the exclusion list, and compiles the native stand-ins of stubs/native.
# usage: prepare.sh <build dir> <exclusion list>
set -e
OUT="$1"; EXCL="$2"
BASE="$(cd "$(dirname "$0")/.." && pwd)"
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$OUT"

# 1. AAR classes (+ libs/*.jar) into one jar, each AAR's res and package name
if [ ! -f "$OUT/aars/.exploded" ]; then
  rm -rf "$OUT/aar-x" "$OUT/aar-classes"; mkdir -p "$OUT/aar-x" "$OUT/aar-classes"
  : > "$OUT/aars/packages.txt"
  for aar in "$OUT"/aars/*.aar; do
    n=$(basename "$aar" .aar); d="$OUT/aar-x/$n"; mkdir -p "$d"
    unzip -qo "$aar" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' -d "$d" 2>/dev/null || true
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -x "META-INF/*" -d "$OUT/aar-classes" >/dev/null 2>&1 || true
    done
    # what Debian's aapt (v1) reads differently: <id> tags, forward @id references, formats on android: attrs in styleables; the old support
    # libraries' res repeat androidx core's attrs and stay out
    [ -d "$d/res" ] && find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's/<id /<item type="id" /g' \
      -e 's|</id>|</item>|g' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    [ -d "$d/res" ] && find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} +
    case "$n" in support-*) rm -rf "$d/res";; esac
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -d "$d/res" ] && [ -n "$pkg" ] && echo "$pkg $d/res" >> "$OUT/aars/packages.txt"
  done
  rm -f "$OUT/aar-classes.jar"
  (cd "$OUT/aar-classes" && jar cf "$OUT/aar-classes.jar" .)
  touch "$OUT/aars/.exploded"
fi

# 2. resources: R for the app, the SDK, the help widget and every AAR package; resources.ap_ for Robolectric
GEN="$OUT/generated-sources/r"; rm -rf "$GEN"; mkdir -p "$GEN"
RES=(-S "$BASE/src/main/res"); PKGS="com.belmevia.sdk:com.melvinia.beacon.ui"
while read -r pkg res; do
  RES+=(-S "$res")
  [ "$pkg" = com.google.android.gms.maps ] || PKGS="$PKGS:$pkg"   # the maps R ships in the source tree
done < "$OUT/aars/packages.txt"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$BASE/src/main/AndroidManifest.xml" "${RES[@]}" \
  -I "$FW" -J "$GEN" --extra-packages "$PKGS" -F "$OUT/resources.ap_"
mkdir -p "$OUT/test-config/com/android/tools"
cat > "$OUT/test-config/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$OUT/resources.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$BASE/src/main/assets
android_custom_package=com.tallanix.mobile.android
EOF

# 3. the sources that stay in the build
rm -rf "$OUT/src-included"; mkdir -p "$OUT/src-included"
(cd "$BASE/src/main/java" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | sort \
  | comm -23 - <(grep -v '^#' "$EXCL" | sed '/^$/d' | sort) \
  | tar -cf - -T - | tar -xf - -C "$OUT/src-included")

# 4. native stand-ins (stubs/native/<lib>.c -> lib<lib>.so)
mkdir -p "$OUT/native"
for c in "$BASE"/stubs/native/*.c; do
  [ -f "$c" ] || continue
  n=$(basename "$c" .c)
  gcc -shared -fPIC -O1 -I"$BASE/stubs/native" -I"$JDK25/include" -I"$JDK25/include/linux" -o "$OUT/native/lib$n.so" "$c"
done
