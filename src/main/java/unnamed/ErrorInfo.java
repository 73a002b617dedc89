/*
 * Holds an error code with a message and a detail text, and renders them as a JSON string. Every
 * constructor ends in the three-argument one. There, a message or detail of "unknown" is replaced
 * by the text that ErrorMessages gives for the code, and the no-argument form uses code 1.
 */
package unnamed;

import org.json.JSONObject;

public class ErrorInfo {

	private int code = 1;
	private String message = "unknown";
	private String detail = "unknown";

	public ErrorInfo(int code) {
		this(code, "unknown", "unknown");
	}

	public ErrorInfo() {
		this(1, "unknown", "unknown");
	}

	public ErrorInfo(int code, String message) {
		this(code, message, "unknown");
	}

	public ErrorInfo(int code, String message, String detail) {
		this.code = code;
		if (StringUtils4.isEqual(message, "unknown")) {
			this.message = ErrorMessages.getMessage(code);
		} else {
			this.message = message;
		}

		if (StringUtils4.isEqual(detail, "unknown")) {
			this.detail = ErrorMessages.getMessage(code);
		} else {
			this.detail = detail;
		}
	}

	public int getCode() {
		return code;
	}

	@Override
	public String toString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("error", code);
		} catch (Throwable e) {
			UacLog.errorWithThrowable("ErrInfo", "put error(" + code + ") failed(Throwable)", e);
		}

		// Each key is put in its own try, so a failure on one does not drop the others, and empty
		// texts are left out.
		try {
			if (!StringUtils4.isEmpty(message)) {
				obj.put("message", message);
			}

		} catch (Throwable e) {
			UacLog.errorWithThrowable("ErrInfo", "put message(" + message + ") failed(Throwable)", e);
		}

		try {
			if (!StringUtils4.isEmpty(detail)) {
				obj.put("detail", detail);
			}
		} catch (Throwable e) {
			UacLog.errorWithThrowable("ErrInfo", "put detail(" + detail + ") failed(Throwable)", e);
		}

		return obj.toString();
	}
}
