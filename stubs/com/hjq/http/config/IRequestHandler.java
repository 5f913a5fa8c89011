// Stand-in for the EasyHttp library (com.hjq.http): the app decides what a successful answer is.
package com.hjq.http.config;

import java.lang.reflect.Type;

public interface IRequestHandler {
    /** Parses the answer's body into the callback's type, or throws when the server refused. */
    Object requestSucceed(String body, Type type) throws Exception;
}
