#!/bin/sh
# Stops the prosody started by stubs/start-hosts.sh (pid in target/prosody.pid).
cd "$(dirname "$0")/.."
if [ -f target/prosody.pid ]; then
	pid="$(cat target/prosody.pid)"
	kill "$pid" 2>/dev/null && while kill -0 "$pid" 2>/dev/null; do sleep 0.1; done
	rm -f target/prosody.pid
	echo "prosody stopped"
fi
