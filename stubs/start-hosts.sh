#!/bin/bash
# Starts the stand-in XMPP host (Debian's prosody with stubs/prosody/prosody.cfg.lua) in the background
# and waits until c2s (127.0.0.1:5222) and its admin HTTP (127.0.0.1:5280) listen.
# Data: $WHICHAPP_PROSODY_DATA or target/prosody-data; logs target/prosody.log, target/prosody.err;
# pid target/prosody.pid. Stop with stubs/stop-hosts.sh.
# The HTTPS backend stand-in is started by the tests in-process (stubs.backend.Backend.start()) or by hand:
#   java -Djdk.net.hosts.file=stubs/hosts -cp <test classes>:<gson jar> stubs.backend.Backend
set -e
cd "$(dirname "$0")/.."
WHICHAPP_DIR="$(pwd)"
export WHICHAPP_DIR
mkdir -p target "${WHICHAPP_PROSODY_DATA:-target/prosody-data}"
if [ -f target/prosody.pid ] && kill -0 "$(cat target/prosody.pid)" 2>/dev/null; then
	echo "prosody already running, pid $(cat target/prosody.pid)"
	exit 0
fi
nohup prosody --config "$WHICHAPP_DIR/stubs/prosody/prosody.cfg.lua" > target/prosody.out 2>&1 &
echo $! > target/prosody.pid
up() { (exec 3<>/dev/tcp/127.0.0.1/$1) 2>/dev/null; }
i=0
until up 5222 && up 5280; do
	i=$((i + 1))
	if [ $i -gt 100 ] || ! kill -0 "$(cat target/prosody.pid)" 2>/dev/null; then
		echo "prosody did not start; see target/prosody.out and target/prosody.err" >&2
		exit 1
	fi
	sleep 0.1
done
echo "prosody running, pid $(cat target/prosody.pid); stop with: stubs/stop-hosts.sh"
