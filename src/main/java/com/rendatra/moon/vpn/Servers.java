package com.rendatra.moon.vpn;

/**
 * One server entry: address, flag image, OpenVPN config text, and the country name in two forms.
 * Every field is public and also has plain accessors.
 */
public class Servers {

    public String ip;
    public String flag;
    public String config;
    public String coutry;
    public String coutry_en;

    /**
     * Values are stored as given, with no checks for null or empty.
     */
    public Servers(String ip, String flag, String config, String coutry, String coutry_en) {
        this.ip = ip;
        this.flag = flag;
        this.config = config;
        this.coutry = coutry;
        this.coutry_en = coutry_en;
    }


    public void setCoutry(String coutry) {
        this.coutry = coutry;
    }

    public void setCoutry_en(String coutry_en) {
        this.coutry_en = coutry_en;
    }




    public String getCoutry() {
        return coutry;
    }


    public String getCoutry_en() {
        return coutry_en;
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
