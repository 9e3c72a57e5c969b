package com.solbenix.utilities.beans;

/**
 * A saved mobile wallet number: a saved number like Phone, whose operator stays unset.
 */
public class PhoneWallet extends Phone {
}
