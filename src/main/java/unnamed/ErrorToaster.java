/*
 * Shows a long toast describing a failed operation. showError first calls buildMessage, which uses
 * ErrorStrings to write the shared static title and message fields from the operation code, error
 * type and error code. It then shows message, so buildMessage must run first because the toast
 * reads the field it leaves behind.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

public class ErrorToaster {

    /**
     * Shared across calls: each buildMessage call overwrites message, while title keeps its last
     * value when no branch sets it.
     */
    private static String title = "";
    private static String message = "";

    public static void showError(Context context, int opcode, int errorType, int errCode, String errMsg) {
        buildMessage(context, opcode, errorType, errCode, errMsg);
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.show();
    }

    private static void buildMessage(Context context, int opcode, int errorType, int errCode, String errMsg) {
        // Opcode 6 swaps this default to the activation text, which then ends every fallback
        // message.
        String defaultKey = "qihoo_accounts_dialog_error_message_default";
        if ((opcode == 2)) {
            if (errCode == 201013 || errCode == 201012) {
                title = ErrorStrings.getTitle("qihoo_accounts_dialog_error_reg_title");
            } else if (errCode == 201014) {
                title = ErrorStrings.getTitle("qihoo_accounts_dialog_error_reg_title");
            }
        }else if(opcode == 6){
            title = ErrorStrings.getTitle("qihoo_accounts_dialog_error_active_title");
            defaultKey = "qihoo_accounts_dialog_error_message_active";
        }

        if ((errCode == 20109)) {
            title = ErrorStrings.getTitle("qihoo_accounts_dialog_error_login_title");
        }

        // For example, errorType 10001 with errCode 20101 finds a table message. With errCode 999
        // nothing is found, so message becomes "[10001, 999]" followed by the default text.
        if (errorType == 10000) {
            if (!StringUtils4.isEmpty(errMsg)) {
                message = errMsg;
            } else {
                message = "[" + errorType + ", " + errCode + "]";
                message += ErrorStrings.getTitle(defaultKey);
            }
        } else if (errorType == 10001 || errorType == 10002) {
            message = ErrorStrings.getMessage(errCode);
            if (!StringUtils4.isBlank(message)) {
                return;
            }
            message = "[" + errorType + ", " + errCode + "]";
            message += ErrorStrings.getTitle(defaultKey);
        } else {
            message = "[" + errorType + ", " + errCode + "]";
            message += ErrorStrings.getTitle(defaultKey);
        }
    }
}
