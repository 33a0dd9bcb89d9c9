/*
 * Builds JSON report payloads carrying a code, the client id, the device id and a timestamp, then
 * uploads them through ReportClient. reportStatus adds device and app details such as brand,
 * model, OS and kernel versions, package name, app name and version. reportParams adds a
 * caller-supplied JSON string as param1. Exceptions are dropped silently, and any other Throwable
 * goes to ExceptionReporter.
 */
package com.dallatec.util;

import android.content.Context;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.monitor.ExceptionReporter;
import com.sdk.auth.report.ReportClient;
import org.json.JSONObject;

public class ReportUtils {
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("");

    public ReportUtils() {
    }

    public static void reportStatus(Context context, String scode) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("code", scode);
            // Read from SdkConfig, so it stays empty until AuthManager's init has stored a client
            // id.
            jo.put("clientid", SdkConfig.getClientId());
            jo.put("deviceid", DeviceUtils.getDeviceId(context));
            jo.put("brand", Build.BRAND);
            jo.put("model", Build.MODEL);
            jo.put("osver", Build.VERSION.RELEASE);
            jo.put("kernelver", System.getProperty("os.version"));
            jo.put("sdkver", "");
            jo.put("pkgname", context.getPackageName());
            jo.put("appname", DeviceUtils.getAppName(context));
            jo.put("appver", DeviceUtils.getAppVersion(context));
            jo.put("timestamp", dateFormat.format(new Date()) + "");
            Logger.logDebug(jo.toString());
            // The payload is logged first, visible only when debug logging is on, and then
            // uploaded.
            ReportClient.getInstance().upload(context, jo.toString());
        } catch (Exception e) {

        }catch (Throwable e){
            ExceptionReporter.report(e);
        }
    }

    public static void reportParams(Context context, String scode, String json) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("code", scode);
            jo.put("clientid", SdkConfig.getClientId());
            jo.put("deviceid", DeviceUtils.getDeviceId(context));
            jo.put("sdkver", "");
            jo.put("timestamp", dateFormat.format(new Date()) + "");
            // Put as a string value, so the JSON text is nested as an escaped string and not as an
            // object.
            jo.put("param1", json);
            Logger.logDebug(jo.toString());
            ReportClient.getInstance().upload(context, jo.toString());
        } catch (Exception e) {
        }catch (Throwable e){
            ExceptionReporter.report(e);
        }
    }
}
