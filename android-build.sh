#!/bin/bash
# Called by Maven (generate-sources): unpacks the aar/apklib libraries into target/classes,
# makes R and the resource apk with Debian's aapt, and makes the backend stand-in's HTTPS key.
# Arguments: project dir, target dir, framework-res.apk.
set -e
base="$1"; target="$2"; framework="$3"
aars="$target/aars"; classes="$target/classes"; gen="$target/generated-sources/r"; tls="$target/stubs-tls"
mkdir -p "$classes" "$gen"
cd "$aars"
for f in *.aar *.apklib; do
  d="${f%.*}"; rm -rf "$d"; mkdir "$d"; unzip -qo "$f" -d "$d"
  [ "$f" = "${f%.apklib}" ] || continue  # the apklib's src/ is a source root; its old libs/ stay out
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -x 'META-INF/*' -d "$classes"; fi
  done
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" -S dialogplus/res -S swipy/res -S recyclerview-v7/res -S library/res \
  --extra-packages com.orhanobut.dialogplus:com.orangegangsters.github.swipyrefreshlayout.library:android.support.v7.recyclerview:com.viewpagerindicator \
  -A "$base/src/main/assets" -J "$gen" -F "$target/resources.ap_"
# The app keeps its own com.torletec.zing.Manifest (src/main/java), so aapt's copy is dropped.
rm -f "$gen/com/torletec/zing/Manifest.java"
mkdir -p "$tls"
if [ ! -f "$tls/truststore.jks" ]; then
  san=$(awk '$1=="127.0.0.1"{for(i=2;i<=NF;i++) printf "dns:%s,", $i}' "$base/stubs/hosts")
  keytool -genkeypair -alias stubs -keyalg RSA -keysize 2048 -validity 3650 -dname CN=127.0.0.1 \
    -keystore "$tls/keystore.jks" -storepass changeit -keypass changeit -ext "SAN=${san}ip:127.0.0.1"
  keytool -exportcert -alias stubs -keystore "$tls/keystore.jks" -storepass changeit -file "$tls/stubs.cer"
  keytool -importcert -noprompt -alias stubs -file "$tls/stubs.cer" -keystore "$tls/truststore.jks" -storepass changeit
fi
