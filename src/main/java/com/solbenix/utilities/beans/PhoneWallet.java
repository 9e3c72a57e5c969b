package com.solbenix.utilities.beans;

/**
 * A saved mobile wallet number.
 */
public class PhoneWallet {

    public int id;
    public String name;
    public String phoneNo;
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
}
