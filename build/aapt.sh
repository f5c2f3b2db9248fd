#!/bin/bash
# Unzips each AAR that maven-dependency-plugin copied to target/aars, puts its classes.jar
# into target/classes (androidx.test monitor into target/test-monitor, for the tests only),
# and has Debian's aapt make R from src/main/res and every AAR's res, packaging src/main/assets with them.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-monitor $T/generated-sources/r $T/test-classes/com/android/tools
S_ARGS=()
PKGS=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aars/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; (cd "$dir" && unzip -qo "../$name.aar")
  fi
  dest=$T/classes
  [ "$name" = monitor ] && dest=$T/test-monitor
  [ -f "$dir/classes.jar" ] && (cd "$dest" && unzip -qo "../aars/$name/classes.jar" -x 'META-INF/*')
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && (cd "$dest" && unzip -qo "$OLDPWD/$jar" -x 'META-INF/*'); done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    S_ARGS+=(-S "$dir/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${S_ARGS[@]}" \
  --auto-add-overlay ${EXTRA:+--extra-packages $EXTRA} \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
# The manifest's own permission makes aapt write a Manifest class too; the project keeps its own.
rm -f $T/generated-sources/r/cn/com/fenrovex/darwin/Manifest.java
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=cn.com.fenrovex.darwin
PROPS
