#!/usr/bin/env bash
# Machine setup (run by .ci/run): aapt v1 and the API-29 framework-res.apk it links against (Debian packages).
set -euo pipefail
if ! command -v aapt >/dev/null 2>&1 || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  SUDO=; [ "$(id -u)" -ne 0 ] && SUDO=sudo
  $SUDO apt-get update -q
  $SUDO env DEBIAN_FRONTEND=noninteractive apt-get install -y -q aapt android-framework-res
fi
