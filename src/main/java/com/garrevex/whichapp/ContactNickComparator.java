package com.garrevex.whichapp;

import com.garrevex.whichapp.dao.Contact;
import com.garrevex.whichapp.util.AppLogger;

import java.util.Comparator;

/**
 * Sorts contacts by nickname, ignoring case.
 */
final class ContactNickComparator implements Comparator<Contact> {
    private CreateGroupStepTwoActivity activity;

    ContactNickComparator(CreateGroupStepTwoActivity groupActivity) {
        this.activity = groupActivity;
    }

    @Override
    public final int compare(Contact first, Contact second) {
        int result;
        if(first.getNickName() != null && second.getNickName() != null) {
            result = first.getNickName().compareToIgnoreCase(second.getNickName());
        } else {
            // A null nickname sorts after every nickname, two null nicknames compare as equal, and
            // the JID of a contact with a null nickname is logged.
            String jid;
            if(first.getNickName() != null) {
                jid = second.getJid();
            } else {
                jid = first.getJid();
            }

            AppLogger.logE(this.activity.logTag, "errore nick null " + jid, CreateGroupStepTwoActivity.class);
            result = first.getNickName() != null ? -1 : (second.getNickName() != null ? 1 : 0);
        }

        return result;
    }
}
