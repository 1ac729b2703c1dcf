package unnamed;

/**
 * Reply of POST /api/checkUnionpayCard: the result code and whether the card number is a
 * UnionPay card. Read by Retrofit's Gson converter.
 */
public class CheckUnionResponse extends BaseResponse {
    private boolean response;

    public boolean isResponse() {
        return response;
    }
}
