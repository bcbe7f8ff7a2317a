/* Stand-in for the AMap location SDK (com.amap.api.location): not the real library. A device stand-in: the fix comes
 * from Android's LocationManager, and district, city, province and adcode from the stand-in server's place data. */
package com.amap.api.location;

public class AMapLocation {
    private final String province, city, district, adCode, cityCode;

    AMapLocation(String province, String city, String district, String adCode, String cityCode) {
        this.province = province;
        this.city = city;
        this.district = district;
        this.adCode = adCode;
        this.cityCode = cityCode;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getCityCode() {
        return cityCode;
    }
}
