package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the app's back end: a small HTTP server on 127.0.0.1 that keeps every account's
 * data in memory, one table per entity, and answers the actions the app sends, by generic rules
 * over the action name (add&lt;x&gt;, update&lt;x&gt;byid, del&lt;x&gt;byid, get&lt;x&gt;byid,
 * &lt;x&gt;list, report actions ...) and a few handlers of its own (login, account lookup, server
 * date, menu pages, device check).
 * <p/>
 * Wire format, as utils/HttpUtils and httpUtil/HttpUtilRetrofit send it: query parameters (the
 * action and SingatureUtil's fields), form fields (TXT_ prefixed ones too), or the form fields
 * data (the JSON, AES-encoded by SingatureUtil.getData) and sign (the Base64 of the signature
 * JSON, whose maccid and userid name the account and employee). Answers are JSON with upper-case
 * keys in rows. The signature itself is not checked.
 * <p/>
 * No rows are canned: accounts, employees and balances come from the start command or a test's
 * own calls (addAccount, addEmployee, setBalance).
 */
public class BackendServer {
	/** Parameters that steer a request and are never stored as fields. */
	private static final List<String> CONTROL = java.util.Arrays.asList("action", "flyang", "page", "rows",
			"sort", "order", "fieldlist", "findbox", "accid", "maccid", "userid", "username", "accdate",
			"mlevelid", "timestamp", "signature", "qxpublic", "dev", "data", "sign", "pict", "author",
			"mindate", "maxdate", "sortid", "sumlist", "sortlist", "calcfield", "grouplist", "sumsql",
			"validkey", "hzfs", "devicetype", "deviceno");
	/** The id field of the tables whose id is not "id". */
	private static final Map<String, String> ID_COLUMN = new HashMap<String, String>();
	/** Actions whose table is stored under another name. */
	private static final Map<String, String> ALIAS = new HashMap<String, String>();

	static {
		String[] ids = { "brand", "brandid", "charges", "cgid", "cityhouse", "cthouseid", "color", "colorid",
				"customer", "custid", "department", "dptid", "employe", "epid", "guesttype", "vtid", "guestvip",
				"guestid", "payway", "payid", "printset", "prtid", "provide", "provid", "salecode", "saleid",
				"sizecode", "sizeid", "userrole", "levelid", "warecode", "wareid", "warehouse", "houseid",
				"waretype", "typeid", "accreg", "accid", "omsubject", "omid" };
		for (int i = 0; i < ids.length; i += 2) {
			ID_COLUMN.put(ids[i], ids[i + 1]);
		}
		String[] alias = { "refundinh", "wareinh", "refundinm", "wareinm", "refundouth", "wareouth", "refundoutm",
				"wareoutm", "shopsaleh", "wareouth", "shopsalem", "wareoutm", "province", "area", "waresaleh", "wareouth",
				"waresalem", "wareoutm" };
		for (int i = 0; i < alias.length; i += 2) {
			ALIAS.put(alias[i], alias[i + 1]);
		}
	}

	static {
		ID_COLUMN.put("housework", "classid");
	}

	private HttpServer server;
	/** The accounts (table accreg), each row with ACCID, ACCNAME, BALCURR ... */
	private final List<Map<String, String>> accounts = new ArrayList<Map<String, String>>();
	/** accid -> table name -> rows. */
	private final Map<String, Map<String, List<Map<String, String>>>> data = new HashMap<String, Map<String, List<Map<String, String>>>>();
	/** The menu entries: PROGID, PROGNAME, PAGEID, GRPNAME. */
	private final List<Map<String, String>> menu = new ArrayList<Map<String, String>>();
	private int seq = 1000;

	/** Starts a server on 127.0.0.1:port (0 picks a free port). */
	public static BackendServer start(int port) throws IOException {
		BackendServer b = new BackendServer();
		b.loadMenu();
		b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		b.server.createContext("/", b::handle);
		b.server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		b.server.start();
		return b;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The address to give the app's setting "skydstore.server". */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Registers a company account (balance 0) and returns its accid. */
	public synchronized String addAccount(String accname) {
		Map<String, String> acc = new LinkedHashMap<String, String>();
		String accid = nextId();
		acc.put("ACCID", accid);
		acc.put("ACCNAME", accname);
		acc.put("BALCURR", "0");
		acc.put("COMPANY", accname);
		acc.put("REGDATE0", today());
		acc.put("BEGINDATE0", today());
		acc.put("CALCDATE", today());
		accounts.add(acc);
		data.put(accid, new HashMap<String, List<Map<String, String>>>());
		return accid;
	}

	/** Adds an employee (administrator, levelid 0) with the given login password; returns epid. */
	public synchronized String addEmployee(String accid, String epno, String password) {
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("epno", epno.toUpperCase());
		p.put("epname", epno);
		p.put("password", md5(password.toUpperCase()));
		p.put("levelid", "0");
		return add(accid, "employe", p).get("EPID");
	}

	/** Sets the account's prepaid balance (BALCURR). */
	public synchronized void setBalance(String accid, int balance) {
		account(accid).put("BALCURR", String.valueOf(balance));
	}

	/** java backend.BackendServer PORT ACCNAME EPNO PASSWORD (the balance stays 0) */
	public static void main(String[] args) throws IOException {
		if (args.length < 4) {
			System.err.println("usage: BackendServer port accname epno password");
			System.exit(2);
		}
		BackendServer b = start(Integer.parseInt(args[0]));
		String accid = b.addAccount(args[1]);
		b.addEmployee(accid, args[2], args[3]);
		System.out.println("back end at " + b.getUrl() + ", account " + args[1] + " (accid " + accid + ")");
	}

	private void loadMenu() throws IOException {
		File file = new File("stubs/backend/menu.tsv");
		InputStream in = file.exists() ? Files.newInputStream(file.toPath())
				: BackendServer.class.getResourceAsStream("menu.tsv");
		String[] lines = new String(readAll(in), StandardCharsets.UTF_8).split("\r?\n");
		String[] head = lines[0].split("\t");
		for (int i = 1; i < lines.length; i++) {
			String[] f = lines[i].split("\t");
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (int k = 0; k < head.length && k < f.length; k++) {
				row.put(head[k].toUpperCase(), f[k]);
			}
			row.put("PROGNO", row.get("PROGID"));
			row.put("SYSNAME", row.get("GRPNAME"));
			row.put("GROUPID", row.get("PAGEID"));
			row.put("GROUPNAME", row.get("GRPNAME"));
			menu.add(row);
		}
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		String answer;
		int status = 200;
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = new LinkedHashMap<String, String>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] body = readAll(ex.getRequestBody());
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parseForm(new String(body, StandardCharsets.UTF_8), p);
			}
			if (p.containsKey("data") && p.containsKey("sign")) {
				decodeData(p, path.endsWith("/sms"));
			}
			synchronized (this) {
				answer = route(path, p);
			}
			if (answer == null) {
				status = 404;
				answer = "{}";
			}
		} catch (Exception e) {
			answer = "{\"syserror\":" + JSONObject.quote("服务器错误: " + e) + "}";
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static void parseForm(String s, Map<String, String> p) throws IOException {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
			String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
			p.put(k.startsWith("TXT_") ? k.substring(4).toLowerCase() : k.toLowerCase(), v);
		}
	}

	/**
	 * Opens the data field as SingatureUtil.getData made it: the AES key is the upper-case MD5 of
	 * the code's key prefix, the upper-cased signature JSON and its suffix (FindPwdActivity's SMS
	 * variant uses the sign prefix and suffix); AES/ECB/PKCS5Padding, Base64. The signature JSON's
	 * maccid and userid become the account and employee of the request.
	 */
	private static void decodeData(Map<String, String> p, boolean sms) throws Exception {
		String signJson = new String(Base64.getMimeDecoder().decode(p.get("sign")), StandardCharsets.UTF_8);
		String text = p.get("data").trim();
		if (!text.startsWith("{")) {
			String s = signJson.trim().replace(" ", "").toUpperCase();
			String key = sms ? md5("<SIGN_PREFIX>" + s + "<SIGN_SUFFIX>")
					: md5("<AES_KEY_PREFIX>" + s + "<AES_KEY_SUFFIX>");
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
			text = new String(c.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
		}
		JSONObject sign = new JSONObject(signJson);
		for (String k : new String[] { "maccid", "userid" }) {
			if (sign.optString(k).length() > 0) {
				p.put(k, sign.optString(k));
			}
		}
		JSONObject json = new JSONObject(text);
		for (Iterator<String> it = json.keys(); it.hasNext();) {
			String k = it.next();
			p.put(k.toLowerCase(), String.valueOf(json.get(k)));
		}
	}

	// ---------------------------------------------------------------- dispatch

	private String route(String path, Map<String, String> p) throws Exception {
		if (path.endsWith("/version-control/app/version")) {
			return new JSONObject().put("updateType", "no").put("toVersion", "").put("url", "").put("desc", "")
					.toString();
		}
		if (path.endsWith("/version-control/app/report")) {
			return new JSONObject().put("code", 1).put("msg", "").toString();
		}
		if (path.endsWith("/mnp-facade/txnQuery")) {
			// The card payment query: no payment is ever made here.
			return new JSONObject().put("respCode", "01").put("respMsg", "交易不存在").toString();
		}
		int exh = path.indexOf("/exh/");
		if (exh >= 0) {
			String what = path.substring(exh + 5);
			if (what.equals("appShop/getAccShopProcess")) {
				return new JSONObject().put("code", 1).put("msg", "").toString();
			}
			return new JSONObject().put("code", 0).put("msg", "未知接口 " + what).toString();
		}
		if (!p.containsKey("action")) {
			return null;
		}
		String action = p.get("action").toLowerCase();
		String accid = first(p.get("maccid"), p.get("accid"));
		noteType(action, p);
		JSONObject own = handler(action, accid, p);
		if (own != null) {
			return own.toString();
		}
		if (!data.containsKey(accid)) {
			return new JSONObject().put("syserror", "企业账号无效,请重新登入!").toString();
		}
		JSONObject rule = rule(action, accid, p);
		if (rule == null) {
			return new JSONObject().put("syserror", "未知的请求: " + action).toString();
		}
		return rule.toString();
	}

	/** The actions whose answers the rules can't give. */
	private JSONObject handler(String action, String accid, Map<String, String> p) throws Exception {
		switch (action) {
		case "employelogin":
			return login(p);
		case "getaccregbyname": {
			List<Map<String, String>> found = new ArrayList<Map<String, String>>();
			for (Map<String, String> acc : accounts) {
				if (acc.get("ACCNAME").equalsIgnoreCase(p.get("accname"))) {
					found.add(acc);
				}
			}
			return list(accid, "accreg", found, p);
		}
		case "serverdate":
			return new JSONObject().put("SERVERDATE", today());
		case "serverdatetime":
			return new JSONObject().put("SERVERDATETIME", now());
		case "devicevalid":
			// The licence check stays in force: no device is ever authorised here.
			return new JSONObject().put("result", 0).put("msg", "此设备未经授权,请联系管理员!");
		case "getsms":
		case "sendsms":
		case "sendsms3":
		case "sendvipmessage":
			return new JSONObject().put("result", 0).put("msg", "短信发送失败,请联系客服!");
		}
		if (!data.containsKey(accid)) {
			return null;
		}
		Map<String, String> acc = account(accid);
		switch (action) {
		case "getaccregbyid":
			return get(accid, "accreg", acc, p);
		case "updateaccregbyid":
			acc.putAll(fields(p));
			return ok("修改成功");
		case "privatemessstate":
		case "messstate": {
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (String k : new String[] { "MESSNUM", "BUYERNUM", "SELLERNUM", "JXSORDNUM", "GYSFHDNUM", "ZTDCDNUM",
					"VIPNUM", "JXSTHNUM" }) {
				row.put(k, "0");
			}
			row.put("BALCURR", acc.get("BALCURR"));
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			rows.add(row);
			return list(accid, "messstate", rows, p);
		}
		case "listprogpage":
		case "selectprogpage":
		case "selectroleprog2": {
			String pageid = first(p.get("pageid"), p.get("grpid"));
			List<Map<String, String>> saved = table(accid, "firstpage" + p.get("userid") + "_" + pageid);
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> m : menu) {
				if (m.get("PAGEID").equals(pageid)) {
					boolean on = saved.isEmpty() || find(saved, "PROGID", m.get("PROGID")) != null;
					Map<String, String> row = new LinkedHashMap<String, String>(m);
					row.put("SELBJ", on ? "1" : "0");
					if (on || !action.equals("listprogpage")) {
						rows.add(row);
					}
				}
			}
			return list(accid, "menu", rows, p);
		}
		case "savefirstpage": {
			List<Map<String, String>> saved = table(accid, "firstpage" + p.get("userid") + "_" + p.get("pageid"));
			saved.clear();
			for (int i = 1; p.containsKey("progid" + i); i++) {
				if ("1".equals(p.get("value" + i))) {
					saved.add(row("PROGID", p.get("progid" + i)));
				}
			}
			return ok("保存成功");
		}
		case "delfirstpage": {
			List<Map<String, String>> saved = table(accid, "firstpage" + p.get("userid") + "_" + p.get("pageid"));
			if (saved.isEmpty()) {
				for (Map<String, String> m : menu) {
					if (m.get("PAGEID").equals(p.get("pageid"))) {
						saved.add(row("PROGID", m.get("PROGID")));
					}
				}
			}
			saved.remove(find(saved, "PROGID", p.get("progid")));
			return ok("删除成功");
		}
		case "getwaresum": {
			// Stock of one ware, colour and size in a shop: received minus delivered lines.
			double sum = 0;
			for (String t : new String[] { "wareinm", "firsthousem", "allotinm", "wareoutm", "waresalem", "allotoutm" }) {
				for (Map<String, String> line : lines(accid, t)) {
					if (same(line, p, "WAREID") && same(line, p, "COLORID") && same(line, p, "SIZEID")
							&& same(line, p, "HOUSEID")) {
						sum += (t.contains("out") || t.contains("sale") ? -1 : 1) * num(line.get("AMOUNT"));
					}
				}
			}
			return new JSONObject().put("AMOUNT", fmt(sum));
		}
		}
		if (action.equals("updatewaresalehbyid") && "1".equals(p.get("statetag"))) {
			// A retail note paid: its msg is the member points earned, none here.
			JSONObject j = rule(action, accid, p);
			return j.getInt("result") == 1 ? j.put("msg", "0") : j;
		}
		if (action.equals("getwareinfo")) {
			// The choices of the ware search: the account's seasons.
			JSONArray seasons = new JSONArray();
			for (Map<String, String> season : table(accid, "season")) {
				seasons.put(new JSONObject().put("seasonname", season.get("SEASONNAME")));
			}
			return ok("1").put("seasonlist", seasons);
		}
		if (action.matches("totalcxkczy|listcxkczy\\d*")) {
			return stockQuery(action, accid, p);
		}
		if (action.equals("houseworkopen")) {
			// A cash shift opened in a shop: its classid is the msg.
			Map<String, String> shift = add(accid, "housework", p);
			shift.put("BEGINDATE", dateTime(shift.get("BEGINDATE")));
			for (String k : new String[] { "ENDDATE", "REMARK", "CURRXS", "CURRXJ", "CURRFY", "CURRYH", "CURRYK", "CURRJC", "CURRYE" }) {
				shift.putIfAbsent(k, k.startsWith("CURR") ? "0" : "");
			}
			return ok(shift.get("CLASSID"));
		}
		if (action.equals("houseworkclose")) {
			// The shift closed: its sales are the shop's retail notes paid since it opened.
			Map<String, String> shift = byKey(accid, "housework", p);
			if (shift == null) {
				return new JSONObject().put("result", 0).put("msg", "没有找到该班次");
			}
			double sales = 0;
			for (Map<String, String> note : table(accid, "wareouth")) {
				if ("0".equals(note.get("NTID")) && "1".equals(note.get("STATETAG")) && str(note.get("HOUSEID")).equals(shift.get("HOUSEID"))
						&& str(note.get("NOTEDATE")).replaceAll("\\D", "").compareTo(str(shift.get("BEGINDATE")).replaceAll("\\D", "")) >= 0) {
					sales += num(view(accid, "wareouth", note).get("TOTALCURR"));
				}
			}
			shift.putAll(fields(p));
			shift.put("ENDDATE", dateTime(shift.get("ENDDATE")));
			shift.put("CURRXS", fmt(sales));
			shift.put("CURRXJ", fmt(sales));
			shift.put("CURRJC", fmt(num(shift.get("CURRQC")) + sales));
			shift.put("CURRYE", shift.get("CURRJC"));
			return ok("交班成功");
		}
		if (action.equals("houseworklist")) {
			JSONObject j = list(accid, "housework", table(accid, "housework"), p);
			double xs = 0, yh = 0, yk = 0;
			int nyh = 0, nyk = 0;
			for (Map<String, String> shift : table(accid, "housework")) {
				xs += num(shift.get("CURRXS"));
				yh += num(shift.get("CURRYH"));
				yk += num(shift.get("CURRYK"));
				nyh += num(shift.get("CURRYH")) != 0 ? 1 : 0;
				nyk += num(shift.get("CURRYK")) != 0 ? 1 : 0;
			}
			return j.put("currxs", fmt(xs)).put("curryh", fmt(yh)).put("numyh", nyh).put("curryk", fmt(yk)).put("numyk", nyk);
		}
		if (action.equals("totalwaresalesy") || action.equals("listwaresalesy")) {
			return retailDaily(action, accid, p);
		}
		if (action.equals("totalcustorderwc") || action.equals("listcustorderwc")) {
			return orderCompletion(action, accid, p);
		}
		if (action.equals("adddealrecord")) {
			// A card or scan payment's serial record, unpaid (statetag 0) until its terminal says so.
			Map<String, String> deal = add(accid, "dealrecord", p);
			deal.put("NOTENO", "SK" + deal.get("ID"));
			deal.put("STATETAG", "0");
			return ok(deal.get("NOTENO")).put("noteno", deal.get("NOTENO"));
		}
		if (action.equals("getdealrecordbyno")) {
			// The serial records of a business note paid one way (payfs), newest first, lower-case.
			JSONArray rows = new JSONArray();
			for (Map<String, String> deal : table(accid, "dealrecord")) {
				if (str(deal.get("YWNOTENO")).equals(p.get("noteno")) && same(deal, p, "PAYFS")) {
					JSONObject r = new JSONObject();
					for (String k : new String[] { "NOTENO", "YWNOTENO", "STATETAG", "CURR", "OUTTRADENO", "PAYIDSTR", "PAYACCNO", "PAYFS", "PAYFS1" }) {
						r.put(k.toLowerCase(), first(deal.get(k), k.startsWith("PAYFS") ? "0" : ""));
					}
					rows.put(r);
				}
			}
			JSONArray newest = new JSONArray();
			for (int i = rows.length() - 1; i >= 0; i--) {
				newest.put(rows.get(i));
			}
			return ok("").put("total", newest.length()).put("rows", newest);
		}
		if (action.matches("warepeihlist\\d")) {
			// Distribution notes by state (quantities with two decimals); total is "rows^quantity^money".
			JSONObject j = list(accid, "warepeih", table(accid, "warepeih"), p);
			for (int i = 0; i < j.getJSONArray("rows").length(); i++) {
				JSONObject r = j.getJSONArray("rows").getJSONObject(i);
				r.put("TOTALAMT", String.format("%.2f", num(r.optString("TOTALAMT"))));
			}
			return j.put("total", j.getInt("total") + "^" + j.optString("totalamt", "0") + "^" + j.optString("totalcurr", "0"));
		}
		if (action.equals("warepeimsumlist")) {
			// A distribution note's lines by ware and colour; total is "rows^quantity^money^colours".
			JSONObject j = rule("warepeimcolorsumlist", accid, p);
			JSONArray rows = j.getJSONArray("rows");
			for (int i = 0; i < rows.length(); i++) {
				rows.getJSONObject(i).put("ROWNUMBER", String.valueOf(i + 1)).put("SALENAME", rows.getJSONObject(i).optString("SALENAME"));
			}
			return j.put("total", j.getInt("total") + "^" + j.optString("totalamt", "0") + "^" + j.optString("totalcurr", "0") + "^" + j.getInt("total"));
		}
		if (action.equals("totalwareoutcheck") || action.equals("listwareoutcheck")) {
			// The wholesale reconciliation: totalwareoutcheck keeps the conditions, listwareoutcheck
			// sums the submitted wholesale lines by ware (hzfs 0), colour (1) or size (2), each with
			// its note date, amount due and balance (nothing paid against lines here).
			if (action.startsWith("total")) {
				completionQueries.put(accid + "check", new LinkedHashMap<String, String>(p));
				return ok("").put("MESS", "");
			}
			Map<String, String> q = new HashMap<String, String>(completionQueries.getOrDefault(accid + "check", p));
			q.put("page", str(p.get("page")));
			q.put("rows", str(p.get("rows")));
			q.put("grouplist", new String[] { "wareid", "wareid,colorid", "wareid,colorid,sizeid" }[Math.min(2, (int) num(p.get("hzfs")))]);
			JSONObject j = summary(accid, "wareoutm", "12", q);
			JSONArray rows = j.getJSONArray("rows");
			for (int i = 0; i < rows.length(); i++) {
				JSONObject r = rows.getJSONObject(i);
				r.put("DATESTR", r.optString("NOTEDATE")).put("FIRCURR", "0").put("SUMCURR", r.optString("CURR"))
						.put("PAYCURR", "0").put("CUTCURR", "0").put("BALCURR", r.optString("CURR"));
			}
			return j;
		}
		if (SUMMARY.containsKey(action)) {
			String[] source = SUMMARY.get(action).split(",");
			return summary(accid, source[0], source.length > 1 ? source[1] : null, p);
		}
		if (action.equals("getwareoutcheck")) {
			// A note's amount due and the account's pay ways, for the checkout screens.
			Map<String, String> note = find(table(accid, "wareouth"), "NOTENO", p.get("noteno"));
			if (note == null) {
				return new JSONObject().put("result", 0).put("msg", "单据不存在!");
			}
			JSONArray pays = new JSONArray();
			for (Map<String, String> way : table(accid, "payway")) {
				if (!"1".equals(way.get("NOUSED"))) {
					pays.put(new JSONObject(way));
				}
			}
			// The customer's debt before this note: his other paid notes' amounts less what was paid.
			double debt = 0;
			for (Map<String, String> other : table(accid, "wareouth")) {
				if (other != note && "1".equals(other.get("STATETAG")) && !str(note.get("CUSTID")).isEmpty()
						&& note.get("CUSTID").equals(other.get("CUSTID"))) {
					Map<String, String> shown = view(accid, "wareouth", other);
					debt += ("2".equals(other.get("NTID")) ? -1 : 1) * (num(shown.get("TOTALCURR")) - num(other.get("ZPAYCURR")));
				}
			}
			Map<String, String> cust = find(table(accid, "customer"), "CUSTID", note.get("CUSTID"));
			return get(accid, "wareouth", note, new HashMap<String, String>()).put("result", 1).put("PAYLIST", pays)
					.put("BALCURR", fmt(debt)).put("CREDITCURR", cust == null ? "0" : first(cust.get("CREDITCURR"), "0"))
					.put("CREDITOK", cust == null ? "0" : first(cust.get("CREDITOK"), "0"));
		}
		if (action.equals("getwareoutmsaleid")) {
			// The default sale type of a line: the account's first.
			List<Map<String, String>> codes = table(accid, "salecode");
			if (codes.isEmpty()) {
				return new JSONObject().put("result", 0).put("msg", "请先设置销售类型!");
			}
			return ok("").put("SALEID", codes.get(0).get("SALEID")).put("SALENAME", codes.get(0).get("SALENAME"));
		}
		if (action.equals("listwareoutcash")) {
			// The notes sent to the cash desk (submitwareouth with zt 0) and not settled since.
			List<Map<String, String>> sent = new ArrayList<Map<String, String>>();
			for (Map<String, String> row : table(accid, "wareouth")) {
				if ("0".equals(row.get("ZT"))) {
					sent.add(row);
				}
			}
			return list(accid, "wareouth", sent, p);
		}
		Matcher m;
		if ((m = LINE_SUM.matcher(action)).matches()) {
			return lineSum(accid, name(m.group(1)), p);
		}
		if ((m = BATCH.matcher(action)).matches()) {
			// One line for each colour and size of the colorsizelist, with the fields sent.
			JSONArray cells = new JSONArray(first(p.remove("colorsizelist"), "[]"));
			for (int i = 0; i < cells.length(); i++) {
				Map<String, String> line = new LinkedHashMap<String, String>(p);
				for (Iterator<String> it = cells.getJSONObject(i).keys(); it.hasNext();) {
					String k = it.next();
					line.put(k, cells.getJSONObject(i).getString(k));
				}
				add(accid, name(m.group(1)), line);
			}
			return ok("增加成功");
		}
		return null;
	}

	/** The conditions of each account's last stock query (totalcxkczy), read by listcxkczy. */
	private final Map<String, Map<String, String>> stockQueries = new HashMap<String, Map<String, String>>();

	/**
	 * The stock query: totalcxkczy keeps the conditions; listcxkczy answers the stock of each ware,
	 * colour and size that passes them (lines received less lines delivered, returns received),
	 * its retail value, and total as "rows^quantity^money".
	 */
	private JSONObject stockQuery(String action, String accid, Map<String, String> p) throws Exception {
		if (action.startsWith("total")) {
			stockQueries.put(accid, new LinkedHashMap<String, String>(p));
			return ok("").put("MESS", "");
		}
		Map<String, String> q = stockQueries.containsKey(accid) ? stockQueries.get(accid) : p;
		Map<String, Map<String, String>> stock = new LinkedHashMap<String, Map<String, String>>();
		for (String t : new String[] { "wareinm", "firsthousem", "allotinm", "wareoutm", "allotoutm" }) {
			for (Map<String, String> line : table(accid, t)) {
				Map<String, String> row = view(accid, t, line);
				Map<String, String> note = find(table(accid, t.substring(0, t.length() - 1) + "h"), "NOTENO", line.get("NOTENO"));
				if (note != null) {
					row.putIfAbsent("HOUSEID", note.get("HOUSEID"));
				}
				if (!same(row, q, "WAREID") || !same(row, q, "COLORID") || !same(row, q, "SIZEID") || !same(row, q, "HOUSEID")) {
					continue;
				}
				String key = row.get("WAREID") + "/" + row.get("COLORID") + "/" + row.get("SIZEID");
				Map<String, String> ware = find(table(accid, "warecode"), "WAREID", row.get("WAREID"));
				if (!stock.containsKey(key)) {
					Map<String, String> s = new LinkedHashMap<String, String>(row);
					s.put("AMOUNT", "0");
					s.put("RETAILSALE", ware == null ? "0" : first(ware.get("RETAILSALE"), "0"));
					s.putIfAbsent("IMAGENAME0", "");
					s.putIfAbsent("REMARK", "");
					stock.put(key, s);
				}
				boolean in = !t.contains("out") || "2".equals(line.get("NTID"));
				Map<String, String> s = stock.get(key);
				s.put("AMOUNT", fmt(num(s.get("AMOUNT")) + (in ? 1 : -1) * num(line.get("AMOUNT"))));
				s.put("CURR", fmt(num(s.get("AMOUNT")) * num(s.get("RETAILSALE"))));
			}
		}
		double amount = 0, curr = 0;
		for (Map<String, String> s : stock.values()) {
			amount += num(s.get("AMOUNT"));
			curr += num(s.get("CURR"));
		}
		JSONObject j = list(accid, "stock", new ArrayList<Map<String, String>>(stock.values()), new HashMap<String, String>(p));
		return j.put("total", stock.size() + "^" + fmt(amount) + "^" + fmt(curr));
	}

	private static final Pattern LINE_SUM = Pattern.compile("get(\\w+m)sum");
	private static final Pattern BATCH = Pattern.compile("add(\\w+m)batch");

	/**
	 * The retail settlement daily: the paid retail notes that pass the filters, each with its
	 * payments by pay way (PAYCURR&lt;payid&gt;, from the paylist its checkout sent); the total...
	 * action answers their sums and the pay-way columns.
	 */
	private JSONObject retailDaily(String action, String accid, Map<String, String> p) throws Exception {
		List<Map<String, String>> notes = new ArrayList<Map<String, String>>();
		Map<String, Double> byWay = new LinkedHashMap<String, Double>();
		Map<String, Double> sums = new LinkedHashMap<String, Double>();
		Map<String, String> filter = new HashMap<String, String>(p);
		filter.keySet().removeAll(java.util.Arrays.asList("sort", "page", "rows"));
		for (Map<String, String> stored : table(accid, "wareouth")) {
			Map<String, String> note = view(accid, "wareouth", stored);
			if (!"0".equals(note.get("NTID")) || !"1".equals(note.get("STATETAG")) || !matches(note, filter)) {
				continue;
			}
			for (Map<String, String> way : table(accid, "payway")) {
				note.put("PAYCURR" + way.get("PAYID"), "0");
			}
			JSONArray paid = new JSONArray(first(note.get("PAYLIST"), "[]"));
			for (int i = 0; i < paid.length(); i++) {
				String id = paid.getJSONObject(i).optString("payid");
				note.put("PAYCURR" + id, fmt(num(note.get("PAYCURR" + id)) + num(paid.getJSONObject(i).optString("paycurr"))));
				byWay.put(id, (byWay.containsKey(id) ? byWay.get(id) : 0) + num(paid.getJSONObject(i).optString("paycurr")));
			}
			for (String k : new String[] { "TOTALAMT", "TOTALCURR", "FREECURR", "JFCURR", "CHECKCURR", "ZPAYCURR", "CHANGECURR" }) {
				note.put(k, fmt(num(note.get(k))));
				sums.put(k, (sums.containsKey(k) ? sums.get(k) : 0) + num(note.get(k)));
			}
			notes.add(note);
		}
		if (action.startsWith("list")) {
			return list(accid, "retaildaily", notes, p);
		}
		JSONObject j = ok("").put("warning", "").put("sumsql", "");
		for (String k : new String[] { "TOTALAMT", "TOTALCURR", "FREECURR", "JFCURR", "CHECKCURR", "ZPAYCURR", "CHANGECURR" }) {
			j.put(k.toLowerCase(), fmt(sums.containsKey(k) ? sums.get(k) : 0));
		}
		JSONArray columns = new JSONArray();
		double cash = 0;
		for (Map<String, String> way : table(accid, "payway")) {
			double curr = byWay.containsKey(way.get("PAYID")) ? byWay.get(way.get("PAYID")) : 0;
			cash += str(way.get("PAYNAME")).contains("现金") ? curr : 0;
			columns.put(new JSONObject(way).put("CURR", fmt(curr)));
		}
		return j.put("columns", columns).put("xjpaycurr", fmt(cash));
	}

	/** The conditions of each account's last order completion query (totalcustorderwc). */
	private final Map<String, Map<String, String>> completionQueries = new HashMap<String, Map<String, String>>();

	/**
	 * Order completion: the customer order lines (ordered in mindate0..maxdate0, of the customer
	 * and ware asked) by ware (hzfs 0), colour (1) or size (2): AMOUNT0 ordered, AMOUNT1 delivered
	 * on submitted notes made from the order, AMOUNT2 still open; total... answers their sums.
	 */
	private JSONObject orderCompletion(String action, String accid, Map<String, String> p) throws Exception {
		if (action.startsWith("total")) {
			completionQueries.put(accid, new LinkedHashMap<String, String>(p));
		}
		Map<String, String> q = new HashMap<String, String>(completionQueries.containsKey(accid) ? completionQueries.get(accid) : p);
		q.put("mindate", str(q.get("mindate0")));
		q.put("maxdate", str(q.get("maxdate0")));
		int hzfs = (int) num(p.get("hzfs"));
		Map<String, Map<String, String>> groups = new LinkedHashMap<String, Map<String, String>>();
		double[] sums = new double[3];
		for (Map<String, String> line : table(accid, "custorderm")) {
			Map<String, String> order = find(table(accid, "custorderh"), "NOTENO", line.get("NOTENO"));
			Map<String, String> row = view(accid, "custorderm", line);
			row.put("NOTEDATE", order == null ? "" : order.get("NOTEDATE"));
			row.put("CUSTID", order == null ? "" : str(order.get("CUSTID")));
			if (!matches(row, q)) {
				continue;
			}
			double done = 0;
			for (Map<String, String> out : table(accid, "wareouth")) {
				if (line.get("NOTENO").equals(out.get("ORDERNO")) && "1".equals(out.get("STATETAG"))) {
					for (Map<String, String> o : table(accid, "wareoutm")) {
						if (out.get("NOTENO").equals(o.get("NOTENO")) && str(o.get("WAREID")).equals(line.get("WAREID"))
								&& str(o.get("COLORID")).equals(str(line.get("COLORID"))) && str(o.get("SIZEID")).equals(str(line.get("SIZEID")))) {
							done += num(o.get("AMOUNT"));
						}
					}
				}
			}
			String key = row.get("WAREID") + (hzfs > 0 ? "^" + row.get("COLORID") : "") + (hzfs > 1 ? "^" + row.get("SIZEID") : "");
			Map<String, String> g = groups.get(key);
			if (g == null) {
				groups.put(key, g = new LinkedHashMap<String, String>(row));
				g.put("AMOUNT0", "0");
				g.put("AMOUNT1", "0");
			}
			g.put("AMOUNT0", fmt(num(g.get("AMOUNT0")) + num(line.get("AMOUNT"))));
			g.put("AMOUNT1", fmt(num(g.get("AMOUNT1")) + done));
			g.put("AMOUNT2", fmt(num(g.get("AMOUNT0")) - num(g.get("AMOUNT1"))));
			sums[0] += num(line.get("AMOUNT"));
			sums[1] += done;
		}
		if (action.startsWith("total")) {
			return ok("").put("TOTALAMT0", fmt(sums[0])).put("TOTALAMT1", fmt(sums[1])).put("TOTALAMT2", fmt(sums[0] - sums[1])).put("MESS", "");
		}
		for (Map<String, String> g : groups.values()) {
			// The list's quantities come with two decimals, as the back end formats them.
			for (String k : new String[] { "AMOUNT0", "AMOUNT1", "AMOUNT2" }) {
				g.put(k, String.format("%.2f", num(g.get(k))));
			}
		}
		return list(accid, "completion", new ArrayList<Map<String, String>>(groups.values()), new HashMap<String, String>(p));
	}

	/** Summary reports: the lines they sum, and for notes on wareouth the note types (NTID) they take. */
	private static final Map<String, String> SUMMARY = new HashMap<String, String>();
	static {
		String[] r = { "repcxlsck0", "wareoutm,0", "repcxpfck", "wareoutm,12", "repcxkhdh", "custorderm" };
		for (int i = 0; i < r.length; i += 2) {
			SUMMARY.put(r[i], r[i + 1]);
		}
	}

	/**
	 * A summary report: the stored lines (of submitted notes, for wareouth) that pass the filters,
	 * each with its note's and ware's fields, grouped by the grouplist sent, with their quantity,
	 * money, retail value, delivered quantity and the count of ware colours (SKC); returns
	 * (NTID 2) count negative. The totals are sent as total....
	 */
	private JSONObject summary(String accid, String t, String ntids, Map<String, String> p) throws Exception {
		Map<String, Map<String, String>> groups = new LinkedHashMap<String, Map<String, String>>();
		Map<String, java.util.Set<String>> skc = new HashMap<String, java.util.Set<String>>();
		List<String> by = fieldlist(p.get("grouplist"));
		double amt = 0, curr = 0, retail = 0, fact = 0;
		for (Map<String, String> line : table(accid, t)) {
			Map<String, String> row = view(accid, t, line);
			Map<String, String> note = find(table(accid, t.substring(0, t.length() - 1) + "h"), "NOTENO", line.get("NOTENO"));
			Map<String, String> ware = find(table(accid, "warecode"), "WAREID", line.get("WAREID"));
			for (Map<String, String> more : java.util.Arrays.asList(note == null ? null : view(accid, "note", note), ware)) {
				if (more != null) {
					for (Map.Entry<String, String> e : more.entrySet()) {
						row.putIfAbsent(e.getKey(), e.getValue());
					}
				}
			}
			if (ntids != null && (note == null || !ntids.contains(str(note.get("NTID"))) || !"1".equals(note.get("STATETAG")))
					|| !matches(row, p)) {
				continue;
			}
			row.put("NOTEDATE", str(row.get("NOTEDATE")).length() >= 10 ? row.get("NOTEDATE").substring(0, 10) : str(row.get("NOTEDATE")));
			row.putIfAbsent("FULLNAME", str(row.get("TYPENAME")));
			StringBuilder key = new StringBuilder();
			for (String f : by) {
				key.append(str(row.get(f))).append('^');
			}
			int sign = note != null && "2".equals(note.get("NTID")) ? -1 : 1;
			double a = sign * num(row.get("AMOUNT")), c = sign * num(row.get("CURR"));
			double r = a * num(row.get("RETAILSALE")), fa = sign * num(row.get("FACTAMT"));
			Map<String, String> g = groups.get(key.toString());
			if (g == null) {
				groups.put(key.toString(), g = new LinkedHashMap<String, String>(row));
				g.put("AMOUNT", "0");
				g.put("CURR", "0");
				g.put("RETAILCURR", "0");
				g.put("FACTAMT", "0");
				skc.put(key.toString(), new java.util.HashSet<String>());
			}
			g.put("AMOUNT", fmt(num(g.get("AMOUNT")) + a));
			g.put("CURR", fmt(num(g.get("CURR")) + c));
			g.put("RETAILCURR", fmt(num(g.get("RETAILCURR")) + r));
			g.put("FACTAMT", fmt(num(g.get("FACTAMT")) + fa));
			g.put("BALAMT", fmt(num(g.get("AMOUNT")) - num(g.get("FACTAMT"))));
			skc.get(key.toString()).add(row.get("WAREID") + "^" + row.get("COLORID"));
			g.put("SKC", String.valueOf(skc.get(key.toString()).size()));
			amt += a;
			curr += c;
			retail += r;
			fact += fa;
		}
		JSONObject j = list(accid, "summary", new ArrayList<Map<String, String>>(groups.values()), new HashMap<String, String>(p));
		return j.put("warning", "").put("totalamt", fmt(amt)).put("totalcurr", fmt(curr)).put("totalretailcurr", fmt(retail))
				.put("totalfactamt", fmt(fact)).put("totalbalamt", fmt(amt - fact));
	}

	/** A time sent as digits (yyyyMMddHHmm[ss]) as the back end answers it: yyyy-MM-dd HH:mm:ss. */
	private static String dateTime(String s) {
		String d = str(s).replaceAll("\\D", "") + "000000";
		return d.length() < 18 ? now() : d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6, 8) + " "
				+ d.substring(8, 10) + ":" + d.substring(10, 12) + ":" + d.substring(12, 14);
	}

	/** Retail, wholesale and return notes share wareouth, told apart by NTID (0, 1, 2). */
	private static void noteType(String action, Map<String, String> p) {
		Matcher m = Pattern.compile("\\w*?(waresale|shopsale|wareout|refundout)h\\w*").matcher(action);
		if (m.matches() && !p.containsKey("ntid")) {
			p.put("ntid", m.group(1).startsWith("ware") ? (m.group(1).equals("wareout") ? "1" : "0") : m.group(1).equals("shopsale") ? "0" : "2");
		}
	}

	/**
	 * A ware's colours and sizes for the quick-add grid, the note's stored lines of it (amountlist)
	 * with their sums, and its price: the ware's colours (warecolor) or all colours, all sizes.
	 */
	private JSONObject lineSum(String accid, String t, Map<String, String> p) throws Exception {
		Map<String, String> ware = byKey(accid, "warecode", p);
		if (ware == null) {
			ware = byField(accid, "warecode", p);
		}
		if (ware == null) {
			return new JSONObject().put("result", 0).put("msg", "商品不存在!");
		}
		JSONObject j = get(accid, "warecode", ware, new HashMap<String, String>()).put("result", 1);
		JSONArray colors = new JSONArray(), sizes = new JSONArray(), amounts = new JSONArray();
		for (Map<String, String> c : table(accid, "color")) {
			boolean any = false, on = false;
			for (Map<String, String> wc : table(accid, "warecolor")) {
				if (ware.get("WAREID").equals(wc.get("WAREID"))) {
					any = true;
					on |= c.get("COLORID").equals(wc.get("COLORID")) && !"0".equals(wc.get("VALUE"));
				}
			}
			if (on || !any) {
				colors.put(new JSONObject(c));
			}
		}
		for (Map<String, String> s : table(accid, "sizecode")) {
			sizes.put(new JSONObject(s));
		}
		double amount = 0, curr = 0;
		String price = first(ware.get("RETAILSALE"), ware.get("SALE1"), "0");
		for (Map<String, String> line : table(accid, t)) {
			if (ware.get("WAREID").equals(line.get("WAREID")) && same(line, p, "NOTENO")) {
				amounts.put(new JSONObject(line).put("CHECKAMT", str(line.get("AMOUNT"))));
				amount += num(line.get("AMOUNT"));
				curr += num(line.get("CURR"));
				price = str(line.get("PRICE"));
			}
		}
		Map<String, String> sale = find(table(accid, "salecode"), "SALEID", p.get("saleid"));
		j.put("colorlist", colors).put("sizelist", sizes).put("amountlist", amounts);
		j.put("SALEID", sale == null ? str(p.get("saleid")) : sale.get("SALEID")).put("SALENAME", sale == null ? "" : sale.get("SALENAME"));
		j.put("ZAMOUNT", fmt(amount)).put("ZCURR", fmt(curr)).put("ZPRICE", price).put("ZPRICE0", first(ware.get("RETAILSALE"), price));
		return j.put("ZDISCOUNT", "1").put("RETAILSALE", str(ware.get("RETAILSALE")));
	}

	private JSONObject login(Map<String, String> p) throws Exception {
		String accid = p.get("accid");
		Map<String, String> acc = data.containsKey(accid) ? account(accid) : null;
		Map<String, String> ep = acc == null ? null : find(table(accid, "employe"), "EPNO", p.get("epno").toUpperCase());
		if (ep == null || !ep.get("PASSWORD").equalsIgnoreCase(p.get("password"))) {
			return new JSONObject().put("result", 0).put("msg", "用户名或密码错误!");
		}
		if ("1".equals(ep.get("NOUSED"))) {
			return new JSONObject().put("result", 0).put("msg", "该用户已停用!");
		}
		Map<String, String> house = find(table(accid, "warehouse"), "HOUSEID", ep.get("HOUSEID"));
		JSONObject j = new JSONObject().put("result", 1);
		j.put("EPID", ep.get("EPID")).put("EPNAME", ep.get("EPNAME")).put("LEVELID", ep.get("LEVELID"));
		j.put("GLEVELID", ep.get("LEVELID")).put("LEVELNAME", ep.get("LEVELID").equals("0") ? "系统管理员" : "");
		j.put("BALCURR", acc.get("BALCURR")).put("ACCDATE", acc.get("BEGINDATE0"));
		j.put("HOUSEID", str(ep.get("HOUSEID"))).put("HOUSENAME", house == null ? "" : house.get("HOUSENAME"));
		j.put("ADDRESS", str(acc.get("ADDRESS"))).put("MOBILE", str(ep.get("MOBILE")));
		j.put("ACCESSKEY", UUID.randomUUID().toString().replace("-", "").toUpperCase());
		j.put("LOCKED", "0").put("MENUDATE", today()).put("IMAGENAME", str(ep.get("IMAGENAME")));
		j.put("ONLINEXXX", "0").put("TAG", str(acc.get("TAG"))).put("VALIDDAY", 365).put("SIZENUM", 10);
		j.put("QXPUBLIC", pad(acc.get("QXPUBLIC"))).put("ACCPUBLIC", pad(acc.get("ACCPUBLIC")));
		j.put("ROLEPUBLIC", pad(ep.get("ROLEPUBLIC"))).put("PRTSERIP", "").put("YHRATE", first(ep.get("YHRATE"), "0"));
		JSONArray groups = new JSONArray();
		for (String g : new String[] { "1", "2", "3", "4" }) {
			groups.put(new JSONObject().put("groupid", Integer.parseInt(g)));
		}
		j.put("grouplist", groups);
		return j;
	}

	private static final Pattern ADD = Pattern.compile("add(\\w+?)\\d*");
	private static final Pattern UPDATE = Pattern.compile("(?:update|change)(\\w+?)(?:byid)?\\d*");
	private static final Pattern DEL_SUM = Pattern.compile("del(\\w+m)sum");
	private static final Pattern DEL = Pattern.compile("del(\\w+?)(?:byid)?");
	private static final Pattern GET = Pattern.compile("(?:get|find)?(\\w+?)by(id|no|name)\\d*");
	private static final Pattern COLOR_SUM = Pattern.compile("(\\w+m)(?:color)?sumlist");
	private static final Pattern LIST = Pattern.compile("(\\w+?)(?:listhelp|helplist|listx|list)\\d*");
	private static final Pattern WRITE = Pattern.compile("write(?:all)?(\\w+)");
	private static final Pattern STATE = Pattern.compile("(?:submit(\\w+))|(?:(\\w+?h)(cancel|notover|over))|(?:set(\\w+?h)over)");
	private static final Pattern REPORT = Pattern.compile("(total|list|rep|load|get)(\\w+)");

	/** The generic rules over the account's tables. */
	private JSONObject rule(String action, String accid, Map<String, String> p) throws Exception {
		Matcher m;
		if ((m = ADD.matcher(action)).matches()) {
			Map<String, String> row = add(accid, name(m.group(1)), p);
			JSONObject j = ok(row.get(idColumn(name(m.group(1))).toUpperCase()));
			for (Map.Entry<String, String> e : row.entrySet()) {
				j.put(e.getKey(), e.getValue());
			}
			return j;
		}
		if ((m = DEL_SUM.matcher(action)).matches()) {
			List<Map<String, String>> t = table(accid, name(m.group(1)));
			for (Iterator<Map<String, String>> it = t.iterator(); it.hasNext();) {
				Map<String, String> line = it.next();
				if (same(line, p, "NOTENO") && same(line, p, "WAREID") && same(line, p, "COLORID")) {
					it.remove();
				}
			}
			return ok("删除成功");
		}
		if ((m = STATE.matcher(action)).matches()) {
			String t = name(first(m.group(1), m.group(2), m.group(4)));
			Map<String, String> row = byKey(accid, t, p);
			if (row == null) {
				return new JSONObject().put("result", 0).put("msg", "单据不存在!");
			}
			String what = first(m.group(3), m.group(4) != null ? "over" : "submit");
			if (what.equals("over") || what.equals("notover")) {
				row.put("OVERBJ", what.equals("over") ? "1" : "0");
			} else {
				row.put("STATETAG", what.equals("submit") ? "1" : "0");
			}
			row.putAll(fields(p));
			return ok("操作成功");
		}
		if ((m = UPDATE.matcher(action)).matches() && !tableName(m.group(1)).isEmpty()) {
			Map<String, String> row = byKey(accid, tableName(m.group(1)), p);
			if (row == null) {
				return new JSONObject().put("result", 0).put("msg", "记录不存在!");
			}
			row.putAll(fields(p));
			lineCurr(row);
			return ok("修改成功");
		}
		if ((m = DEL.matcher(action)).matches() && !tableName(m.group(1)).isEmpty()) {
			String t = tableName(m.group(1));
			Map<String, String> row = byKey(accid, t, p);
			if (row == null) {
				return new JSONObject().put("result", 0).put("msg", "记录不存在!");
			}
			table(accid, t).remove(row);
			if (t.endsWith("h")) {
				lines(accid, t.substring(0, t.length() - 1) + "m").removeIf(l -> row.get("NOTENO").equals(l.get("NOTENO")));
			}
			return ok("删除成功");
		}
		if ((m = GET.matcher(action)).matches() && !tableName(m.group(1)).isEmpty()) {
			String t = tableName(m.group(1));
			Map<String, String> row = m.group(2).equals("id") ? byKey(accid, t, p) : byField(accid, t, p);
			return get(accid, t, row, p);
		}
		if ((m = COLOR_SUM.matcher(action)).matches()) {
			// A note's lines summed by ware and colour.
			Map<String, Map<String, String>> sums = new LinkedHashMap<String, Map<String, String>>();
			for (Map<String, String> line : lines(accid, name(m.group(1)))) {
				if (same(line, p, "NOTENO")) {
					String key = line.get("WAREID") + "/" + line.get("COLORID");
					Map<String, String> s = sums.get(key);
					if (s == null) {
						sums.put(key, new LinkedHashMap<String, String>(line));
						sums.get(key).putIfAbsent("IMAGENAME0", "");
					} else {
						s.put("AMOUNT", fmt(num(s.get("AMOUNT")) + num(line.get("AMOUNT"))));
						s.put("CURR", fmt(num(s.get("CURR")) + num(line.get("CURR"))));
					}
				}
			}
			return list(accid, name(m.group(1)), new ArrayList<Map<String, String>>(sums.values()), p);
		}
		if ((m = LIST.matcher(action)).matches() && !tableName(m.group(1)).isEmpty()) {
			String t = tableName(m.group(1));
			return list(accid, t, table(accid, t), p);
		}
		if ((m = WRITE.matcher(action)).matches()) {
			// A link or setting row, replaced by its id fields.
			List<Map<String, String>> t = table(accid, m.group(1));
			Map<String, String> f = fields(p);
			for (Iterator<Map<String, String>> it = t.iterator(); it.hasNext();) {
				Map<String, String> row = it.next();
				boolean sameIds = true;
				for (Map.Entry<String, String> e : f.entrySet()) {
					if (e.getKey().endsWith("ID") && !e.getValue().equals(row.get(e.getKey()))) {
						sameIds = false;
					}
				}
				if (sameIds) {
					it.remove();
				}
			}
			t.add(f);
			return ok("保存成功");
		}
		if (CONVERT.containsKey(action)) {
			// A note turned into another: a new head in the target table with the source note's
			// fields and a copy of its lines.
			String[] t = CONVERT.get(action).split(",");
			Map<String, String> source = find(table(accid, t[0]), "NOTENO", first(p.get("orderno"), p.get("noteno")));
			if (source == null) {
				return new JSONObject().put("result", 0).put("msg", "单据不存在!");
			}
			Map<String, String> f = new LinkedHashMap<String, String>(source);
			f.keySet().removeAll(java.util.Arrays.asList("ID", "NOTENO", "NOTEDATE", "STATETAG"));
			f.put("ORDERNO", source.get("NOTENO"));
			Map<String, String> target = add(accid, t[1], lower(f));
			for (Map<String, String> line : new ArrayList<Map<String, String>>(table(accid, head(t[0]) + "m"))) {
				if (source.get("NOTENO").equals(line.get("NOTENO"))) {
					Map<String, String> copy = new LinkedHashMap<String, String>(line);
					copy.remove("ID");
					copy.put("NOTENO", target.get("NOTENO"));
					add(accid, head(t[1]) + "m", lower(copy));
				}
			}
			return ok(target.get("NOTENO")).put("NOTENO", target.get("NOTENO")).put("ID", target.get("ID"));
		}
		if (action.equals("warenoexists")) {
			// 0 when another ware already has the number.
			for (Map<String, String> row : table(accid, "warecode")) {
				if (str(p.get("wareno")).equalsIgnoreCase(row.get("WARENO")) && !row.get("WAREID").equals(p.get("wareid"))) {
					return get(accid, "warecode", row, p).put("result", 0).put("msg", "该货号已存在!");
				}
			}
			return ok("");
		}
		if (action.equals("waresizeisused")) {
			// 0 when a stored line holds the ware in that size.
			for (String t : data.get(accid).keySet().toArray(new String[0])) {
				for (Map<String, String> line : t.endsWith("m") ? table(accid, t) : new ArrayList<Map<String, String>>()) {
					if (same(line, p, "WAREID") && same(line, p, "SIZEID") && line.containsKey("SIZEID")) {
						return new JSONObject().put("result", 0).put("msg", "该尺码已被使用!");
					}
				}
			}
			return ok("");
		}
		if ((m = QUERY.matcher(action)).matches()) {
			String t = tableName(first(m.group(1), m.group(2)));
			return list(accid, t, table(accid, t), p);
		}
		if ((m = REPORT.matcher(action)).matches() || (m = LIST.matcher(action)).matches()) {
			return report(action, accid, p);
		}
		if ((m = OPERATION.matcher(action)).matches()) {
			// Other operations on a stored note or record: the fields sent are written to it.
			for (String t : new String[] { name(m.group(1)), name(m.group(1)) + "h" }) {
				Map<String, String> row = byKey(accid, t, p);
				if (row != null) {
					row.putAll(fields(p));
				}
			}
			return ok("操作成功");
		}
		return null;
	}

	private static final Map<String, String> CONVERT = new HashMap<String, String>();
	static {
		String[] c = { "custordertoout", "custorderh,wareouth", "provordertoin", "provorderh,wareinh",
				"allotordertoout", "allotorderh,allotouth", "warepei2wareout", "warepeih,wareouth",
				"jxswareout2custsale", "wareouth,custsaleh", "ordertowarepeim", "custorderh,warepeih",
				"omdetailtoorder", "omdetail,custorderh", "citywaretoorder", "cityorderware,custorderh" };
		for (int i = 0; i < c.length; i += 2) {
			CONVERT.put(c[i], c[i + 1]);
		}
	}
	private static final Pattern QUERY = Pattern.compile("(?:\\w*select|find|all)(\\w+?)|(\\w+?)(?:listhz|listmx|listwp|andcolor\\d?)");
	private static final Pattern OPERATION = Pattern.compile("(\\w*?)(?:calc|load|clear\\w*|merge\\w*|reset\\w*|read\\w*|remove\\w*|share\\w*|sort\\w*|upload\\w*|unlock|create\\w*|cancelorder|auto\\w*|check\\w*|set\\w*|down\\w*|intent|open|to\\w*)");

	private static String head(String t) {
		return t.endsWith("h") ? t.substring(0, t.length() - 1) : t;
	}

	private static Map<String, String> lower(Map<String, String> f) {
		Map<String, String> l = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> e : f.entrySet()) {
			l.put(e.getKey().toLowerCase(), e.getValue());
		}
		return l;
	}

	/**
	 * Reports: the stored document lines the report reads (purchase, transfer or sales lines, by
	 * the report's name), each with its note's head fields, filtered by the dates and id fields
	 * sent; total... actions answer the sums, the others the rows with the sums.
	 */
	private JSONObject report(String action, String accid, Map<String, String> p) throws Exception {
		String source = action.matches(".*(cg|warein|rk|prov|pay|buy).*") ? "wareinm"
				: action.matches(".*(db|allot).*") ? "allotoutm"
						: action.matches(".*(om|meet).*") ? "omdetail"
								: action.matches(".*(checkwork|kq).*") ? "checkwork"
										: action.matches(".*(vip|guest).*") ? "guestvip" : "wareoutm";
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		List<Map<String, String>> heads = source.endsWith("m")
				? table(accid, source.substring(0, source.length() - 1) + "h") : null;
		for (Map<String, String> line : table(accid, source)) {
			Map<String, String> row = new LinkedHashMap<String, String>(line);
			Map<String, String> head = heads == null ? null : find(heads, "NOTENO", line.get("NOTENO"));
			if (head != null) {
				for (Map.Entry<String, String> e : head.entrySet()) {
					if (!row.containsKey(e.getKey())) {
						row.put(e.getKey(), e.getValue());
					}
				}
			}
			rows.add(row);
		}
		JSONObject j = list(accid, source, rows, p);
		if (action.startsWith("total")) {
			j.put("result", 1).put("msg", "");
		}
		return j;
	}

	// ---------------------------------------------------------------- tables

	private Map<String, String> account(String accid) {
		return find(accounts, "ACCID", accid);
	}

	private List<Map<String, String>> table(String accid, String name) {
		if (name.equals("accreg")) {
			return accounts;
		}
		Map<String, List<Map<String, String>>> tables = data.get(accid);
		if (tables == null) {
			return new ArrayList<Map<String, String>>();
		}
		List<Map<String, String>> t = tables.get(name);
		if (t == null) {
			t = new ArrayList<Map<String, String>>();
			tables.put(name, t);
		}
		return t;
	}

	private List<Map<String, String>> lines(String accid, String name) {
		return table(accid, name);
	}

	/** The table an action names, or "" when the name is none (e.g. a report). */
	private static String tableName(String s) {
		String t = name(s);
		return t.matches("(total|rep|list).*") ? "" : t;
	}

	private static String name(String s) {
		return ALIAS.containsKey(s) ? ALIAS.get(s) : s;
	}

	private static String idColumn(String table) {
		return ID_COLUMN.containsKey(table) ? ID_COLUMN.get(table) : "id";
	}

	private Map<String, String> add(String accid, String t, Map<String, String> p) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		String id = nextId();
		row.put(idColumn(t).toUpperCase(), id);
		row.put("ID", id);
		row.put("ACCID", accid);
		row.put("NOUSED", "0");
		if (t.endsWith("h")) {
			row.put("NOTENO", t.substring(0, 2).toUpperCase() + new SimpleDateFormat("yyMMdd").format(new Date()) + id);
			row.put("NOTEDATE", now());
			row.put("STATETAG", "0");
		}
		row.putAll(fields(p));
		lineCurr(row);
		table(accid, t).add(row);
		return row;
	}

	/** A line's amount times its price when the caller sent no money. */
	private static void lineCurr(Map<String, String> row) {
		if (row.containsKey("AMOUNT") && row.containsKey("PRICE") && str(row.get("CURR")).isEmpty()) {
			row.put("CURR", fmt(num(row.get("AMOUNT")) * num(row.get("PRICE"))));
		}
	}

	/** The stored fields of a request: every parameter but the control ones, upper-case. */
	private static Map<String, String> fields(Map<String, String> p) {
		Map<String, String> f = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> e : p.entrySet()) {
			if (!CONTROL.contains(e.getKey())) {
				f.put(e.getKey().toUpperCase(), e.getValue());
			}
		}
		return f;
	}

	/** The row the request names by the table's id field, or by id, or by noteno. */
	private Map<String, String> byKey(String accid, String t, Map<String, String> p) {
		List<Map<String, String>> rows = table(accid, t);
		for (String k : new String[] { idColumn(t), "id", "noteno" }) {
			if (!str(p.get(k)).isEmpty()) {
				return find(rows, k.toUpperCase(), p.get(k));
			}
		}
		return null;
	}

	/** The row whose ...no or ...name field equals the one the request sends. */
	private Map<String, String> byField(String accid, String t, Map<String, String> p) {
		for (Map.Entry<String, String> e : fields(p).entrySet()) {
			if (e.getKey().endsWith("NO") || e.getKey().endsWith("NAME") || e.getKey().endsWith("BAR")) {
				Map<String, String> row = find(table(accid, t), e.getKey(), e.getValue());
				if (row != null) {
					return row;
				}
			}
		}
		return null;
	}

	private static Map<String, String> find(List<Map<String, String>> rows, String col, String value) {
		for (Map<String, String> row : rows) {
			if (value != null && value.equalsIgnoreCase(row.get(col))) {
				return row;
			}
		}
		return null;
	}

	private JSONObject get(String accid, String t, Map<String, String> row, Map<String, String> p) throws Exception {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		if (row != null) {
			rows.add(row);
		}
		JSONObject j = list(accid, t, rows, p);
		if (row != null) {
			JSONObject r = j.getJSONArray("rows").getJSONObject(0);
			for (Iterator<String> it = r.keys(); it.hasNext();) {
				String k = it.next();
				j.put(k, r.get(k));
			}
		}
		return j;
	}

	/**
	 * {"total":n,"rows":[...]} of the rows that pass the findbox search, the date range and the
	 * field filters sent, sorted and paged; with the sums of the amount and money fields
	 * (totalamt, totalcurr ...).
	 */
	private JSONObject list(String accid, String t, List<Map<String, String>> all, Map<String, String> p) throws Exception {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> stored : all) {
			Map<String, String> row = view(accid, t, stored);
			if (matches(row, p)) {
				rows.add(row);
			}
		}
		final String sort = str(p.get("sort")).toUpperCase();
		final int order = "desc".equalsIgnoreCase(p.get("order")) ? -1 : 1;
		if (!sort.isEmpty()) {
			rows.sort((a, b) -> order * compare(str(a.get(sort)), str(b.get(sort))));
		}
		Map<String, Double> sums = new LinkedHashMap<String, Double>();
		for (Map<String, String> row : rows) {
			for (Map.Entry<String, String> e : row.entrySet()) {
				if (e.getKey().matches("(AMOUNT|CURR|\\w*AMT|\\w*CURR)") && !e.getKey().startsWith("TOTAL")) {
					sums.put(e.getKey(), (sums.containsKey(e.getKey()) ? sums.get(e.getKey()) : 0) + num(e.getValue()));
				}
			}
		}
		int size = (int) num(first(p.get("rows"), String.valueOf(Math.max(rows.size(), 1))));
		int page = Math.max(1, (int) num(first(p.get("page"), "1")));
		JSONArray out = new JSONArray();
		List<String> fieldlist = fieldlist(p.get("fieldlist"));
		for (int i = (page - 1) * size; i < rows.size() && i < page * size; i++) {
			JSONObject r = new JSONObject();
			for (String f : fieldlist) {
				r.put(f, f.matches("NOUSED|\\w*TAG|\\w*AMT|\\w*AMOUNT|\\w*CURR|\\w*NUM") ? "0" : "");
			}
			for (Map.Entry<String, String> e : rows.get(i).entrySet()) {
				r.put(e.getKey(), e.getValue());
			}
			out.put(r);
		}
		JSONObject j = new JSONObject().put("total", rows.size()).put("rows", out);
		if (t.endsWith("h")) {
			// A list of note heads: the sums of their quantities and money, 0 when none.
			double amt = 0, curr = 0;
			for (Map<String, String> row : rows) {
				amt += num(row.get("TOTALAMT"));
				curr += num(row.get("TOTALCURR"));
			}
			j.put("totalamount", fmt(amt)).put("totalamt", fmt(amt)).put("totalcurr", fmt(curr));
		}
		for (Map.Entry<String, Double> e : sums.entrySet()) {
			String k = e.getKey().equals("AMOUNT") ? "AMT" : e.getKey();
			j.put("total" + k.toLowerCase(), fmt(e.getValue()));
			j.put(e.getKey(), fmt(e.getValue()));
		}
		return j;
	}

	/** The names of the fieldlist, upper-case, without table prefixes and with aliases. */
	private static List<String> fieldlist(String s) {
		List<String> names = new ArrayList<String>();
		if (s != null) {
			for (String f : s.split(",")) {
				f = f.trim().replaceAll("(?i).*\\s+as\\s+", "").replaceAll(".*\\.", "");
				if (f.matches("\\w+")) {
					names.add(f.toUpperCase());
				}
			}
		}
		return names;
	}

	/**
	 * A row as it is shown: the names of the records its id fields point at (CUSTID gives CUSTNAME
	 * ...), and a note head's TOTALAMT and TOTALCURR summed from its stored lines.
	 */
	private Map<String, String> view(String accid, String t, Map<String, String> stored) {
		Map<String, String> row = new LinkedHashMap<String, String>(stored);
		for (Map.Entry<String, String> e : stored.entrySet()) {
			for (Map.Entry<String, String> id : ID_COLUMN.entrySet()) {
				if (!id.getKey().equals(t) && !id.getKey().equals("accreg") && id.getValue().toUpperCase().equals(e.getKey())) {
					Map<String, String> ref = find(table(accid, id.getKey()), e.getKey(), e.getValue());
					if (ref != null) {
						for (Map.Entry<String, String> r : ref.entrySet()) {
							if ((r.getKey().endsWith("NAME") || r.getKey().endsWith("NO") || r.getKey().equals("UNITS"))
									&& !row.containsKey(r.getKey())) {
								row.put(r.getKey(), r.getValue());
							}
						}
					}
				}
			}
		}
		if (t.endsWith("h") && row.containsKey("NOTENO")) {
			double amount = 0, curr = 0;
			for (Map<String, String> line : table(accid, t.substring(0, t.length() - 1) + "m")) {
				if (row.get("NOTENO").equals(line.get("NOTENO"))) {
					amount += num(line.get("AMOUNT"));
					curr += num(line.get("CURR"));
				}
			}
			row.put("TOTALAMT", fmt(amount));
			row.put("TOTALCURR", fmt(curr));
		}
		return row;
	}

	/** findbox in any field; mindate/maxdate on NOTEDATE; other fields: names contain, ids equal. */
	private static boolean matches(Map<String, String> row, Map<String, String> p) {
		String findbox = str(p.get("findbox")).toLowerCase();
		if (!findbox.isEmpty()) {
			boolean any = false;
			for (String v : row.values()) {
				any |= v != null && v.toLowerCase().contains(findbox);
			}
			if (!any) {
				return false;
			}
		}
		String date = str(row.get("NOTEDATE"));
		String min = str(p.get("mindate")), max = str(p.get("maxdate"));
		if (date.length() >= 10 && !min.isEmpty() && date.substring(0, Math.min(date.length(), Math.max(10, min.length()))).compareTo(min) < 0) {
			return false;
		}
		if (date.length() >= 10 && !max.isEmpty() && date.substring(0, Math.min(date.length(), Math.max(10, max.length()))).compareTo(max) > 0) {
			return false;
		}
		for (Map.Entry<String, String> e : fields(p).entrySet()) {
			String k = e.getKey(), v = e.getValue(), have = row.get(k);
			if (have == null || v.isEmpty() || v.equals("-1") || (k.equals("NOUSED") && v.equals("2"))
					|| k.equals("LASTOP") || k.equals("EPID")) {
				continue;
			}
			if (k.endsWith("NAME") || k.endsWith("NO") ? !have.toLowerCase().contains(v.toLowerCase()) : !have.equals(v)) {
				return false;
			}
		}
		return true;
	}

	// ---------------------------------------------------------------- small helpers

	private synchronized String nextId() {
		return String.valueOf(++seq);
	}

	private static boolean same(Map<String, String> row, Map<String, String> p, String col) {
		String v = p.get(col.toLowerCase());
		return v == null || v.isEmpty() || v.equals(row.get(col));
	}

	private static Map<String, String> row(String k, String v) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put(k, v);
		return row;
	}

	private static JSONObject ok(String msg) throws Exception {
		return new JSONObject().put("result", 1).put("msg", msg);
	}

	private static int compare(String a, String b) {
		try {
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
	}

	private static double num(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}

	private static String fmt(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(Math.round(d * 100) / 100.0);
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	private static String first(String... values) {
		for (String v : values) {
			if (v != null && !v.isEmpty()) {
				return v;
			}
		}
		return "";
	}

	/** A public-options string long enough for every index the screens read, all off. */
	private static String pad(String s) {
		StringBuilder sb = new StringBuilder(str(s));
		while (sb.length() < 30) {
			sb.append('0');
		}
		return sb.toString();
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02X", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			bos.write(buf, 0, n);
		}
		in.close();
		return bos.toByteArray();
	}
}
