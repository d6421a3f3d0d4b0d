#!/usr/bin/env bash
# Runs from the project root (exec-maven-plugin, generate-sources), after dependency:build-classpath
# has written the ':'-separated paths of every AAR dependency to target/aars.txt.
set -euo pipefail
T=target
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
RN_AAR=node_modules/react-native/android/com/facebook/react/react-native/0.59.10/react-native-0.59.10.aar
PICKER=node_modules/react-native-picker/android/src/main

command -v aapt >/dev/null && [ -f "$FRAMEWORK_RES" ] || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }

# unzip exits 11 when an include/exclude pattern matched nothing: that is fine here
unz() { unzip -qq -o "$@" 2> >(grep -v 'filename not matched' >&2) || [ $? -eq 11 ]; }

# 1. npm packages (only the Java/res parts are used)
if [ ! -f "$RN_AAR" ] || [ ! -d "$PICKER" ]; then
  if [ -f package-lock.json ]; then npm ci --ignore-scripts --no-audit --no-fund
  else npm install --ignore-scripts --no-audit --no-fund; fi
fi

# 2. unpack every AAR (Maven's + React Native's from node_modules) to target/aar/<group-tail>.<artifactId-version>/
IFS=: read -r -a aars < "$T/aars.txt" || true   # file has no trailing newline
aars+=("$RN_AAR")
for a in "${aars[@]}"; do
  g=$(basename "$(dirname "$(dirname "$(dirname "$a")")")")   # last groupId segment: lifecycle.runtime vs core.runtime
  d="$T/aar/$g.$(basename "$a" .aar)"
  if [ ! -d "$d" ]; then mkdir -p "$d" && unz "$a" -d "$d" -x 'jni/*'; fi
done

# 3. every AAR's classes.jar (+ libs/*.jar) into target/classes, which javac and surefire put on the class path
mkdir -p "$T/classes"
for d in "$T"/aar/*/; do
  for j in "$d"classes.jar "$d"libs/*.jar; do
    if [ -f "$j" ]; then unz "$j" -d "$T/classes" -x 'META-INF/*'; fi
  done
done

# 4. one aapt run over app res + picker res + every AAR's res => R.java for the app and for every library package
res_args=(-S src/main/res -S "$PICKER/res")
pkgs=(com.beefe.picker)
for d in "$T"/aar/*/; do
  if [ -d "${d}res" ] && [ -n "$(ls -A "${d}res")" ]; then res_args+=(-S "${d}res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -1)
  if [ -n "$p" ]; then pkgs+=("$p"); fi
done
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I "$FRAMEWORK_RES" -J "$T/generated-sources/r" -F "$T/app.ap_"
