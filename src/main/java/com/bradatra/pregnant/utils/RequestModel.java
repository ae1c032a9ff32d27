/*
 * Each send builds a fresh SimpleRequest through newRequest, whose handler forwards the outcome to
 * the event bus. getData puts the caller's map and the session pair in the query, while postData
 * and fileUpload put them in the body. The posted object is the reply itself and carries no note
 * of the url, so subscribers must tell replies apart on their own.
 */
package com.bradatra.pregnant.utils;

import android.util.Log;

import com.bradatra.pregnant.MyApplication;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestData;
import in.srain.cube.request.RequestJsonHandler;
import in.srain.cube.request.SimpleRequest;

import java.io.File;
import java.util.Map;

/**
 * Sends the app's requests with the session's actor_id and access_token, and posts each reply
 * (JsonData, or FailData when the request failed) to app.eventBus on the main thread.
 */
public class RequestModel {
    /**
     * Read at every send, so a token changed after login is used from the next request on.
     */
    private MyApplication app;

    public RequestModel(MyApplication app) {
        this.app = app;
    }

    public void getData(String url) {
        getData(url, null);
    }

    public void getData(String url, Map<String, Object> map) {
        SimpleRequest<JsonData> request = newRequest(url);
        RequestData data = request.getRequestData();
        // With a null map the query holds only the session pair.
        if (map != null) {
            data.addQueryData(map);
        }
        // Uses the session values at send time, e.g. 0 and null before login.
        data.addQueryData("actor_id", app.actor_id).addQueryData("access_token", app.access_token);
        request.send();
    }

    public void postData(String url, Map<String, Object> map) {
        SimpleRequest<JsonData> request = newRequest(url);
        // The map's fields and the session pair all go in the post body.
        request.getRequestData().addPostData(map)
                .addPostData("actor_id", app.actor_id).addPostData("access_token", app.access_token);
        request.send();
    }

    public void fileUpload(String url, File file) {
        SimpleRequest<JsonData> request = newRequest(url);
        // The file is always sent under the field name "avatar".
        request.getRequestData().addFile("avatar", file)
                .addPostData("actor_id", app.actor_id).addPostData("access_token", app.access_token);
        request.send();
    }

    private SimpleRequest<JsonData> newRequest(String url) {
        Log.d("dure", "request " + url);
        // cube-sdk calls the handler on the main looper.
        SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData jsonData) {
                // Both outcomes go to the same bus, so subscribers receive JsonData and FailData
                // from every request.
                app.eventBus.post(jsonData);
            }

            @Override
            public void onRequestFail(FailData failData) {
                Log.d("dure", "request failed, type " + failData.getErrorType());
                app.eventBus.post(failData);
            }
        });
        request.getRequestData().setRequestUrl(url);
        return request;
    }
}
