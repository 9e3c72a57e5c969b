/*
 * Holds one saved beneficiary card as public fields with matching getters and setters, so callers
 * may read or write either way. The valid flag has no accessor and is reached only through the
 * field.
 */
package com.solbenix.utilities.beans;

@SuppressWarnings("unused")
public class BeneficiaryCard {
    public int id;
    public String name;
    public String PAN;
    public String bankLogo;
    public boolean  valid;

    public String getBankLogo() {
        return bankLogo;
    }

    public int getId() {
        return id;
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

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPAN(String PAN) {
        this.PAN = PAN;
    }

    @Override
    public String toString() {
        // The text lists id, name and PAN only; bankLogo and valid never appear in it.
        final StringBuilder sb = new StringBuilder("BeneficiaryCard{");
        sb.append("id=").append(id);
        sb.append(", name='").append(name).append('\'');
        sb.append(", PAN='").append(PAN).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
