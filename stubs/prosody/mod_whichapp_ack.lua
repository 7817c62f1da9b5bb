-- Stand-in for the WhichApp server's message ack (loaded on the VirtualHost by prosody.cfg.lua).
-- For every message the server accepts from a client (one-to-one or to a MUC room) the sender's
-- session gets
--   <iq type='set' to='<sender full jid>'><ack xmlns='whichapp'>PACKET-ID</ack></iq>
-- where PACKET-ID is the id of the message stanza; the app's AckIQProvider reads the ack text and
-- AckPacketListener marks the message with that packet id SENT.
-- The ack leaves after whichapp_ack_delay seconds (default 0.5), as over a real network: the app
-- stores ACK_WAITING only after its send call returns, so an ack arriving before that is lost.

local st = require "util.stanza";
local new_id = require "util.id".short;

local delay = module:get_option_number("whichapp_ack_delay", 0.5);

local function send_ack(event)
	local origin, stanza = event.origin, event.stanza;
	local id = stanza.attr.id;
	if origin.type ~= "c2s" or not origin.full_jid or not id or stanza.attr.type == "error" then
		return;
	end
	local ack = st.iq({ type = "set", id = "ack" .. new_id(), from = module.host, to = origin.full_jid })
		:tag("ack", { xmlns = "whichapp" }):text(id):up();
	module:add_timer(delay, function()
		module:send(ack);
	end);
end

module:hook("pre-message/bare", send_ack, -100);
module:hook("pre-message/full", send_ack, -100);
module:hook("pre-message/host", send_ack, -100);
