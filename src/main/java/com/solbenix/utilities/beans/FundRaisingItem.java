/*
 * Carries one fundraising case for display: title, description, case number, image and banner
 * references, a donation count as text, target and current amounts as ints, and an expiration date
 * as text. It implements Serializable, and every field is a String or an int. The single
 * constructor fills all nine fields, so no empty instance can be made; setters change single
 * fields afterwards.
 */
package com.solbenix.utilities.beans;

import java.io.Serializable;

@SuppressWarnings("all")
public class FundRaisingItem implements Serializable {
    public String caseTitle;
    public String caseDescription;
    public int caseNo;
    public String image;
    /**
     * Kept as text, unlike the two int amounts, so a caller must parse it before doing any
     * arithmetic.
     */
    public String numberOfDonations;
    public int targetAmount;
    public int currentAmount;
    public String bannerImage;
    public String expirationDate;



    /**
     * Arguments map by position: image comes before numberOfDonations, and bannerImage and
     * expirationDate come last. Swapping two String arguments still compiles but stores the values
     * in the wrong fields. No argument is checked, so null strings and any int are kept, including
     * a currentAmount above targetAmount.
     */
    public FundRaisingItem(String caseTitle, String caseDescription, int caseNo, String image, String numberOfDonations, int targetAmount, int currentAmount, String bannerImage, String expirationDate) {
        this.caseTitle = caseTitle;
        this.caseDescription = caseDescription;
        this.caseNo = caseNo;
        this.image = image;
        this.numberOfDonations = numberOfDonations;
        this.targetAmount = targetAmount;
        this.currentAmount = currentAmount;
        this.bannerImage=bannerImage;
        this.expirationDate=expirationDate;



    }


    public String getBannerImage() {
        return bannerImage;
    }

    public String getCaseDescription() {
        return caseDescription;
    }

    public int getCaseNo() {
        return caseNo;
    }

    public String getCaseTitle() {
        return caseTitle;
    }

    public int getCurrentAmount() {
        return currentAmount;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public String getImage() {
        return image;
    }

    public String getNumberOfDonations() {
        return numberOfDonations;
    }

    public int getTargetAmount() {
        return targetAmount;
    }

    public void setBannerImage(String bannerImage) {
        this.bannerImage = bannerImage;
    }

    public void setCaseDescription(String caseDescription) {
        this.caseDescription = caseDescription;
    }

    public void setCaseNo(int caseNo) {
        this.caseNo = caseNo;
    }

    public void setCaseTitle(String caseTitle) {
        this.caseTitle = caseTitle;
    }

    public void setCurrentAmount(int currentAmount) {
        this.currentAmount = currentAmount;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setNumberOfDonations(String numberOfDonations) {
        this.numberOfDonations = numberOfDonations;
    }

    public void setTargetAmount(int targetAmount) {
        this.targetAmount = targetAmount;
    }
}
