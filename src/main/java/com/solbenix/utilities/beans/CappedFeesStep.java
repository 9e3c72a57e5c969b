/*
 * Describes one step of a stepped fee table: a lower and an upper bound held as doubles, the fixed
 * fee tied to that range, and an int profile. ServiceFees keeps a list of these in its cappedFees
 * field. Nothing here checks that lowerStep is at most upperStep.
 */
package com.solbenix.utilities.beans;

@SuppressWarnings("unused")
public class CappedFeesStep {

    public int id;
    public int profile;
    public double lowerStep;
    public double upperStep;
    public double fixedFees;

    public double getFixedFees() {
        return fixedFees;
    }

    public int getId() {
        return id;
    }

    public double getLowerStep() {
        return lowerStep;
    }

    public int getProfile() {
        return profile;
    }

    public double getUpperStep() {
        return upperStep;
    }

    public void setFixedFees(double fixedFees) {
        this.fixedFees = fixedFees;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLowerStep(double lowerStep) {
        this.lowerStep = lowerStep;
    }

    public void setProfile(int profile) {
        this.profile = profile;
    }

    public void setUpperStep(double upperStep) {
        this.upperStep = upperStep;
    }

    @Override
    public String toString() {
        // Doubles print in Java's default form, so a fixed fee of 5 shows as fixedFees=5.0.
        // ServiceFees.toString embeds this text for each step in its list.
        final StringBuilder sb = new StringBuilder("CappedFeesStep{");
        sb.append("id=").append(id);
        sb.append(", profile=").append(profile);
        sb.append(", lowerStep=").append(lowerStep);
        sb.append(", upperStep=").append(upperStep);
        sb.append(", fixedFees=").append(fixedFees);
        sb.append('}');
        return sb.toString();
    }
}
