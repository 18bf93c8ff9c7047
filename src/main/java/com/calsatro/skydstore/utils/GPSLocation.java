/*
 * Checks whether the GPS provider is enabled and reads the last cached fix from the best enabled
 * provider that matches fine-accuracy, low-power criteria, without requesting new location
 * updates.
 */
package com.calsatro.skydstore.utils;

import android.app.Activity;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Toast;

//获取GPS定位
public class GPSLocation {
    //判断GPS是否开启
    public static boolean gpsIsOpen(Activity context, LocationManager mLocationManager){
        boolean bool_status;
        // A toast reports the state in both branches, so every call shows one on the given
        // activity.
        if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            bool_status= false;
            Toast.makeText(context,"GPS未开启",Toast.LENGTH_SHORT).show();
        }else {
            bool_status = true;
            Toast.makeText(context,"GPS已开启",Toast.LENGTH_SHORT).show();
        }
        return bool_status;
    }
    //获取定位
    public static Location getLocation(Activity context, LocationManager mLocationManager){
        //获取定位使用的条件，使用Criteria类
        Criteria criteria = new Criteria();
        //设置定位精准度
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        //设置是否需要方位信息
        criteria.setBearingRequired(false);
        //设置是否需要海拔信息
        criteria.setAltitudeRequired(false);
        //设置对电源的需求
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        //获取最佳服务对象
        String provider = mLocationManager.getBestProvider(criteria, true);
          // getBestProvider with enabledOnly true yields null when no enabled provider fits; the
          // location is also null when that provider holds no cached fix.
          Location location = provider == null ? null : mLocationManager.getLastKnownLocation(provider);
        return location;

    }
}
