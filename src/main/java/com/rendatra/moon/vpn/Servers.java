/*
 * Plain holder for one server entry: its ip, flag and config strings plus the country and
 * country_en names, set by the constructor and changeable through setters.
 */
package com.rendatra.moon.vpn;

public class Servers {

    public String ip;
    public String flag;
    public String config;
    public String country;
    public String country_en;

    /**
     * Arguments are stored as given, in the order ip, flag, config, country, country_en, with no
     * checks.
     */
    public Servers(String ip, String flag, String config, String country, String country_en) {
        this.ip = ip;
        this.flag = flag;
        this.config = config;
        this.country = country;
        this.country_en = country_en;
    }


    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountry_en(String country_en) {
        this.country_en = country_en;
    }




    public String getCountry() {
        return country;
    }


    public String getCountry_en() {
        return country_en;
    }





    public String getIp() {
        return ip;

    }

    public String getFlag() {
        return flag;
    }

    public String getConfig() {
        return config;
    }



    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setConfig(String config) {
        this.config = config;
    }


}
