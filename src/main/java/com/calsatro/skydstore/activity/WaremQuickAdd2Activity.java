package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.ColorGridViewAdapter;
import com.calsatro.skydstore.adapter.SizeGridViewAdapter;
import com.calsatro.skydstore.domain.Color;
import com.calsatro.skydstore.domain.Salecode;
import com.calsatro.skydstore.domain.Size;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.Wareoutm;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.MyInputFilter;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.ToastUtils;
import com.calsatro.skydstore.view.NewsTitleTextView;
import com.calsatro.skydstore.view.Numberpicker;
import com.calsatro.skydstore.view.OtherGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品单据批量增加界面
 */
public class WaremQuickAdd2Activity extends BaseActivity implements Numberpicker.ModifyCountInterface, ColorGridViewAdapter.onCheckedStateListener, SizeGridViewAdapter.onCheckedStateListener, TextView.OnEditorActionListener {

    /**
     * et_totalMoney shows the computed total money; et_totalMoney2 takes its place when the role
     * has no price permission for flags 1, 2, 3 and 13.
     */
    private TextView et_totalMoney, et_totalMoney2;
    /**
     * Both grid adapters stay null until WareInfoTask first succeeds, so every calculation checks
     * them or relies on a load having happened; getData() is treated throughout as the currently
     * selected items and getCount() as all items.
     */
    private ColorGridViewAdapter adapter;
    private SizeGridViewAdapter adapter2;
    private Button btn_save;
    private EditText et_huohao, et_discount;
    private ImageButton ibtn_wareno, imgBtn_back;
    private ImageView iv_warepic;
    private TextView tv_title, tv_wareName, tv_wareUnit, tv_totalSum, tv_unitPrice, tv_saleType, tv_retailsale;
    private TextView tv_yjprice_desc;
    private NewsTitleTextView tv_kcsize;
    private EditText et_numberpicker, et_discPrice;
    private CheckBox cb_color, cb_size, mCheckBox;
    private LinearLayout ll_quick_input, ll_color, ll_size, ll_amount, llyt_unitprice, llyt_discount, llyt_discprice, llyt_xstype;
    private LinearLayout llyt_seekc;
    private RelativeLayout rlyt_saleType;
    private TableLayout table;
    private Button btn_toCash,btn_common,btn_commit;
    private ScrollView mScrollView;
    private OtherGridView gv_color, gv_size;
    /**
     * Optional document detail passed by the caller; when present its color and size are
     * preselected after loading and the quantity starts at "0".
     */
    private Wareoutm wareoutm;
    private Numberpicker mNumberPicker;
    /**
     * Colors of the loaded ware, shared with ColorGridViewAdapter; refilled on the UI thread from
     * each WareInfoTask and cleared whenever another ware is chosen.
     */
    private List<Color> listColor = new ArrayList<>();
    private List<Size> listSize = new ArrayList<>();
    /**
     * Stock rows as {sizeid, colorid, amount}, appended by the loaders for stock flags and read by
     * addView to show each cell's stock as its hint.
     */
    private List<String[]> listKc = new ArrayList<>();
    /**
     * Grid cells created by addView, one per size and color pair, cleared together with the grid
     * on reset.
     */
    private List<TextView> listEt = new ArrayList<>();


    private Dialog dialog;
    private String wareId, wareName;
    private String accid, epname, saleId, saleName;
    private String finalPrice, finalDiscount;
    /**
     * Written by save and read by its worker thread; calculator and changeTextData may also force
     * them for flags that have no discount.
     */
    private String discount, disPrice;
    /**
     * Note data from the caller; index 1 is the document number sent with every save, index 0 is
     * passed to the pay screen as noteid.
     */
    private String[] note;
    private String noteNumber;
    /**
     * quick_flag is compared directly with equals throughout, so the caller must always supply it;
     * custid selects the customer for sale type lookup and customer documents.
     */
    private String quick_flag, custid;
    private String handno, remark, flag; // 来自主单据界面
    private String provid, prov_discount, prov_pricetype, houseId, toHouseId; // 来自主单据界面
    private String guestid;
    private String key;
    /**
     * colorId and qxparam are never read in the code shown here.
     */
    private String colorId, qxpublic,qxparam;
    /**
     * Whether the last load returned a kclist; addView only reads stock hints when this is true
     * and the flag is a stock flag (3, 4, 6, 9, 16).
     */
    private boolean hasKuCun;
    /**
     * Only ever cleared, together with the other grid state.
     */
    private List<String[]> list4 = new ArrayList<>();
    /**
     * Decimal places for flag 4 money results, passed to ArithUtils.mul4; read from qxpublic in
     * initView and left at 0 for other flags.
     */
    private int decimal_digits;

