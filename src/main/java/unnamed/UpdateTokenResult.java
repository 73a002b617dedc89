package unnamed;

/**
 * Response body of updateToken, filled by the Gson converter. Only toString reads the fields.
 */
public class UpdateTokenResult {
    private int code;
    private String msg;
    private Object data;

    @Override
    public String toString() {
        return "UpdateTokenResult{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
