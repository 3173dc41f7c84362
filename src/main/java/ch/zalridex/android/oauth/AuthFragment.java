/*
 * Hands an authentication code to another app and reports the outcome through an AuthCallback.
 * newInstance stores a language in the arguments. startResolving or startConfirming then stores
 * the code, callback and activity and adds the fragment. Once attached, the fragment restores the
 * language, checks the code and callback, then builds an action intent or one parsed from a URL
 * and launches it for a result. finishWith reports a ResultCode and removes the fragment. The
 * argument key, intent action, extra keys, tag and URL parts come from the table built in the
 * static initializer.
 */
package ch.zalridex.android.oauth;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import ch.task.core.ClientMarker;

import java.net.URISyntaxException;

public class AuthFragment extends Fragment {
    /**
     * The Bundle key under which newInstance stores the language and restoreLanguage reads it
     * back.
     */
    private static final String ARG_SOURCE;
    /**
     * Holds the nine entries filled by the static initializer. Index 0 is the fragment tag and 1
     * the intent action. Index 3 is the extra key for embedded intents and 4 the one for URL
     * intents. Index 2 is the path passed to buildUrl, and 5 to 8 are URL pieces.
     */
    private static final String[] strings;

    private final String intentAction;
    private final String baseUrl;
    private final String extraKey;
    private final String uriFormat;
    private final String extraDataKey;
    private AuthCallback callback;

    private final int requestCode;
    private final int resultOk;
    private Activity activity;
    private boolean embedded;
    private String language;
    private String code;
    private final int minCodeLength;
    private final int maxCodeLength;

