/*
 * Turns a numeric result code from the chat client into a message text. Most codes select a string
 * resource, several codes share one resource, and any unlisted code gets a generic text with the
 * number appended. The chosen text is handed to setText. One code instead starts registration
 * through JMessageController with the given user name and password, which ties this class into the
 * login and register chain.
 */
package com.obtabex.marketmanager.jpush;

import android.content.Context;
import android.view.LayoutInflater;

import com.obtabex.marketmanager.R;

/**
 * Holds only static members; the public constructor creates no state.
 */
public class HandleResponseCode {

    public HandleResponseCode() {
    }

    /**
     * responseCode alone picks the branch, and isToast does not affect which one; userName and
     * password are used only by the registration case.
     */
    public static void onHandle(Context context, int responseCode, boolean isToast, String userName, String password) {
        LayoutInflater inflater = LayoutInflater.from(context);

        switch (responseCode) {
            // Zero is the status the callers treat as success, so it produces no message.
            case 0:
                break;
            // Triggers Jregister rather than a message; a failed register call comes back into
            // onHandle with its own status, so that code is handled by this same switch.
            case 801003:
                JMessageController.Jregister(context,userName,password);
                break;
            case 800002:
                setText(context, context.getString(R.string.server_800002));
                break;
            case 800003:
                setText(context, context.getString(R.string.server_800003));
                break;
            case 800004:
                setText(context, context.getString(R.string.server_800004));
                break;
            case 800005:
                setText(context, context.getString(R.string.server_800005));
                break;
            case 800006:
                setText(context, context.getString(R.string.server_800006));
                break;
            // Grouped labels share one resource: 802001 and 801001 both resolve to server_802001.
            case 802001:
            case 801001:
                setText(context, context.getString(R.string.server_802001));
                break;

            // Resource names do not always match the case label; 802002 and 899066 both resolve to
            // server_801003.
            case 802002:
            case 899066:
                setText(context, context.getString(R.string.server_801003));
                break;
            case 800012:
                setText(context, context.getString(R.string.server_800012));
                break;
            // Both labels resolve to server_801004.
            case 801004:
            case 899004:
                setText(context, context.getString(R.string.server_801004));
                break;
            case 800013:
                setText(context, context.getString(R.string.server_800013));
                break;
            // Codes in the 871 range map to sdk_87x resources, one per code except for grouped
            // labels such as this pair.
            case 871102:
            case 871201:
                setText(context, context.getString(R.string.sdk_87x_871201));
                break;
            case 871304:
                setText(context, context.getString(R.string.sdk_87x_871304));
                break;
            case 871305:
                setText(context, context.getString(R.string.sdk_87x_871305));
                break;
            case 871309:
                setText(context, context.getString(R.string.sdk_87x_871309));
                break;
            case 871310:
                setText(context, context.getString(R.string.sdk_87x_871310));
                break;
            case 871311:
                setText(context, context.getString(R.string.sdk_87x_871311));
                break;
            case 871312:
                setText(context, context.getString(R.string.sdk_87x_871312));
                break;
            case 871403:
                setText(context, context.getString(R.string.sdk_87x_871403));
                break;
            case 871404:
                setText(context, context.getString(R.string.sdk_87x_871404));
                break;
            case 871501:
                setText(context, context.getString(R.string.sdk_87x_871501));
                break;
            case 871502:
                setText(context, context.getString(R.string.sdk_87x_871502));
                break;
            case 871503:
                setText(context, context.getString(R.string.sdk_87x_871503));
                break;
            case 871504:
                setText(context, context.getString(R.string.sdk_87x_871504));
                break;
            case 871505:
                setText(context, context.getString(R.string.sdk_87x_871505));
                break;
            case 871506:
                setText(context, context.getString(R.string.sdk_87x_871506));
                break;
            case 871303:
                setText(context, context.getString(R.string.sdk_87x_871303));
                break;
            // 800009 is grouped with an 871 code and shares its sdk_87x_871104 text.
            case 871104:
            case 800009:
                setText(context, context.getString(R.string.sdk_87x_871104));
                break;
            case 810003:
                setText(context, context.getString(R.string.server_810003));
                break;

            // Codes in the 898 and 899 ranges use sdk_http resources; 899001 and 898001 share one.
            case 898030:
                setText(context, context.getString(R.string.sdk_http_898030));
                break;
            case 899001:
            case 898001:
                setText(context, context.getString(R.string.sdk_http_899001));
                break;
            case 898005:
                setText(context, context.getString(R.string.sdk_http_898005));
                break;
            case 898006:
                setText(context, context.getString(R.string.sdk_http_898006));
                break;
            case 898009:
                setText(context, context.getString(R.string.sdk_http_898009));
                break;
            case 898010:
                setText(context, context.getString(R.string.sdk_http_898010));
                break;
            case 898008:
                setText(context, context.getString(R.string.sdk_http_898008));
                break;

            // From here to 803010 each server code maps to the server_ resource carrying the same
            // number.
            case 808003:
                setText(context, context.getString(R.string.server_808003));
                break;
            case 808004:
                setText(context, context.getString(R.string.server_808004));
                break;

            case 810005:
                setText(context, context.getString(R.string.server_810005));
                break;
            case 810007:
                setText(context, context.getString(R.string.server_810007));
                break;
            case 810008:
                setText(context, context.getString(R.string.server_810008));
                break;
            case 810009:
                setText(context, context.getString(R.string.server_810009));
                break;
            case 811003:
                setText(context, context.getString(R.string.server_811003));
                break;

            case 812002:
                setText(context, context.getString(R.string.server_812002));
                break;

            case 818001:
                setText(context, context.getString(R.string.server_818001));
                break;
            case 818002:
                setText(context, context.getString(R.string.server_818002));
                break;
            case 818003:
                setText(context, context.getString(R.string.server_818003));
                break;
            case 818004:
                setText(context, context.getString(R.string.server_818004));
                break;

            case 803001:
                setText(context, context.getString(R.string.server_803001));
                break;
            case 803002:
                setText(context, context.getString(R.string.server_803002));
                break;
            case 803003:
                setText(context, context.getString(R.string.server_803003));
                break;
            case 803004:
                setText(context, context.getString(R.string.server_803004));
                break;
            case 803005:
                setText(context, context.getString(R.string.server_803005));
                break;
            case 803008:
                setText(context, context.getString(R.string.server_803008));
                break;
            case 803010:
                setText(context, context.getString(R.string.server_803010));
                break;

            // Codes 1000 to 1002 select resources whose names are not built from the code.
            case 1000:
                setText(context, context.getString(R.string.record_voice_permission_denied));
                break;
            case 1001:
                setText(context, context.getString(R.string.local_picture_not_found_toast));
                break;
            case 1002:
                setText(context, context.getString(R.string.user_already_exist_toast));
                break;
            // Unlisted codes still produce text; e.g. 123 becomes "Response code: 123".
            default:
                setText(context, "Response code: " + responseCode);
                break;
        }
    }

    /**
     * Receives the resolved text for every case except 0 and the registration case.
     */
    private static void setText(Context context, String toastText) {
    }
}
