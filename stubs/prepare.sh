#!/bin/bash
# Build step run by Maven (generate-sources): R and the resource apk from src/main/res (Debian's aapt), the AARs'
# classes on the class path, Robolectric's test config, the SDK stand-in's JNI library and the stand-in servers'
# certificate.
set -e
mkdir -p target/generated-sources/r target/classes
aapt package -f -m --extra-packages com.makeramen.roundedimageview -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
for f in target/aars/*.aar; do
  unzip -p "$f" classes.jar > target/tmp.jar && unzip -o -q target/tmp.jar -d target/classes
done
rm -f target/tmp.jar
mkdir -p target/classes/com/android/tools
cat > target/classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=com.taltavik.athome.avs.otg
P
JH=$(dirname $(dirname $(readlink -f $(which javac))))
gcc -shared -fPIC -I"$JH/include" -I"$JH/include/linux" -o target/librvsinternal.so stubs/native/rvs_internal.c
if [ ! -f target/stub.jks ]; then
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub \
    -ext SAN=dns:update.vendor-cn.example,dns:update.vendor.example,dns:www.vendor.example,dns:wap.vendor.example \
    -keystore target/stub.jks -storepass changeit -keypass changeit -noprompt
fi
