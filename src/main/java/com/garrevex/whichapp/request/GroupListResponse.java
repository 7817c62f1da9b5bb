package com.garrevex.whichapp.request;

import com.garrevex.whichapp.json.GroupJsnElementPojo;

import java.util.List;

class GroupListResponse
{
   /**
    * Always returns null here, whatever JSON was parsed.
    */
   public List<GroupJsnElementPojo> getJabberids()
   {
      return null;
   }
}
