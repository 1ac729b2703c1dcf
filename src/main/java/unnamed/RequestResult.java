/*
 * Wraps a request outcome as a private code (success, error or timeout) plus an optional payload,
 * created only through the static factories.
 */
package unnamed;

import java.io.Serializable;

public class RequestResult implements Serializable {
    private static final int ERROR = -1;
    private static final int TIMEOUT = -2;
    private static final int SUCCESS = 1;

    private final int code;
    private final Object model;

    private RequestResult(int code, Object model) {
        this.code = code;
        this.model = model;
    }

    /**
     * Only ERROR results built with a message are logged, at info and debug level; a timeout also
     * comes through here but is not logged.
     */
    private RequestResult(int code, String id, Object model) {
        this.code = code;
        this.model = model;
        if (code == ERROR) {
            AppLogger.i("RequestEvent", id, model);
            AppLogger.d("RequestEvent", id, model);
        }
    }

    public static RequestResult success(Object model) {
        return new RequestResult(SUCCESS, model);
    }

    public static RequestResult error(String message, Object model) {
        return new RequestResult(ERROR, message, model);
    }

    public static RequestResult error(Object model) {
        return new RequestResult(ERROR, model);
    }

    public static RequestResult timeout(String message, Object model) {
        return new RequestResult(TIMEOUT, message, model);
    }

    public Object getModel() {
        return model;
    }

    /**
     * Error and timeout both give false, and this class offers no way to tell them apart.
     */
    public boolean isSuccess() {
        return code == SUCCESS;
    }
}
