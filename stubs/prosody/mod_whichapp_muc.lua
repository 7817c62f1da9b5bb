-- Stand-in for the WhichApp server's room handling (loaded on the MUC component by prosody.cfg.lua):
-- - the room configuration form offers muc#roomconfig_roomowners (the app's CreateRoomTask answers
--   it; prosody's own form lacks it), and the submitted owners become room owners;
-- - a room remembers when it was created (room._data.whichapp_created, epoch ms), read by the
--   backend stand-in for GetRoomParticipantsAndroid through mod_whichapp_admin;
-- - the app's RemoveIQ (<iq type='set' to='room'><x xmlns='whichapp'>RIMUOVI</x></iq>, sent when a
--   user leaves a group) drops the sender's membership;
-- - in a room creator's self-presence the status 201 (room created) comes last: Smack 4.0.7's MUCUser
--   keeps only the last <status/>, and MultiUserChat.create fails unless that is 201 (prosody puts
--   110 after it).

local st = require "util.stanza";
local jid_bare = require "util.jid".bare;

module:hook("muc-config-form", function(event)
	local owners = {};
	for jid in event.room:each_affiliation("owner") do
		table.insert(owners, jid);
	end
	table.insert(event.form, {
		name = "muc#roomconfig_roomowners";
		type = "jid-multi";
		label = "Room owners";
		value = owners;
	});
end, 80);

module:hook("muc-config-submitted/muc#roomconfig_roomowners", function(event)
	for _, jid in ipairs(event.value or {}) do
		if event.room:get_affiliation(jid) ~= "owner" then
			event.room:set_affiliation(true, jid, "owner", "Room owner");
		end
	end
end);

module:hook("muc-room-created", function(event)
	event.room._data.whichapp_created = os.time() * 1000;
end);

module:hook("iq-set/bare/whichapp:x", function(event)
	local origin, stanza = event.origin, event.stanza;
	local room = module:depends("muc").get_room_from_jid(jid_bare(stanza.attr.to));
	if not room then
		origin.send(st.error_reply(stanza, "cancel", "item-not-found"));
		return true;
	end
	local from = jid_bare(stanza.attr.from);
	if room:get_affiliation(from) then
		room:set_affiliation(true, from, "none", "Left the group");
		room:save(true);
	end
	origin.send(st.reply(stanza));
	return true;
end);

local room_mt = module:depends("muc").room_mt;
local route_stanza = room_mt.route_stanza;

function room_mt.route_stanza(room, stanza)
	local x = stanza.name == "presence" and stanza:get_child("x", "http://jabber.org/protocol/muc#user");
	if x then
		local created = false;
		x:maptags(function(tag)
			if tag.name == "status" and tag.attr.code == "201" then
				created = true;
				return nil;
			end
			return tag;
		end);
		if created then
			x:tag("status", { code = "201" }):up();
		end
	end
	return route_stanza(room, stanza);
end

function module.unload()
	room_mt.route_stanza = route_stanza;
end
