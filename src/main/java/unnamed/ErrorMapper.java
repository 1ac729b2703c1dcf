package unnamed;

import com.mivitra.yepdrive.driver.R;

/**
 * Maps a payment or top-up return code to the text shown for it; codes without their own text
 * show the card authorization failure.
 */
public class ErrorMapper {

    public static int getErrorCode(int returnCode) {
        switch (returnCode) {
            case 415:
                return R.string.error_415;
            case 450:
                return R.string.pre_paid_not_enough;
            case 459:
                return R.string.bank_unsupport;
            case 461:
                return R.string.card_unsupport;
            case 462:
                return R.string.card_name_invalid;
            case 464:
                return R.string.bank_unsupport_code;
            case 470:
                return R.string.email_required;
            case 471:
                return R.string.invalid_pin;
            case 472:
                return R.string.invalid_otp;
            case 476:
                return R.string.code_476;
            default:
                return R.string.author_failed;
        }
    }
}
