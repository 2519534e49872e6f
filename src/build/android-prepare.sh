#!/usr/bin/env bash
# Gradle-free Android build step, run by Maven (exec-maven-plugin) in generate-sources.
#  1. unpack each AAR that maven-dependency-plugin copied to target/aar-files/ (main) and
#     target/aar-test-files/ (test) into target/aar/<artifactId>/ (resp. target/aar-test/...), and
#     merge its classes.jar (and libs/*.jar) into target/classes (resp. target/test-classes);
#  2. unpack each apklib (sources + res, no classes) into target/apklib/<artifactId>/: Maven compiles
#     its src/ with the app, aapt packs its res;
#  3. compile app + library resources with aapt v1 (Debian package `aapt`) against framework-res.apk
#     (Debian package `android-framework-res`) into target/resources.ap_ and R.java files under
#     target/generated-sources/r: app res first (highest priority), then each library's res as an
#     overlay, and an R class for the app package plus each library package that has resources.
# Usage: android-prepare.sh <project basedir> <project build dir>
set -euo pipefail
base="$1"
target="$2"
framework_res="${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
aapt_bin="${AAPT:-aapt}"

for tool in unzip "$aapt_bin"; do
  command -v "$tool" >/dev/null 2>&1 || { echo "android-prepare.sh: '$tool' not found (apt-get install -y aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$framework_res" ] || { echo "android-prepare.sh: $framework_res missing (apt-get install -y android-framework-res)" >&2; exit 1; }

unpack_aars() { # <dir of .aar files> <dir to unpack into> <class output dir>
  local from="$1" into="$2" classes="$3" aar name
  mkdir -p "$into" "$classes"
  [ -d "$from" ] || return 0
  for aar in "$from"/*.aar; do
    [ -e "$aar" ] || continue
    name="$(basename "$aar" .aar)"
    rm -rf "${into:?}/$name"
    unzip -q -o "$aar" -d "$into/$name"
    for jar in "$into/$name/classes.jar" "$into/$name"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
  done
  return 0
}

unpack_aars "$target/aar-files" "$target/aar" "$target/classes"
unpack_aars "$target/aar-test-files" "$target/aar-test" "$target/test-classes"

# apklibs: their bundled libs/ (an old support-v4) are left out; the support AARs above serve.
# Left out of viewpagerindicator, unused by the app and not compiling against today's SDK:
# LinePageIndicator (android.util.FloatMath is gone) and IcsLinearLayout (clashes with
# LinearLayout.hasDividerBeforeChildAt), with Tab/IconPageIndicator, which use it.
for apklib in "$target"/aar-files/*.apklib; do
  [ -e "$apklib" ] || continue
  name="$(basename "$apklib" .apklib)"
  rm -rf "${target:?}/apklib/$name"; mkdir -p "$target/apklib/$name"
  unzip -q -o "$apklib" -x 'libs/*' 'META-INF/*' -d "$target/apklib/$name"
  (cd "$target/apklib/$name/src/com/viewpagerindicator" 2>/dev/null \
    && rm -f LinePageIndicator.java IcsLinearLayout.java TabPageIndicator.java IconPageIndicator.java) || true
done

res_args=(-S "$base/src/main/res")
pkgs=()
for d in "$target"/aar/*/ "$target"/apklib/*/; do
  d="${d%/}"
  [ -d "$d" ] || continue
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  if [ -s "$d/R.txt" ] || { [ ! -e "$d/R.txt" ] && [ -d "$d/res" ]; }; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
asset_args=()
[ -d "$base/src/main/assets" ] && asset_args=(-A "$base/src/main/assets")
extra_args=()
[ ${#pkgs[@]} -gt 0 ] && extra_args=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")

rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
echo "aapt package: ${#res_args[@]} res args, extra packages: ${pkgs[*]:-none}"
"$aapt_bin" package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$framework_res" \
  "${res_args[@]}" "${asset_args[@]}" "${extra_args[@]}" \
  -J "$target/generated-sources/r" \
  --output-text-symbols "$target" \
  -F "$target/resources.ap_"
