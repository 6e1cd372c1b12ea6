/*
 * Reformats an EditText's content as it changes into groups of four characters separated by single
 * spaces, and passes each formatted result to an OnTextFormattedListener. onTextChanged only
 * decides where the cursor should go and stores that in cursorPosition. afterTextChanged then
 * rewrites the text when it differs from its formatted form and places the cursor at that
 * position, clamped to the new length.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

public class SpacedTextWatcher implements TextWatcher {
    private EditText editText;
    /**
     * Holds the formatted text from the previous afterTextChanged. While it is empty,
     * onTextChanged changes cursorPosition only for insertions at position 0.
     */
    private String lastText = "";
    private int cursorPosition = 0;
    private OnTextFormattedListener listener;

    public SpacedTextWatcher(Context context, EditText editText, OnTextFormattedListener listener) {
        this.editText = editText;
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // An insertion at position 0 that replaces nothing, such as a paste into an empty field,
        // puts the cursor after the formatted inserted chunk: pasting 123456 gives 1234 56, so
        // position 7. A replacement at position 0 keeps the previous cursorPosition.
        if (start == 0 && count > 0) {
            if (before == 0) {
                cursorPosition = formatWithSpaces(s.subSequence(0, count).toString()).length();
            }
            return;
        }
        String text = editText.getText().toString();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if(TextUtils.isEmpty(lastText)){
            return;
        }
        String newString = formatWithSpaces(text);
        // Typing 9 at the end of 1234 5678 gives 1234 5678 9, whose length of 11 exceeds 9, so the
        // cursor goes to 11.
        if (newString.length() <= lastText.length()) {
            // 如果文本长度减少或没有变化（例如删除操作），光标位置取本次修改的起点
            cursorPosition = start;
        } else {
            // 如果文本长度增加（例如添加新的数字），光标移到文本的最末端
            cursorPosition = newString.length();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = editText.getText().toString();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        String newString = formatWithSpaces(text);
        lastText = newString;
        // If this watcher is attached to editText, setText runs it again; on that pass the text is
        // already formatted, so no further rewrite happens.
        if (!text.equals(newString)) {
            editText.setText(newString);
            // 修复光标位置，确保不超过字符串长度
            int adjustedPosition = Math.min(cursorPosition, newString.length());
            editText.setSelection(adjustedPosition);
        }
        if (listener != null) {
            listener.onTextFormatted(newString);
        }

    }


    /**
     * 格式化文本，每四个字符添加一个空格
     * @param rawInput 输入的原始字符串
     * @return 格式化后的字符串
     */
    private String formatWithSpaces(String rawInput) {
        if (TextUtils.isEmpty(rawInput)) {
            return "";
        }
        // 去除所有空格
        String noSpaces = rawInput.replaceAll(" ", "");
        if (TextUtils.isEmpty(noSpaces)) {
            return "";
        } else {
            StringBuilder sb = new StringBuilder();
            // A space follows every fourth character except the last one, so 12345678 gives 1234
            // 5678 with no trailing space, and 123456789 gives 1234 5678 9. Only the plain space
            // character is stripped beforehand; any other whitespace is kept and counted.
            for (int i = 1; i <= noSpaces.length(); i++) {
                if (i % 4 == 0 && i != noSpaces.length()) {
                    sb.append(noSpaces.charAt(i - 1)).append(" ");
                } else {
                    sb.append(noSpaces.charAt(i - 1));
                }
            }
            return sb.toString();
        }
    }


    public interface OnTextFormattedListener {
        void onTextFormatted(String formattedText);
    }
}
