#!/bin/bash
# The project's test command: builds and runs the tests (or one class with -Dtest=NAME). The app
# refuses rooted devices: a test process that runs as root, or that finds su on its PATH, looks
# like one. So, run as root, it builds a copy of the tree as an ordinary user, who may still bind
# the stand-in servers' ports 443 and 80. The test reports are copied back to
# target/surefire-reports.
set -e
cd "$(dirname "$0")"
if [ "$(id -u)" != 0 ]; then exec mvn -B test "$@"; fi
command -v aapt >/dev/null && [ -f /usr/share/android-framework-res/framework-res.apk ] \
  || { apt-get update -qq && apt-get install -y -qq aapt android-framework-res; }
id app >/dev/null 2>&1 || useradd -m app
copy=$(mktemp -d)
tar --exclude=./target --exclude=./.git -cf - . | tar -xf - -C "$copy"
chown -R app "$copy"
rc=0
(cd "$copy" && setpriv --reuid=app --regid=app --init-groups --inh-caps=+net_bind_service \
  --ambient-caps=+net_bind_service env HOME=/home/app mvn -B test "$@") || rc=$?
mkdir -p target && rm -rf target/surefire-reports && cp -r "$copy/target/surefire-reports" target/ 2>/dev/null || true
rm -rf "$copy"
exit $rc
