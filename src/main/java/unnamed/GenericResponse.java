/*
 * Parses an error reply plus one payload value read from a configurable key, "data" by default.
 * The payload's type is fixed at construction through CoreConstant.ResponseDataType. parseObject
 * first fills the inherited error fields, then stores "consume". It then writes only the value
 * field that matches responseType; the other three keep their defaults.
 */
package unnamed;

import com.qihoo360.accounts.api.CoreConstant;

import org.json.JSONObject;

public class GenericResponse extends ErrorResponse {
    int consume;
    private boolean boolValue;
    private int intValue;
    private String key = "data";
    private CoreConstant.ResponseDataType responseType;
    private JSONObject jsonValue;
    private String stringValue;

    public GenericResponse() {
        this.responseType = CoreConstant.ResponseDataType.RESPONSE_JSONOBJECT;
    }

    public GenericResponse(CoreConstant.ResponseDataType dataType) {
        this.responseType = dataType;
    }

    /**
     * A null key is ignored, so key is never null. The key must be set before parseObject is
     * called to have any effect.
     */
    public void setKey(String key) {
        if (key != null) {
            this.key = key;
        }
    }

    /**
     * On a fresh instance this is non-null only after parsing with RESPONSE_STRING; the other
     * types leave it null.
     */
    public String getStringValue() {
        return this.stringValue;
    }

    @Override // unnamed.ErrorResponse, unnamed.JsonResponse
    public void parseObject(JSONObject obj) {
        super.parseObject(obj);
        if (obj != null) {
            this.consume = obj.optInt("consume");
            switch (this.responseType) {
                case RESPONSE_JSONOBJECT:
                    this.jsonValue = obj.optJSONObject(this.key);
                    return;
                case RESPONSE_BOOL:
                    this.boolValue = obj.optBoolean(this.key);
                    return;
                case RESPONSE_STRING:
                    this.stringValue = obj.optString(this.key);
                    return;
                case RESPONSE_INT:
                    this.intValue = obj.optInt(this.key);
                    return;
                default:
                    return;
            }
        }
    }
}
