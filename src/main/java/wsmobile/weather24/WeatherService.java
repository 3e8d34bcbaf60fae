package wsmobile.weather24;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

/**
 * Retrofit interface of the weather handler. The city is sent as a path segment, exactly as it
 * appears in the city list.
 */
public interface WeatherService {

    /**
     * Today's weather. The first forecast entry is today.
     */
    @GET("/oneday/{city}")
    void GetWeatherDataOneDay(@Path("city") String city, Callback<Weather> callback);

    /**
     * Up to seven daily forecasts, starting today.
     */
    @GET("/sevenday/{city}")
    void GetWeatherDataSevenDay(@Path("city") String city, Callback<Weather> callback);
}
