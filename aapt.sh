#!/bin/bash
# Run by Maven (generate-sources): unpacks the AARs copied by maven-dependency-plugin,
# puts their classes on the class paths and builds the resource apk and R files with aapt.
set -e
T=target
GEN=$T/generated-sources/aapt
rm -rf $T/aar/x $T/aar/res $GEN
mkdir -p $T/aar/x $T/classes $T/test-classes $GEN $T/test-classes/com/android/tools
RES="" ASSETS="" PKGS=""
for f in $T/aar/main/*.aar $T/aar/test/*.aar; do
  n=$(basename $f .aar) d=$T/aar/x/$n
  unzip -qo $f -d $d
  case $f in */test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $out
  [ -d $d/assets ] && ASSETS="$ASSETS -A $d/assets"
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then
    r=$T/aar/res/$n
    mkdir -p $r && cp -r $d/res/. $r
    # aapt1 rewrites: no -v31 dirs, <id>, android: attrs with format, percent dimens, "@id/" outside values
    rm -rf $r/*-v31
    find $r -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's/<id name=/<item type="id" name=/g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
      -e 's#<dimen name="([^"]*)">([^<]*%)</dimen>#<item type="dimen" name="\1" format="fraction">\2</item>#g' {} +
    find $r -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    RES="$RES -S $r"
    PKGS="$PKGS:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
  fi
done
rm -rf $T/classes/META-INF $T/test-classes/META-INF
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES $ASSETS \
  -I /usr/share/android-framework-res/framework-res.apk -J $GEN -F $T/jpegoptimizer.ap_ --extra-packages ${PKGS#:}
rm $GEN/com/calroren/jpegoptimizer/R.java
echo "android_resource_apk=$PWD/$T/jpegoptimizer.ap_" > $T/test-classes/com/android/tools/test_config.properties
