/*
 * Holds four strings (a carrier code, a key, an OS type and a uid) and converts them to and from a
 * JSON object keyed by the single letters c, k, o and u. fromJson parses a string into a new
 * instance, toJSONObject builds the object, and toJsonString serializes that object. Every method
 * catches any Throwable and hands it to ExceptionReporter.report. After that it returns null or
 * nothing instead of throwing, so callers see a failure only as a null result.
 */
package app.auth.model;

import java.io.Serializable;

import app.monitor.ExceptionReporter;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthInfo implements Serializable {

    /**
     * Each field maps to one JSON key and one accessor letter: carrierCode to c, key to k, osType
     * to o, uid to u.
     */
    private String carrierCode;
    private String key;
    private String osType;
    private String uid;

    /**
     * osType starts as "Android" while the other three fields start null; fromJson and setO
     * overwrite it.
     */
    public AuthInfo() {
        super();
        try {
            this.osType = "Android";
        } catch (Throwable th) {
            ExceptionReporter.report(th);
        }
    }

    public static AuthInfo fromJson(String json) {
        try {
            AuthInfo r = null;
            JSONObject jo;
            try {
                // getString throws JSONException when any of the four keys is absent, so a string
                // missing even one key yields null rather than a partly filled object; that
                // exception is only printed, not reported.
                jo = new JSONObject(json);
                r = new AuthInfo();
                r.setC(jo.getString("c"));
                r.setK(jo.getString("k"));
                r.setO(jo.getString("o"));
                r.setU(jo.getString("u"));
                return r;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } catch (Throwable th) {
            ExceptionReporter.report(th);
            return null;
        }
    }

    public String getC() {
        try {
            return this.carrierCode;
        } catch (Throwable th) {
            ExceptionReporter.report(th);
            return null;
        }
    }

    public String getK() {
        try {
            return this.key;
        } catch (Throwable th) {
            ExceptionReporter.report(th);
            return null;
        }
    }

    public String getO() {
        try {
            return this.osType;
        } catch (Throwable th) {
            ExceptionReporter.report(th);
            return null;
        }
    }

    public String getU() {
        try {
            return this.uid;
        } catch (Throwable th) {
            ExceptionReporter.report(th);
            return null;
        }
    }

    public void setC(String carrierCode) {
        try {
            this.carrierCode = carrierCode;
        } catch (Throwable th) {
            ExceptionReporter.report(th);
        }
    }

    public void setK(String key) {
        try {
            this.key = key;
        } catch (Throwable th) {
            ExceptionReporter.report(th);
        }
    }

    public void setO(String osType) {
        try {
            this.osType = osType;
        } catch (Throwable th) {
            ExceptionReporter.report(th);
        }
    }

    public void setU(String uid) {
        try {
            this.uid = uid;
        } catch (Throwable th) {
            ExceptionReporter.report(th);
        }
    }

    /**
     * org.json's put removes the key when given a null value, so any null field is left out of the
     * object, and passing this output back through fromJson then returns null.
     */
    public JSONObject toJSONObject() {
        try {
            JSONObject jo = new JSONObject();
            try {
                jo.put("c", this.carrierCode);
                jo.put("u", this.uid);
                jo.put("k", this.key);
                jo.put("o", this.osType);
                return jo;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } catch (Throwable th) {
            ExceptionReporter.report(th);
            return null;
        }
    }

    public String toJsonString() {
        try {
            JSONObject jo = toJSONObject();
            // An empty string means toJSONObject returned null, whereas a null result means a
            // throwable was caught in this method.
            if (jo != null) {
                return jo.toString();
            }
            return "";
        } catch (Throwable th) {
            ExceptionReporter.report(th);
            return null;
        }
    }

    @Override
    public String toString() {
        try {
            return "RStruct{c='" + this.carrierCode + '\'' + ", u='" + this.uid + '\'' + ", k='" + this.key + '\'' + ", o='" + this.osType + '\'' + '}';
        } catch (Throwable th) {
            ExceptionReporter.report(th);
            return null;
        }
    }
}
