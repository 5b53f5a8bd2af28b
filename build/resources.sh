#!/usr/bin/env bash
# Compiles the manifest and res/ (with FlatUI's resources) into target/alding2.apk with Debian's aapt.
# Every resource keeps the id R.java gives it (build/PinIds.java); FlatUI's R class is generated beside.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
flat=$t/aar/flatui
rm -rf $t/res $t/generated-sources/flatui-r
mkdir -p $t/res $t/generated-sources/flatui-r
[ -d src/main/res ] && cp -r src/main/res/. $t/res/
java build/PinIds.java src/main/java/com/quamevia/alding2/R.java $t/res $t/res $flat/res
aapt package -f --auto-add-overlay --extra-packages com.cengalabs.flatui \
    -M src/main/AndroidManifest.xml -S $t/res -S $flat/res -A $flat/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F $t/alding2.apk -J $t/generated-sources/flatui-r
