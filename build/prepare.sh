#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the androidx AARs and jars that maven-dependency-plugin
# copied to target/aar into target/classes, packages the app's resources with theirs through
# Debian's aapt (target/resources.ap_, read by Robolectric) and compiles the libraries' R classes.
set -euo pipefail
t=target
rm -rf $t/unpacked $t/r
mkdir -p $t/unpacked $t/classes $t/r
res=() pkgs=()
for f in $t/aar/*; do
  d=$t/unpacked/$(basename "$f")
  case $f in
    *.jar) unzip -qo "$f" -d $t/classes ;;
    *.aar)
      unzip -qo "$f" -d "$d"
      for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $t/classes; done
      if [ -d "$d/res" ]; then
        # aapt 1 knows neither android:lStar (API 31) nor the short <id name="x"/> form.
        find "$d/res" -name '*.xml' -exec sed -i -e '/<attr name="android:lStar"\/>/d' \
          -e 's/ android:lStar="[^"]*"//' -e 's/<id name="\([^"]*\)" *\/>/<item type="id" name="\1"\/>/g' {} +
        res+=(-S "$d/res")
      fi
      if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"); fi ;;
  esac
done
# Debian's framework-res is Android 10's, which has no android:dataExtractionRules (API 31).
sed '/android:dataExtractionRules/d' src/main/AndroidManifest.xml > $t/AndroidManifest.xml
aapt package -f -m --auto-add-overlay --no-version-vectors -M $t/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_ -J $t/r \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)"
# The app's own R.java stays the one in src/main/java.
rm $t/r/app/dalralor/seniorcalendar/R.java
javac -nowarn -d $t/classes $(find $t/r -name R.java)
