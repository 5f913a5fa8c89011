// Stand-in for the EasyHttp library (com.hjq.http, served only on JitPack): a request names its
// path; its fields are the request's parameters.
package com.hjq.http.config;

public interface IRequestApi {
    String getApi();
}
