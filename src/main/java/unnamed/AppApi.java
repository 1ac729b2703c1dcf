/*
 * Declares the HTTP endpoints the app calls through Retrofit, each returning an RxJava Observable
 * that emits the parsed response body. Eight calls POST a Map as the request body, so the caller
 * chooses the keys and the configured converter encodes them. Only getContentShare is a GET,
 * sending its values as query parameters.
 */
package unnamed;

import io.reactivex.Observable;
import java.util.Map;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AppApi {

    @POST("/api/v3/referral/edit_code")
    Observable<ApiError> editReferralCode(@Body Map<String, Object> bodyRequest);

    @POST("/api/v2/resetPassword")
    Observable<ResetPasswordResponse> resetPassword(@Body Map<String, Object> bodyRequest);

    @POST("api/v1/report/referral-earning")
    Observable<TicketResponse> getReferralReport(@Body Map<String, Object> bodyRequest);

    @POST("/api/v3/referral/get_histories")
    Observable<ReferralHistoryResponse> getReferralHistory(@Body Map<String, Object> bodyRequest);

    @POST("/api/v3/referral/edited_code")
    Observable<ReferralInfo> updateKeyEdited(@Body Map<String, Object> bodyRequest);

    /**
     * Retrofit leaves out a query parameter whose argument is null, so any of these three may be
     * passed as null to omit it.
     */
    @GET("/api/setting/referral_social")
    Observable<ContentShareResponse> getContentShare(@Query("fleetId") String fleetId,
                                              @Query("promo") String promoCode,
                                              @Query("referral_code") String referCode);

    @POST("/api/checkUnionpayCard")
    Observable<CheckUnionResponse> checkUnion(@Body Map<String, Object> bodyRequest);

    @POST("/oauth/app/token")
    Observable<AccessToken> getOauthToken(@Body Map<String, Object> bodyRequest);

    @POST("/api/fleet/info")
    Observable<DriverSettings> checkFleetCode(@Body Map<String, Object> bodyRequest);
}
