/*
 * Captures the generic type List<BlockedUsersElementJsnPojo> so Gson can deserialize a JSON array
 * into it.
 */
package com.garrevex.whichapp;

import com.google.gson.reflect.TypeToken;
import com.garrevex.whichapp.json.BlockedUsersElementJsnPojo;

import java.util.List;

final class BlockedUsersTypeToken extends TypeToken<List<BlockedUsersElementJsnPojo>>
{
}