    /**
     * initView must run before setListener, because the listeners are attached to the views that
     * initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warem_quick_add2);
        initView();
        setListener();
    }

    private void initView() {
        // Session values come from static fields on MainActivity; rolepublic must be non-empty
        // because its first character is read just below.
        accid = MainActivity.accid;
        epname = MainActivity.epname;
        qxpublic = MainActivity.qxpublic;
        // allow_price "0" means the role may not see prices: for flags 1, 2, 3 and 13 price rows
        // are hidden, and for flag 2 the commit button replaces the pay button.
        String allow_price = String.valueOf(MainActivity.rolepublic.charAt(0));
        Intent it = getIntent();
        note = it.getStringArrayExtra("note");
        prov_discount = it.getStringExtra("prov_discount");
        prov_pricetype = it.getStringExtra("prov_pricetype");
        handno = it.getStringExtra("handno");
        remark = it.getStringExtra("remark");
        flag = it.getStringExtra("flag");
        quick_flag = it.getStringExtra("quick_flag");
        custid = it.getStringExtra("custid");
        houseId = it.getStringExtra("houseid");
        String wareno = null;
        // The wareno extra is read only when a wareoutm detail came with it, and only then is
        // WareInfoTask started at the end of this method.
        wareoutm = (Wareoutm) it.getSerializableExtra("wareoutm");
        if (wareoutm != null) {
            wareno = it.getStringExtra("wareno");
        }
        // A missing supplier discount becomes "1", meaning no reduction, and seeds the discount
        // field below.
        if (TextUtils.isEmpty(prov_discount)) {
            prov_discount = "1";
        }
        // note must hold at least two entries; its second entry is the document number used for
        // saving.
        noteNumber = note[1];
        tv_title = (TextView) findViewById(R.id.tv_quickadd_title);
        imgBtn_back = (ImageButton) findViewById(R.id.ibtn_quickadd_back);
        gv_color = (OtherGridView) findViewById(R.id.gv_color);
        gv_size = (OtherGridView) findViewById(R.id.gv_size);
        ibtn_wareno = (ImageButton) findViewById(R.id.img_huohao);
        et_huohao = (EditText) findViewById(R.id.et_wareinmmodi_huohao);
        tv_totalSum = (TextView) findViewById(R.id.tv_wareinmmodi_number);
        tv_unitPrice = (TextView) findViewById(R.id.tv_wareinmmodi_unitPrice);
        tv_yjprice_desc = (TextView) findViewById(R.id.tv_yjprice_description);
        et_discount = (EditText) findViewById(R.id.et_wareinmmodi_discount);
        et_numberpicker = (EditText) findViewById(R.id.txt_number);
        et_totalMoney = (TextView) findViewById(R.id.et_wareinmmodi_totalMoney);
        et_totalMoney2 = (TextView) findViewById(R.id.tv_warem_quickadd_totalMoney2);
        et_discPrice = (EditText) findViewById(R.id.et_wareinmmodi_discount_price);
        tv_wareName = (TextView) findViewById(R.id.tv_wareinmmodi_warename);
        tv_wareUnit = (TextView) findViewById(R.id.tv_wareinmmodi_unit);
        tv_retailsale = (TextView) findViewById(R.id.tv_wareinmmodi_retailsale);
        ll_color = (LinearLayout) findViewById(R.id.linear_colorlist);
        ll_size = (LinearLayout) findViewById(R.id.lineare_sizelist);
        ll_amount = (LinearLayout) findViewById(R.id.linear_amountlist);
        ll_quick_input = (LinearLayout) findViewById(R.id.linear_quick_input);
        table = (TableLayout) findViewById(R.id.tablelayout);
        llyt_seekc = (LinearLayout) findViewById(R.id.llyt_seekc);
        mCheckBox = (CheckBox) findViewById(R.id.cb_waremadd);
        cb_color = (CheckBox) findViewById(R.id.cb_color);
        cb_size = (CheckBox) findViewById(R.id.cb_size);
        mScrollView = (ScrollView) findViewById(R.id.scrollView);
        mNumberPicker = (Numberpicker) findViewById(R.id.numberpicker);
        iv_warepic = (ImageView) findViewById(R.id.iv_image);
        btn_save = (Button) findViewById(R.id.btn_wareinm_save);
        llyt_unitprice = (LinearLayout) findViewById(R.id.llyt3);
        llyt_discount = (LinearLayout) findViewById(R.id.llyt4);
        llyt_discprice = (LinearLayout) findViewById(R.id.llyt5);
        llyt_xstype = (LinearLayout) findViewById(R.id.llyt_xstype);
        rlyt_saleType = (RelativeLayout) findViewById(R.id.rlyt_xstype);
        tv_saleType = (TextView) findViewById(R.id.tv_waremadd_xstype);
        tv_kcsize=(NewsTitleTextView)findViewById(R.id.tv_kcsize);
        btn_toCash = (Button) findViewById(R.id.btn_warem_quickadd_tocash);
        btn_common = (Button) findViewById(R.id.btn_warem_quickadd_common);
        btn_commit =(Button)findViewById(R.id.btn_warem_quickadd_commit);
        // The detail area stays hidden until WareInfoTask has loaded a ware and made it visible.
        mScrollView.setVisibility(View.GONE);
        tv_title.setText("批量增加");
        // Flags 2, 4 and 6 allow a negative quantity, so the picker accepts a leading minus and
        // signed number input.
        if (quick_flag.equals("2") || quick_flag.equals("4") || quick_flag.equals("6")) {
            mNumberPicker.setInputMinus(true);
            mNumberPicker.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }
        llyt_seekc.setVisibility(View.GONE);
        if (TextUtils.isEmpty(prov_discount)) {
            et_discount.setText("1.00");
        } else {
            et_discount.setText(prov_discount);
        }
        // These flags work without discount: the discount row is hidden, the price label reads
        // plain unit price, and calculator and save force the discount to "1".
        if (quick_flag.equals("8")|| quick_flag.equals("9") || quick_flag.equals("11") || quick_flag.equals("12") || quick_flag.equals("13")|| quick_flag.equals("18")) {
            llyt_discount.setVisibility(View.GONE);
            tv_yjprice_desc.setText("单价");
        }
        // 销售类型是否可手动选择
        if (quick_flag.equals("6") || quick_flag.equals("7") || quick_flag.equals("16")) {
            // Sale type can only be changed when a customer id came with the intent, because the
            // default sale type lookup sends custid.
            if (TextUtils.isEmpty(custid)) {
                Toast.makeText(this, "客户选择出现问题，请重新选取！", Toast.LENGTH_SHORT).show();
            } else {
                rlyt_saleType.setVisibility(View.VISIBLE);
            }
        }
        // 默认销售类型为首单
        if (quick_flag.equals("6") || quick_flag.equals("7") || quick_flag.equals("16")) {
            // Default sale type "2", shown as first order; for flags 6 and 7 DefaulSaleidTask
            // replaces it with the server default when one is returned.
            saleId = "2";
            tv_saleType.setText("首单");
        }
        if (quick_flag.equals("1") || quick_flag.equals("2") || quick_flag.equals("3") || quick_flag.equals("5") || quick_flag.equals("4") || quick_flag.equals("6") || quick_flag.equals("7") || quick_flag.equals("14") || quick_flag.equals("16") || quick_flag.equals("19")) {
            // The visibility of the discounted price row decides how afterTextChanged totals
            // money: discounted price × quantity when visible, unit price × quantity otherwise.
            llyt_discprice.setVisibility(View.VISIBLE);
        }
        // 无价格权限时隐藏价格，只显示总金额
        if (quick_flag.equals("1") || quick_flag.equals("2") || quick_flag.equals("3") || quick_flag.equals("13")) {
            // Supplier documents take provid, which WareInfoTask and the ware help screen send on.
            provid = it.getStringExtra("provid");
            if ("0".equals(allow_price)) {
                llyt_discount.setVisibility(View.GONE);
                llyt_unitprice.setVisibility(View.GONE);
                llyt_discprice.setVisibility(View.GONE);
                et_totalMoney2.setVisibility(View.VISIBLE);
                et_totalMoney.setVisibility(View.GONE);
            }
        }
        // 仓库进货
        if (quick_flag.equals("2")) {
            // Flag 2 has a pay button only when prices are visible; without price permission it
            // offers plain commit.
            provid = it.getStringExtra("provid");
            houseId = it.getStringExtra("houseid");
            if ("0".equals(allow_price)) {
                btn_commit.setVisibility(View.VISIBLE);
            }else {
                btn_common.setVisibility(View.VISIBLE);
                btn_common.setText("付  款");
            }
        }
        // Flag 4 shows collect and cash buttons and reads guest id and header fields, which
        // override those read earlier.
        if (quick_flag.equals("4")) {
            btn_common.setVisibility(View.VISIBLE);
            btn_common.setText("收  款");
            btn_toCash.setVisibility(View.VISIBLE);
            guestid = it.getStringExtra("guestid");
            handno = it.getStringExtra("handno");
            remark = it.getStringExtra("remark");
            flag = it.getStringExtra("flag");
            String qxpublic = MainActivity.qxpublic;
            if (!TextUtils.isEmpty(qxpublic)) {
                // qxpublic must be at least 22 characters long with a digit at index 21, otherwise
                // parseInt or charAt throws here; for example a '2' there gives two decimal places
                // in flag 4 totals.
                decimal_digits = Integer.parseInt(String.valueOf(qxpublic.charAt(21)));
            }
        }
        if (quick_flag.equals("6")) {
            btn_common.setVisibility(View.VISIBLE);
            btn_common.setText("收  款");
            btn_toCash.setVisibility(View.VISIBLE);
        }
        if (quick_flag.equals("7")) {
            btn_common.setVisibility(View.VISIBLE);
            btn_common.setText("退  款");
            btn_toCash.setVisibility(View.VISIBLE);
        }
        // Flags without a pay or collect step only get the commit button.
        if (quick_flag.equals("1") || quick_flag.equals("3") || quick_flag.equals("5") || quick_flag.equals("8") || quick_flag.equals("9") || quick_flag.equals("10") || quick_flag.equals("13") || quick_flag.equals("14"))
        {
            btn_commit.setVisibility(View.VISIBLE);
        }
        if (quick_flag.equals("9")) {
            // Flag 9 needs the target house, sent by WareInfoTask together with notetype 1.
            toHouseId = it.getStringExtra("tohouseid");
        }
        // A detail passed in with its ware number loads that ware immediately, without waiting for
        // a search.
        if (!TextUtils.isEmpty(wareno)) {
            et_huohao.setText(wareno);
            new WareInfoTask().execute(wareno);
        }
    }

    /**
     * The activity itself serves as click listener and text watcher, so onClick and
     * afterTextChanged below handle these events; a single watcher is shared by the discount,
     * discounted price and quantity fields.
     */
    private void setListener() {
        imgBtn_back.setOnClickListener(this);
        ibtn_wareno.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        llyt_seekc.setOnClickListener(this);
        et_discount.addTextChangedListener(this);
        et_discPrice.addTextChangedListener(this);
        et_numberpicker.addTextChangedListener(this);
        mNumberPicker.setModifyListener(this);
        llyt_xstype.setOnClickListener(this);
        et_huohao.setOnEditorActionListener(this);
        rlyt_saleType.setOnClickListener(this);
        // MyInputFilter constrains what may be typed into the discounted price.
        et_discPrice.setFilters(new InputFilter[]{new MyInputFilter()});

        // Selecting or clearing all colors tells calculator the choice explicitly, 1 for all and 0
        // for none, so it counts colors with adapter.getCount() or zero instead of the selected
        // list.
        cb_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb_color.isChecked()) {
                    adapter.choiceData(1);
                    calculator(1, true);
                } else {
                    adapter.choiceData(0);
                    calculator(0, true);
                }
            }
        });
        // Same as for colors, but calculator is told the choice applies to sizes, so it counts all
        // sizes with adapter2.getCount().
        cb_size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb_size.isChecked()) {
                    adapter2.choiceData(1);
                    calculator(1, false);
                } else {
                    adapter2.choiceData(0);
                    calculator(0, false);
                }
            }
        });
    }

    /**
     * True for flags 1 to 7 and 14, the document kinds that carry a discounted price as well as a
     * unit price.
     */
    public boolean hasDiscPrice() {
        return quick_flag.equals("1") || quick_flag.equals("2") || quick_flag.equals("3") || quick_flag.equals("4") || quick_flag.equals("5") || quick_flag.equals("6") || quick_flag.equals("7") || quick_flag.equals("14");
    }

    /**
     * Only the search action on the ware number field starts a lookup; any other action is
     * ignored.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A non-empty number first wipes the previous ware's adapters, lists, select-all boxes and
        // grid views so the new load does not mix with the old one.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String huohao = et_huohao.getText().toString();
            if (!TextUtils.isEmpty(huohao)) {
                if (adapter != null) {
                    adapter.clear();
                    listColor.clear();
                    adapter.getData().clear();
                }
                if (adapter2 != null) {
                    adapter2.clear();
                    listSize.clear();
                    adapter2.clear();
                }
                // Clearing wareId makes WareInfoTask skip the wareid parameter, so the server
                // looks the ware up by the typed number alone.
                wareId = "";
                if (cb_color.isChecked()) {
                    cb_color.setChecked(false);
                }
                if (cb_size.isChecked()) {
                    cb_size.setChecked(false);
                }
                ll_amount.removeAllViews();
                ll_color.removeAllViews();
                ll_size.removeAllViews();
                table.removeAllViews();
                list4.clear();
                listEt.clear();
                listKc.clear();
                mCheckBox.setChecked(false);
                // For flags 6 and 7 the default sale type is fetched first; DefaulSaleidTask then
                // starts WareInfoTask with the same number.
                if (quick_flag.equals("6") || quick_flag.equals("7")) {
                    new DefaulSaleidTask().execute(huohao);
                } else {
                    new WareInfoTask().execute(huohao);
                }
            }
        }
        // Returning false leaves the default handling of the editor action in place.
        return false;
    }

    /**
     * Resets select-all boxes, grid views and all loaded lists to the state before any ware was
     * loaded.
     */
    private void clearBeforeData() {
        if (cb_color.isChecked()) {
            cb_color.setChecked(false);
        }
        if (cb_size.isChecked()) {
            cb_size.setChecked(false);
        }
        ll_amount.removeAllViews();
        ll_color.removeAllViews();
        ll_size.removeAllViews();
        table.removeAllViews();
        list4.clear();
        listEt.clear();
        listKc.clear();
        listSize.clear();
        listColor.clear();
    }

    /**
     * Routes by the id of the focused view, so only the field the user is typing in drives
     * recomputation; wherever this code sets another field's text, it detaches this watcher first
     * and reattaches it after, otherwise the watcher would fire with focus unchanged and treat
     * that field's new text as the focused field's input.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // 必须先选择颜色和尺码
        if (adapter != null && adapter2 != null) {
            // Once a ware is loaded, no edit is processed until at least one color and one size
            // are selected; the discount is then put back to "1.0".
            if (adapter.getData().size() == 0 || adapter2.getData().size() == 0) {
                ToastUtils.show("请选择颜色和尺码！", Toast.LENGTH_SHORT);
                et_discount.removeTextChangedListener(this);
                et_discount.setText("1.0");
                et_discount.addTextChangedListener(this);
                return;
            }
        }
        String inputText = s.toString();
        View rootview = WaremQuickAdd2Activity.this.getWindow().getDecorView();
        // findFocus is called on the window's decor view, so some view must hold focus when a
        // watched field changes.
        int focusId = rootview.findFocus().getId();
        // 折后价&金额--改变折扣
        if (focusId == et_discount.getId()) {
            // Discount edited: both unit price and total quantity must already be shown, otherwise
            // nothing is recomputed.
            String unitPrice = tv_unitPrice.getText().toString();
            String totalNumber = tv_totalSum.getText().toString();
            if (TextUtils.isEmpty(unitPrice) || TextUtils.isEmpty(totalNumber)) {
                return;
            }
            // 若改为""，则总金额改为0
            if (TextUtils.isEmpty(inputText) || inputText.equals(".")) {
                // An empty or lone "." discount counts as zero money.
                et_totalMoney.setText("0");
            } else {
                // 折扣不能以小数点开头
                if (inputText.charAt(0) == '.') {
                    // A discount must not start with ".", so ".8" is cleared with a format
                    // warning.
                    ToastUtils.show("请输入正确的商品折扣格式！", Toast.LENGTH_SHORT);
                    et_discount.setText("");
                    return;
                }
                String finalMoney = "";
                // Flag 4 accepts a discount only if it starts with 0 or is exactly "1": "0.85"
                // passes, while "1.2", "12" and "3" are cleared with a warning; the first
                // character must be a digit for parseInt.
                if (quick_flag.equals("4")) {
                    if (Integer.parseInt(Character.toString(inputText.charAt(0))) > 1) {
                        et_discount.setText("");
                        ToastUtils.show("请输入小于1的折扣", Toast.LENGTH_SHORT);
                        return;
                    } else {
                        if (inputText.length() > 1 && inputText.charAt(0) != '0') {
                            if (inputText.charAt(1) != '.') {
                                et_discount.setText("");
                                ToastUtils.show("请输入小于1的折扣", Toast.LENGTH_SHORT);
                                return;
                            } else {
                                et_discount.setText("");
                                ToastUtils.show("请输入小于1的折扣", Toast.LENGTH_SHORT);
                                return;
                            }
                        }
                    }
                } else {
                    // Other flags reject a discount above 10, e.g. "12" gives 12 − 10 = 2 > 0 and
                    // is cleared, while "10" passes.
                    if (Float.parseFloat(ArithUtils.sub(inputText, "10")) > 0) {
                        // 折扣必须小于10
                        ToastUtils.show("请输入小于10的折扣", Toast.LENGTH_SHORT);
                        et_discount.setText("");
                        return;
                    }
                }
                // 只有quick_flag为4、6、7时校验最低优惠率
                if (!(quick_flag.equals("6") || quick_flag.equals("7") || quick_flag.equals("4"))) {
                    // 存在折后价，改变折扣，单价照改，总金额为折后价与数量相乘
                    if (llyt_discprice.getVisibility() == View.VISIBLE) {
                        // Flags other than 4, 6 and 7 have no minimum rate check; with a zero unit
                        // price no discounted price can be derived, so nothing changes.
                        if (unitPrice.equals("0") || unitPrice.equals("0.0") || unitPrice.equals("0.00")) {
                            return;
                        }
                        // Discounted price is unit price × discount, e.g. unit price 100 and
                        // discount 0.8 give 80, and with 12 pieces the total is 80 × 12 = 960.
                        String disPrice = ArithUtils.mul(unitPrice, inputText, 1);
                        et_discPrice.removeTextChangedListener(this);
                        et_discPrice.setText(disPrice);
                        et_discPrice.addTextChangedListener(this);
                        String totleMoney = "";
                        if (quick_flag.equals("4")) {
                            totleMoney = ArithUtils.format(0, ArithUtils.mul4(unitPrice, inputText, decimal_digits, 4));
                        } else {
                            totleMoney = ArithUtils.mul(disPrice, totalNumber, 2);
                        }
                        et_totalMoney.setText(totleMoney);
                    } else {
                        // 总金额=单价*数量
                        finalMoney = ArithUtils.mul(unitPrice, totalNumber, 2);
                        // Without a discounted price row, the total is unit price × total quantity
                        // and the discount does not enter it.
                        et_totalMoney.setText(finalMoney);
                    }
                } else {
                    // 最低优惠率
                    if (!(Double.parseDouble(ArithUtils.sub(inputText, Constants.YHRATE)) < 0)) {
                        // 存在折后价，改变折扣，单价照改，总金额折后价*数量
                        if (llyt_discprice.getVisibility() == View.VISIBLE) {
                            // Flags 4, 6 and 7 only accept a discount not below Constants.YHRATE;
                            // past that check the recomputation matches the branch above.
                            if (unitPrice.equals("0") || unitPrice.equals("0.0") || unitPrice.equals("0.00")) {
                                return;
                            }
                            String disPrice = ArithUtils.mul(unitPrice, inputText, 1);
                            et_discPrice.removeTextChangedListener(this);
                            et_discPrice.setText(disPrice);
                            et_discPrice.addTextChangedListener(this);
                            String totleMoney = "";
                            if (quick_flag.equals("4")) {
                                // Flag 4 totals come from mul4 with decimal_digits and are then
                                // formatted with format(0, ...).
                                totleMoney = ArithUtils.format(0, ArithUtils.mul4(unitPrice, inputText, decimal_digits, 4));
                            } else {
                                totleMoney = ArithUtils.mul(disPrice, totalNumber, 2);
                            }
                            et_totalMoney.setText(totleMoney);
                        } else {
                            // 总金额=单价*数量
                            finalMoney = ArithUtils.mul(unitPrice, totalNumber, 2);
                            et_totalMoney.setText(finalMoney);
                        }
                    } else {
                        // Below the minimum rate, the discounted price is cleared rather than the
                        // discount, and a warning is shown.
                        et_discPrice.setText("");
                        ToastUtils.show("折扣不能低于最低优惠率", Toast.LENGTH_SHORT);
                    }
                }
            }
        } else if (focusId == et_discPrice.getId()) {
            // 如果改变的为折后价，则折扣随之改变
            String unitPrice = tv_unitPrice.getText().toString();
            // Discounted price edited: the discount is derived from it instead, e.g. 150 over unit
            // price 200 gives discount 0.75, and 6 pieces give 900.
            String totalNumber = tv_totalSum.getText().toString();
            if (!TextUtils.isEmpty(inputText)) {
                // A lone sign or dot is cleared at once, and an empty field stops here, so the
                // parsing below only sees numeric text.
                if (inputText.equals("-") || inputText.equals("+") || inputText.equals(".") || inputText.equals("-.") || inputText.equals("+.")) {
                    et_discPrice.setText(null);
                    return;
                }
            } else {
                return;
            }
            if (TextUtils.isEmpty(unitPrice) || TextUtils.isEmpty(totalNumber)) {
                return;
            }
            // With a zero unit price no ratio exists, so discount is set to "1" and the total is
            // discounted price × quantity, e.g. 30 × 4 = 120.
            if (unitPrice.equals("0") || unitPrice.equals("0.0") || unitPrice.equals("0.00")) {
                et_discount.removeTextChangedListener(this);
                et_discount.setText("1");
                et_discount.addTextChangedListener(this);
                if (TextUtils.isEmpty(inputText)) {
                    inputText = "0";
                }
                String totaleMoney = "";
                if (quick_flag.equals("4")) {
                    totaleMoney = ArithUtils.format(0, ArithUtils.mul4(inputText, totalNumber, decimal_digits, 4));
                } else {
                    totaleMoney = ArithUtils.mul(inputText, totalNumber, 2);
                }
                et_totalMoney.setText(totaleMoney);
                return;
            }
            String discount;
            if (TextUtils.isEmpty(inputText)) {
                et_discount.removeTextChangedListener(this);
                et_discount.setText(prov_discount);
                et_discount.addTextChangedListener(this);
                et_totalMoney.setText("0");
                return;
            } else {
                // The watcher stays detached from et_discount across every exit path below, and
                // each path reattaches it before returning.
                et_discount.removeTextChangedListener(this);
                discount = ArithUtils.div(inputText, unitPrice);
                // Flag 4 rejects a derived discount above 1, e.g. 120 over unit price 100 gives
                // 1.2; other flags reject anything above 10.
                if (quick_flag.equals("4")) {
                    if (Float.parseFloat(ArithUtils.sub(discount, "1")) > 0) {
                        // 折扣必须小于1
                        ToastUtils.show("请输入小于1的折扣", Toast.LENGTH_SHORT);
                        et_discount.setText("");
                        et_discount.addTextChangedListener(this);
                        return;
                    }
                } else {
                    if (Float.parseFloat(ArithUtils.sub(discount, "10")) > 0) {
                        // 折扣必须小于10
                        ToastUtils.show("请输入小于10的折扣", Toast.LENGTH_SHORT);
                        et_discount.setText("");
                        et_discount.addTextChangedListener(this);
                        return;
                    }
                }
            }
            // quick_flag为4、6、7时折扣不能小于最低优惠率
            if ((quick_flag.equals("6") || quick_flag.equals("7") || quick_flag.equals("4")) && (Double.parseDouble(ArithUtils.sub(discount, Constants.YHRATE)) < 0)) {
                // Flags 4, 6 and 7 also reject a derived discount below Constants.YHRATE, clearing
                // the discount field.
                et_discount.setText("");
                et_discount.addTextChangedListener(this);
                ToastUtils.show("折扣不能低于最低优惠率", Toast.LENGTH_SHORT);
                return;
            } else {
                et_discount.setText(discount);
                et_discount.addTextChangedListener(this);
            }
            // The total uses the typed discounted price directly, times the total quantity shown.
            String totaleMoney = "";
            if (quick_flag.equals("4")) {
                totaleMoney = ArithUtils.format(0, ArithUtils.mul4(inputText, totalNumber, decimal_digits, 4));
            } else {
                totaleMoney = ArithUtils.mul(inputText, totalNumber, 2);
            }
            et_totalMoney.setText(totaleMoney);
        } else if (focusId == et_numberpicker.getId()) {
            if (TextUtils.isEmpty(inputText) || inputText.equals("-") || inputText.equals("+")) {
                return;
            }
            // A minus is only allowed as the first character, so "5-" is cleared with a format
            // warning.
            if (inputText.charAt(0) != '-' && inputText.contains("-")) {
                Toast.makeText(getApplicationContext(), "请输入正确的数字格式！", Toast.LENGTH_SHORT).show();
                et_numberpicker.setText(null);
                return;
            }
            // 限制数量为5位
            if (!inputText.contains("-")) {
                // Non-negative quantities are cut to 5 characters, e.g. "123456" becomes "12345",
                // and the caret is kept inside the shorter text.
                Editable editable = et_numberpicker.getText();
                int len = editable.length();
                if (len > 5) {
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String mStr = editable.toString();
                    String newStr = mStr.substring(0, 5);
                    et_numberpicker.setText(newStr);
                    editable = et_numberpicker.getText();
                    int newLen = editable.length();
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    Selection.setSelection(editable, selEndIndex);
                }
            }
            String unitPrice = tv_unitPrice.getText().toString();
            String discounts = et_discount.getText().toString();
            String wareno = et_huohao.getText().toString();
            // Nothing is computed until a ware number and a unit price are shown.
            if (TextUtils.isEmpty(wareno) || TextUtils.isEmpty(unitPrice)) {
                return;
            }
            // Flags without discount use "1", so the discounted price equals the unit price; other
            // flags need a discount before going on.
            if (quick_flag.equals("8")|| quick_flag.equals("9") || quick_flag.equals("11") || quick_flag.equals("12") || quick_flag.equals("13") || quick_flag.equals("19") || quick_flag.equals("18")) {
                discounts = "1";
            } else {
                if (TextUtils.isEmpty(discounts)) {
                    return;
                }
            }
            // Uses the selected counts of both adapters, which therefore must exist by the time a
            // quantity is typed.
            String amount = ArithUtils.mul2(adapter.getData().size() + "", adapter2.getData().size() + "", 0);
            String amount2 = ArithUtils.mul2(amount, inputText, 0);
            tv_totalSum.setText(amount2);
            String totalMoney = "";
            // When the discounted price row is visible its text is used and must be non-empty;
            // otherwise the discounted price is computed from unit price × discount.
            if (llyt_discprice.getVisibility() == View.VISIBLE) {
                String discprice = et_discPrice.getText().toString();
                if (TextUtils.isEmpty(discprice)) {
                    return;
                } else {
                    Log.v("info", "discprice=" + discprice + "-->amount2=" + amount2);
                    if (quick_flag.equals("4")) {
                        totalMoney = ArithUtils.format(0, ArithUtils.mul4(discprice, amount2, decimal_digits, 4));
                    } else {
                        totalMoney = ArithUtils.mul(discprice, amount2, 2);
                    }
                }
            } else {
                String disPrice = ArithUtils.mul(unitPrice, discounts, 1);
                if (quick_flag.equals("4")) {
                    totalMoney = ArithUtils.mul4(disPrice, amount2, decimal_digits, 4);
                    totalMoney = ArithUtils.format(0, totalMoney);
                } else {
                    totalMoney = ArithUtils.mul(disPrice, amount2, 2);
                }
            }
            et_totalMoney.setText(totalMoney);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 快捷输入
            case R.id.llyt_seekc:
                // Toggles the quick input area that holds the stock grid built by addView.
                mCheckBox.toggle();
                if (mCheckBox.isChecked()) {
                    ll_quick_input.setVisibility(View.VISIBLE);
                } else {
                    ll_quick_input.setVisibility(View.GONE);
                }
                break;
            // 选择商品
            case R.id.img_huohao:
                // Opens the ware help screen with the flag, the typed number and the supplier; a
                // chosen ware comes back with result code 1.
                String wareno = et_huohao.getText().toString();
                Intent helpIntent = new Intent(this, WarecodeHelpActivity.class);
                helpIntent.putExtra("progid", quick_flag);
                helpIntent.putExtra("wareno", wareno);
                helpIntent.putExtra("provid", provid);
                helpIntent.putExtra("isVisible", true);
                startActivityForResult(helpIntent, 0);
                break;
            // 保存
            case R.id.btn_wareinm_save:
                // Mode 0 takes neither the pay nor the finish branch after a successful save, so
                // the screen stays open for the next entry.
                save(0);
                break;
            // 选择销售类型
            case R.id.llyt_xstype:
                // Sale types depend on the ware, so a ware must have been loaded, giving a
                // non-empty wareId; the choice comes back with result code 4.
                String warenoseach = et_huohao.getText().toString();
                if (TextUtils.isEmpty(warenoseach) || TextUtils.isEmpty(wareId)) {
                    Toast.makeText(this, "请选择货号", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent salecodeIntent = new Intent(this, SalecodeHelpActivity.class);
                salecodeIntent.putExtra("wareid", wareId);
                startActivityForResult(salecodeIntent, 0);
                break;
            case R.id.ibtn_quickadd_back:
                this.finish();
                break;
        }
    }

    /**
     * Both help screens are started with request code 0, so the returned result code alone tells
     * them apart.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 1:
                // Result code 1 carries the chosen ware; its id, name and unit are taken directly
                // instead of searching by number.
                WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
                if (warecode != null) {
                    et_huohao.setText(warecode.getWareno());
                    wareId = warecode.getWareId();
                    wareName = warecode.getWarename();
                    // An empty ware id cannot be loaded, so the number field is cleared and
                    // nothing else changes.
                    if (TextUtils.isEmpty(wareId)) {
                        Toast.makeText(this, "商品信息获取失败，请重新选择", Toast.LENGTH_SHORT).show();
                        et_huohao.setText("");
                        return;
                    }
                    tv_wareName.setText(wareName);
                    tv_wareUnit.setText("(" + warecode.getUnits() + ")");
                    // Same reset as a new search, except that wareId stays set so the lookup below
                    // goes by id.
                    if (cb_color.isChecked()) {
                        cb_color.setChecked(false);
                    }
                    if (cb_size.isChecked()) {
                        cb_size.setChecked(false);
                    }

                    ll_amount.removeAllViews();
                    ll_color.removeAllViews();
                    ll_size.removeAllViews();
                    table.removeAllViews();
                    list4.clear();
                    listEt.clear();
                    listKc.clear();
                    listSize.clear();
                    listColor.clear();
                    mCheckBox.setChecked(false);
                    // An empty ware number is passed because wareId is already known and
                    // WareInfoTask sends it.
                    if (quick_flag.equals("6") || quick_flag.equals("7")) {
                        new DefaulSaleidTask().execute("");
                    } else {
                        new WareInfoTask().execute("");
                    }
                } else {
                    Toast.makeText(this, "商品信息获取失败，请重新选择", Toast.LENGTH_SHORT).show();
                    et_huohao.setText("");
                }
                break;
            case 4:
                // Result code 4 carries the chosen sale type; saleId is sent with later ware
                // lookups and with saves for flags 6, 7 and 16.
                Salecode salecode = (Salecode) data.getSerializableExtra("salecode");
                saleId = salecode.getSaleid();
                saleName = salecode.getSalename();
                tv_saleType.setText(saleName);
                break;
        }
    }

    /**
     * Called by the number picker after its plus button changes the count view.
     */
    @Override
    public void doIncrence(View showCountView) {
        changeTextData(showCountView);
    }

    /**
     * Called by the number picker after its minus button; recomputes the same way as plus.
     */
    @Override
    public void doDecrence(View showCountView) {
        changeTextData(showCountView);
    }

    /**
     * Recomputes discounted price, total quantity and total money from the picker's count view,
     * the unit price and the current discount.
     */
    private void changeTextData(View showCountView) {
        // No recomputation while a loaded ware has no color or no size selected.
        if (adapter != null && adapter2 != null) {
            if (adapter.getData().size() == 0 || adapter2.getData().size() == 0) {
                return;
            }
        }
        TextView tv = (TextView) showCountView;
        String countText = tv.getText().toString();
        String unitPrice = tv_unitPrice.getText().toString();

        String discount = et_discount.getText().toString();

        // An empty count blanks the total money and nothing else is updated.
        if (TextUtils.isEmpty(countText)) {
            et_totalMoney.setText("");
        } else {
            // Flags 9, 11, 13 and 18 compute with discount "1", so the discounted price equals the
            // unit price.
            if (quick_flag.equals("9") || quick_flag.equals("11")|| quick_flag.equals("13")|| quick_flag.equals("18")) {
                discount = "1";
                disPrice = "1";
            }
            // 限制数量为5位
            if (!countText.contains("-")) {
                // Truncates to 5 characters and keeps the caret, as afterTextChanged does.
                Editable editable = et_numberpicker.getText();
                int len = editable.length();
                if (len > 5) {
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String mStr = editable.toString();
                    String newStr = mStr.substring(0, 5);
                    et_numberpicker.setText(newStr);
                    editable = et_numberpicker.getText();
                    int newLen = editable.length();
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    Selection.setSelection(editable, selEndIndex);
                }
            }

            // Stops on incomplete input: no unit price, a missing or signed discount, or a count
            // that is only a sign.
            if (TextUtils.isEmpty(unitPrice) || TextUtils.isEmpty(discount)
                    || discount.equals(".") || countText.equals("+") || countText.equals("-") || discount.charAt(0) == '+' || discount.charAt(0) == '-') {
                return;
            }
            // With a zero unit price the typed discounted price, or 0, is used as is, e.g. 25 × (2
            // colors × 2 sizes × 3) = 25 × 12 = 300.
            if (unitPrice.equals("0") || unitPrice.equals("0.0") || unitPrice.equals("0.00")) {
                String discPrice = et_discPrice.getText().toString();
                if (TextUtils.isEmpty(discPrice)) {
                    discPrice = "0";
                }
                // 规格数量等于选中的颜色数量乘以尺码数量
                String amount = ArithUtils.mul2(adapter.getData().size() + "", adapter2.getData().size() + "", 0);
                String amount2 = ArithUtils.mul2(amount, countText, 0);
                tv_totalSum.setText(amount2);

                String totalMoney = "";
                if (quick_flag.equals("4")) {
                    totalMoney = ArithUtils.format(0, ArithUtils.mul4(discPrice, amount2, decimal_digits, 4));
                } else {
                    totalMoney = ArithUtils.mul(discPrice, amount2, 2);
                }
                et_totalMoney.setText(totalMoney);
                return;
            }
            // The discounted price is recomputed and written with the watcher detached, so
            // afterTextChanged does not react to it.
            String disPrice = ArithUtils.mul(unitPrice, discount, 1);
            et_discPrice.removeTextChangedListener(this);
            et_discPrice.setText(disPrice);
            et_discPrice.addTextChangedListener(this);

            // 规格数量等于选中的颜色数量乘以尺码数量
            String amount = ArithUtils.mul2(adapter.getData().size() + "", adapter2.getData().size() + "", 0);
            // E.g. unit price 80 and discount 0.5 give 40; 3 colors × 2 sizes × count 2 give 12
            // pieces and a total of 480.
            String amount2 = ArithUtils.mul2(amount, countText, 0);
            tv_totalSum.setText(amount2);

            String totalPrice = "";

            if (quick_flag.equals("4")) {
                totalPrice = ArithUtils.format(0, ArithUtils.mul4(disPrice, amount2, decimal_digits, 4));
            } else {
                totalPrice = ArithUtils.mul(disPrice, amount2, 2);
            }
            et_totalMoney.setText(totalPrice);
        }
    }

    /**
     * Called by the color adapter with flag 0 or the size adapter with flag 1 when an item's check
     * changes.
     */
    @Override
    public void onCheckedState(int flag, boolean isChecked) {
        if (flag == 0) {
            // Unchecking a single item clears the matching select-all box; setChecked does not
            // fire that box's click listener, so the remaining selection is kept.
            if (cb_color.isChecked()) {
                if (!isChecked) {
                    cb_color.setChecked(false);
                }
            }
        } else if (flag == 1) {
            if (cb_size.isChecked()) {
                if (!isChecked) {
                    cb_size.setChecked(false);
                }
            }
        }
        // Passing 3 selects the default case, which counts the adapters' selected lists.
        calculator(3, false);
    }

    /**
     * 计算规格数量，总数以及总金额
     *
     * @param flag           0：全不选 1：全选 其它：默认
     * @param isColorChoice  全选的是颜色还是尺码
     */
    private void calculator(int flag, boolean isColorChoice) {
        // Nothing can be counted before the first ware load has created both adapters.
        if (adapter == null || adapter2 == null) {
            return;
        }
        String inputNumber = et_numberpicker.getText().toString();
        String disPrice = et_discPrice.getText().toString();
        String unitPrice = tv_unitPrice.getText().toString();

        // Empty fields count as 0, so a total is always written even before prices or quantity are
        // entered.
        if (TextUtils.isEmpty(inputNumber)) {
            inputNumber = "0";
        }
        if (TextUtils.isEmpty(disPrice)) {
            disPrice = "0";
        }
        if (TextUtils.isEmpty(unitPrice)) {
            unitPrice = "0";
        }
        // Flags without discount total with the unit price and set the discount field to "1".
        if (quick_flag.equals("8")|| quick_flag.equals("9") || quick_flag.equals("10") || quick_flag.equals("11") || quick_flag.equals("12") || quick_flag.equals("13") || quick_flag.equals("18")) {
            discount = "1";
            disPrice = unitPrice;
        }
        // 规格数量等于选中的颜色数量乘以尺码数量
        String amount = "";
        // E.g. select-all on 4 colors with 2 sizes selected gives 4 × 2 = 8 pairs; with a typed
        // quantity of 3 that is 24 pieces.
        if (flag == 0) {    //全不选，数量为0
            amount = "0";
        } else if (flag == 1) {  // 全选，数量为所有的
            if (isColorChoice) {
                amount = ArithUtils.mul2(adapter.getCount() + "", adapter2.getData().size() + "", 0);
            } else {
                amount = ArithUtils.mul2(adapter.getData().size() + "", adapter2.getCount() + "", 0);
            }
        } else { // 默认
            amount = ArithUtils.mul2(adapter.getData().size() + "", adapter2.getData().size() + "", 0);
        }

        String amount2 = ArithUtils.mul2(amount, inputNumber, 0);
        tv_totalSum.setText(amount2);

        String totalMoney = "";
        // With a discounted price of 50, the 24 pieces give 50 × 24 = 1200; flag 4 goes through
        // mul4 with decimal_digits instead.
        if (quick_flag.equals("4")) {
            totalMoney = ArithUtils.format(0, ArithUtils.mul4(disPrice, amount2, decimal_digits, 4));
        } else {
            totalMoney = ArithUtils.mul(disPrice, amount2, 2);
        }
        et_totalMoney.setText(totalMoney);
    }

    /**
     * 获取颜色与尺码数据
     */
    private void getWareSizeInfo() {
        // Posts the ware id, plus houseid for stock flags, to waresizeandcolor2 on a plain thread
        // and appends colors, sizes and stock rows to the shared lists; they are not cleared here,
        // so they must be emptied first or entries repeat.
        new Thread(new Runnable() {
            public void run() {
                showProgressBar();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("flyang", "20150107");
                    jsonObject.put("wareid", wareId);
                    if (quick_flag.equals("3") || quick_flag.equals("4") || quick_flag.equals("6") || quick_flag.equals("9") || quick_flag.equals("16")) {
                        jsonObject.put("houseid", houseId);
                    }
                    String response = HttpUtils.doPost("waresizeandcolor2", jsonObject, 0);
                    JSONObject jsonObject1 = new JSONObject(response);
                    // A syserror in the response is shown in a prompt dialog and loading stops.
                    if (jsonObject1.has("syserror")) {
                        final String syserror = jsonObject1.getString("syserror");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(WaremQuickAdd2Activity.this, accid, "", syserror);
                            }
                        });
                        return;
                    }
                    int result = jsonObject1.getInt("result");
                    if (result == 1) {
                        JSONArray colorarray = jsonObject1.getJSONArray("colorlist");
                        JSONArray sizearray = jsonObject1.getJSONArray("sizelist");

                        // color list
                        for (int i = 0; i < colorarray.length(); i++) {
                            JSONObject obj = colorarray.getJSONObject(i);
                            String colorid = obj.getString("COLORID");
                            String colorname = obj.getString("COLORNAME");
                            Color color = new Color(colorid, colorname);
                            listColor.add(color);
                        }

                        // size list
                        for (int i = 0; i < sizearray.length(); i++) {
                            JSONObject obj = sizearray.getJSONObject(i);
                            String sizeid = obj.getString("SIZEID");
                            String sizname = obj.getString("SIZENAME");
                            Size size = new Size(sizeid, sizname);
                            listSize.add(size);
                        }

                        // Stock rows are only read for stock flags, and hasKuCun records whether
                        // the response had a kclist at all.
                        if (quick_flag.equals("3") || quick_flag.equals("4") || quick_flag.equals("6") || quick_flag.equals("9") || quick_flag.equals("16")) {
                            if (jsonObject1.has("kclist")) {
                                hasKuCun = true;
                                JSONArray kclistarray = jsonObject1.getJSONArray("kclist");
                                for (int i = 0; i < kclistarray.length(); i++) {
                                    JSONObject obj = kclistarray.getJSONObject(i);
                                    String sizeid = obj.getString("SIZEID");
                                    String colorid = obj.getString("COLORID");
                                    String amount = obj.getString("AMOUNT");
                                    String[] kclist = new String[]{sizeid, colorid, amount};
                                    listKc.add(kclist);
                                }
                            } else {
                                hasKuCun = false;
                            }
                        }
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Grid building happens on the UI thread once all three lists are
                                // filled.
                                if (listSize.size() != 0 || listColor.size() != 0) {
                                    ll_quick_input.setVisibility(View.VISIBLE);
                                }
                                addView();
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), "获取商品尺码,颜色失败！", Toast.LENGTH_SHORT).show();
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.setLoadingDialogDismiss(dialog);
                            Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

        }).start();
    }

    /**
     * Background work calls this from worker threads, so the shared dialog is created or reshown
     * on the UI thread; it is made once and reused until the save error path drops it.
     */
    private void showProgressBar() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (dialog == null) {
                    dialog = LoadingDialog.getLoadingDialog(WaremQuickAdd2Activity.this);
                    dialog.show();
                } else {
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }
            }
        });

    }

    /**
     * Builds the stock grid: a header per size and per color, then a table row per size holding
     * one cell per color, with each cell's hint showing the stock for that pair or "0".
     */
    public void addView() {
        tv_kcsize.setIsHorizontaline(true);
        tv_kcsize.setHorizontalineColor(ContextCompat.getColor(WaremQuickAdd2Activity.this, R.color.common_underline));
        tv_kcsize.setDotLine(true);
        tv_kcsize.setTextColor(ContextCompat.getColor(WaremQuickAdd2Activity.this, R.color.font_text_hint_color));
        tv_kcsize.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Size headers go into ll_size and color headers into ll_color, each 170 px wide and
        // common_height tall.
        for (int i = 0; i < listSize.size(); i++) {
            NewsTitleTextView tv = new NewsTitleTextView(this);
            tv.setIsHorizontaline(true);
            tv.setHorizontalineColor(ContextCompat.getColor(WaremQuickAdd2Activity.this, R.color.common_underline));
            tv.setDotLine(true);
            tv.setWidth(170);
            tv.setHeight((int) getResources().getDimension(R.dimen.common_height));
            tv.setTextColor(ContextCompat.getColor(WaremQuickAdd2Activity.this, R.color.font_text_hint_color));
            tv.setText(listSize.get(i).getSizeName());
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            ll_size.addView(tv);
        }

        for (int i = 0; i < listColor.size(); i++) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

            NewsTitleTextView tv = new NewsTitleTextView(this);
            tv.setIsHorizontaline(true);
            tv.setHorizontalineColor(ContextCompat.getColor(WaremQuickAdd2Activity.this, R.color.common_underline));
            tv.setDotLine(true);
            tv.setTextColor(ContextCompat.getColor(WaremQuickAdd2Activity.this, R.color.font_text_hint_color));
            tv.setText(listColor.get(i).getColorName());
            tv.setWidth(170);
            tv.setHeight((int) getResources().getDimension(R.dimen.common_height));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            ll_color.addView(tv);
        }

        // Cells get ids 1, 2, 3 ... in row order; with 3 sizes and 2 colors, the cell for size i
        // and color j gets i × 2 + j + 1, so ids run from 1 to 6.
        int h = 1;
        for (int i = 0; i < listSize.size(); i++) {
            TableRow tablerow = new TableRow(this);
            for (int j = 0; j < listColor.size(); j++) {
                NewsTitleTextView et = new NewsTitleTextView(this);
                et.setIsHorizontaline(true);
                et.setHorizontalineColor(ContextCompat.getColor(WaremQuickAdd2Activity.this, R.color.common_underline));
                et.setDotLine(true);
                et.setId(h);
                h++;
                et.setTextSize(14);
                // 显示库存量
                et.setHint("0");
                // Each cell scans all stock rows; when several rows match the same size and color,
                // the last one sets the hint.
                if ((quick_flag.equals("3") || quick_flag.equals("4") || quick_flag.equals("6") || quick_flag.equals("9") || quick_flag.equals("16")) && hasKuCun == true) {
                    for (int k = 0; k < listKc.size(); k++) {
                        String sizeid = listSize.get(i).getSizeId();
                        String colorid = listColor.get(j).getColorId();
                        String[] kcArray = listKc.get(k);
                        if (sizeid.equals(kcArray[0]) && colorid.equals(kcArray[1])) {
                            et.setHint(kcArray[2]);
                        }
                    }
                }

                et.setTextColor(ContextCompat.getColor(WaremQuickAdd2Activity.this, R.color.black_common_fontcolor));
                et.setWidth(170);
                et.setGravity(Gravity.CENTER);
                et.setHeight((int) getResources().getDimension(R.dimen.common_height));
                listEt.add(et);
                TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

                tablerow.addView(et);
            }
            TableLayout.LayoutParams layoutParams2 = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.common_height), 1.0f);
            table.addView(tablerow, layoutParams2);
        }
        // The grid is built but the quick input area ends hidden until the user toggles it.
        ll_quick_input.setVisibility(View.GONE);
    }

    /**
     * mode 2 opens the pay screen after a successful save, mode 3 returns result 6 and closes, and
     * other modes set a result and stay open; all checks below run first on the UI thread and each
     * failure shows a toast.
     */
    private void save(final int mode) {
        String wareNo = et_huohao.getText().toString();
        final String totalNumber = et_numberpicker.getText().toString();
        final String unitPrice = tv_unitPrice.getText().toString();
        String totalMoney = et_totalMoney.getText().toString();
        // Stored in fields so the worker thread below reads the values taken at click time.
        discount = et_discount.getText().toString();
        disPrice = et_discPrice.getText().toString();

        // These flags send only the unit price as price, so the forced "1" values just let the
        // checks below pass.
        if (quick_flag.equals("8") || quick_flag.equals("9") || quick_flag.equals("10") || quick_flag.equals("11") || quick_flag.equals("12") || quick_flag.equals("13")|| quick_flag.equals("18")) {
            discount = "1";
            disPrice = "1";
        }
        if (TextUtils.isEmpty(disPrice)) {
            Toast.makeText(this, "折后价不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(wareNo)) {
            Toast.makeText(this, "请输入或选择商品货号", Toast.LENGTH_SHORT).show();
            return;
        }
        // 盘点数量可以为0
        if (quick_flag.equals("12")|| quick_flag.equals("18")){
            // Count documents (flags 12 and 18) accept a quantity of "0"; all other flags require
            // a non-zero quantity.
            if (TextUtils.isEmpty(totalNumber)) {
                Toast.makeText(this, "请输入商品数量!", Toast.LENGTH_SHORT).show();
                return;
            }
        }else {
            if (TextUtils.isEmpty(totalNumber) || totalNumber.equals("0")) {
                Toast.makeText(this, "请输入商品数量,且数量不能为0", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (TextUtils.isEmpty(unitPrice)) {
            Toast.makeText(this, "商品单价为空请重新选择！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(discount)) {
            Toast.makeText(this, "请输入商品折扣", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(totalMoney)) {
            Toast.makeText(this, "总金额不可为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // At least one color and one size must be selected, since the server expands the quantity
        // over their pairs.
        if (adapter != null && adapter2 != null) {
            if (adapter.getData().size() == 0 || adapter2.getData().size() == 0) {
                Toast.makeText(this, "请选择颜色和尺码！", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        new Thread(new Runnable() {
            // Holds the server's msg, shown as the toast text when the save fails.
            String id = null;

            @Override
            public void run() {
                showProgressBar();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("flyang", "20150107");
                    jsonObject.put("noteno", noteNumber);
                    jsonObject.put("wareid", wareId);
                    jsonObject.put("lastop", epname);
                    String action = null;

                    // Each flag maps to its own server action and price fields: supplier, customer
                    // and refund documents send price0, price and discount, while allot, check and
                    // first-stock documents send only price.
                    if (quick_flag.equals("1")) {
                        action = "writeprovordermhand";
                        // 价格
                        jsonObject.put("price0", unitPrice);
                        jsonObject.put("price", disPrice);
                        // 折扣
                        jsonObject.put("discount", discount);
                    } else if (quick_flag.equals("2")) {
                        action = "writewareinmhand";
                        // 价格
                        jsonObject.put("price0", unitPrice);
                        jsonObject.put("price", disPrice);
                        // 折扣
                        jsonObject.put("discount", discount);
                    } else if (quick_flag.equals("3")) {
                        action = "writewareinmhand";
                        // 价格
                        jsonObject.put("price0", unitPrice);
                        jsonObject.put("price", disPrice);
                        // 折扣
                        jsonObject.put("discount", discount);
                        // Flag 3 shares flag 2's action, and ntid 1 tells the two apart.
                        jsonObject.put("ntid", 1);
                    } else if (quick_flag.equals("4")) {
                        // Flags 4, 6 and 7 share one action; flag 4 always sends sale type "0",
                        // while 6 and 7 send the chosen saleId.
                        action = "writewareoutmhand";
                        // 价格
                        jsonObject.put("price0", unitPrice);
                        jsonObject.put("price", disPrice);
                        // 销售类型
                        jsonObject.put("saleid", "0");
                        // 折扣
                        jsonObject.put("discount", discount);
                    } else if (quick_flag.equals("5")) {
                        action = "writecustordermhand";
                        // 价格
                        jsonObject.put("price0", unitPrice);
                        jsonObject.put("price", disPrice);
                        // 折扣
                        jsonObject.put("discount", discount);
                    } else if (quick_flag.equals("6")) {
                        action = "writewareoutmhand";
                        // 价格
                        jsonObject.put("price0", unitPrice);
                        // 折后价
                        jsonObject.put("price", disPrice);
                        // 折扣
                        jsonObject.put("discount", discount);
                        // 销售类型
                        jsonObject.put("saleid", saleId);
                        // 仓库ID
                        jsonObject.put("houseid", houseId);
                    } else if (quick_flag.equals("7")) {
                        action = "writewareoutmhand";
                        // 价格
                        jsonObject.put("price0", unitPrice);
                        jsonObject.put("price", disPrice);
                        // 折扣
                        jsonObject.put("discount", discount);
                        // 销售类型
                        jsonObject.put("saleid", saleId);
                        if (!TextUtils.isEmpty(houseId)) {
                            jsonObject.put("houseid", houseId);
                        }
                    } else if (quick_flag.equals("8")) {
                        // 调配订单
                        action = "writeallotordermhand";
                        // 价格
                        jsonObject.put("price", unitPrice);
                    } else if (quick_flag.equals("9")) {
                        // 调配出货
                        action = "writeallotoutmhand";
                        // 价格
                        jsonObject.put("price", unitPrice);
                    } else if (quick_flag.equals("11")) {
                        // 临时盘点
                        action = "writetempcheckmhand";
                        // 价格
                        jsonObject.put("price", unitPrice);
                    } else if (quick_flag.equals("12")) {
                        // 仓库盘点
                        action = "writewarecheckmhand";
                        // 价格
                        jsonObject.put("price", unitPrice);
                        // 仓库ID
                        jsonObject.put("houseid", houseId);
                    } else if (quick_flag.equals("13")) {
                        // 首次入库
                        action = "writefirsthousemhand";
                        // 价格
                        jsonObject.put("price", unitPrice);
                    } else if (quick_flag.equals("14")) {
                        // 退货要求
                        action = "writerefundaskmhand";
                        // 价格
                        jsonObject.put("price0", unitPrice);
                        jsonObject.put("price", disPrice);
                        // 折扣
                        jsonObject.put("discount", discount);
                    } else if (quick_flag.equals("16")) {
                        action = "writewarepeimhand";
                        jsonObject.put("price0", unitPrice);
                        jsonObject.put("price", disPrice);
                        jsonObject.put("discount", discount);
                        jsonObject.put("saleid", saleId);
                    } else if (quick_flag.equals("18")) {
                        // 客户盘点
                        action = "writecustcheckmhand";
                        // 价格
                        jsonObject.put("price", unitPrice);
                        if (!TextUtils.isEmpty(custid)) {
                            jsonObject.put("custid", custid);
                        }
                    } else if (quick_flag.equals("19")) {
                        // 客户销售
                        action = "writecustsalemhand";
                        // 价格
                        jsonObject.put("price0", unitPrice);
                        jsonObject.put("price", disPrice);
                        // 折扣
                        jsonObject.put("discount", discount);
                        if (!TextUtils.isEmpty(custid)) {
                            jsonObject.put("custid", custid);
                        }
                    }
                    // 数量
                    jsonObject.put("amount", totalNumber);

                    // The amount sent is the typed per-pair quantity, not the total in
                    // tv_totalSum; the selected color ids and size ids follow as two lists of
                    // objects.
                    JSONArray jsonArray = new JSONArray();
                    List<Color> choiceColor = adapter.getData();
                    for (int i = 0; i < choiceColor.size(); i++) {
                        String colorid = choiceColor.get(i).getColorId();
                        JSONObject obj = new JSONObject();
                        obj.put("colorid", colorid);
                        jsonArray.put(obj);
                    }
                    jsonObject.put("coloridlist", jsonArray);

                    JSONArray jsonArray2 = new JSONArray();
                    List<Size> choiceSize = adapter2.getData();
                    for (int i = 0; i < choiceSize.size(); i++) {
                        String sizeid = choiceSize.get(i).getSizeId();
                        JSONObject obj = new JSONObject();
                        obj.put("sizeid", sizeid);
                        jsonArray2.put(obj);
                    }
                    jsonObject.put("sizeidlist", jsonArray2);

                    // Posted on this worker thread; any exception, including a non-JSON reply,
                    // goes to the network error path below.
                    String response = HttpUtils.doPost(action, jsonObject, 0);

                    JSONObject jsonObject1 = new JSONObject(response);
                    if (jsonObject1.has("syserror")) {
                        final String syserror = jsonObject1.getString("syserror");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(WaremQuickAdd2Activity.this, accid, "", syserror);
                            }
                        });
                        return;
                    }

                    int result = jsonObject1.getInt("result");
                    // msg is read before result is checked, so a successful reply must carry it as
                    // well.
                    id = jsonObject1.getString("msg");
                    // After a success, the selections, quantity and totals are reset on the UI
                    // thread, the quantity with the watcher detached, so the next combination can
                    // be entered for the same ware.
                    if (result == 1) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(WaremQuickAdd2Activity.this, "保存成功！", Toast.LENGTH_SHORT).show();
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                adapter.choiceData(0);
                                adapter2.choiceData(0);
                                et_numberpicker.removeTextChangedListener(WaremQuickAdd2Activity.this);
                                et_numberpicker.setText("");
                                et_numberpicker.addTextChangedListener(WaremQuickAdd2Activity.this);
                                et_totalMoney.setText("");
                                tv_totalSum.setText("");
                            }
                        });
                        // Mode 2 goes on to the pay screen with the note header fields and where =
                        // 1.
                        if (mode == 2) {
                            // 2为付款
                            Intent payIntent = new Intent(WaremQuickAdd2Activity.this, WareinhPayActivity.class);
                            payIntent.putExtra("noteid", note[0]);
                            payIntent.putExtra("noteno", noteNumber);
                            payIntent.putExtra("provid", provid);
                            payIntent.putExtra("houseid", houseId);
                            payIntent.putExtra("handno", handno);
                            payIntent.putExtra("flag", flag);
                            payIntent.putExtra("remark", remark);
                            payIntent.putExtra("where", 1);
                            startActivityForResult(payIntent, 0);
                        } else if (mode == 3) {
                            // Mode 3 returns result code 6 to the caller and closes this screen.
                            setResult(6);
                            finish();
                        } else if (quick_flag.equals("16")) {
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("pagevalue", 1);
                            resultIntent.putExtra("noteno", noteNumber);
                            resultIntent.putExtra("houseid", houseId);
                            resultIntent.putExtra("custid", custid);
                            setResult(11, resultIntent);
                        } else {
                            // Any other case only records RESULT_OK; the screen stays open.
                            setResult(RESULT_OK);
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(WaremQuickAdd2Activity.this, "" + id, Toast.LENGTH_SHORT).show();
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Here the dialog is cancelled and dropped, so the next
                            // showProgressBar creates a new one.
                            if (dialog != null && dialog.isShowing()) {
                                dialog.cancel();
                                dialog = null;
                            }
                            Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 根据条码获取商品信息
     *
     * @param barcode 条码
     */
    private void getDatabyBarcode(final String barcode) {
        // Looks up the barcode with getwarebarcodebyno, asking only for the ware id and ware
        // number.
        new Thread(new Runnable() {
            @Override
            public void run() {
                showProgressBar();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("flyang", "20150107");
                    jsonObject.put("barcode", barcode);
                    jsonObject.put("fieldlist", "a.wareid,b.wareno");
                    String response = HttpUtils.doPost("getwarebarcodebyno", jsonObject, 0);
                    JSONObject jsonObject1 = new JSONObject(response);
                    // 服务器报错
                    if (jsonObject1.has("syserror")) {
                        final String syserror = jsonObject1.getString("syserror");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(WaremQuickAdd2Activity.this, "", "", syserror);
                            }
                        });
                        return;
                    }
                    // Only exactly one match is accepted; zero or several rows both show "no
                    // record".
                    int total = jsonObject1.getInt("total");
                    if (total == 1) {
                        JSONArray jsonArray = jsonObject1.getJSONArray("rows");
                        JSONObject obj = jsonArray.getJSONObject(0);
                        // wareId is set from the background thread before the UI post that starts
                        // the load, so the load below searches by id.
                        wareId = obj.getString("WAREID");
                        final String wareno = obj.getString("WARENO");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                et_huohao.setText(wareno);
                                // The loading dialog stays up until WareInfoTask dismisses it in
                                // onPostExecute.
                                new WareInfoTask().execute("");
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "无此条码记录", Toast.LENGTH_SHORT).show();
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                            LoadingDialog.setLoadingDialogDismiss(dialog);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 获取商品信息
     */
    class WareInfoTask extends AsyncTask<String, Void, String[]> {
        /**
         * Picture file name from IMAGENAME0, loaded in onPostExecute when present.
         */
        private String imagename;
        /**
         * Task-local buffers filled on the background thread and copied into listColor and
         * listSize on the UI thread, so the lists the adapters hold are only changed on the UI
         * thread.
         */
        private List<Color> colors = new ArrayList<>();
        private List<Size> sizes = new ArrayList<>();

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            LoadingDialog.setLoadingDialogDismiss(dialog);
            // null means doInBackground already showed an error.
            if (result == null) {
                return;
            }
            // 必须同时有颜色和尺码数据
            if (listSize.size() == 0 || listColor.size() == 0) {
                // The copy into the shared lists was posted before this callback, so empty lists
                // here mean the ware has no colors or no sizes, which cannot be entered.
                Toast.makeText(getApplicationContext(), "商品信息获取失败！请重新选择！", Toast.LENGTH_SHORT).show();
                return;
            }

            // Result layout for these flags is {discounted price, discount, price0, retail price,
            // name, units}.
            if (quick_flag.equals("1") || quick_flag.equals("2") || quick_flag.equals("3") || quick_flag.equals("4")
                    || quick_flag.equals("5") || quick_flag.equals("6") || quick_flag.equals("7") || quick_flag.equals("14")
                    || quick_flag.equals("16")) {
                tv_wareName.setText(result[4]);
                tv_retailsale.setText(result[3]);
                tv_wareUnit.setText(result[5]);
                // A discount such as ".8" becomes "0.8" before formatting, so that
                // afterTextChanged's leading-dot check never sees it.
                if (result[1].charAt(0) == '.') {
                    result[1] = "0" + result[1];
                }
                // Watchers are detached so loading the prices does not trigger a recomputation.
                et_discPrice.removeTextChangedListener(WaremQuickAdd2Activity.this);
                et_discount.removeTextChangedListener(WaremQuickAdd2Activity.this);
                et_discPrice.setText(result[0]);
                // 折扣保留一位小数
                et_discount.setText(ArithUtils.format(1, result[1]));
                tv_unitPrice.setText(result[2]);
                et_discPrice.addTextChangedListener(WaremQuickAdd2Activity.this);
                et_discount.addTextChangedListener(WaremQuickAdd2Activity.this);
            } else if (quick_flag.equals("8")|| quick_flag.equals("9") || quick_flag.equals("10") || quick_flag.equals("11") || quick_flag.equals("12") || quick_flag.equals("18")) {
                // Result layout here is {entry price, retail price, name, units}; these flags show
                // the retail value, or the tier price for flag 9, as unit price.
                tv_retailsale.setText(result[1]);
                tv_wareName.setText(result[2]);
                tv_unitPrice.setText(result[1]);
                tv_wareUnit.setText(result[3]);
            } else if (quick_flag.equals("13")) {
                // First-stock documents (flag 13) use the entry price as unit price.
                tv_retailsale.setText(result[1]);
                tv_unitPrice.setText(result[0]);
                tv_wareName.setText(result[2]);
                tv_wareUnit.setText(result[3]);
            } else if (quick_flag.equals("19")) {
                // Customer sales (flag 19) also fill the discounted price with the retail price
                // and the discount with "1".
                tv_retailsale.setText(result[1]);
                tv_wareName.setText(result[2]);
                tv_unitPrice.setText(result[1]);
                tv_wareUnit.setText(result[3]);
                et_discPrice.setText(result[1]); // 将售价set进折后价中
                et_discount.setText("1"); //折扣都设成1
            }
            // 预选传入明细的颜色与尺码
            if (wareoutm != null) {
                // For a detail passed in, its size and color are marked selected (selbj 1) before
                // the adapters see the lists.
                wareoutm.getColorid();
                wareoutm.getSizeid();
                Size size;
                for (int i = 0; i < listSize.size(); i++) {
                    if (wareoutm.getSizeid().equals(listSize.get(i).getSizeId())) {
                        size = listSize.get(i);
                        size.setSelbj(1);
                        listSize.set(i, size);
                    }
                }
                Color color;
                for (int i = 0; i < listColor.size(); i++) {
                    if (wareoutm.getColorid().equals(listColor.get(i).getColorId())) {
                        color = listColor.get(i);
                        color.setSelbj(1);
                        listColor.set(i, color);
                    }
                }
            }
            // Adapters are created once; later loads hand them the refilled lists through
            // onDataChange.
            if (adapter == null) {
                adapter = new ColorGridViewAdapter(WaremQuickAdd2Activity.this, listColor);
                gv_color.setAdapter(adapter);
            } else {
                adapter.onDataChange(listColor);
            }
            if (adapter2 == null) {
                adapter2 = new SizeGridViewAdapter(WaremQuickAdd2Activity.this, listSize);
                gv_size.setAdapter(adapter2);
            } else {
                adapter2.onDataChange(listSize);
            }
            mScrollView.setVisibility(View.VISIBLE);
            // The picture URL is Constants.IMAGE_HOST followed by the file name, with a default
            // photo shown until it loads.
            if (null != imagename) {
                Glide.with(WaremQuickAdd2Activity.this).load(Constants.IMAGE_HOST + imagename).crossFade()
                        .placeholder(R.drawable.default_photo).into(iv_warepic);
            }
            // 自定义监听器
            adapter.setOnCheckedStateListener(WaremQuickAdd2Activity.this);
            // Listeners are set again after each load, so onCheckedState reaches this activity for
            // the current adapters.
            adapter2.setOnCheckedStateListener(WaremQuickAdd2Activity.this);
            // A detail starts with quantity "0", set with the watcher detached so no recomputation
            // runs.
            if (wareoutm != null) {
                et_numberpicker.removeTextChangedListener(WaremQuickAdd2Activity.this);
                et_numberpicker.setText("0");
                et_numberpicker.addTextChangedListener(WaremQuickAdd2Activity.this);
            }
            // Only stock flags offer the quick input toggle for the stock grid.
            if (quick_flag.equals("3") || quick_flag.equals("4") || quick_flag.equals("6") || quick_flag.equals("9") || quick_flag.equals("16")) {
                llyt_seekc.setVisibility(View.VISIBLE);
            } else {
                llyt_seekc.setVisibility(View.GONE);
            }
        }

        @Override
        protected String[] doInBackground(String... params) {
            // May be empty when wareId is already known, for example after the help screen or a
            // barcode match.
            String wareno = params[0];
            showProgressBar();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                // Stock flags send their house; flag 9 also sends the target house and notetype 1.
                if (quick_flag.equals("3") || quick_flag.equals("6") || quick_flag.equals("9") || quick_flag.equals("16")) {
                    jsonObject.put("houseid", houseId);
                    if (quick_flag.equals("9")) {
                        jsonObject.put("tohouseid", toHouseId);
                        jsonObject.put("notetype", 1);
                    }
                } else if (quick_flag.equals("4")) {
                    // Flag 4 sends its house, sale type "0", the guest when known and notetype 0.
                    jsonObject.put("houseid", houseId);
                    jsonObject.put("saleid", "0");
                    if (!TextUtils.isEmpty(guestid)) {
                        jsonObject.put("guestid", guestid);
                    }
                    jsonObject.put("notetype", 0);
                } else if (quick_flag.equals("8")) {
                    // Allot orders (flag 8) send notetype 2 and their house.
                    jsonObject.put("notetype", 2);
                    jsonObject.put("houseid", houseId);
                } else if (quick_flag.equals("19")) {
                    // 客户销售为3
                    jsonObject.put("notetype", 3);
                }
                if (!TextUtils.isEmpty(wareno)) {
                    // Ware numbers are upper-cased before sending, so "ab12" is looked up as
                    // "AB12".
                    wareno = wareno.toUpperCase();
                    jsonObject.put("wareno", wareno);
                }
                // Number and id may both be sent, and supplier, customer and sale type are added
                // when set, so the server can price for that party.
                if (!TextUtils.isEmpty(wareId)) {
                    jsonObject.put("wareid", wareId);
                }
                if (!TextUtils.isEmpty(provid)) {
                    jsonObject.put("provid", provid);
                }
                if (!TextUtils.isEmpty(custid)) {
                    jsonObject.put("custid", custid);
                }
                // 销售类型
                if (null != saleId && !TextUtils.isEmpty(saleId)) {
                    jsonObject.put("saleid", saleId);
                }
                // 从服务器获取商品信息
                String response = HttpUtils.doPost("waresizeandcolor2", jsonObject, 0);
                JSONObject jsonObject1 = new JSONObject(response);
                // A syserror is shown in a prompt; returning null lets onPostExecute dismiss the
                // dialog.
                if (jsonObject1.has("syserror")) {
                    final String syserror = jsonObject1.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(WaremQuickAdd2Activity.this, accid, "", syserror);
                        }
                    });
                    return null;
                }
                String[] resultInfo;
                int result = jsonObject1.getInt("result");
                if (result == 1) {
                    imagename = jsonObject1.getString("IMAGENAME0");
                    // 颜色与尺码
                    JSONArray colorarray = jsonObject1.getJSONArray("colorlist");
                    // Besides these two lists, the response supplies WAREID, which replaces wareId
                    // for later saves and sale type lookups, along with retail, entry and tier
                    // prices.
                    JSONArray sizearray = jsonObject1.getJSONArray("sizelist");
                    // 得到商品id
                    wareId = jsonObject1.getString("WAREID");
                    // 零售售价
                    String retailsale = jsonObject1.getString("RETAILSALE");
                    // 商品名称
                    String warename = jsonObject1.getString("WARENAME");
                    // 进货价
                    String entersale = jsonObject1.getString("ENTERSALE");
                    // 单位
                    String units = jsonObject1.getString("UNITS");
                    // 档次价
                    String sale1 = jsonObject1.getString("SALE1");
                    // The five tier prices are only used by flag 9, chosen by prov_pricetype
                    // below.
                    String sale2 = jsonObject1.getString("SALE2");
                    String sale3 = jsonObject1.getString("SALE3");
                    String sale4 = jsonObject1.getString("SALE4");
                    String sale5 = jsonObject1.getString("SALE5");
                    // color list
                    for (int i = 0; i < colorarray.length(); i++) {
                        JSONObject obj = colorarray.getJSONObject(i);
                        String colorid = obj.getString("COLORID");
                        String colorname = obj.getString("COLORNAME");
                        Color color = new Color(colorid, colorname);
                        colors.add(color);
                    }
                    // size list
                    for (int i = 0; i < sizearray.length(); i++) {
                        JSONObject obj = sizearray.getJSONObject(i);
                        String sizeid = obj.getString("SIZEID");
                        String sizname = obj.getString("SIZENAME");
                        Size size = new Size(sizeid, sizname);
                        sizes.add(size);
                    }
                    // 获取商品库存
                    if (quick_flag.equals("3") || quick_flag.equals("4") || quick_flag.equals("6") || quick_flag.equals("9") || quick_flag.equals("16")) {
                        // Stock rows are appended on the background thread, before the posted grid
                        // build reads them.
                        if (jsonObject1.has("kclist")) {
                            hasKuCun = true;
                            JSONArray kclistarray = jsonObject1.getJSONArray("kclist");
                            for (int i = 0; i < kclistarray.length(); i++) {
                                JSONObject obj = kclistarray.getJSONObject(i);
                                String sizeid = obj.getString("SIZEID");
                                String colorid = obj.getString("COLORID");
                                String amount = obj.getString("AMOUNT");
                                String[] kclist = new String[]{sizeid, colorid, amount};
                                listKc.add(kclist);
                            }
                        } else {
                            hasKuCun = false;
                        }
                    }
                    // Posted to the UI thread before the grid build and before onPostExecute, so
                    // both of those see the new colors and sizes.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listColor.addAll(colors);
                            listSize.addAll(sizes);
                        }
                    });

                    // Only the stock-tracking flags (3, 4, 6, 9, 16) build the size/color grid,
                    // and they do it from here. The post is queued from the background thread
                    // after the one above and before onPostExecute runs, so it reads listSize,
                    // listColor and listKc as this task has just filled them. For other flags
                    // this task builds no grid.
                    if (quick_flag.equals("3") || quick_flag.equals("4") || quick_flag.equals("6") || quick_flag.equals("9") || quick_flag.equals("16")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (listSize.size() != 0 || listColor.size() != 0) {
                                    ll_quick_input.setVisibility(View.VISIBLE);
                                }
                                addView();
                            }
                        });
                    }

                    if (quick_flag.equals("1") || quick_flag.equals("2") || quick_flag.equals("3") || quick_flag.equals("4")
                            || quick_flag.equals("5") || quick_flag.equals("6") || quick_flag.equals("7") || quick_flag.equals("14")
                            || quick_flag.equals("16")) {
                        // Price flags take discounted price, price0 and discount as the server
                        // computed them.
                        String disPrice = jsonObject1.getString("PRICE");
                        String price0 = jsonObject1.getString("PRICE0");
                        String discount = jsonObject1.getString("DISCOUNT");
                        resultInfo = new String[]{disPrice, discount, price0, retailsale, warename, units};
                    } else if (quick_flag.equals("9")) {
                        // An empty price type becomes "0", which matches no tier and keeps the
                        // retail price.
                        if (TextUtils.isEmpty(prov_pricetype)) {
                            // 价格类型默认为0
                            prov_pricetype = "0";
                        }
                        // E.g. price type "3" puts SALE3 in the retail slot, so flag 9 shows it as
                        // both retail and unit price.
                        if (prov_pricetype.equals("1")) {
                            retailsale = sale1;
                        } else if (prov_pricetype.equals("2")) {
                            retailsale = sale2;
                        } else if (prov_pricetype.equals("3")) {
                            retailsale = sale3;
                        } else if (prov_pricetype.equals("4")) {
                            retailsale = sale4;
                        } else if (prov_pricetype.equals("5")) {
                            retailsale = sale5;
                        }
                        resultInfo = new String[]{entersale, retailsale, warename, units};
                    } else {
                        // All remaining flags use the plain retail price.
                        resultInfo = new String[]{entersale, retailsale, warename, units};
                    }
                } else {
                    // A result other than 1 shows the server's msg and yields null.
                    final String msg = jsonObject1.getString("msg");
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            LoadingDialog.setLoadingDialogDismiss(dialog);
                        }
                    });
                    return null;
                }
                return resultInfo;
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.setLoadingDialogDismiss(dialog);
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // Reached only after an exception, whose handler already reported the network error.
            return null;
        }
    }

    /**
     * 先获取默认销售类型，再获取商品信息
     */
    private class DefaulSaleidTask extends AsyncTask<String, Void, String[]> {
        /**
         * Keeps the ware number so onPostExecute can pass it on to WareInfoTask.
         */
        private String wareNo;

        @Override
        protected String[] doInBackground(String... params) {
            showProgressBar();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("custid", custid);
                if (params != null) {
                    wareNo = params[0];
                    jsonObject.put("wareno", wareNo);
                }
                if (!TextUtils.isEmpty(wareId)) {
                    jsonObject.put("wareid", wareId);
                }
                // ntid is 1 for flag 6 and 2 for flag 7.
                if (quick_flag.equals("6")) {
                    jsonObject.put("ntid", 1);
                } else if (quick_flag.equals("7")) {
                    jsonObject.put("ntid", 2);
                }
                String response = HttpUtils.doPost("getwareoutmsaleid", jsonObject, 0);
                JSONObject jsonObject1 = new JSONObject(response);
                if (jsonObject1.has("syserror")) {
                    final String syserror = jsonObject1.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(WaremQuickAdd2Activity.this, "", "", syserror);
                        }
                    });
                    return null;
                }
                int result = jsonObject1.getInt("result");
                // result 1 gives {SALEID, SALENAME}; any other result returns null and keeps the
                // current sale type.
                if (result == 1) {
                    String saleid = jsonObject1.getString("SALEID");
                    String salename = jsonObject1.getString("SALENAME");
                    return new String[]{saleid, salename};
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            // A found default replaces saleId, which WareInfoTask then sends with its lookup.
            if (result != null) {
                saleId = result[0];
                tv_saleType.setText(result[1]);
            }
            // The dialog shown by doInBackground stays up until WareInfoTask dismisses it.
            new WareInfoTask().execute(wareNo);
        }
    }
}
