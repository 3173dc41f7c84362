#!/usr/bin/env bash
# Build step for the Android parts that Maven cannot do itself:
#  - unpacks every AAR that Maven copied, one folder each,
#  - puts the classes of every unpacked AAR on the class path (target/classes),
#  - links the app's resources with each AAR's res/ through Debian's aapt, making R,
#  - writes the resource config that Robolectric reads,
#  - compiles the native stand-in stubs/devcreep with gcc.
set -euo pipefail
target=$(realpath --relative-to="$(pwd)" "${1:-target}")
top=$(pwd)
aars=$target/aar
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-config/com/android/tools" "$target/native"

while IFS= read -r aar; do
  dir=${aar%.aar}
  [ -d "$dir" ] || { mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"; }
done < <(find "$aars" -name '*.aar')

unjar() { (cd "$target/classes" && unzip -qq -o "$top/$1" -x 'META-INF/*' 2>/dev/null) || [ $? -eq 11 ]; }

res_args=(); pkgs=()
while IFS= read -r manifest; do
  dir=$(dirname "$manifest")
  [ -f "$dir/classes.jar" ] && unjar "$dir/classes.jar"
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unjar "$jar"; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)")
  fi
done < <(find "$aars" -name AndroidManifest.xml | sort)

# emvnfccard 3.0.1: its parent POM is not served, so Maven fetches the jar without its descriptor.
emv=com.github.devnied.emvnfccard:library:3.0.1
if [ ! -f "$target/libs/emvnfccard.jar" ]; then
  mvn -q -f "$top/build/fetch.pom" org.apache.maven.plugins:maven-dependency-plugin:2.8:get -Dartifact=$emv -Dtransitive=false
  repo=$HOME/.m2/repository
  mkdir -p "$target/libs" && cp "$repo/com/github/devnied/emvnfccard/library/3.0.1/library-3.0.1.jar" "$target/libs/emvnfccard.jar"
fi
for jar in "$target"/libs/*.jar; do [ -f "$jar" ] && unjar "$jar"; done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"

cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/$target/resources.ap_
android_merged_assets=$top/src/main/assets
android_custom_package=ch.zalridex.android
PROPS

java_home=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
  -o "$target/native/libdevcreep.so" stubs/devcreep/devcreep.c
