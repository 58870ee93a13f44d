#!/usr/bin/env bash
# The Android steps that Maven has no plugin for on this machine: aapt links the resources, the libraries'
# classes go onto the class path, their R classes are written. Skipped when nothing it reads has changed.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res >/dev/null
fi
mkdir -p target/android
stamp=$( (cat pom.xml build-android.sh build-android.py src/main/AndroidManifest.xml; find src/main/res target/android/aars -type f | sort | xargs md5sum) | md5sum)
if [ -f target/android/stamp ] && [ "$(cat target/android/stamp)" = "$stamp" ] && [ -d target/classes/androidx ]; then
  exit 0
fi
python3 build-android.py
echo "$stamp" > target/android/stamp
