/*
 * Captures the generic type List<ContactWhithNumber> so Gson can rebuild such lists from JSON.
 */
package com.garrevex.whichapp;

import com.google.gson.reflect.TypeToken;
import com.garrevex.whichapp.json.ContactWhithNumber;

import java.util.List;

final class ContactWithNumberListType extends
		TypeToken<List<ContactWhithNumber>> {
}
