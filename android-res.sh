#!/bin/sh
# Called by pom.xml (generate-sources) after dependency:build-classpath wrote target/aars.txt.
set -e
cd "$(dirname "$0")"
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f $FW ]; then
  apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q aapt android-framework-res unzip
fi
rm -rf target/aar && mkdir -p target/aar target/classes target/generated-sources/r
S= P= i=0
for a in $(tr : ' ' < target/aars.txt); do
  i=$((i+1)); d=target/aar/$i
  unzip -qo "$a" -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d target/classes
  [ -d $d/res ] && S="$S -S $d/res"
  [ -s $d/R.txt ] && P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I $FW -J target/generated-sources/r --extra-packages ${P#:} -F target/app.ap_
