/*
 * Sends one API call as an HTTP request and blocks until the response arrives, turning every
 * failure into an RpcException. The constructor keeps the config source and hands the method, id,
 * operation type, payload and a form-encoded content type to the base request. call() takes the
 * URL, the gzip parameter, the extra headers and the executor from that source. It then waits on
 * the executor's result with get(), so the calling thread stays blocked until completion,
 * cancellation or interruption.
 */
package cn.m4399.operate;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/** 接口请求，提交请求并等待返回结果。 */
public final class ApiCallTask extends BaseRequest {
    /**
     * Set once in the constructor; call() reads it for the URL, the "gzip" parameter, the
     * configured headers and the executor.
     */
    private ConfigSource source;

    public ApiCallTask(ConfigSource source,
                Method method,
                int id,
                String operationType,
                byte[] bytes,
                boolean enableGzip) {
        super(method, id, operationType, bytes,
                "application/x-www-form-urlencoded", enableGzip);
        this.source = source;
    }

    @Override
    public final Object call() {
        // 构建 HTTP 请求
        final String url = source.getKey();
        final HttpRequestBuilder builder = new HttpRequestBuilder(url);

        builder.setData(data);
        builder.setContentType(this.contentType);
        builder.setGzip(this.enableGzip);
        // The "gzip" query parameter comes from source.isEnabled(), while the builder's own gzip
        // setting above comes from this.enableGzip; the two can differ.
        builder.addParam("id", String.valueOf(this.id));
        builder.addParam("operationType", this.operationType);
        builder.addParam("gzip", String.valueOf(source.isEnabled()));

        // Each call gets a fresh random UUID header, added before any configured headers.
        builder.addHeader(new BasicHeader("uuid", UUID.randomUUID().toString()));
        final List<Header> headers = source.getSettings().getHeaders();

        // A null or empty header list is skipped, so only the UUID header is sent.
        if (headers != null && !headers.isEmpty()){
            for (Header header : headers){
                builder.addHeader(header);
            }
        }

        try {
            // get() blocks until the request ends; a null response is reported with code 9, the
            // same code used for an unmapped execution failure below.
            final GatewayResponse rsp = source.getUserInfo().execute(builder).get();
            if (rsp == null) {
                throw new RpcException(9,
                        "response is null");
            }

            return rsp.getResult();
        } catch (InterruptedException e) {
            throw new RpcException(13, "", e);
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause != null && cause instanceof HttpException) {
                HttpException he = (HttpException) cause;
                int code = he.getCode();
                // HTTP error codes 1 through 7 shift up by one (3 becomes 4), 8 becomes 15 and 9
                // becomes 16; any other code passes through unchanged with the server's error
                // message.
                switch (code) {
                    case 1:
                        code = 2;
                        break;
                    case 2:
                        code = 3;
                        break;
                    case 3:
                        code = 4;
                        break;
                    case 4:
                        code = 5;
                        break;
                    case 5:
                        code = 6;
                        break;
                    case 6:
                        code = 7;
                        break;
                    case 7:
                        code = 8;
                        break;
                    case 8:
                        code = 15;
                        break;
                    case 9:
                        code = 16;
                        break;
                    default:
                        break;
                }
                throw new RpcException (code, he.getErrorMessage());
            }
            // An execution failure whose cause is not an HttpException becomes code 9, with the
            // original exception attached.
            throw new RpcException(9, "", e);
        } catch (CancellationException e) {
            // Cancellation is reported with code 13, the same code as an interrupted wait.
            throw new RpcException(13, "", e);
        }
    }
}
