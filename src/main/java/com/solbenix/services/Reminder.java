/*
 * Plain mutable holder for one reminder: amount, title, date, time, repeat settings, active flag,
 * phone and identifier as strings, plus two int ids, _ID and ServiceId. All fields are public, so
 * the getters and setters are only an optional way in, with no checks or conversions.
 */
package com.solbenix.services;

import androidx.annotation.NonNull;

public class Reminder{

    public String amount;
    public String title;
    public String date;
    public String time;
    public String repeat;
    public String repeat_no;
    public String repeat_type;
    public String active;
    public String phone;
    public String identifier;
    /**
     * Read and written through getId and setId; stays 0 until set.
     */
    public int _ID;
    public int ServiceId;


    // Empty constructor
    public Reminder(){

    }

    public int getId() {
        return this._ID;
    }



    public void setId(int id) {
        this._ID = id;
    }

    public  String getIdentifier() {
        return identifier;
    }

    public  void setPhone(String phone) {
        this.phone = phone;
    }
     public  String getPhone() {
        return phone;
    }


     public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
    public  String getTitle() {
        return title;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
    public  String getAmount() {
        return amount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }


    public void setDate(String date) {
        this.date = date;
    }
    public  String getTime() {
        return time;
    }


    public void setTime(String time) {
        this.time = time;
    }

    public  String getRepeat() {
        return repeat;
    }


    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }
    public  String getRepeat_no() {
        return repeat_no;
    }

    public void setRepeat_no(String repeat_no) {
        this.repeat_no = repeat_no;
    }
    public  String getRepeatType() {
        return repeat_type;
    }


    public void setRepeatType(String repeat_type) {
        this.repeat_type = repeat_type;
    }
    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    /**
     * Despite its parameter name, this writes ServiceId and leaves the _ID field unchanged.
     */
    public void setServiceId(int _ID) {ServiceId = _ID;}

    public int getServiceId(){
        return ServiceId;
    }

    @NonNull
    @Override
    public String toString() {
        // Lists every field except ServiceId, and unset strings print as "null".
        final StringBuilder sb = new StringBuilder("Reminder{");
        sb.append("_ID=").append(_ID);
        sb.append(", AMOUNT='").append(amount).append('\'');
        sb.append(", PHONE='").append(phone).append('\'');
        sb.append(", IDENTIFIER='").append(identifier).append('\'');
        sb.append(", KEY_TITLE='").append(title).append('\'');
        sb.append(", KEY_DATE='").append(date).append('\'');
        sb.append(", KEY_TIME='").append(time).append('\'');
        sb.append(", KEY_REPEAT='").append(repeat).append('\'');
        sb.append(", KEY_REPEAT_NO=").append(repeat_no).append('\'');
        sb.append(", KEY_REPEAT_TYPE='").append(repeat_type).append('\'');
        sb.append(", KEY_ACTIVE='").append(active).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
