/*
 * Holds one saved payment card as public fields with paired accessors: id, name, PAN, expiry and
 * last balance. The virtual flag, expiry and balance are kept as text and are never parsed here.
 * Two flags differ in type: isValid is boxed and has no accessor, while isDefault is primitive but
 * exposed through Boolean accessors.
 */
package com.solbenix.utilities.beans;

@SuppressWarnings("unused")
public class Card {

    public int id;
    public String name;
    public String PAN;
    public String isVirtual;
    public String expDate;
    public String lastBalance;
    /**
     * Boxed, so it starts as null; it is read and written only through the field.
     */
    public Boolean isValid;
    public String bankLogo;
    /**
     * Primitive, so it starts as false; getIsDefault boxes it on the way out and setIsDefault
     * unboxes on the way in.
     */
    public boolean isDefault;

    public String getBankLogo() {
        return bankLogo;
    }

    public String getExpDate() {
        return expDate;
    }

    public int getId() {
        return id;
    }

    public Boolean getIsDefault() {
        return isDefault;
    }

    public String getIsVirtual() {
        return isVirtual;
    }

    public String getLastBalance() {
        return lastBalance;
    }

    public String getName() {
        return name;
    }

    public String getPAN() {
        return PAN;
    }

    public void setBankLogo(String bankLogo) {
        this.bankLogo = bankLogo;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Unboxing a null argument throws NullPointerException before the field is assigned.
     */
    public void setIsDefault(Boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setIsVirtual(String isVirtual) {
        this.isVirtual = isVirtual;
    }

    public void setLastBalance(String lastBalance) {
        this.lastBalance = lastBalance;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPAN(String PAN) {
        this.PAN = PAN;
    }

    @Override
    public String toString() {
        // Fields are appended in a fixed order; isValid and bankLogo are left out.
        final StringBuilder sb = new StringBuilder("Card{");
        sb.append("id=").append(id);
        sb.append(", name='").append(name).append('\'');
        sb.append(", PAN='").append(PAN).append('\'');
        sb.append(", isVirtual='").append(isVirtual).append('\'');
        sb.append(", expDate='").append(expDate).append('\'');
        sb.append(", isDefault=").append(isDefault);
        sb.append(", lastBalance='").append(lastBalance).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
