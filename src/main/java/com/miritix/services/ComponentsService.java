/*
 * Two asynchronous GETs for one component id. The preview route only adds /preview, and both
 * answers are read into a Component.
 */
package com.miritix.services;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

/**
 * Retrofit 1 service on Components.svc: the published component or its preview.
 */
public interface ComponentsService {

    @GET("/{componentId}")
    public void GetLiveComponent(@Path("componentId") String componentId, Callback<Component> callback);

    @GET("/{componentId}/preview")
    public void GetPreviewComponent(@Path("componentId") String componentId, Callback<Component> callback);
}
