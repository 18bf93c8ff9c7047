/*
 * Writes a fixed legend into a TextView and colors its clauses with foreground spans to explain
 * the order-number colors on document pages. The span offsets are hard-coded character indices
 * into these exact strings, so changing a legend's text means recounting them.
 */
package com.calsatro.skydstore.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.calsatro.skydstore.R;

public class TextColorUtil {

    //单据页三色分割
    public static  void  threeOrderColor(Context context ,TextView mTextView){
        ForegroundColorSpan redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.text_red));
        ForegroundColorSpan note_color = new ForegroundColorSpan(ContextCompat.getColor(context,R.color.note_color));
        ForegroundColorSpan note_commit = new ForegroundColorSpan(ContextCompat.getColor(context,R.color.note_commit));
        mTextView.setText("单据号：红色提交收银台未付款；绿色已收款／挂账；黄色未付款／未选商品。");//0-4，4-15,15-24,24-35
        SpannableStringBuilder builder = new SpannableStringBuilder(mTextView.getText().toString());
        // "单据号：" fills indices 0-3. The red clause is 10 characters plus "；", hence 4-15; the next
        // clause adds 9 characters up to 24, and the last adds 11, ending at the full length of
        // 35. A span end past the text length would throw IndexOutOfBoundsException.
        builder.setSpan(redSpan, 4, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(note_commit, 15, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(note_color, 24, 35, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTextView.setText(builder);
    }

    //单据页两色分割
    public static void twoOrderColor(Context context, TextView mTextView){
        ForegroundColorSpan note_color = new ForegroundColorSpan(ContextCompat.getColor(context,R.color.note_color));
        ForegroundColorSpan note_commit = new ForegroundColorSpan(ContextCompat.getColor(context,R.color.note_commit));
        mTextView.setText("单据号：绿色已提交；黄色未提交。");
        SpannableStringBuilder builder = new SpannableStringBuilder(mTextView.getText().toString());
        // Each clause here is 6 characters after the 4-character prefix, giving 4-10 and 10-16.
        // note_commit covers the 绿色 clause and note_color the 黄色 one.
        builder.setSpan(note_commit, 4, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(note_color, 10, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTextView.setText(builder);
    }
}
