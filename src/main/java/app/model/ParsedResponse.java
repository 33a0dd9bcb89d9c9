/*
 * Base for responses built from a JSON string. The constructor keeps the raw text, stores the
 * result of a_2.parseObject on that text and the type reference as data, and keeps the extra
 * string. Subclasses read data and extra once super returns, and record the outcome through
 * setSuccess and setDescription.
 */
package app.model;

import app.base.BaseResult;
import app.monitor.ExceptionReporter;

import d.b.a.a_2;
import d.b.a.n_2;

/**
 * 响应模型
 *
 * @param <T>数据类型
 */
public abstract class ParsedResponse<T> extends BaseResult {

    private T data;
    private String rawJson;
    private String extra;
    /**
     * Separate from the flag passed to super; setSuccess changes only this field.
     */
    private boolean success;
    private String description;

    public ParsedResponse(boolean success, String json, n_2<T> typeReference, String extra) {
        super(success);
        try {
            this.rawJson = json;
            // If this throws, rawJson is already set but data stays null and extra is never
            // assigned.
            this.data = a_2.parseObject(json, typeReference);
            this.extra = extra;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    public T getData() {
        try {
            return data;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }
    }

    public void setDescription(String description) {
        try {
            this.description = description;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    public void setSuccess(boolean success) {
        try {
            this.success = success;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    public String getExtra() {
        try {
            return extra;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }
    }
}
