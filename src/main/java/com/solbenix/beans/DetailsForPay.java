/*
 * Carries a payment summary between Android components as a Parcelable: two string lists, an
 * amount and a fee. Screens fill it through the numeric, string or list setters. writeToParcel
 * flattens it and CREATOR rebuilds it, reading the four fields in the same order they were
 * written.
 */
package com.solbenix.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DetailsForPay implements Parcelable{
	/**
	 * Starts empty, so an object whose lists are never set still parcels two empty lists rather
	 * than null.
	 */
	public List<String> keys = new ArrayList<String>();
	public List<String> values =new ArrayList<String>();
	public double amount;
	public double fees;
	
	public double getAmount() {
		return amount;
	}
	public double getFees() {
		return fees;
	}
	public List<String> getKeys() {
		return keys;
	}
	public List<String> getValues() {
		return values;
	}
	
	public void setAmount(double amount){
		this.amount=amount;
	}
	public void setFees(double fees){
		this.fees=fees;
	}
	// String and list forms some screens use: the amount and fees as numeric text, the titles as keys and values.
	public void setAmount(String amount){ setAmount(Double.parseDouble(amount)); }
	/**
	 * Double.parseDouble throws NumberFormatException for text such as "12,5" or "" and
	 * NullPointerException for null; the fee is then left unchanged.
	 */
	public void setFees(String fees){ setFees(Double.parseDouble(fees)); }
	public void setServiceFees(String fees){ setFees(fees); }
	public void setHeadTitles(List<String> keys){ setKeys(keys); }
	public void setBodyTitles(List<String> values){ setValues(values); }
	
	/**
	 * Stores the caller's list itself, not a copy, so later edits the caller makes to that list
	 * are seen here.
	 */
	public void setKeys(List<String> keys){
		this.keys=keys;
	}
	public void setValues(List<String> values){
		this.values=values;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order keys, values, amount, fees is the parcel layout; createFromParcel reads in
		// exactly this order, and swapping two of these lines would, for example, put the fee into
		// amount.
		dest.writeStringList(keys);
		dest.writeStringList(values);
		dest.writeDouble(amount);
		dest.writeDouble(fees);
		
	}
	public static final Parcelable.Creator<DetailsForPay> CREATOR = new
	 Parcelable.Creator<DetailsForPay>() {
	 public DetailsForPay createFromParcel (Parcel in) {
		 DetailsForPay p=new DetailsForPay();
		 List<String> temp = new ArrayList<String>();
		 List<String> temp1 = new ArrayList<String>();
		 // readStringList fills the fresh lists passed in, so each rebuilt object owns its own
		 // lists.
		 in.readStringList(temp);
		 in.readStringList(temp1);
		 p.setKeys(temp);
		 p.setValues(temp1);
		 p.setAmount(in.readDouble());
		 p.setFees(in.readDouble());
	 return p;
	 }
	 public DetailsForPay[] newArray(int size) {
	 return new DetailsForPay[size];
	 }
	};
	@Override
	public String toString() {
		return "DetailsForPay{" +
				"keys=" + keys +
				", values=" + values +
				", amount=" + amount +
				", fees=" + fees +
				'}';
	}
}
