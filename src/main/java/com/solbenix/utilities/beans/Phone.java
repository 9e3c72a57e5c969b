/*
 * Holds one saved phone number with its name, operator text, int id and default flag. These are
 * exposed both as public fields and through getters and setters, and toString lists every field.
 */
package com.solbenix.utilities.beans;

@SuppressWarnings("unused")
public class Phone {

    public int id;
    public String name;
    public String phoneNo;
    public String phoneOprt;
    /**
     * Primitive, so it starts as false. getIsDefault boxes it, and setIsDefault unboxes its
     * argument, so passing null throws NullPointerException.
     */
    public boolean isDefault;

    public int getId() {
        return id;
    }

    public Boolean getIsDefault() {
        return isDefault;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public String getPhoneOprt() {
        return phoneOprt;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsDefault(Boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public void setPhoneOprt(String phoneOprt) {
        this.phoneOprt = phoneOprt;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Phone{");
        sb.append("id=").append(id);
        sb.append(", name='").append(name).append('\'');
        sb.append(", phoneNo='").append(phoneNo).append('\'');
        sb.append(", phoneOprt='").append(phoneOprt).append('\'');
        sb.append(", isDefault=").append(isDefault);
        sb.append('}');
        return sb.toString();
    }
}
