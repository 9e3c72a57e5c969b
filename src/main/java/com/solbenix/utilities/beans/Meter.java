/*
 * Holds one saved meter as public fields with paired getters and setters: an int id, a display
 * name, the meter number as text and a boxed default flag.
 */
package com.solbenix.utilities.beans;

@SuppressWarnings("unused")
public class Meter {

    public int id;
    public String name;
    public String meterNo;
    /**
     * Boxed, so it starts as null rather than false, and toString then prints isDefault=null. Any
     * caller that tests it in a condition must handle null.
     */
    public Boolean isDefault;

    public int getId() {
        return id;
    }

    public Boolean getIsDefault() {
        return isDefault;
    }

    public String getMeterNo() {
        return meterNo;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsDefault(Boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setMeterNo(String meterNo) {
        this.meterNo = meterNo;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Meter{");
        sb.append("id=").append(id);
        sb.append(", name='").append(name).append('\'');
        sb.append(", meterNo='").append(meterNo).append('\'');
        sb.append(", isDefault=").append(isDefault);
        sb.append('}');
        return sb.toString();
    }
}
