package app.net.response;

/**
 * 接口结果
 */
public class ApiResult<T> {

    /** 状态码 */
    private int code;
    /** 返回消息 */
    private String msg;
    /** 返回数据 */
    private T data;

    /**
     * HttpConverter treats code 200 as success, and 1001 or any other value throws.
     */
    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }
}
