/*
 * Gathers one user's profile and everything linked to it: profile fields as strings plus an int
 * id, and lists of cards, meters, phones, reminders, beneficiary cards, phone wallets and service
 * fees. Each list is set and returned by reference, so a getter hands back the very list its
 * setter received, and a change made through either path is seen by both. Nothing is initialised,
 * so every list and string starts null and userID starts at 0. Reminder comes from
 * com.solbenix.services; PhoneWallet has no import, so it resolves in this package.
 */
package com.solbenix.utilities.beans;

import com.solbenix.services.Reminder;

import java.util.List;

/**
 * Unlike the other beans in this package, this class has no toString, so printing a User gives
 * Object's class-name-and-hash form.
 */
@SuppressWarnings("unused")
public class User {

    /**
     * Primitive, so an unset user reads as 0 rather than null.
     */
    public int userID;
    public String fullName;
    public String email;
    public String address;
    public String phone;
    /**
     * Kept as raw text with no parsing or format check, like gender, phone and appLock.
     */
    public String birthDate;
    public String gender;
    public String appLock;

    /**
     * None of these lists is created here, so code that adds to one must first check for null or
     * call its setter.
     */
    public List<Card> cards;
    public List<Meter> meters;
    public List<Phone> phones;
    public List<Reminder> reminders;
    public List<BeneficiaryCard> beneficiaryCards;
    public List<PhoneWallet> phonesWallets;
    public List<ServiceFees> serviceFees;

    public String getAddress() {
        return address;
    }

    public String getAppLock() {
        return appLock;
    }

    public List<BeneficiaryCard> getBeneficiaryCards() {
        return beneficiaryCards;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public List<Card> getCards() {
        return cards;
    }

    public String getEmail() {
        return email;
    }

    public String getFullName() {
        return fullName;
    }

    public String getGender() {
        return gender;
    }

    public List<Meter> getMeters() {
        return meters;
    }

    public String getPhone() {
        return phone;
    }

    public List<Phone> getPhones() {
        return phones;
    }

    public List<PhoneWallet> getPhonesWallets() {
        return phonesWallets;
    }

    public List<Reminder> getReminders() {
        return reminders;
    }

    public List<ServiceFees> getServiceFees() {
        return serviceFees;
    }

    public int getUserID() {
        return userID;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAppLock(String appLock) {
        this.appLock = appLock;
    }

    public void setBeneficiaryCards(List<BeneficiaryCard> beneficiaryCards) {
        this.beneficiaryCards = beneficiaryCards;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setCards(List<Card> cards) {
        this.cards = cards;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setMeters(List<Meter> meters) {
        this.meters = meters;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhones(List<Phone> phones) {
        this.phones = phones;
    }

    public void setPhonesWallets(List<PhoneWallet> phonesWallets) {
        this.phonesWallets = phonesWallets;
    }

    public void setReminders(List<Reminder> reminders) {
        this.reminders = reminders;
    }

    public void setServiceFees(List<ServiceFees> serviceFees) {
        this.serviceFees = serviceFees;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }
}
