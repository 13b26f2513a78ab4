#!/usr/bin/env bash
# Called by the Maven build (generate-sources): unpacks the AAR dependencies that
# maven-dependency-plugin copied into target/aar and target/aar-test, puts their classes on the
# class paths, compiles the resources with Debian's aapt into R.java and target/app.ap_, and writes
# Robolectric's test_config.properties. Argument: aapt's --extra-packages list.
set -euo pipefail
extra_packages=$1
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/tmp $t/stubs

for aar in $t/aar/*/*.aar $t/aar-test/*/*.aar; do
  [ -f "$aar" ] || continue
  dir=$(dirname "$aar")
  [ -f "$dir/.unpacked" ] && continue
  unzip -oq "$aar" -d "$dir"
  if [ -d "$dir/res" ]; then
    # aapt v1 does not read these aapt2-only forms: rewrite them, dropping nothing.
    find "$dir/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  fi
  dest=$t/classes
  case "$aar" in $t/aar-test/*) dest=$t/test-classes ;; esac
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -oq "$jar" -d "$dest" -x 'META-INF/*'
  done
  touch "$dir/.unpacked"
done

apk=$t/app.ap_
if [ ! -f "$apk" ] || [ -n "$(find src/main/res src/main/AndroidManifest.xml -newer "$apk" | head -1)" ]; then
  lib_res=()
  for res in $t/aar/*/res; do [ -d "$res" ] && lib_res+=(-S "$res"); done
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${lib_res[@]}" \
    --extra-packages "$extra_packages" \
    -J $t/generated-sources/r -F "$apk"
fi

cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=src/main/AndroidManifest.xml
android_resource_apk=$apk
android_custom_package=com.velvero.mangasuki
EOF

# Self-signed certificate for the stand-in servers' host names (stubs/hosts), trusted by the test JVM.
if [ ! -f $t/stubs/truststore.p12 ]; then
  rm -f $t/stubs/stubs.p12 $t/stubs/stubs.pem
  keytool -genkeypair -alias stubs -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in server" \
    -ext "SAN=dns:localhost,dns:api.comick.fun,dns:meo.comick.pictures,dns:uploads.mangadex.org,dns:images.weserv.nl,dns:mangakakalot.com,dns:cdn.mangakakalot.example,dns:api.reviewhost.example,ip:127.0.0.1" \
    -storetype PKCS12 -keystore $t/stubs/stubs.p12 -storepass changeit -keypass changeit 2>/dev/null
  keytool -exportcert -alias stubs -keystore $t/stubs/stubs.p12 -storepass changeit -rfc -file $t/stubs/stubs.pem 2>/dev/null
  keytool -importcert -noprompt -alias stubs -file $t/stubs/stubs.pem -storetype PKCS12 \
    -keystore $t/stubs/truststore.p12 -storepass changeit 2>/dev/null
fi
