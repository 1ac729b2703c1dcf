/*
 * Holds the numeric status code shared by response types; Gson fills it from either a returnCode
 * or a code key.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

abstract class BaseResponse implements Serializable {

    @SerializedName(value = "returnCode", alternate = "code")
    protected int returnCode;

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }
}
