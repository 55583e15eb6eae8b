/*
 * Carries one server's details from the loaded list to the rows of the location sheet. Names,
 * connection fields and drawable ids are fixed at construction, and a ping text can be filled in
 * later.
 */
package com.android.jrsworld;

/**
 * One server row of the location sheet. On HomeActivity city_name holds the flag code, on
 * HomeOldActivity the state; RecyclerAdapter loads the row's flag drawable by it.
 */
public class TempModel {
    private final String country_name, city_name, countrycode, ip, password, username;
    /**
     * Package-private with no getter, so code in the same package reads the field directly.
     */
    final int flag_img;
    private final int countryCodeImg, status;
    /**
     * The only mutable field. Until setPingValue runs, getPingValue returns "" rather than null.
     */
    private String pingValue = "";

    /**
     * The eighth argument is -1 in every call and is not kept.
     */
    public TempModel(String country_name, String city_name, String countrycode, String ip, String password,
                     String username, int flag_img, int unused, int countryCodeImg, int status) {
        this.country_name = country_name;
        this.city_name = city_name;
        this.countrycode = countrycode;
        this.ip = ip;
        this.password = password;
        this.username = username;
        this.flag_img = flag_img;
        this.countryCodeImg = countryCodeImg;
        this.status = status;
    }

    public String getCountry_name() {
        return country_name;
    }

    public String getCity_name() {
        return city_name;
    }

    public String getCountrycode() {
        return countrycode;
    }

    public String getIp() {
        return ip;
    }

    public String getPassword() {
        return password;
    }

    public String getUsername() {
        return username;
    }

    public int getCountryCodeImg() {
        return countryCodeImg;
    }

    public int getStatus() {
        return status;
    }

    public String getPingValue() {
        return pingValue;
    }

    public void setPingValue(String pingValue) {
        this.pingValue = pingValue;
    }
}
