/*
 * RecyclerView adapter built on BaseQuickAdapter that inflates item_yunprt_state for each string
 * item and shows that string in tv_state.
 */
package com.calsatro.skydstore.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calsatro.skydstore.R;

public class YunPrtStateRlvAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public YunPrtStateRlvAdapter() {
        super(R.layout.item_yunprt_state);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_state, item);
    }
}
