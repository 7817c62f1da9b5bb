/*
 * Gives the JSON shape of the subscribed-rooms reply: a jabberids list that GetSubscribedRoomsTask
 * deserializes and iterates.
 */
package com.garrevex.whichapp.request;

import com.garrevex.whichapp.json.GroupJsnElementPojo;

import java.util.List;

class GroupListResponse
{
   List<GroupJsnElementPojo> jabberids;

   public List<GroupJsnElementPojo> getJabberids()
   {
      return jabberids;
   }
}
