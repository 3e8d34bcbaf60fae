/*
 * Retrofit client interface for the push service. Every method takes a Callback and returns void,
 * so each request runs asynchronously and its result arrives through the callback. The preference
 * endpoints share one path for reading and writing and identify the device by version, bundle id
 * and device id.
 */
package com.miritix.push;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public interface PushService {

    @POST("/users/{version}")
    void createOrUpdateUser(@Path("version") String version,
                            @Body CreateOrUpdateUserRequest user,
                            Callback<Void> callback);

    @POST("/users/preferences/{version}/{bundleId}/{udId}")
    void createOrUpdatePreferences(@Path("version") String version,
                                   @Path("bundleId") String bundleId,
                                   @Path("udId") String udId,
                                   @Body CreateOrUpdatePreferenceRequest pushPreference,
                                   Callback<Void> callback);

    @GET("/users/preferences/{version}/{bundleId}/{udId}")
    void getUserPreferences(@Path("version") String version,
                            @Path("bundleId") String bundleId,
                            @Path("udId") String udId,
                            Callback<PreferenceResponse> callback);
}
