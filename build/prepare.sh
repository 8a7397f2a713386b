#!/bin/sh
# Build step run by Maven (antrun, generate-sources): unpacks the AARs, makes R and resources.apk
# with Debian's aapt, compiles the engine stand-in (stubs/engine) into a JNI library, and makes the
# self-signed key of the stand-in server (stubs/server), which the tests also trust.
# Arguments: the build directory and java.home.
set -e
target=$1
java_home=$2
res="-S src/main/res"
packages=""
for aar in "$target"/aar/*.aar; do
  dir="$target/aar/$(basename "$aar" .aar)"
  rm -rf "$dir" && mkdir -p "$dir"
  (cd "$dir" && "$java_home/bin/jar" xf "$aar")
  if [ -f "$dir/classes.jar" ]; then
    mkdir -p "$target/classes"
    (cd "$target/classes" && "$java_home/bin/jar" xf "$dir/classes.jar")
  fi
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    res="$res -S $dir/res"
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
    packages="$packages${packages:+:}$package"
  fi
done
mkdir -p "$target/generated-sources/aapt"
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/aapt" \
  -M src/main/AndroidManifest.xml $res -A src/main/assets ${packages:+--extra-packages $packages} \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.apk"
mkdir -p "$target/native"
gcc -shared -fPIC -I"$java_home/include" -I"$java_home/include/linux" \
  -o "$target/native/libgame.so" stubs/engine/engine.c
rm -rf "$target/tls" && mkdir -p "$target/tls"
"$java_home/bin/keytool" -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
  -ext SAN=dns:identity.example,dns:api.example,dns:api.gamestudio.example,dns:localhost \
  -storetype PKCS12 -keystore "$target/tls/server.p12" -storepass changeit -keypass changeit
