/*
 * Maps any Throwable from a request chain to an ApiException with a numeric code and a readable
 * message; HttpManager's ErrorMapper emits that result in place of the original error. HTTP errors
 * all get code 1003, with the message chosen by status. ResponseException passes on its own code
 * and message. TLS handshake failures get 1004, and anything else gets 10000.
 */
package com.cytevia.oocllite.androidlib.net;

import javax.net.ssl.SSLHandshakeException;

import retrofit2.adapter.rxjava2.HttpException;

/**
 * exception wrapper to transform original exception to ApiException
 */
public class ErrorHandler {

    /**
     * Each branch keeps e as the cause. Example: status 404 yields code 1003 with the not-found
     * message, while status 400 falls to the default message and still gets code 1003.
     */
    public static ApiException toApiException(Throwable e) {
        if (e instanceof HttpException) {
            HttpException httpErr = (HttpException) e;
            ApiException apiE = new ApiException(e, 1003);

            switch (httpErr.code()) {
                case 403:{
                    apiE.message = "request forbidden (403)";
                    break;
                }
                case 404: {
                    apiE.message = "not found the url in server (404)";
                    break;
                }
                case 408: {
                    apiE.message = "timeout (408)";
                    break;
                }
                case 401: {
                    apiE.message = "unauthorized (401)";
                    break;
                }
                case 502: {
                    apiE.message = "new work bad gateway";
                    break;
                }
                case 503: {
                    apiE.message = "service unavalibale (503)";
                    break;
                }
                case 500: {
                    apiE.message = "server error(500)";
                    break;
                }
                default: {
                    apiE.message = "the unknown error";
                    break;
                }
            }
            return apiE;
        } else if (e instanceof ResponseException) {
            ResponseException exception = (ResponseException)e;
            ApiException apiE = new ApiException(exception, exception.code);
            apiE.message = exception.message;
            return apiE;

        } else if (e instanceof SSLHandshakeException) {
            ApiException apiE = new ApiException(e, 1004);
            apiE.message = "certificate authentication failure";
            return apiE;
        } else {
            ApiException apiE = new ApiException(e, 10000);
            apiE.message = "the unknown error";
            return apiE;
        }

    }

    /**
     * toApiException copies its code and message unchanged. Because it is a non-static inner
     * class, an ErrorHandler instance is needed to create one.
     */
    public class ResponseException extends RuntimeException {
        public int code;
        public String message;
    }

}
