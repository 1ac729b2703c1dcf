package unnamed;

import java.io.Serializable;

/**
 * Reply of AppApi.resetPassword. No code reads its fields, so none are mapped.
 */
public class ResetPasswordResponse implements Serializable {
}
