/*
 * Answers feature-flag, SIM and rate-limit questions from a SimInfoProvider that the constructor
 * loads once through CacheStore. Seven buckets, A, B, C, I, J, K and L, each carry an enabled
 * flag, a slot and a limit. checkLimit and recordLimit route slot numbers 1 to 7 to the matching
 * bucket's check or increment. The counts live in CacheStore under a key that
 * ResultUtils.getDateSlot derives from the bucket's slot. Every method catches any Throwable,
 * passes it to ExceptionReporter and falls back to false, null or doing nothing, so when the
 * provider never loads every check answers false.
 */
package app.auth.request;

import android.content.Context;
import android.text.TextUtils;

import com.mobile.auth.gatewayauth.manager.VendorSdkInfoManager;

import app.auth.sdk.config.ConfigStore;
import app.monitor.ExceptionReporter;
import app.auth.sdk.core.cache.CacheStore;
import app.auth.model.SimInfoProvider;
import app.network.diag.ResultUtils;

public class AuthCache {
    /**
     * Holds the application context rather than the one passed in, so this object does not keep a
     * shorter-lived context; it is passed to every CacheStore counter call.
     */
    private Context context;
    /**
     * Null when the constructor threw before this assignment. Volatile, so a reference assigned on
     * one thread is seen by others. Every check tests it through isCacheReady first, except
     * getSimInfo.
     */
    private volatile SimInfoProvider cache;
    private ConfigStore settings;
    private VendorSdkInfoManager vendorSdkInfo;

