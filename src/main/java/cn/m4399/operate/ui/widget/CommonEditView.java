/*
 * A labelled input row for a profile form that switches between modes: a plain edit field, a
 * read-only text view, or a second edit field limited to letters for real names. The mode setters
 * change which of the three content views is visible. getContent and setTextContent act on the
 * first visible view, in the fixed order edit field, text view, name field. Every text change in
 * any of the three is passed trimmed to a single OnTextChangedListener. The clear button shows
 * only while an editable field has text.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.StringUtils;
import cn.m4399.operate.ToastUtils;

public class CommonEditView extends LinearLayout {

  private TextView labelView;
  private EditText contentEdit;
  /**
   * Shown only in real-name mode; realNameWatcher filters and caps its input.
   */
  private LimitEditText realNameEdit;
  private TextView contentTv;
  private RelativeLayout deleteLayout;
  private OnTextChangedListener textChangedListener;

  public CommonEditView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public void disable() {
    // Also stops the clear button from responding, but leaves the name field editable.
    contentEdit.setEnabled(false);
    deleteLayout.setClickable(false);
  }

  public void enable() {
    contentEdit.setEnabled(true);
    deleteLayout.setClickable(true);
  }

  public void setBirthdayMode() {
    setLabel(ResourceUtils.getString("m4399_ope_perfect_info_birthday"));
    // Birthday and nickname modes show the read-only text view instead of the edit field, so any
    // value must come from setTextContent.
    deleteLayout.setVisibility(GONE);
    contentEdit.setVisibility(GONE);
    contentTv.setVisibility(VISIBLE);
    contentTv.setHint(ResourceUtils.getString("m4399_ope_perfect_info_birthday_hint"));
  }

  public void setNicknameMode() {
    setLabel(ResourceUtils.getString("m4399_ope_perfect_info_nickname"));
    deleteLayout.setVisibility(GONE);
    contentTv.setTextColor(ResourceUtils.getColor("m4399_ope_perfect_nickname_text"));
    contentEdit.setVisibility(GONE);
    contentTv.setVisibility(VISIBLE);
  }

  public void setPhoneMode() {
    setLabel(ResourceUtils.getString("m4399_ope_perfect_info_phone"));
    setHint(ResourceUtils.getString("m4399_ope_perfect_info_phone_hint"));
    contentEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
    // Numeric keyboard with input capped at 11 characters; this replaces any filters already set
    // on the field.
    contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
  }

  public void setQqMode() {
    setLabel(ResourceUtils.getString("m4399_ope_perfect_info_qq"));
    setHint(ResourceUtils.getString("m4399_ope_perfect_info_qq_hint"));
  }

  public void setRealNameMode() {
    setLabel(ResourceUtils.getString("m4399_ope_perfect_info_realname"));
    setHint(ResourceUtils.getString("m4399_ope_perfect_info_realname_hint"));
    contentEdit.setVisibility(GONE);
    // setHint writes to both edit fields, so the hint set above appears on whichever one is
    // visible.
    realNameEdit.setVisibility(VISIBLE);
  }

  private void setLabel(String label) {
    labelView.setText(label);
  }

  private void setHint(String hint) {
    contentEdit.setHint(hint);
    realNameEdit.setHint(hint);
  }

  public String getContent() {
    // Returns an empty string when none of the three is visible. Text from the edit fields is
    // returned untrimmed, unlike the text the listener receives.
    return contentEdit.getVisibility() == VISIBLE ?
        contentEdit.getText().toString() :
        contentTv.getVisibility() == VISIBLE ?
            contentTv.getText().toString() :
            realNameEdit.getVisibility() == VISIBLE ? realNameEdit.getText().toString() :
                "";
  }

  public void setTextContent(String text) {
    if (contentEdit.getVisibility() == VISIBLE) {
      contentEdit.setText(text);
    } else if (contentTv.getVisibility() == VISIBLE) {
      contentTv.setText(text);
    } else {
      // When none of the three is visible the text is dropped.
      if (realNameEdit.getVisibility() == VISIBLE) {
        realNameEdit.setText(text);
      }
    }
  }

  private void initView(Context context) {
    View view = LayoutInflater.from(context)
        .inflate(ResourceUtils.getLayoutId("m4399_ope_perfect_common_edit"), this);
    labelView = (TextView) view.findViewById(ResourceUtils.getId("label"));
    contentEdit = (EditText) view.findViewById(ResourceUtils.getId("content_edit"));
    realNameEdit = (LimitEditText) view.findViewById(ResourceUtils.getId("content_edit_second"));
    contentTv = (TextView) view.findViewById(ResourceUtils.getId("content_tv"));
    deleteLayout = (RelativeLayout) view.findViewById(ResourceUtils.getId("delete"));
    bindListeners();
  }

  private void bindListeners() {
    deleteLayout.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Clears both edit fields, so the hidden one is emptied as well.
        contentEdit.setText("");
        realNameEdit.setText("");
      }
    });
    realNameEdit.addTextChangedListener(realNameWatcher);
    contentEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A field whose key listener has been removed counts as read-only, so the clear button
        // stays hidden for it even when it has text.
        if (s != null
            && !TextUtils.isEmpty(s.toString())
            && contentEdit.getKeyListener() != null) {
          deleteLayout.setVisibility(VISIBLE);
        } else {
          deleteLayout.setVisibility(GONE);
        }

        if (textChangedListener != null) {
          textChangedListener.onTextChanged(s == null ? "" : s.toString().trim());
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    contentTv.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (textChangedListener != null) {
          textChangedListener.onTextChanged(s == null ? "" : s.toString().trim());
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
  }

  public void setOnTextChangedListener(OnTextChangedListener listener) {
    textChangedListener = listener;
  }

  public interface OnTextChangedListener {

    void onTextChanged(String content);
  }

  /**
   * Cursor positions are captured at the start of afterTextChanged and reused when trimming
   * over-long input.
   */
  private TextWatcher realNameWatcher = new TextWatcher() {
    private int selectionStart;
    private int selectionEnd;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      if (s != null
          && !TextUtils.isEmpty(s.toString())
          && realNameEdit.getKeyListener() != null) {
        deleteLayout.setVisibility(VISIBLE);
      } else {
        deleteLayout.setVisibility(GONE);
      }

      if (textChangedListener != null) {
        textChangedListener.onTextChanged(s == null ? "" : s.toString().trim());
      }
    }

    @Override
    public void afterTextChanged(Editable s) {
      selectionStart = realNameEdit.getSelectionStart();
      selectionEnd = realNameEdit.getSelectionEnd();
      // After any invalid character, the whole text is reduced to ASCII letters, Chinese
      // ideographs in the range shown, '|' and apostrophes, then trimmed. The watcher is detached
      // around replace so the edit does not re-enter this method. The cursor positions are then
      // moved to the end.
      String content = s.toString();
      // 限制输入  中文、英文
      if (!StringUtils.matches("^[A-Za-z\\u4e00-\\u9fa5|']+$", content)
          && !TextUtils.isEmpty(content)) {
        ToastUtils.show(getContext(), ResourceUtils.getString("m4399_ope_bind_id_real_name_limit"));
        // 符合标准的字符
        String trim = StringUtils.filter("[^A-Za-z\\u4E00-\\u9FA5|']", content);
        // 移除 TextWatcher
        realNameEdit.removeTextChangedListener(this);
        // 内容替换
        s.replace(0, s.length(), trim.trim());

        selectionStart = s.length();
        selectionEnd = s.length();

        // 恢复 TextWatcher
        realNameEdit.addTextChangedListener(this);
      }

      //输入上限
      int gap = StringUtils.getLength(s.toString()) - 30;

      // The limit is 30 as measured by StringUtils.getLength. The excess is halved, rounding up,
      // and that many characters are removed just before the cursor. For example, with an excess
      // of 3 and the cursor at 12, i is 2, so characters 10 to 12 are deleted.
      if (gap > 0) { //超过最大字符数量
        //超出数为奇数时向上取整
        int i = ((gap % 2) == 0) ? gap / 2 : gap / 2 + 1;

        int curSelection = selectionStart - i;
        int maxLength = s.length();

        // Caps the delete start at the current text length.
        int delInx = ((curSelection <= maxLength) ? curSelection : maxLength);
        //强制替换输入内容并去掉多余输入的字符
        s.delete(delInx, selectionEnd);

        realNameEdit.setText(s);

        String newEditStr = s.toString().trim();
        //移动光标到文本末尾
        realNameEdit.setSelection(newEditStr.length());
        ToastUtils.show(getContext(), ResourceUtils.getString("m4399_ope_bind_id_real_name_max"));
      }
    }
  };
}
