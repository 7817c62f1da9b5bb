-- Stand-in admin API of the WhichApp XMPP host (loaded on the VirtualHost by prosody.cfg.lua),
-- used by the backend stand-in (stubs/backend). Plain HTTP on 127.0.0.1:5280, GET with query
-- parameters, users given by their jid local part; replies are "ok" or JSON, errors HTTP 4xx/5xx.
--   /whichapp_admin/account?user=U&password=P  create the account, or set its password
--   /whichapp_admin/delete?user=U              delete the account and drop it from its contacts' rosters
--   /whichapp_admin/friend?a=U1&b=U2           put U1 and U2 into each other's roster, subscription
--                                              both, pushed to online sessions with their presence
--   /whichapp_admin/rooms?jid=J                ["<room jid>",...] rooms where J is owner, admin or member
--   /whichapp_admin/room?jid=R                 {"created":<epoch ms>,"members":{"<jid>":"<affiliation>",...}}; 404 if none
--   /whichapp_admin/block?a=U1&b=U2&on=1|0     U1 blocks (1) or unblocks (0) U2 (BlockUser.aspx / UnblockUser.aspx):
--                                              while blocked, U2's messages to U1 are refused with an error;
--                                              a block takes U1 and U2 out of each other's roster, an
--                                              unblock makes them friends again as friend does

local st = require "util.stanza";
local json = require "util.json";
local formdecode = require "util.http".formdecode;
local jid_join = require "util.jid".join;
local jid_split = require "util.jid".split;
local usermanager = require "core.usermanager";
local rostermanager = require "core.rostermanager";

local host = module.host;
local muc_host = module:get_option_string("whichapp_muc_host", "conference." .. host);

module:depends("http");

local function muc()
	local h = prosody.hosts[muc_host];
	return h and h.modules.muc;
end

local function set_contact(user, contact_jid, subscription)
	local roster = rostermanager.load_roster(user, host);
	if subscription then
		local item = roster[contact_jid] or { groups = {} };
		item.subscription, item.ask = subscription, nil;
		roster[contact_jid] = item;
	else
		roster[contact_jid] = nil;
	end
	if roster[false] and roster[false].pending then
		roster[false].pending[contact_jid] = nil;
	end
	rostermanager.save_roster(user, host, roster, contact_jid);
	rostermanager.roster_push(user, host, contact_jid);
end

-- Sends the available presences of user's online resources to contact_jid's online resources.
local function share_presence(user, contact_jid)
	local bare_session = prosody.bare_sessions[jid_join(user, host)];
	if not bare_session then return; end
	for _, session in pairs(bare_session.sessions) do
		if session.presence then
			local p = st.clone(session.presence);
			p.attr.from, p.attr.to = session.full_jid, contact_jid;
			module:send(p);
		end
	end
end

local blocks = module:open_store("whichapp_blocks");

-- A message from a user its recipient has blocked is not delivered: the sender gets an error.
local function refuse_blocked(event)
	local origin, stanza = event.origin, event.stanza;
	local node, to_host = jid_split(stanza.attr.to);
	if origin.type ~= "c2s" or not node or to_host ~= host then return; end
	local blocked = blocks:get(node);
	if blocked and blocked[jid_join(origin.username, host)] then
		origin.send(st.error_reply(stanza, "cancel", "not-acceptable", "Blocked"));
		return true;
	end
end
module:hook("pre-message/bare", refuse_blocked, 10);
module:hook("pre-message/full", refuse_blocked, 10);

local handlers = {};

function handlers.block(q)
	if not q.a or not q.b then return 400; end
	local blocked = blocks:get(q.a) or {};
	blocked[jid_join(q.b, host)] = q.on == "1" or nil;
	blocks:set(q.a, blocked);
	if q.on ~= "1" then return handlers.friend(q); end
	set_contact(q.a, jid_join(q.b, host), nil);
	set_contact(q.b, jid_join(q.a, host), nil);
	return "ok";
end

function handlers.account(q)
	if not q.user or not q.password then return 400; end
	local ok, err;
	if usermanager.user_exists(q.user, host) then
		ok, err = usermanager.set_password(q.user, q.password, host);
	else
		ok, err = usermanager.create_user(q.user, q.password, host);
	end
	if not ok then return 500, tostring(err); end
	return "ok";
end

function handlers.delete(q)
	if not q.user then return 400; end
	local own_jid = jid_join(q.user, host);
	if usermanager.user_exists(q.user, host) then
		for contact_jid in pairs(rostermanager.load_roster(q.user, host)) do
			local node, contact_host = jid_split(contact_jid or "");
			if node and contact_host == host and usermanager.user_exists(node, host) then
				set_contact(node, own_jid, nil);
			end
		end
		local ok, err = usermanager.delete_user(q.user, host);
		if not ok then return 500, tostring(err); end
	end
	return "ok";
end

function handlers.friend(q)
	if not q.a or not q.b or q.a == q.b then return 400; end
	if not usermanager.user_exists(q.a, host) or not usermanager.user_exists(q.b, host) then
		return 404, "no such user";
	end
	local a_jid, b_jid = jid_join(q.a, host), jid_join(q.b, host);
	set_contact(q.a, b_jid, "both");
	set_contact(q.b, a_jid, "both");
	share_presence(q.a, b_jid);
	share_presence(q.b, a_jid);
	return "ok";
end

function handlers.rooms(q)
	if not q.jid or not muc() then return 400; end
	local result = {};
	for room in muc().all_rooms() do
		local affiliation = room:get_affiliation(q.jid);
		if affiliation == "owner" or affiliation == "admin" or affiliation == "member" then
			table.insert(result, room.jid);
		end
	end
	return json.encode_array(result);
end

function handlers.room(q)
	if not q.jid or not muc() then return 400; end
	local room = muc().get_room_from_jid(q.jid);
	if not room or room._data.destroyed then return 404, "no such room"; end
	local members = {};
	for jid, affiliation in room:each_affiliation() do
		if affiliation ~= "outcast" then members[jid] = affiliation; end
	end
	return json.encode({ created = room._data.whichapp_created or 0, members = members });
end

module:provides("http", {
	route = {
		["GET /*"] = function(event, path)
			local handler = handlers[path];
			if not handler then return 404; end
			local q = formdecode(event.request.url.query or "") or {};
			local status, body = handler(q);
			if type(status) == "number" then
				event.response.status_code = status;
				return body or tostring(status);
			end
			return status;
		end;
	};
});
