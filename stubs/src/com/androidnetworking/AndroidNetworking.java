// Stand-in for Fast Android Networking (not served here): the builder chain the app calls, with
// the HTTP GET done by OkHttp and the JSON parsed by org.json; results come on the main thread.
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {
    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }
}
