#!/usr/bin/env bash
# Called by Maven (maven-antrun-plugin). Usage:
#   android-resources.sh main BASEDIR TARGET JAR   (phase generate-sources)
#   android-resources.sh test BASEDIR TARGET JAR   (phase generate-test-sources)
# main: unpack target/aar-files/main/*.aar into target/aars/<groupId.artifactId>/, extract each
#       classes.jar (and libs/*.jar) into target/classes, then run aapt over src/main/res plus the
#       AARs' res/ -> target/resources.ap_ and target/generated-sources/r/**/R.java
# test: the same extraction for test-scope AARs (androidx.test:monitor) into target/test-classes
set -euo pipefail
MODE="$1"; BASEDIR="$2"; TARGET="$3"; JAR="$4"
AAPT="${AAPT:-/usr/bin/aapt}"
FRAMEWORK_RES="${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"

unpack() { # $1 = dir of .aar files, $2 = where unpacked AARs go, $3 = class output dir
  mkdir -p "$2" "$3"
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d="$2/$(basename "$f" .aar)"
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && "$JAR" xf "$f")
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -e "$j" ] && (cd "$3" && "$JAR" xf "$j")
    done
  done
  rm -rf "$3/META-INF/MANIFEST.MF"
}

if [ "$MODE" = test ]; then
  unpack "$TARGET/aar-files/test" "$TARGET/test-aars" "$TARGET/test-classes"
  exit 0
fi

rm -rf "$TARGET/main-src"   # refilled from src/main/java by the copy-main-src execution
unpack "$TARGET/aar-files/main" "$TARGET/aars" "$TARGET/classes"
# SmartRefreshLayout 2.x was built against the support library: point its classes at androidx, as Jetifier would
"$(dirname "$JAR")/java" "$BASEDIR/build/Jetify.java" "$TARGET/classes/com/scwang"

# AARs made by aapt2-era Gradle use two forms that aapt 1 rejects; rewrite them in the unpacked copies:
#  <id name="x"/>                            -> <item type="id" name="x"/>   ("Found tag id where item is expected")
#  <attr format="float" name="android:alpha"/> -> <attr name="android:alpha"/> ("Attribute "android:alpha" has already been defined")
for f in "$TARGET"/aars/*/res/values*/*.xml; do
  [ -e "$f" ] || continue
  sed -i -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
         -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
         -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g' "$f"
done

GEN="$TARGET/generated-sources/r"
rm -rf "$GEN"; mkdir -p "$GEN"
args=(package -f -m --auto-add-overlay
      -M "$BASEDIR/src/main/AndroidManifest.xml"
      -I "$FRAMEWORK_RES"
      -J "$GEN" -F "$TARGET/resources.ap_"
      --output-text-symbols "$TARGET"
      -S "$BASEDIR/src/main/res")
[ -d "$BASEDIR/stubs/res" ] && args+=(-S "$BASEDIR/stubs/res")   # the chat SDK stand-in's own layouts
pkgs=(com.jd.dh.jdh_chat)
for aar in $(ls -d "$TARGET"/aars/*/ 2>/dev/null | sort); do
  res="${aar}res"
  [ -d "$res" ] && [ -n "$(ls -A "$res")" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${aar}AndroidManifest.xml" | head -1)
  args+=(-S "$res"); pkgs+=("$pkg")
done
[ -d "$BASEDIR/src/main/assets" ] && args+=(-A "$BASEDIR/src/main/assets")
[ ${#pkgs[@]} -gt 0 ] && args+=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
echo "$AAPT ${args[*]}" > "$TARGET/aapt-command.txt"
"$AAPT" "${args[@]}"
