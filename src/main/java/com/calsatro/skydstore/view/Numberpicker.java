/*
 * A compound view with plus and minus buttons around a number text, starting at 1. Each click
 * re-parses the text, so a typed value counts, then writes the new count and notifies the optional
 * listener. The number field caches the last value, and with negative input disabled it decides
 * whether minus may run at all.
 */
package com.calsatro.skydstore.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsatro.skydstore.R;

public class Numberpicker extends LinearLayout{
    private boolean isEnableInputMinus;
    private Button addBtn,subtractBtn;
    private TextView numberTxt;
    private int number = 1; //初始数量
    public Numberpicker(Context context) {
        super(context);
        initView(context);
    }

    public Numberpicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public Numberpicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.numberpicker, this);
        numberTxt = (TextView) findViewById(R.id.txt_number);
        numberTxt.setText("" + number);
        addBtn = (Button) findViewById(R.id.btn_add);// 加  
        subtractBtn = (Button) findViewById(R.id.btn_subtract);// 减  
        addBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current text, not the cached number, is the base for the increment.
                String s = numberTxt.getText().toString();
                if(TextUtils.isEmpty(s))
                    s = "0";
                // An empty text, "-" or "+" counts as 0, so a click from there gives 1.
                if(s.equals("-")||s.equals("+"))
                    s="0";
                number = Integer.parseInt(s);
                number++;
                numberTxt.setText("" + number);
                if (modifyCountInterface != null) {
                    // The listener runs after the text is updated, so it can read the new value
                    // from the passed view.
                    modifyCountInterface.doIncrence(numberTxt);
                }
            }
        });
        subtractBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String s;
                // When negatives are enabled there is no floor, so 0 becomes -1.
                if(isEnableInputMinus){
                    s = numberTxt.getText().toString();
                    if(TextUtils.isEmpty(s))
                        s = "0";
                    if(s.equals("-")||s.equals("+"))
                        s="0";
                    number = Integer.parseInt(s);
                    number--;
                    numberTxt.setText("" + number);
                    if (modifyCountInterface != null) {
                        modifyCountInterface.doDecrence(numberTxt);
                    }

                }else{
                    // This check uses the stored number, and the re-read text must also be at
                    // least 1. From 1 a click gives 0, and from 0 nothing happens.
                    if (number >= 1) {
                        // An empty text is read as 0, which the next check rejects.
                        s = numberTxt.getText().toString();
                        if(TextUtils.isEmpty(s))
                            s = "0";
                        if (Integer.parseInt(s) < 1)
                            return;
                        number = Integer.parseInt(s);
                        number--;
                        numberTxt.setText("" + number);
                        if (modifyCountInterface != null) {
                            modifyCountInterface.doDecrence(numberTxt);
                        }
                    }
                }
            }
        });
    }

    public void setInputMinus(boolean isEnableInputMinus) {
        this.isEnableInputMinus = isEnableInputMinus;
    }
    public final String getNumber() {
        return numberTxt.getText().toString();
    }

    /**
     * Only the text is set here, not the cached number. If number is 0 and setNumber("5") is
     * called, minus does nothing while negatives are disabled.
     */
    public final void setNumber(String str) {
        numberTxt.setText(str);
    }

    /**
     * Both the cache and the text are set, so the minus guard sees the value.
     */
    public final void setNumber(int number) {
        this.number = number;
        this.numberTxt.setText("" + number);
    }

    public final void setInputType(int inputType) {
        numberTxt.setInputType(inputType);
    }

    public void setModifyListener(ModifyCountInterface modifyCountInterface) {
        this.modifyCountInterface = modifyCountInterface;
    }
    /**
     * This stays null until setModifyListener is called. Clicks still update the count without it.
     */
    private Numberpicker.ModifyCountInterface modifyCountInterface;

    /**
     * Both callbacks receive the number TextView after its text has changed.
     */
    public interface ModifyCountInterface {
        public void doIncrence(View v);

        public void doDecrence(View v);
    }
}
