package app.net.request;

import d.p.d.j.b;

/**
 * 空参数请求
 */
public final class EmptyRequest implements b {

    /**
     * Returns an empty string, and the class has no fields.
     */
    @Override
    public String b() {
        return "";
    }
}
