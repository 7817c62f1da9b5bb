#!/usr/bin/env bash
# WhichApp under Robolectric.
#   bash whichapp.sh test    builds and runs every test (installs aapt, android-framework-res, prosody when missing)
#   bash whichapp.sh start   starts the hosts, then WhichApp and MainActivity, and prints the screen reached
set -euo pipefail
cd "$(dirname "$0")"
need=""
for p in aapt android-framework-res prosody; do dpkg -s "$p" >/dev/null 2>&1 || need="$need $p"; done
if [ -n "$need" ]; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $need
fi
stubs/start-hosts.sh
trap stubs/stop-hosts.sh EXIT
case "${1:-test}" in
	test) mvn -B test ;;
	start) mvn -B -q test -Dtest=MainActivityTest#freshInstallOpensRegistration -Dsurefire.failIfNoSpecifiedTests=false ;;
	*) echo "usage: $0 test|start"; exit 2 ;;
esac
