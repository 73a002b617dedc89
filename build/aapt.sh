#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar-files, puts their classes into target/classes,
# and runs aapt once to make R (target/generated-sources/r) and the resource table (target/resources.ap_).
set -e
T=target
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" src/main/assets src/main/res
RES=""
PKGS="com.dalrira.cardhostsdk:com.qihoo.globalsearch:com.dalrira.news:com.dalrira.cardmanagerservice:com.norrinix.loader:com.android.core.update.lib:com.sohu.newsclientshare:com.dalrira.android.common:com.dalrira.cardmanager.providers:com.dalrira.cardmanager.deeplink"
for aar in "$T"/aar-files/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && unzip -q -o "../../../$aar")
  fi
  if [ -f "$dir/classes.jar" ]; then
    (cd "$T/classes" && unzip -q -o "../aar/$name/classes.jar" -x 'META-INF/*')
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES="$RES -S $dir/res"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && PKGS="$PKGS:$pkg"
done
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res -A src/main/assets $RES -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$PKGS" -F "$T/resources.ap_"
