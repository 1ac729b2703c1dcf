package unnamed;

import java.util.Map;

/**
 * Endpoint declarations. Most POST a free-form map body; the keys are not checked here.
 */
public interface AppApi {

    @bfg("/api/v3/referral/edit_code")
    ajv<ApiError> editReferralCode(@bes Map<String, Object> bodyRequest);

    @bfg("/api/v2/resetPassword")
    ajv<ResetPasswordResponse> resetPassword(@bes Map<String, Object> bodyRequest);

    /**
     * This path has no leading slash, unlike its siblings, so it resolves relative to the base URL
     * path.
     */
    @bfg("api/v1/report/referral-earning")
    ajv<TicketResponse> getReferralReport(@bes Map<String, Object> bodyRequest);

    @bfg("/api/v3/referral/get_histories")
    ajv<ReferralHistory> getReferralHistory(@bes Map<String, Object> bodyRequest);

    @bfg("/api/v3/referral/edited_code")
    ajv<ReferralInfo> updateKeyEdited(@bes Map<String, Object> bodyRequest);

    /**
     * The only query-style call. All three parameters go into the query string.
     */
    @bex("/api/setting/referral_social")
    ajv<ContentShareResponse> getContentShare(@bfl("fleetId") String fleetId,
                                              @bfl("promo") String promoCode,
                                              @bfl("referral_code") String referCode);

    @bfg("/api/checkUnionpayCard")
    ajv<CheckUnionResponse> checkUnion(@bes Map<String, Object> bodyRequest);

    @bfg("/oauth/app/token")
    ajv<AccessToken> getOauthToken(@bes Map<String, Object> bodyRequest);

    @bfg("/api/fleet/info")
    ajv<DriverSettings> checkFleetCode(@bes Map<String, Object> bodyRequest);
}