    public AuthCache(Context ctx, VendorSdkInfoManager sdkInfo, AuthConfig config) {
        try {
            // The context is assigned first because getProvider needs it. If ctx is null, the
            // exception leaves every field null and all checks return false. If config is null,
            // the earlier fields are already set and only settings stays null.
            this.context = ctx.getApplicationContext();
            this.cache = CacheStore.getProvider(this.context);
            this.vendorSdkInfo = sdkInfo;
            this.settings = config.getSettings();
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    public boolean isAuthEnabled() {
        try {
            // Boolean.parseBoolean is true only for "true" in any letter case, so a null or
            // malformed flag reads as disabled.
            return isCacheReady() && Boolean.parseBoolean(cache.authFlag());
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    // Slots 1..7 select one of the seven counters; any other slot is never limited.
    public boolean checkLimit(int slot) {
        try {
            // The numbering does not follow the letters: 1 is L, 2 is C, 3 is B, 4 is A, 5 is K, 6
            // is J and 7 is I. For example, checkLimit(4) asks whether bucket A is full.
            switch (slot) {
                case 1:
                    return isLimitLReached();
                case 2:
                    return isLimitCReached();
                case 3:
                    return isLimitBReached();
                case 4:
                    return isLimitAReached();
                case 5:
                    return isLimitKReached();
                case 6:
                    return isLimitJReached();
                case 7:
                    return isLimitIReached();
                default:
                    return false;
            }
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    public void recordLimit(int slot) {
        try {
            // This must keep the same slot-to-bucket mapping as checkLimit, so that a slot is
            // counted against the bucket it is checked against; unknown slots are ignored.
            switch (slot) {
                case 1:
                    recordLimitL();
                    break;
                case 2:
                    recordLimitC();
                    break;
                case 3:
                    recordLimitB();
                    break;
                case 4:
                    recordLimitA();
                    break;
                case 5:
                    recordLimitK();
                    break;
                case 6:
                    recordLimitJ();
                    break;
                case 7:
                    recordLimitI();
                    break;
                default:
                    break;
            }
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    public boolean isPreCheckPassed() {
        try {
            // Passes whenever isAuthEnabled is true, even if the pre-check flag is false. The
            // leading isCacheReady keeps cache.preCheckFlag() from running on a null cache.
            return isCacheReady() && (isAuthEnabled() || Boolean.parseBoolean(cache.preCheckFlag()));
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    public boolean isOperatorAllowed() {
        try {
            // Same pattern as isPreCheckPassed: the overall auth flag overrides a false or missing
            // operator flag.
            return isCacheReady() && (isAuthEnabled() || Boolean.parseBoolean(cache.operatorFlag()));
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    public boolean isLimitAReached() {
        try {
            // A bucket is full once the stored count for its current key reaches the limit. For
            // example, with limit 3, a count of 2 gives false and a count of 3 gives true. A
            // disabled bucket never counts as full, and && short-circuits, so CacheStore is not
            // read for it.
            return isCacheReady() && isBucketAEnabled()
                    && CacheStore.countA(context, ResultUtils.getDateSlot(cache.bucketA().getSlot()))
                    >= cache.bucketA().getLimit();
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    public void recordLimitA() {
        try {
            // Counts only while the bucket is enabled. The key comes from the same getDateSlot
            // call as in isLimitAReached, so checks and increments meet on one counter.
            if (isCacheReady() && isBucketAEnabled()) {
                CacheStore.incrementA(context, ResultUtils.getDateSlot(cache.bucketA().getSlot()));
            }
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    public boolean isLimitKReached() {
        try {
            // Same count-against-limit rule as bucket A, using bucket K's flag, slot, limit and
            // counter.
            return isCacheReady() && isBucketKEnabled()
                    && CacheStore.countK(context, ResultUtils.getDateSlot(cache.bucketK().getSlot()))
                    >= cache.bucketK().getLimit();
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    public void recordLimitK() {
        try {
            // Mirror of recordLimitA for bucket K.
            if (isCacheReady() && isBucketKEnabled()) {
                CacheStore.incrementK(context, ResultUtils.getDateSlot(cache.bucketK().getSlot()));
            }
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    public boolean isLimitLReached() {
        try {
            // Bucket L, reached by slot 1 in checkLimit; same rule as bucket A.
            return isCacheReady() && isBucketLEnabled()
                    && CacheStore.countL(context, ResultUtils.getDateSlot(cache.bucketL().getSlot()))
                    >= cache.bucketL().getLimit();
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    public void recordLimitL() {
        try {
            // Increments bucket L's counter for its current key, only when enabled.
            if (isCacheReady() && isBucketLEnabled()) {
                CacheStore.incrementL(context, ResultUtils.getDateSlot(cache.bucketL().getSlot()));
            }
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    public boolean isLimitCReached() {
        try {
            // Bucket C, slot 2; full when its count reaches its limit.
            return isCacheReady() && isBucketCEnabled()
                    && CacheStore.countC(context, ResultUtils.getDateSlot(cache.bucketC().getSlot()))
                    >= cache.bucketC().getLimit();
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    public void recordLimitC() {
        try {
            // Guarded increment for bucket C.
            if (isCacheReady() && isBucketCEnabled()) {
                CacheStore.incrementC(context, ResultUtils.getDateSlot(cache.bucketC().getSlot()));
            }
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    public boolean isLimitIReached() {
        try {
            // Bucket I, slot 7; same rule.
            return isCacheReady() && isBucketIEnabled()
                    && CacheStore.countI(context, ResultUtils.getDateSlot(cache.bucketI().getSlot()))
                    >= cache.bucketI().getLimit();
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    public void recordLimitI() {
        try {
            if (isCacheReady() && isBucketIEnabled()) {
                CacheStore.incrementI(context, ResultUtils.getDateSlot(cache.bucketI().getSlot()));
            }
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    public boolean isLimitJReached() {
        try {
            // Bucket J, slot 6; same rule.
            return isCacheReady() && isBucketJEnabled()
                    && CacheStore.countJ(context, ResultUtils.getDateSlot(cache.bucketJ().getSlot()))
                    >= cache.bucketJ().getLimit();
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    public void recordLimitJ() {
        try {
            if (isCacheReady() && isBucketJEnabled()) {
                CacheStore.incrementJ(context, ResultUtils.getDateSlot(cache.bucketJ().getSlot()));
            }
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    public boolean isLimitBReached() {
        try {
            // Bucket B, slot 3; same rule.
            return isCacheReady() && isBucketBEnabled()
                    && CacheStore.countB(context, ResultUtils.getDateSlot(cache.bucketB().getSlot()))
                    >= cache.bucketB().getLimit();
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    public void recordLimitB() {
        try {
            // Guarded increment for bucket B, matching the key used by isLimitBReached.
            if (isCacheReady() && isBucketBEnabled()) {
                CacheStore.incrementB(context, ResultUtils.getDateSlot(cache.bucketB().getSlot()));
            }
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    public boolean hasSimInfo() {
        try {
            // True only when the cache exists, holds a SimInfo, and that SimInfo's id is neither
            // null nor empty. Both null checks run before getSimId is called.
            return isCacheReady() && cache.simInfo() != null
                    && !TextUtils.isEmpty(cache.simInfo().getSimId());
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    public SimInfoProvider.SimInfo getSimInfo() {
        try {
            // There is no readiness check here: a null cache throws, the exception is reported and
            // the method returns null. A returned SimInfo may still have an empty id, so check
            // hasSimInfo first when one is needed.
            return cache.simInfo();
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }
    }

    private boolean isCacheReady() {
        try {
            // Checks only the reference, not whether the provider's contents are usable.
            return cache != null;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    private boolean isBucketAEnabled() {
        try {
            // Enabled means the flag string parses as true and the slot is positive, so a bucket
            // flagged true with slot 0 still counts as disabled. Callers check isCacheReady first,
            // though a null bucket is also caught here and reads as disabled.
            return Boolean.parseBoolean(cache.bucketA().getEnabled())
                    && cache.bucketA().getSlot() > 0;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    private boolean isBucketKEnabled() {
        try {
            // Same enabled rule as bucket A, for bucket K.
            return Boolean.parseBoolean(cache.bucketK().getEnabled())
                    && cache.bucketK().getSlot() > 0;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    private boolean isBucketLEnabled() {
        try {
            return Boolean.parseBoolean(cache.bucketL().getEnabled())
                    && cache.bucketL().getSlot() > 0;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    private boolean isBucketCEnabled() {
        try {
            return Boolean.parseBoolean(cache.bucketC().getEnabled())
                    && cache.bucketC().getSlot() > 0;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    private boolean isBucketIEnabled() {
        try {
            return Boolean.parseBoolean(cache.bucketI().getEnabled())
                    && cache.bucketI().getSlot() > 0;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    private boolean isBucketJEnabled() {
        try {
            return Boolean.parseBoolean(cache.bucketJ().getEnabled())
                    && cache.bucketJ().getSlot() > 0;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    private boolean isBucketBEnabled() {
        try {
            // Same enabled rule, for bucket B.
            return Boolean.parseBoolean(cache.bucketB().getEnabled())
                    && cache.bucketB().getSlot() > 0;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

}
