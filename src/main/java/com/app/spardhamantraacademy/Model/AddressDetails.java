/*
 * Serializable address record made of locality, area, pincode, state, city, an id and a default
 * flag, all held as strings with getters and setters.
 */
package com.app.spardhamantraacademy.Model;

import java.io.Serializable;

public class AddressDetails implements Serializable {

    private String locality;
    private String area;
    private String pincode;
    private String state;
    private String city;
    private String address_id;
    /**
     * A string, so its true and false spelling is whatever the caller stores.
     */
    private String isdefault;

    /**
     * getAddress and setAddress read and write the area field, because the class has no field
     * named address.
     */
    public String getAddress() {
        return area;
    }

    public String getAddressId() {
        return address_id;
    }

    public String getCity() {
        return city;
    }

    public String getIsdefault() {
        return isdefault;
    }

    public String getLocality() {
        return locality;
    }

    public String getPinCode() {
        return pincode;
    }

    public String getState() {
        return state;
    }

    public void setAddress(String address) {
        this.area = address;
    }

    public void setAddressId(String address_id) {
        this.address_id = address_id;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setIsdefault(String isdefault) {
        this.isdefault = isdefault;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public void setPinCode(String pincode) {
        this.pincode = pincode;
    }

    public void setState(String state) {
        this.state = state;
    }
}
