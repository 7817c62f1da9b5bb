package com.garrevex.whichapp.dao;

import de.a.a.f;

/**
 * Descriptors for the five columns, numbered 0 to 4 in createTable order. Only Id is marked true,
 * matching the PRIMARY KEY.
 */
public class ToReSendOperationsDao$Properties {
    
        public final static f Id = new f(0, Long.class, "id", true, "_id");
        public final static f Type = new f(1, Integer.class, "type", false, "TYPE");
        public final static f Value = new f(2, String.class, "value", false, "VALUE");
        public final static f ForeingKey = new f(3, Long.class, "foreingKey", false, "FOREING_KEY");
        public final static f ForeingKeyValue = new f(4, String.class, "foreingKeyValue", false, "FOREING_KEY_VALUE");

}
