/*
 * After every text change the watcher strips the entry to digits, classifies it by prefix and
 * calls the listener only when the type differs from the last one. isValidCardNumber checks the
 * same digits separately, by length and then Luhn checksum. getCardType returns the type from the
 * last edit.
 */
package ch.zalridex.android.payment.edittext;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import ch.zalridex.android.R;

/**
 * Card number field: recognises the card type from the number's prefix while typing, tells the
 * CardTypeListener when it changes, and checks the number with the Luhn checksum.
 */
public class EditCard extends AppCompatEditText {

    public enum CardType {
        VISA(R.drawable.ic_card_visa),
        MASTERCARD(R.drawable.ic_card_mastercard),
        UNKNOWN(R.drawable.ic_card_unknown);

        private final int iconRes;

        CardType(int iconRes) {
            this.iconRes = iconRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        /**
         * Visa numbers start with 4, Mastercard numbers with 51–55 or 2221–2720.
         */
        static CardType of(String digits) {
            // An empty string matches no branch and returns UNKNOWN, as does a single non-4 digit
            // until the second digit arrives.
            if (digits.startsWith("4")) {
                return VISA;
            }
            if (digits.length() >= 2) {
                // Safe to parse because callers pass only digits. For example "2221…" gives 22,
                // which misses 51–55, then 2221 on four digits, which returns MASTERCARD.
                int two = Integer.parseInt(digits.substring(0, 2));
                if (two >= 51 && two <= 55) {
                    return MASTERCARD;
                }
                if (digits.length() >= 4) {
                    int four = Integer.parseInt(digits.substring(0, 4));
                    if (four >= 2221 && four <= 2720) {
                        return MASTERCARD;
                    }
                }
            }
            return UNKNOWN;
        }
    }

    public interface CardTypeListener {
        void onCardTypeChanged(CardType cardType);
    }

    /**
     * Starts as UNKNOWN, so the listener fires only once the entry first becomes recognisable.
     */
    private CardType cardType = CardType.UNKNOWN;
    private CardTypeListener typeListener;

    public EditCard(Context context) {
        super(context);
        init();
    }

    public EditCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed from the whole text on every change, including text set from code.
                CardType type = CardType.of(getCardNumber());
                if (type != cardType) {
                    cardType = type;
                    if (typeListener != null) {
                        typeListener.onCardTypeChanged(type);
                    }
                }
            }
        });
    }

    public void setTypeListener(CardTypeListener typeListener) {
        this.typeListener = typeListener;
    }

    public CardType getCardType() {
        return cardType;
    }

    /**
     * The digits of the entered number, without spaces or other separators.
     */
    public String getCardNumber() {
        // A null text gives an empty string, which CardType.of treats as UNKNOWN.
        return getText() == null ? "" : getText().toString().replaceAll("[^0-9]", "");
    }

    /**
     * 13 to 19 digits that pass the Luhn checksum.
     */
    public boolean isValidCardNumber() {
        String digits = getCardNumber();
        // Checked first, so an empty entry or a short one such as 11 digits is rejected before the
        // checksum runs.
        if (digits.length() < 13 || digits.length() > 19) {
            return false;
        }
        int sum = 0;
        boolean doubled = false;
        // Walks from the last digit and doubles every second one, starting with the second from
        // the right. For example, for 4111111111111111 the undoubled ones give 8, the doubled ones
        // 14 and the leading 4 doubled 8, so the sum is 30 and the number passes.
        for (int i = digits.length() - 1; i >= 0; i--) {
            int digit = digits.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    // Subtracting 9 equals adding the two digits of the product, for example 8
                    // doubled is 16, which becomes 7.
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }
}
