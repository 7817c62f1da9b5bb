/*
 * Carries a creationdate string and a list of GroupContantPojo participants, with no logic beyond
 * accessors.
 */
package com.garrevex.whichapp.json;

import java.util.ArrayList;
import java.util.List;

public class ContactDataPojo extends Response {

    String creationdate;
    List<GroupContantPojo> participants;

    /**
     * Starting with an empty list lets callers iterate without a null check; setParticipants can
     * still replace it with null.
     */
    public ContactDataPojo() {
        this.participants = new ArrayList<>();
    }

    public String getCreationdate() {
        return creationdate;
    }

    public List<GroupContantPojo> getParticipants() {
        return participants;
    }

    public void setCreationdate(String creationdate) {
        this.creationdate = creationdate;
    }

    public void setParticipants(List<GroupContantPojo> participants) {
        this.participants = participants;
    }
}
