/*
 * Describes the fee setup of one service: a string id, a name, a percentage fee, a fixed fee and a
 * list of CappedFeesStep ranges. The class only stores these values and holds no rule for
 * combining them into an amount.
 */
package com.solbenix.utilities.beans;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class ServiceFees {
    public String id;
    public String name;
    public double percentageFee;
    public double fixedFee;
    /**
     * May be null. The setter stores the caller's list itself, so later changes to that list show
     * through here.
     */
    public ArrayList<CappedFeesStep> cappedFees;

    public ArrayList<CappedFeesStep> getCappedFees() {
        return cappedFees;
    }

    public double getFixedFee() {
        return fixedFee;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getPercentageFee() {
        return percentageFee;
    }

    public void setCappedFees(ArrayList<CappedFeesStep> cappedFees) {
        this.cappedFees = cappedFees;
    }

    public void setFixedFee(double fixedFee) {
        this.fixedFee = fixedFee;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPercentageFee(double percentageFee) {
        this.percentageFee = percentageFee;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ServiceFees{");
        sb.append("id='").append(id).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", percentageFee=").append(percentageFee);
        sb.append(", fixedFee=").append(fixedFee);
        // ArrayList.toString prints each step through CappedFeesStep.toString inside brackets, for
        // example [CappedFeesStep{id=1, ...}]. A null list prints as null.
        sb.append(", cappedFees=").append(cappedFees);
        sb.append('}');
        return sb.toString();
    }
}
