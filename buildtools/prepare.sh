#!/usr/bin/env bash
# Does what Maven alone can't for this Android app, at generate-sources:
#  1. unpacks each AAR (jetifying the pre-AndroidX ones) and puts its classes into target/classes,
#  2. links the resources with Debian's aapt: R.java for the app and each library package, and the
#     resource APK that Robolectric reads (target/test-classes/com/android/tools/test_config.properties),
#  3. compiles the Kotlin sources (with the Android Extensions plugin) into target/classes; javac follows.
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT=$PWD
T=$ROOT/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PKG=com.elrerex.app.ibu
# the older version's classes that stay out of the build (README); the pom's compiler excludes name them too
EXCLUDED='ibu/(MainActivity|AppListFrag|ApkListFrag|AppListAdapter|ApkListAdapter|IBFragment)\.java$|storagechooser/(e/a|f/e)\.java$'

tool_cp() {
  [ -s "$T/$1.cp" ] || mvn -q -f buildtools/tools.xml -P "$1" dependency:build-classpath -Dmdep.outputFile="$T/$1.cp" >/dev/null
  cat "$T/$1.cp"
}
newer() { # true when a file under $2.. is newer than stamp $1 (or no stamp)
  local stamp=$1; shift
  [ ! -f "$stamp" ] || [ -n "$(find "$@" -newer "$stamp" -print -quit 2>/dev/null)" ]
}

# 1. AARs
mkdir -p "$T/aar-x" "$T/classes"
if newer "$T/aar-x/.done" "$T/aar"; then
  rm -rf "$T/aar-x"; mkdir -p "$T/aar-x"
  for aar in "$T"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    case "$name" in
      com.afollestad.material-dialogs.core|me.zhanghai.android.materialprogressbar.library|com.shehabic.droppy.Droppy)
        java -cp "$(tool_cp jetifier)" buildtools/Jetify.java "$aar" "$T/aar-x/$name.aar"
        aar=$T/aar-x/$name.aar ;;
    esac
    mkdir -p "$T/aar-x/$name"
    (cd "$T/aar-x/$name" && jar xf "$aar")
    # Debian's aapt reads <item type="id"> but not the newer <id> tag that lifecycle 2.3 writes
    find "$T/aar-x/$name" -path '*/res/values*/*.xml' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
    out=$T/classes
    case "$name" in androidx.test.*) out=$T/test-classes ;; esac  # Robolectric's own, for the tests only
    mkdir -p "$out"
    for jar in "$T/aar-x/$name"/classes.jar "$T/aar-x/$name"/libs/*.jar; do
      [ -f "$jar" ] && (cd "$out" && jar xf "$jar")
    done
  done
  find "$T/classes/META-INF" "$T/test-classes/META-INF" -type f ! -name "*.kotlin_module" -delete
  touch "$T/aar-x/.done"
fi

# 2. resources
GEN=$T/generated-sources/r
APK=$T/resources.ap_
if newer "$T/.res-done" src/main/res src/main/AndroidManifest.xml "$T/aar-x/.done"; then
  rm -rf "$GEN"; mkdir -p "$GEN"
  res_args=(-S src/main/res)
  rm -rf "$T/assets"; mkdir -p "$T/assets"   # the libraries' assets (the icon font) go into the resource APK
  for dir in "$T"/aar-x/*/assets; do cp -r "$dir/." "$T/assets/"; done
  pkgs=app.elrerex.com.libsaf:com.codekidlabs.storagechooser
  for dir in "$T"/aar-x/*/; do
    [ -f "$dir/AndroidManifest.xml" ] || continue
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    pkgs=$pkgs:$pkg
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  done
  aapt package -f -m --auto-add-overlay -I "$FRAMEWORK" -M src/main/AndroidManifest.xml "${res_args[@]}" -A "$T/assets" \
    --extra-packages "$pkgs" -J "$GEN" -F "$APK"
  touch "$T/.res-done"
fi
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$APK
android_custom_package=$APP_PKG
PROPS

# 3. Kotlin
if newer "$T/.kotlin-done" src/main/java stubs "$T/.res-done"; then
  # android-all carries .kotlin_module files of a newer Kotlin than this compiler reads: use a copy without them
  ANDROID=$(tr ':' '\n' < "$T/classpath.txt" | grep '/android-all-' | head -1)
  [ -f "$T/android-all-nokm.jar" ] || python3 - "$ANDROID" "$T/android-all-nokm.jar" <<'PY'
import sys, zipfile
with zipfile.ZipFile(sys.argv[1]) as src, zipfile.ZipFile(sys.argv[2], "w", zipfile.ZIP_DEFLATED) as dst:
    for item in src.infolist():
        if not (item.filename.startswith("META-INF/") and item.filename.endswith(".kotlin_module")):
            dst.writestr(item, src.read(item.filename))
PY
  rm -rf "$T/kotlin-classes"
  CP=$(tr ':' '\n' < "$T/classpath.txt" | grep -v -e '\.aar$' -e '/android-all-' | paste -sd:)
  KCP=$(tool_cp kotlinc)
  PLUGIN=$(tr ':' '\n' <<< "$KCP" | grep 'kotlin-android-extensions-')
  mapfile -t sources < <(find src/main/java stubs "$GEN" -name '*.kt' -o -name '*.java' | grep -vE "$EXCLUDED" | grep -v '^stubs/host/')
  java -cp "$KCP" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect -jvm-target 1.8 -nowarn \
    -Xnullability-annotations=@android.annotation:warn \
    -Xplugin="$PLUGIN" -P plugin:org.jetbrains.kotlin.android:package=$APP_PKG \
    -P "plugin:org.jetbrains.kotlin.android:variant=main;$ROOT/src/main/res" \
    -P plugin:org.jetbrains.kotlin.android:experimental=true \
    -cp "$CP:$T/android-all-nokm.jar:$T/classes" -d "$T/kotlin-classes" "${sources[@]}"
  cp -r "$T/kotlin-classes/." "$T/classes/"
  touch "$T/.kotlin-done"
fi
