/*
 * Binds each NewRecordGridViewModel to a grid cell through the convert hook of CommonAdapter. It
 * shows a flag image on the cell whose color id equals the tag passed to the constructor. It also
 * picks one of ten circle backgrounds from the item's resource id.
 */
package com.calsatro.skydstore.bill.bookadapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.bill.model.NewRecordGridViewModel;
import com.calsatro.skydstore.bill.view.ViewHolders;

import java.util.List;

public class NewYanseRecordGridViewAdapter extends CommonAdapter<NewRecordGridViewModel> {
    private Context context;
    private String colorTag;

    public NewYanseRecordGridViewAdapter(Context context, List<NewRecordGridViewModel> mDatas, int itemLayoutId, String tag) {
        super(context, mDatas, itemLayoutId);
        this.context = context;
        // The color id whose cell gets the flag. If it is null no cell matches, because
        // equals(null) returns false.
        this.colorTag = tag;
    }

    @Override
    public void convert(ViewHolders holder, NewRecordGridViewModel item) {
        RelativeLayout llom = (RelativeLayout) holder.getView(R.id.lloms);
        ImageView ivFlag = (ImageView) holder.getView(R.id.listitem_image);

        if (item.isSelected()) {
            ivFlag.setVisibility(View.VISIBLE);
        } else {
            ivFlag.setVisibility(View.GONE);
        }

        // Runs after the isSelected branch and sets visibility in both cases, so this comparison
        // alone decides whether the flag shows. A null colorid throws NullPointerException.
        if (item.getColorid().equals(colorTag)) {
            ivFlag.setVisibility(View.VISIBLE);
        } else {
            ivFlag.setVisibility(View.GONE);
        }

        // resId 1 to 10 map to circle6 to circle15, offset by five; for example resId 4 gives
        // circle9. Any other value sets no background, so the cell keeps whatever background it
        // already has.
        int pos = item.getResId();
        if (pos == 1) {
            llom.setBackground(context.getResources().getDrawable(R.drawable.bookcircle_btn_circle6));
        } else if (pos == 2) {
            llom.setBackground(context.getResources().getDrawable(R.drawable.bookcircle_btn_circle7));
        } else if (pos == 3) {
            llom.setBackground(context.getResources().getDrawable(R.drawable.bookcircle_btn_circle8));
        } else if (pos == 4) {
            llom.setBackground(context.getResources().getDrawable(R.drawable.bookcircle_btn_circle9));
        } else if (pos == 5) {
            llom.setBackground(context.getResources().getDrawable(R.drawable.bookcircle_btn_circle10));
        } else if (pos == 6) {
            llom.setBackground(context.getResources().getDrawable(R.drawable.bookcircle_btn_circle11));
        } else if (pos == 7) {
            llom.setBackground(context.getResources().getDrawable(R.drawable.bookcircle_btn_circle12));
        } else if (pos == 8) {
            llom.setBackground(context.getResources().getDrawable(R.drawable.bookcircle_btn_circle13));
        } else if (pos == 9) {
            llom.setBackground(context.getResources().getDrawable(R.drawable.bookcircle_btn_circle14));
        } else if (pos == 10) {
            llom.setBackground(context.getResources().getDrawable(R.drawable.bookcircle_btn_circle15));
        }
    }
}
