/*
 * Fetches the header of one note for printing and stores it in a PrtZIP. getprintdata posts the
 * note number and a field list to the given action. Only when the reply has no syserror key and a
 * total of exactly 1 does it use the tag to pick a parser that turns the first row into a domain
 * header object. For most tags it then calls getdataSumTotal against a tag-specific summary
 * action, and copies the summed quantity and money from the static fields finalSum and finalMoney
 * onto that header, replacing any totals the parser read. Any exception is printed and the PrtZIP
 * is returned as it stood.
 */
package com.calsatro.skydstore.utils.yunUtil.zip;

import com.calsatro.skydstore.domain.Allotinh;
import com.calsatro.skydstore.domain.Allotorderh;
import com.calsatro.skydstore.domain.Allotouth;
import com.calsatro.skydstore.domain.Custorderh;
import com.calsatro.skydstore.domain.Firsthouseh;
import com.calsatro.skydstore.domain.Incomecurr;
import com.calsatro.skydstore.domain.Paycurr;
import com.calsatro.skydstore.domain.Provorderh;
import com.calsatro.skydstore.domain.Tempcheckh;
import com.calsatro.skydstore.domain.Wareinh;
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.httpUtil.HttpUtilRetrofit;
import com.calsatro.skydstore.utils.ArithUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SunTotalPart {
    /**
     * Shared static results of getdataSumTotal. Each case reads them right after its own call. If
     * that call hits an IOException, it throws and they are not read.
     */
    private static int finalSum = 0;
    private static double finalMoney = 0;

    /**
     * 根据条件查询合计的数量和金额
     *
     * @param fieldlist
     * @param noteNumber
     * @param action
     * @throws JSONException
     */
    private static void getdataSumTotal(String fieldlist, String noteNumber, String action) throws JSONException {
        // Builds the summary request from the same note number, but with the caller's column list
        // and a sizenum of 0. The reply's totalamt and totalcurr land in finalSum and finalMoney,
        // which the caller must read before the next call overwrites them.
        JSONObject jsonObject2 = new JSONObject();
        jsonObject2.put("flyang", "20150107");
        jsonObject2.put("noteno", noteNumber);
        jsonObject2.put("sizenum", 0);
        jsonObject2.put("fieldlist", fieldlist);
        try {
            // Blocks until the summary action replies. A non-JSON reply, or a missing totalamt or
            // totalcurr key, throws JSONException out of this method before the caller's setters
            // run.
            String provordermcolorsumlist = HttpUtilRetrofit.SyncPost(jsonObject2, action);
            JSONObject jsonObject3 = new JSONObject(provordermcolorsumlist);
            finalSum = jsonObject3.getInt("totalamt");
            // totalcurr is passed through ArithUtils.format before it is kept, so the printed
            // money is that formatted value, not the raw reply.
            finalMoney = ArithUtils.format(jsonObject3.getDouble("totalcurr"));
        } catch (IOException e) {
            e.printStackTrace();
            // Rewraps the IOException so the method declares only JSONException, and
            // String.valueOf turns a null message into the text "null". getprintdata's catch of
            // Exception then stops the case before any total is set.
            throw new JSONException(String.valueOf(e.getMessage()));
        }
    }

    /**
     * Returns the same PrtZIP it was given. setPrtInfo is called only when the header request
     * succeeds, total is 1, the tag matches a case, and that case's parser and summary call do not
     * throw. The fieldlist argument applies only to the header request; each case passes its own
     * fixed column list to getdataSumTotal.
     */
    public static PrtZIP getprintdata(int tag, String fieldlist, String noteNumber, String action, PrtZIP prtZIP) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("flyang", "20150107");
            jsonObject.put("noteno", noteNumber);
            jsonObject.put("fieldlist", fieldlist);
            String result = HttpUtilRetrofit.SyncPost(jsonObject, action);

            JSONObject json = new JSONObject(result);
            // optInt yields 0 when total is absent or not a number, so such replies skip the
            // switch instead of throwing.
            int total = json.optInt("total");
            // Only a reply reporting exactly one header row is printed; total 0 or 2, for example,
            // leaves prtZIP untouched.
            if (!json.has("syserror") && total == 1) {
                switch (tag) {
                    case 1101:
                        Provorderh provorderh = ProvorderhPart.getProvorderh(json);
                        // Column list sent to the summary action. The a, b, c and e prefixes are
                        // passed through as written, and each case has its own list.
                        String fieldlist2 = "a.id,a.accid,a.price0,a.discount,b.wareid,b.units,b.imagename0,c.colorid,e.salename,a.noteno,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname";
                        getdataSumTotal(fieldlist2, noteNumber, "provordermcolorsumlist");
                        // Appending "" turns finalSum 12 into "12" and finalMoney 35.5 into
                        // "35.5". These replace whatever totals the parser read from the header
                        // row.
                        provorderh.setTotalamt(finalSum + "");
                        provorderh.setTotalcurr(finalMoney + "");
                        prtZIP.setPrtInfo(provorderh);
                        break;
                    case 1102:
                        Wareinh wareinh = WareinhPart.getWareinh(json);
                        String fieldlist3 = "a.id,a.price0,a.discount,b.wareid,b.units,b.imagename0,c.colorid,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname";
                        getdataSumTotal(fieldlist3, noteNumber, "wareinmcolorsumlist");
                        wareinh.setTotalamt(finalSum + "");
                        wareinh.setTotalcurr(finalMoney + "");
                        prtZIP.setPrtInfo(wareinh);
                        break;
                    case 1103:
                        // 1103 uses the same parser and summary action as 1102; only the column
                        // list differs, adding a.accid and a.noteno.
                        Wareinh wareinh2 = WareinhPart.getWareinh(json);
                        String fieldlist2a = "a.id,a.accid,a.price0,a.discount,b.wareid,b.units,b.imagename0,c.colorid,a.noteno,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname";
                        getdataSumTotal(fieldlist2a, noteNumber, "wareinmcolorsumlist");
                        wareinh2.setTotalamt(finalSum + "");
                        wareinh2.setTotalcurr(finalMoney + "");
                        prtZIP.setPrtInfo(wareinh2);
                        break;
                    case 1201:
                        // 1201 makes no summary call, so the printed totals are the TOTALAMT and
                        // TOTALCURR strings WareouthPart read from the header row.
                        Wareouth wareouth2 = WareouthPart.getWareouth(json);
                        prtZIP.setPrtInfo(wareouth2);
                        break;
                    case 1303:
                        Wareouth wareouth1303 = Wareouth1303Part.get1303Wareouth(json);
                        String fieldlist2b = "a.id,a.price0,a.discount,b.wareid,b.units,b.imagename0,c.colorid,e.salename,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname";
                        getdataSumTotal(fieldlist2b, noteNumber, "wareoutmcolorsumlist");
                        wareouth1303.setTotalamt(finalSum + "");
                        wareouth1303.setTotalcurr(finalMoney + "");
                        prtZIP.setPrtInfo(wareouth1303);
                        break;
                    case 1302:
                        // 1302 shares its summary action and column list with 1303 and differs
                        // only in the parser, which also fills the customer id and order number.
                        Wareouth wareouth1302 = Wareouth1302Part.get1302Wareouth(json);
                        String fieldlist2c = "a.id,a.price0,a.discount,b.wareid,b.units,b.imagename0,c.colorid,e.salename,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname";
                        getdataSumTotal(fieldlist2c, noteNumber, "wareoutmcolorsumlist");
                        wareouth1302.setTotalamt(finalSum + "");
                        wareouth1302.setTotalcurr(finalMoney + "");
                        prtZIP.setPrtInfo(wareouth1302);
                        break;
                    case 1308:
                    {
                        // The braces give this custorder its own scope, so case 1301 can declare
                        // the same name. 1308 sums through refundaskmcolorsumlist, while 1301 uses
                        // custordermcolorsumlist.
                        Custorderh custorder = CustorderPart.getCustorder(json);
                        String fieldlist3c = "a.id,a.price0,a.discount,b.wareid,b.units,b.imagename0,c.colorid,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname";
                        getdataSumTotal(fieldlist3c, noteNumber, "refundaskmcolorsumlist");
                        custorder.setTotalamt(finalSum + "");
                        custorder.setTotalcurr(finalMoney + "");
                        prtZIP.setPrtInfo(custorder);
                    }
                    break;
                    case 1401:
                        Allotorderh allotorderh = AllotoRderhPart.getAllotorderh(json);
                        String fieldlist4 = "a.id,a.accid,a.price0,b.wareid,b.units,b.imagename0,c.colorid,a.noteno,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname";
                        getdataSumTotal(fieldlist4, noteNumber, "allotordermcolorsumlist");
                        allotorderh.setTotalamt(finalSum + "");
                        allotorderh.setTotalcurr(finalMoney + "");
                        prtZIP.setPrtInfo(allotorderh);
                        break;
                    case 1402:
                        Allotouth allotouth = AllotouthPart.getAllotouth(json);
                        String fieldlist5 = "a.id,a.accid,a.price0,b.wareid,b.units,b.imagename0,c.colorid,a.noteno,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname";
                        getdataSumTotal(fieldlist5, noteNumber, "allotoutmcolorsumlist");
                        allotouth.setTotalamt(finalSum + "");
                        allotouth.setTotalcurr(finalMoney + "");
                        prtZIP.setPrtInfo(allotouth);
                        break;
                    case 1403:
                        Allotinh allotinh = AllotinhPart.getAllotinh(json);
                        String fieldlist2d = "a.id,b.wareid,b.units,b.imagename0,c.colorid,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname";
                        getdataSumTotal(fieldlist2d, noteNumber, "allotinmcolorsumlist");
                        allotinh.setTotalamt(finalSum + "");
                        allotinh.setTotalcurr(finalMoney + "");
                        prtZIP.setPrtInfo(allotinh);
                        break;
                    case 1501: //盘点单
                        Tempcheckh tempcheckh = TempcheckhPart.getTempcheckh(json);
                        String fieldlist6 = "a.id,a.accid,a.price0,a.discount,b.wareid,b.units,b.imagename0,c.colorid,a.noteno,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname";
                        getdataSumTotal(fieldlist6, noteNumber, "tempcheckmcolorsumlist");
                        tempcheckh.setTotalamt(finalSum + "");
                        tempcheckh.setTotalcurr(finalMoney + "");
                        prtZIP.setPrtInfo(tempcheckh);
                        break;
                    case 1508: //期初库存
                        Firsthouseh firsthouseh = FirsthousehPart.getFirsthouseh(json);
                        String fieldlist7 = "a.id,b.wareid,b.units,b.imagename0,c.colorid,a.noteno,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname";
                        getdataSumTotal(fieldlist7, noteNumber, "firsthousemcolorsumlist");
                        firsthouseh.setTotalamt(finalSum + "");
                        firsthouseh.setTotalcurr(finalMoney + "");
                        prtZIP.setPrtInfo(firsthouseh);
                        break;
                    case 1601: //付款单
                        // Cases 1601 and 1607 make no summary call; their parsers alone fill the
                        // printed object.
                        Paycurr paycurr = PaycurrPart.getPaycurr(json);
                        prtZIP.setPrtInfo(paycurr);
                        break;
                    case 1607: //收款单
                        Incomecurr incomecurr = IncomecurrPart.getIncomecurr(json);
                        prtZIP.setPrtInfo(incomecurr);
                        break;
                    case 1301:
                    {
                        Custorderh custorder = CustorderPart.getCustorder(json);
                        String fieldlist3a = "a.id,a.price0,a.discount,b.wareid,b.units,b.imagename0,c.colorid,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname";
                        getdataSumTotal(fieldlist3a, noteNumber, "custordermcolorsumlist");
                        custorder.setTotalamt(finalSum + "");
                        custorder.setTotalcurr(finalMoney + "");
                        prtZIP.setPrtInfo(custorder);
                    }
                    break;
                    // Tags with no case leave prtZIP as passed in.
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // Catches the JSONException that any parser's getString or getInt throws on a missing
            // key, the rewrapped IOException, and any other failure. A case stopped partway leaves
            // prtZIP without its info.
            e.printStackTrace();
        }
        return prtZIP;
    }

}
