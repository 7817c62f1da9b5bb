/*
 * Holds the data of one row of the TO_RE_SEND_OPERATIONS table: a Long id, an Integer type, a
 * String value and two foreingKey fields, all of which may be null. ToReSendOperationsDao creates
 * it through the five-argument constructor and writes it back to the table by reading its getters.
 */
package com.garrevex.whichapp.dao;

public class ToReSendOperations {

    private Long id;
    private Integer type;
    private String value;
    private Long foreingKey;
    private String foreingKeyValue;

    public ToReSendOperations() {
    }

    /**
     * Argument order matches the column order that ToReSendOperationsDao.readEntity reads in.
     */
    public ToReSendOperations(Long id, Integer type, String value, Long foreingKey, String foreingKeyValue) {
        this.id = id;
        this.type = type;
        this.value = value;
        this.foreingKey = foreingKey;
        this.foreingKeyValue = foreingKeyValue;
    }

    public Long getForeingKey() {
        return foreingKey;
    }

    public String getForeingKeyValue() {
        return foreingKeyValue;
    }

    public Long getId() {
        return id;
    }

    public Integer getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setForeingKey(Long foreingKey) {
        this.foreingKey = foreingKey;
    }

    public void setForeingKeyValue(String foreingKeyValue) {
        this.foreingKeyValue = foreingKeyValue;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
