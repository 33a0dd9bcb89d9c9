/*
 * Holds a snapshot of app and device identity as nested plain beans. The outer object pairs an
 * AppInfo with a DeviceInfo, and DeviceInfo groups Android identifiers, a BaseInfo of hardware and
 * system fields, and iOS identifiers. Nothing is computed here: callers fill each part through its
 * setter and read it back through its getter. Every reference field stays null until set. Android
 * and iOS blocks sit side by side in one DeviceInfo, and the type does not force a choice between
 * them.
 */
package com.xq.shoujisuo.utils;

import java.io.Serializable;

public class AppDeviceInfo implements Serializable {
    /**
     * Fixed at 1L so the serialized form keeps the same class version while fields change.
     * Changing it makes streams written with the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private AppInfo appInfo;
    /**
     * Both parts start null, so an AppDeviceInfo built without calling the setters returns null
     * from both getters.
     */
    private DeviceInfo deviceInfo;

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * App identity block. It is a static nested class, so instances can be created without an
     * outer AppDeviceInfo.
     */
    public static class AppInfo {
        private String name;
        private String pkgName;
        /**
         * Primitive int, so an unset version reads as 0 and can't be told apart from an explicit
         * 0.
         */
        private int version;

        public String getName() {
            return name;
        }

        public String getPkgName() {
            return pkgName;
        }

        public int getVersion() {
            return version;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPkgName(String pkgName) {
            this.pkgName = pkgName;
        }

        public void setVersion(int version) {
            this.version = version;
        }
    }

    /**
     * Device block. All of its fields are reference types, so each stays null until its setter
     * runs; nothing here fills defaults.
     */
    public static class DeviceInfo {
        private AndroidInfo androidInfo;
        private BaseInfo baseInfo;
        /**
         * Kept as the caller gives it; nothing in this class generates or checks it.
         */
        private String deviceUuid;
        private IosInfo iosInfo;
        /**
         * Boxed Integer, so getOs can return null. Unboxing that null into an int throws
         * NullPointerException.
         */
        private Integer os;

        public AndroidInfo getAndroidInfo() {
            return androidInfo;
        }

        public BaseInfo getBaseInfo() {
            return baseInfo;
        }

        public String getDeviceUuid() {
            return deviceUuid;
        }

        public IosInfo getIosInfo() {
            return iosInfo;
        }

        public Integer getOs() {
            return os;
        }

        public void setAndroidInfo(AndroidInfo androidInfo) {
            this.androidInfo = androidInfo;
        }

        public void setBaseInfo(BaseInfo baseInfo) {
            this.baseInfo = baseInfo;
        }

        public void setDeviceUuid(String deviceUuid) {
            this.deviceUuid = deviceUuid;
        }

        public void setIosInfo(IosInfo iosInfo) {
            this.iosInfo = iosInfo;
        }

        public void setOs(Integer os) {
            this.os = os;
        }

        /**
         * Android identifiers, stored as strings exactly as set; no format is checked.
         */
        public static class AndroidInfo {
            private String androidId;
            private String oaid;

            public String getAndroidId() {
                return androidId;
            }

            public String getOaid() {
                return oaid;
            }

            public void setAndroidId(String androidId) {
                this.androidId = androidId;
            }

            public void setOaid(String oaid) {
                this.oaid = oaid;
            }
        }

        /**
         * Hardware and system descriptors. String fields are stored verbatim, while dpi, sh and sw
         * are boxed, so an unset value is null rather than 0 or 0.0.
         */
        public static class BaseInfo {
            private String brand;
            private String compileTime;
            private Float dpi;
            private String imei;
            private String imsi;
            private String model;
            private String osv;
            private String romVersion;
            private String serialNo;
            private Integer sh;
            private String ssid;
            private Integer sw;
            private String ua;
            private String wifiMac;

            public String getBrand() {
                return brand;
            }

            public String getCompileTime() {
                return compileTime;
            }

            public Float getDpi() {
                return dpi;
            }

            public String getImei() {
                return imei;
            }

            public String getImsi() {
                return imsi;
            }

            public String getModel() {
                return model;
            }

            public String getOsv() {
                return osv;
            }

            public String getRomVersion() {
                return romVersion;
            }

            public String getSerialNo() {
                return serialNo;
            }

            public Integer getSh() {
                return sh;
            }

            public String getSsid() {
                return ssid;
            }

            public Integer getSw() {
                return sw;
            }

            public String getUa() {
                return ua;
            }

            public String getWifiMac() {
                return wifiMac;
            }

            public void setBrand(String brand) {
                this.brand = brand;
            }

            public void setCompileTime(String compileTime) {
                this.compileTime = compileTime;
            }

            public void setDpi(Float dpi) {
                this.dpi = dpi;
            }

            public void setImei(String imei) {
                this.imei = imei;
            }

            public void setImsi(String imsi) {
                this.imsi = imsi;
            }

            public void setModel(String model) {
                this.model = model;
            }

            public void setOsv(String osv) {
                this.osv = osv;
            }

            public void setRomVersion(String romVersion) {
                this.romVersion = romVersion;
            }

            public void setSerialNo(String serialNo) {
                this.serialNo = serialNo;
            }

            public void setSh(Integer sh) {
                this.sh = sh;
            }

            public void setSsid(String ssid) {
                this.ssid = ssid;
            }

            public void setSw(Integer sw) {
                this.sw = sw;
            }

            public void setUa(String ua) {
                this.ua = ua;
            }

            public void setWifiMac(String wifiMac) {
                this.wifiMac = wifiMac;
            }
        }

        /**
         * iOS identifiers, held next to AndroidInfo in the same DeviceInfo; either block may be
         * set or left null on its own.
         */
        public static class IosInfo {
            private String idfa;
            private String idfv;

            public String getIdfa() {
                return idfa;
            }

            public String getIdfv() {
                return idfv;
            }

            public void setIdfa(String idfa) {
                this.idfa = idfa;
            }

            public void setIdfv(String idfv) {
                this.idfv = idfv;
            }
        }
    }
}
