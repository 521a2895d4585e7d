/*
 * Resolves the device's last known position into coordinates and a street address. Setting a
 * callback starts the lookup. It picks an enabled provider, preferring network over GPS, and reads
 * only that provider's cached fix; it does not request fresh updates. It reports latitude and
 * longitude to the callback, then reverse-geocodes the point. The address parts go into MyAddr's
 * static fields and are saved through ToolsStorage under the key "location" before onGetAddress is
 * called. If no provider is enabled or no fix is cached, the method returns quietly and neither
 * callback is called.
 */
package io.aldalio.door.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import io.aldalio.door.ToolsStorage;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class GPSLocation {
    /**
     * volatile is needed for the double-checked locking in getInstance to publish a fully
     * constructed instance.
     */
    private static volatile GPSLocation uniqueInstance;

    private LocationManager locationManager;
    private AddressCallback addressCallback;

    /**
     * Only the Context given on the first getInstance call is stored; contexts passed on later
     * calls are ignored.
     */
    private Context mContext;

    /**
     * Static and overwritten on every lookup, so the newest fix replaces the last one.
     */
    private static Location location;

    public AddressCallback getAddressCallback() {
        return addressCallback;
    }

    /**
     * The whole lookup, including the blocking Geocoder call, runs on the calling thread before
     * this method returns.
     */
    public void setAddressCallback(AddressCallback addressCallback) {
        this.addressCallback = addressCallback;
        getLocation();
    }

    public static GPSLocation getInstance(Context c) {
        if (uniqueInstance == null) {
            synchronized (GPSLocation.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new GPSLocation(c);

                }
            }
        }
        return uniqueInstance;
    }

    private GPSLocation(Context c){
        mContext = c;
    }

    // 优先选择网络定位,其次GPS定位
    private void getLocation() {
        locationManager = (LocationManager) mContext
                .getSystemService(Context.LOCATION_SERVICE);
        // With true, only providers that are currently enabled are returned.
        List<String> providers = locationManager.getProviders(true);
        String locationProvider = null;
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            locationProvider = LocationManager.NETWORK_PROVIDER;
            Log.i("gpslocaion", "=====NETWORK_PROVIDER=====");
        }else if (providers.contains(LocationManager.GPS_PROVIDER)) {
            locationProvider = LocationManager.GPS_PROVIDER;
            Log.i("gpslocaion", "=====GPS_PROVIDER=====");
        }else {
            Log.i("gpslocaion", "=====NO_PROVIDER=====");
            return;
        }

        // 获取位置信息
        location = locationManager.getLastKnownLocation(locationProvider);
        // A null fix means the provider has no cached position yet.
        if (location == null) {
            location = locationManager.getLastKnownLocation(locationProvider);
            Log.i("gpslocaion","location first is null");
            if(location == null){
                Log.i("gpslocaion","location is null");
                return;
            }
        }
        // 地址解析
        showLocation();
    }

    // 得到位置信息
    private void showLocation() {
        // 取经度,纬度
        double longitude = location.getLongitude();
        double latitude = location.getLatitude();
        // 回调结果
        if (addressCallback != null) {
            // Coordinates are reported before geocoding, so the caller gets them even when the
            // address lookup fails.
            addressCallback.onGetLocation(latitude, longitude);
        }
        // 地址逆向解析
        getAddress(latitude, longitude);
    }

    // 地址逆向解析
    private void getAddress(double latitude, double longitude) {
        // The default locale makes place names come back in the device's language.
        Geocoder gc = new Geocoder(mContext, Locale.getDefault());
        try {
            // Asks for at most one match; an empty list makes get(0) throw, which the catch below
            // swallows, so onGetAddress is not called.
            List<Address> locationList = gc.getFromLocation(latitude, longitude, 1);
            if (locationList != null) {
                Address address = locationList.get(0);//得到Address实例

                String countryName = address.getCountryName();//得到国家名称，比如：中国
                String countryCode = address.getCountryCode();//得到国家代码，比如：CN
                // Objects.toString with "" turns a null part into an empty string, so the joined
                // text never contains "null".
                String adminArea = Objects.toString(address.getAdminArea(), "");//得到省份，比如：山西省
                String locality = Objects.toString(address.getLocality(), "");//得到城市名称，比如:太原市
                String subLocality = Objects.toString(address.getSubLocality(), "");//得到区县名称，比如：迎泽区
                String featureName = Objects.toString(address.getFeatureName(), "");//得到商圈
                MyAddr.setLongitudeLatitude(longitude, latitude);
                // Parts are joined with no separator, e.g. adminArea "A", locality "B",
                // subLocality "" and featureName "C" give "ABC".
                MyAddr.Address = adminArea + locality + subLocality + featureName;
                MyAddr.MyAddress = "地址 : " + MyAddr.Address;
                MyAddr.province = adminArea;
                MyAddr.city = locality;
                MyAddr.Street = featureName;
                MyAddr.district = subLocality;
                // Single-quoted key/value text stored under the key "location". Missing address parts
                // are empty.
                String location = "{'province':'" + MyAddr.province + "','city':'" + MyAddr.city + "','district':'" + MyAddr.district + "','address':'" + MyAddr.Address + "','lon':'" + MyAddr.Mylongitude + "','lat':'" + MyAddr.Mylatitude + "'}";
                Log.i("gpslocaion", location);
                ToolsStorage.saveStorage(mContext,"location",location);
                if (addressCallback != null) {
                    addressCallback.onGetAddress(address);
                }
            }
        } catch (Exception e) {
            // A Geocoder I/O error ends here; onGetLocation has already run, but MyAddr, storage
            // and onGetAddress are not updated.
            e.printStackTrace();
        }
    }

    // 定义接口
    public interface AddressCallback {
        // 得到位置经纬度
        void onGetLocation(double latitude, double longitude);
        // 得到地址
        void onGetAddress(Address address);
    }
}
