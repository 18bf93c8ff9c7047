/*
 * Binds system notice rows into item_sysnotice through BaseQuickAdapter's convert callback.
 * MSGTYPE picks the icon and how CONTENT is shown: for "0" and "1" it is the whole message. For
 * "2" through "7" it is a count set between "有" (there are) and a phrase naming what is waiting,
 * such as customer orders or supplier applications. Title and time are filled on every row, and a
 * dot marks rows whose RDBJ is "0".
 */
package com.calsatro.skydstore.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.bean.SysNoticeBean;

public class SysnoticeRlvAdapter extends BaseQuickAdapter<SysNoticeBean.RowsBean, BaseViewHolder> {


    public SysnoticeRlvAdapter() {
        super(R.layout.item_sysnotice);
    }

    @Override
    protected void convert(BaseViewHolder helper, SysNoticeBean.RowsBean item) {
        // A null MSGTYPE throws NullPointerException; a value outside "0" to "7" matches no case
        // and leaves the icon and messages from the row's previous binding.
        switch (item.getMSGTYPE()) {
            case "0":
                helper.setImageResource(R.id.image1, R.drawable.ic_msg_news);
                helper.setText(R.id.tv_message, item.getCONTENT());
                // The side texts are blanked so that a reused row that last held a count-style
                // notice shows nothing extra.
                helper.setText(R.id.tv_message1, "");
                helper.setText(R.id.tv_message2, "");
                break;
            case "1":
                helper.setImageResource(R.id.image1, R.drawable.ic_msg_warn);
                helper.setText(R.id.tv_message, item.getCONTENT());
                helper.setText(R.id.tv_message1, "");
                helper.setText(R.id.tv_message2, "");
                break;
            case "2":
                helper.setImageResource(R.id.image1, R.drawable.ic_msg_money);
                // Example: CONTENT "3" reads as "有 3 个客户欠款已经到期…", three customers with debts now
                // due, followed by a prompt to open the sales reconciliation analysis.
                helper.setText(R.id.tv_message, "有");
                helper.setText(R.id.tv_message1,item.getCONTENT());
                helper.setText(R.id.tv_message2, "个客户欠款已经到期,点击前往销售对账分析查看！");
                break;
            case "3":
                helper.setImageResource(R.id.image1, R.drawable.ic_msg_jing);
                helper.setText(R.id.tv_message, "有");
                helper.setText(R.id.tv_message1,item.getCONTENT());
                helper.setText(R.id.tv_message2,  "个经销商申请！");
                break;
            case "4":
                helper.setImageResource(R.id.image1, R.drawable.ic_msg_kehu);
                helper.setText(R.id.tv_message, "有");
                helper.setText(R.id.tv_message1,item.getCONTENT());
                helper.setText(R.id.tv_message2,  "个客户订单！");
                break;
            case "5":
                helper.setImageResource(R.id.image1, R.drawable.ic_msg_diaobo);
                helper.setText(R.id.tv_message, "有");
                helper.setText(R.id.tv_message1,item.getCONTENT());
                helper.setText(R.id.tv_message2, "个在途调拨单！");
                break;
            case "6":
                helper.setImageResource(R.id.image1, R.drawable.ic_msg_gong);
                helper.setText(R.id.tv_message, "有");
                helper.setText(R.id.tv_message1,item.getCONTENT());
                helper.setText(R.id.tv_message2,  "个供应商申请！");
                break;
            case "7":
                helper.setImageResource(R.id.image1, R.drawable.ic_msg_caigou);
                helper.setText(R.id.tv_message, "有");
                helper.setText(R.id.tv_message1,item.getCONTENT());
                helper.setText(R.id.tv_message2, "个采购订单！");
                break;
        }
        helper.setText(R.id.tv_title,item.getTOPICAL());
        helper.setText(R.id.tv_time,item.getNOTEDATE());

        // Calling equals on a null RDBJ throws NullPointerException; any value other than "0"
        // hides the dot.
        if (item.getRDBJ().equals("0")){
            helper.setVisible(R.id.img_dot,true);
        }else{
            helper.setVisible(R.id.img_dot,false);
        }

    }
}