    static {
        // Each pass of the outer loop turns encoded into a char array and XORs every character
        // with a key chosen by position modulo five. It then interns the result and stores it
        // according to state. The first pass sets argKey, the next fills values[0], and states 0
        // through 7 fill values[1] to values[8] before the loop breaks.
        String[] values = new String[9];
        String argKey = null;
        int index = 0;
        String encoded = "";
        int state = 8;
        decode:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            // a one-character string is decoded before the length is checked
            boolean checkLength = length != 1;
            while (true) {
                if (!checkLength) {
                    // XOR one character with the rotating five-value key
                    int key;
                    switch (position % 5) {
                        case 0:
                            key = 71;
                            break;
                        case 1:
                            key = 39;
                            break;
                        case 2:
                            key = 102;
                            break;
                        case 3:
                            key = 69;
                            break;
                        default:
                            key = 99;
                            break;
                    }
                    chars[position] = (char) (key ^ chars[position]);
                    position++;
                    checkLength = true;
                    continue;
                }

                // Once every character has been processed, state selects the slot and the next
                // state. Each case resets encoded before continuing the outer loop.
                if (length <= position) {
                    String value = new String(chars).intern();
                    switch (state) {
                        case 0:
                            values[index] = value;
                            index = 2;
                            encoded = "";
                            state = 1;
                            continue decode;
                        case 1:
                            values[index] = value;
                            index = 3;
                            encoded = "";
                            state = 2;
                            continue decode;
                        case 2:
                            values[index] = value;
                            index = 4;
                            encoded = "";
                            state = 3;
                            continue decode;
                        case 3:
                            values[index] = value;
                            index = 5;
                            encoded = "";
                            state = 4;
                            continue decode;
                        case 4:
                            values[index] = value;
                            index = 6;
                            encoded = "";
                            state = 5;
                            continue decode;
                        case 5:
                            values[index] = value;
                            index = 7;
                            encoded = "";
                            state = 6;
                            continue decode;
                        case 6:
                            values[index] = value;
                            index = 8;
                            encoded = "";
                            state = 7;
                            continue decode;
                        case 7:
                            values[index] = value;
                            break decode;
                        case 8:
                            argKey = value;
                            encoded = "";
                            state = -1;
                            continue decode;
                        default:
                            values[index] = value;
                            index = 1;
                            encoded = "";
                            state = 0;
                            continue decode;
                    }
                }

                // Sends the next character through the XOR branch before the length check runs
                // again.
                checkLength = false;
            }
        }
        ARG_SOURCE = argKey;
        strings = values;
    }

    /**
     * Reports the result before removing the fragment through the stored activity's fragment
     * manager. Both callback and activity are dereferenced without checks.
     */
    private void finishWith(ResultCode result) {
        this.callback.onResult(result);
        this.activity.getFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        if (request == this.requestCode) {
            if (result == this.resultOk) {
                this.finishWith(ResultCode.SUCCESS);
                if (!ResultCode.checkFlag) {
                    return;
                }
            }

            this.finishWith(ResultCode.FAILURE);
        }
    }

    /**
     * In embedded mode, set by startConfirming, the code travels as an extra on a plain action
     * intent. Otherwise a URL from buildUrl is parsed with flag 1, Intent.URI_INTENT_SCHEME, and
     * the code goes under a different key. A malformed URL reports FAILURE and returns null.
     */
    private Intent buildIntent(String code) {
        Intent intent;
        if (this.embedded) {
            intent = new Intent(strings[1]);
            intent.putExtra(strings[3], code);
            if (!ResultCode.checkFlag) {
                return intent;
            }
        }

        String url = this.buildUrl(strings[2]);
        try {
            intent = Intent.parseUri(url, 1);
            intent.putExtra(strings[4], code);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            this.finishWith(ResultCode.FAILURE);
            intent = null;
        }
        return intent;
    }

    public AuthFragment() {
        super();
        boolean flag = ResultCode.checkFlag;
        this.intentAction = strings[1];
        this.baseUrl = strings[8];
        this.extraKey = strings[3];
        this.uriFormat = strings[2];
        this.extraDataKey = strings[4];
        // This request code is passed to startActivityForResult and matched in onActivityResult.
        this.requestCode = 123246345;
        this.resultOk = -1;
        // A valid code has exactly 5 or 10 characters; see isValidCode.
        this.minCodeLength = 5;
        this.maxCodeLength = 10;
        if (flag) {
            ClientMarker.counter++;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Runs its checks in order: code length, then callback, then whether any installed
        // activity resolves the intent. The first check that fails reports INVALID_CODE,
        // NO_CALLBACK or APP_NOT_FOUND. A null intent means buildIntent has already reported
        // FAILURE.
        boolean flag = ResultCode.checkFlag;
        super.onAttach(activity);
        this.restoreLanguage(this.getArguments());
        if (!this.isValidCode()) {
            this.finishWith(ResultCode.INVALID_CODE);
            if (!flag) {
                return;
            }
        }

        if (!this.hasCallback()) {
            this.finishWith(ResultCode.NO_CALLBACK);
            if (!flag) {
                return;
            }
        }

        Intent intent = this.buildIntent(this.code);
        if (intent != null) {
            if (intent.resolveActivity(this.getActivity().getPackageManager()) != null) {
                this.startActivityForResult(intent, this.requestCode);
                if (!flag) {
                    return;
                }
            }

            this.finishWith(ResultCode.APP_NOT_FOUND);
        }
    }

    public void startResolving(String code, AuthCallback callback, Activity activity) {
        // Uses the URL-based intent to send the code. The fragment is added with strings[0] as its
        // tag and does its work in onAttach. Arguments from newInstance supply the language;
        // without them the default language is used.
        boolean flag = ResultCode.checkFlag;
        this.callback = callback;
        this.code = code;
        this.activity = activity;
        this.embedded = false;
        this.activity.getFragmentManager().beginTransaction().add(this, strings[0]).commit();
        if (ClientMarker.counter != 0) {
            ResultCode.checkFlag = !flag;
        }
    }

    public static AuthFragment newInstance(LanguageProvider provider) {
        // The language from provider is stored under ARG_SOURCE for restoreLanguage.
        AuthFragment fragment = new AuthFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_SOURCE, provider.getLanguage());
        fragment.setArguments(arguments);
        return fragment;
    }

    private String buildUrl(String path) {
        // Joins the prefix, the given path, a separator, the base part, the language and a suffix,
        // all from the string table except the path and language.
        return strings[7] + path + strings[5] + strings[8] + this.language + strings[6];
    }

    private void restoreLanguage(Bundle arguments) {
        // When the arguments or the key are missing, the language falls back to
        // LanguageProvider.DEFAULT.
        if (arguments != null) {
            this.language = arguments.getString(ARG_SOURCE, LanguageProvider.DEFAULT.getLanguage());
            if (!ResultCode.checkFlag) {
                return;
            }
        }

        this.language = LanguageProvider.DEFAULT.getLanguage();
    }

    private boolean isValidCode() {
        // For example, a code of 5 or 10 characters passes, while a 6-character code or null
        // fails.
        return this.code != null && (this.code.length() == this.maxCodeLength || this.code.length() == this.minCodeLength);
    }

    public void startConfirming(String code, AuthCallback callback, Activity activity) {
        // Works like startResolving but sets embedded, so the code goes out on the action intent
        // instead of a URL.
        this.callback = callback;
        this.code = code;
        this.activity = activity;
        this.embedded = true;
        this.activity.getFragmentManager().beginTransaction().add(this, strings[0]).commit();
    }

    private boolean hasCallback() {
        return this.callback != null;
    }
}
