-- Stand-in XMPP host for the tests and the local run: Debian's prosody 0.12 serving
-- messages.chatservice.example (c2s on 127.0.0.1:5222, STARTTLS required, PLAIN over TLS)
-- and the MUC component conference.messages.chatservice.example.
--
-- Runs in the foreground (prosody 0.12 daemonizes only with -D).
-- Start (from the project dir):  stubs/start-hosts.sh
--   or by hand:  WHICHAPP_DIR=$PWD prosody --config $PWD/stubs/prosody/prosody.cfg.lua
-- Environment:
--   WHICHAPP_DIR            project dir (default: current dir); certificate and modules are read from
--                           $WHICHAPP_DIR/stubs/prosody, logs and pid go to $WHICHAPP_DIR/target
--   WHICHAPP_PROSODY_DATA   data dir (default: $WHICHAPP_DIR/target/prosody-data)
-- Accounts: prosodyctl --config $PWD/stubs/prosody/prosody.cfg.lua register <user> messages.chatservice.example <password>
-- The backend stand-in manages accounts, rosters and reads room memberships through
-- mod_whichapp_admin on http://127.0.0.1:5280/whichapp_admin/ (see that module).

local project = os.getenv("WHICHAPP_DIR") or os.getenv("PWD") or "."
local stubs = project .. "/stubs/prosody"
local target = project .. "/target"

run_as_root = true
pidfile = target .. "/prosody.pid"
data_path = os.getenv("WHICHAPP_PROSODY_DATA") or (target .. "/prosody-data")
plugin_paths = { stubs }
certificates = stubs

log = {
	info = target .. "/prosody.log";
	error = target .. "/prosody.err";
}

admins = { }

modules_enabled = {
	"roster"; "saslauth"; "tls"; "disco"; "vcard"; "private"; "offline";
	"ping"; "time"; "version"; "uptime"; "posix"; "http";
	"whichapp_ack"; "whichapp_admin";
}
-- presence, message, iq and c2s are loaded by prosody itself.
modules_disabled = { "s2s" }

-- Seconds between accepting a client's message and sending it the whichapp ack (mod_whichapp_ack).
whichapp_ack_delay = 0.5

-- Only local c2s, no s2s, plain HTTP on loopback for the backend's admin calls.
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_interfaces = { "127.0.0.1" }
s2s_ports = { }
http_ports = { 5280 }
http_interfaces = { "127.0.0.1" }
https_ports = { }
http_default_host = "messages.chatservice.example"

c2s_require_encryption = true
s2s_require_encryption = false
authentication = "internal_plain"
storage = "internal"

ssl = {
	certificate = stubs .. "/chatservice.crt";
	key = stubs .. "/chatservice.key";
}

VirtualHost "messages.chatservice.example"
	ssl = {
		certificate = stubs .. "/chatservice.crt";
		key = stubs .. "/chatservice.key";
	}

Component "conference.messages.chatservice.example" "muc"
	modules_enabled = { "whichapp_muc" }
	restrict_room_creation = false
	muc_room_default_persistent = true
	muc_room_default_public = false
	muc_room_default_members_only = false
	muc_room_locking = true
	muc_tombstones = false
	ssl = {
		certificate = stubs .. "/chatservice.crt";
		key = stubs .. "/chatservice.key";
	}
