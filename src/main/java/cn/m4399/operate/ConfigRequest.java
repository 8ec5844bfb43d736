package cn.m4399.operate;

/**
 * A GET of a configuration whose answer is {code, message, result}, as {@link ApiRequest}.
 */
class ConfigRequest<T> extends ApiRequest<T> {

    ConfigRequest(String url, Class<T> type, ResultCallback<T> callback) {
        super(url, null, type, callback);
    }

    void execute() {
        httpClient.get(url, handler());
    }
}
