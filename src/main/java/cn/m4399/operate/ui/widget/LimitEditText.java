/*
 * A single-line EditText that checks each piece of text the input method commits or composes, and
 * rejects the piece with a toast when it breaks the active rule. onCreateInputConnection wraps the
 * platform connection in LimitInputConnection, whose two overrides call checkInput before passing
 * text on. limitType selects between name rules and ID-card rules.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.StringUtils;
import cn.m4399.operate.ToastUtils;

public class LimitEditText extends EditText{
    public static final int REAL_NAME_LIMIT = 1;
    public static final int ID_CARD_LIMIT = 2;

    /**
     * Defaults to name rules. setLimitType takes 1 for names or 2 for ID cards; any other value
     * matches no case, so checkInput accepts all text.
     */
    private int limitType = REAL_NAME_LIMIT;

    public LimitEditText(Context context) {
        super(context);
        initView();
    }

    public LimitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LimitEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // A null connection is passed through unchanged, because there is nothing to wrap.
        return connection == null ? null
                : new LimitInputConnection(connection, true);
    }

    public void setLimitType(int newType) {
        limitType = newType;
    }

    private void initView() {
        setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reports an Enter key event as handled, so Enter does nothing further; other
                // actions fall through to default handling.
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * The current text with the new piece in place of the text being composed, or after it when
     * nothing is being composed: the piece replaces the composing text, so that is not counted twice.
     */
    private String textWith(CharSequence cs) {
        Editable text = getText();
        int start = BaseInputConnection.getComposingSpanStart(text);
        int end = BaseInputConnection.getComposingSpanEnd(text);
        if (start < 0 || end < 0) {
            return text.toString() + cs.toString();
        }
        return text.subSequence(0, Math.min(start, end)) + cs.toString()
                + text.subSequence(Math.max(start, end), text.length());
    }

    /**
     * Returns true to reject the new text. In both modes the length checks use the current text
     * with the new piece.
     */
    private boolean checkInput(CharSequence cs) {
        boolean result = false;
        String value;

        switch (limitType) {
            case REAL_NAME_LIMIT:
                value = textWith(cs);
                // The new piece may hold only Latin letters, characters in the U+4E00–U+9FA5
                // range, '|' or an apostrophe. An allowed piece is still refused once the combined
                // length exceeds 15, e.g. 15 existing characters plus one more.
                if (!TextUtils.isEmpty(cs.toString()) && !StringUtils.matches("^[A-Za-z\\u4e00-\\u9fa5|']+$", cs.toString())) {
                    ToastUtils.show(getContext(), ResourceUtils.getString("m4399_ope_bind_id_real_name_limit"));
                    result = true;
                } else if (value.length() > 15) {
                    ToastUtils.show(getContext(), ResourceUtils.getString("m4399_ope_bind_id_real_name_max"));
                    result = true;
                }
                break;

            case ID_CARD_LIMIT:
                value = textWith(cs);
                // Up to 17 characters must all be digits. At exactly 18, the 18th may also be X, x
                // or '|'. Beyond 18, the same checks run on the first 18, and text that passes
                // them is refused for length. For example, 17 digits plus "X" is accepted, while
                // 17 digits plus "Y" shows the last-character toast.
                if (value.length() > 0 && value.length() <= 17) {
                    result = checkDigits(value);
                } else if (value.length() == 18) {
                    result = checkDigits(value.substring(0, 17));
                    if (!result && !StringUtils.matches("[0-9|X|x]", value.substring(17, 18))) {
                        ToastUtils.show(getContext(), ResourceUtils.getString("m4399_ope_bind_id_card_last"));
                        result = true;
                    }
                } else if (value.length() > 18) {
                    result = checkDigits(value.substring(0, 17));
                    if (!result && !StringUtils.matches("[0-9|X|x]", value.substring(17, 18))) {
                        ToastUtils.show(getContext(), ResourceUtils.getString("m4399_ope_bind_id_card_last"));
                        result = true;
                    } else if (!result) {
                        ToastUtils.show(getContext(), ResourceUtils.getString("m4399_ope_bind_id_card_max"));
                        result = true;
                    }
                }
                break;
        }
        return result;
    }

    private boolean checkDigits(String value) {
        boolean matched = StringUtils.matches("[0-9]+", value);
        if (!matched) {
            ToastUtils.show(getContext(), ResourceUtils.getString("m4399_ope_bind_id_card_limit"));
            return true;
        }
        return false;
    }

    private class LimitInputConnection extends InputConnectionWrapper implements InputConnection {

        public LimitInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean commitText(CharSequence newText, int newCursorPosition) {
            // Returning false without calling the wrapped connection drops the text. The same gate
            // applies to composing text below.
            return checkInput(newText) ? false : super.commitText(newText, newCursorPosition);
        }

        @Override
        public boolean setComposingText(CharSequence text, int newCursorPosition) {
            return checkInput(text) ? false : super.setComposingText(text, newCursorPosition);
        }
    }
}
