/*
 * Collects the fields of one report and serializes them as a JSON object with short keys. The
 * constructor fills defaults, device details from Build and the creation time. Each setter returns
 * this, so calls can be chained, and appendEvent adds one line to the event log. toString stamps
 * the end time, computes the elapsed time since creation and returns the JSON text, so every call
 * to it recomputes the cost.
 */
package app.report;

import android.os.Build;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import app.monitor.ExceptionReporter;

/**
 * Build report record
 */
public class ReportRecord {

    /**
     * Copied into protocolVersion by the constructor and written under key "v" of every serialized
     * record.
     */
    public static final String VERSION = "1.1"; // protocol version

    /**
     * Events are kept in call order, each ended by "\n", and serialized as one string under key
     * "ep".
     */
    private StringBuffer eventLog;      // appended event lines

    private String tag;
    private String deviceId;
    private String protocolVersion;
    private String apiName;        // API name
    private String path;
    private String message;
    private int resultCode;
    private long createTime;       // the time when report created
    /**
     * The constructor does not set startTime, so it stays 0 unless setStartTime is called; it is
     * serialized as "st".
     */
    private long startTime;
    private long endTime;          // the time when the record was serialized
    /**
     * If createTime is 1000 and toString runs at 1350, costTime becomes 350 and is written as
     * "tt".
     */
    private long costTime;         // ms between creation and serialization
    private String timeText;       // formatted creation time
    private String appId;
    private String netState;
    private String requestId;
    private String otherTag;
    private String brand;          // device brand
    private String model;          // device model
    private String osName;
    private String osVersion;
    private String sdkVersion;

    public ReportRecord(String requestId) {
        try {
            this.eventLog = new StringBuffer();
            this.tag = "";
            this.deviceId = "";
            this.path = "";
            this.apiName = "";
            this.message = "";
            // String fields start as "" so that every key is present in the JSON even when no
            // setter was called.
            this.protocolVersion = VERSION;
            // The creation instant is the basis for both timeText and the cost computed later in
            // toString.
            this.createTime = System.currentTimeMillis();
            this.timeText = formatTime(this.createTime);
            this.appId = "";
            this.netState = "";
            this.brand = Build.BRAND;
            this.model = Build.MODEL;
            this.osName = "Android";
            this.osVersion = Build.VERSION.RELEASE;
            this.sdkVersion = "SDK-JJ-v3.6.2";
            this.requestId = requestId;
            // otherTag defaults to "0", and setOtherTag keeps this value when it is passed an
            // empty argument.
            this.otherTag = "0";
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    public static String formatTime(long time) {
        try {
            // SimpleDateFormat is not thread-safe, so a new instance per call means concurrent
            // callers share no formatter state. The pattern keeps millisecond precision.
            SimpleDateFormat Format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
            return Format.format(new Date(time));
        } catch (Throwable e) {
            try {
                e.printStackTrace();
                return "";
            } catch (Throwable e1) {
                ExceptionReporter.report(e1);
                return null;
            }
        }
    }

    public ReportRecord appendEvent(String event) {
        try {
            // Calling appendEvent("a") and then appendEvent("b") leaves "a\nb\n", while a null
            // event appends the text "null".
            this.eventLog.append(event).append("\n");
            return this;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
        return null;
    }

    public ReportRecord setApiName(String apiName) {
        try {
            this.apiName = apiName;
            return this;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
        // On success the setter returns this for chaining; null is returned only after a caught
        // failure.
        return null;
    }

    public ReportRecord setAppId(String appId) {
        try {
            this.appId = appId;
            return this;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
        return null;
    }

    public ReportRecord setDeviceId(String deviceId) {
        try {
            this.deviceId = deviceId;
            return this;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
        return null;
    }

    public ReportRecord setMessage(String message) {
        try {
            this.message = message;
            return this;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
        return null;
    }

    public ReportRecord setNetState(String netState) {
        try {
            this.netState = netState;
            return this;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
        return null;
    }

    public ReportRecord setOtherTag(String otherTag) {
        try {
            // A null or empty value leaves the previous tag in place, which is "0" unless it was
            // set earlier.
            if (!TextUtils.isEmpty(otherTag)) {
                this.otherTag = otherTag;
            }
            return this;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
        return null;
    }

    public ReportRecord setPath(String path) {
        try {
            this.path = path;
            return this;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
        return null;
    }

    public ReportRecord setStartTime(long startTime) {
        try {
            this.startTime = startTime;
            return this;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
        return null;
    }

    public ReportRecord setTag(String tag) {
        try {
            this.tag = tag;
            return this;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
        return null;
    }

    public ReportRecord setResult(int result) {
        try {
            // Stored as resultCode and serialized under key "rt".
            this.resultCode = result;
            return this;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
        return null;
    }

    @Override
    public String toString() {
        try {
            // toString changes state: endTime and costTime are overwritten on every call, so the
            // reported cost grows with each later serialization.
            this.endTime = System.currentTimeMillis();
            this.costTime = this.endTime - this.createTime;
            JSONObject obj = new JSONObject();
            // In org.json, putting a null value removes the key, so a field set to null through a
            // setter is left out of the output entirely.
            obj.put("v", this.protocolVersion);
            obj.put("t", this.timeText);
            obj.put("tag", this.tag);
            obj.put("ai", this.appId);
            obj.put("di", this.deviceId);
            obj.put("ns", this.netState);
            obj.put("br", this.brand);
            obj.put("ml", this.model);
            obj.put("os", this.osName);
            obj.put("ov", this.osVersion);
            obj.put("sv", this.sdkVersion);
            obj.put("ri", this.requestId);
            obj.put("api", this.apiName);
            obj.put("p", this.path);
            obj.put("rt", this.resultCode);
            obj.put("msg", this.message);
            obj.put("st", this.startTime);
            obj.put("tt", this.costTime);
            obj.put("ot", this.otherTag);
            // The event lines become one string, with their newlines escaped by the JSON
            // serializer.
            obj.put("ep", eventLog.toString());
            return obj.toString();
        } catch (Throwable e) {
            // A serialization failure gives "" rather than throwing out of toString.
            try {
                e.printStackTrace();
                return "";
            } catch (Throwable e1) {
                ExceptionReporter.report(e1);
                return null;
            }
        }
    }
}
