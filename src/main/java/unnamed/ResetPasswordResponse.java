package unnamed;

/**
 * Reply of AppApi.resetPassword. Only the return code is read.
 */
public class ResetPasswordResponse extends BaseResponse {
}
