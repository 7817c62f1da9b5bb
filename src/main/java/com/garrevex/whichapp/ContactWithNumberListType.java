package com.garrevex.whichapp;

import com.google.a.c.a;
import com.garrevex.whichapp.json.ContactWhithNumber;

import java.util.List;

/**
 * The generic argument List<ContactWhithNumber> is the only thing this subclass adds.
 */
final class ContactWithNumberListType extends
		a<List<ContactWhithNumber>> {
	ContactWithNumberListType(ContactsActivity contactsActivity) {
	}
}
