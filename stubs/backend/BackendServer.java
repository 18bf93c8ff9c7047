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
				"wareoutm", "shopsaleh", "waresaleh", "shopsalem", "waresalem", "province", "area" };
		for (int i = 0; i < alias.length; i += 2) {
			ALIAS.put(alias[i], alias[i + 1]);
		}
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
		JSONObject fund = fund(action, accid, p);
		if (fund != null) {
			return fund;
		}
		if (action.matches("totalgxbalance|listgxbalance")) {
			return supplyDemand(action, accid, p);
		}
		if (action.equals("listjxchz")) {
			return stockSummary(accid, p);
		}
		if (action.matches("totaljxcmx|listjxcmx")) {
			return stockLedger(action, accid, p);
		}
		if (action.matches("repcxkczy|totalcxkczy|repcxkcpd|totalcxwhere|listcxwhere")) {
			return stockReport(action, accid, p);
		}
		if (action.equals("listwaretocolorandsize")) {
			return wareStock(accid, p);
		}
		if (action.equals("warecheckload")) {
			return loadStock(accid, p);
		}
		if (action.equals("tempcheckmerge")) {
			return mergeCounts(accid, p);
		}
		JSONObject stock = stockNote(action, accid, p);
		if (stock != null) {
			return stock;
		}
		if (action.matches("getsalemanplan|autosalemanplan|writesalemanplan|listsalemanplan")) {
			return salemanPlan(action, accid, p);
		}
		if (action.matches("get(pay|income)bal")) {
			// The supplier's (customer's) balance: the closing payables (receivables).
			JSONObject j = ledger(action.equals("getpaybal") ? "balpaysum" : "balincomesum", accid, p);
			return new JSONObject().put("CURR", j.getString("CURRQM"));
		}
		if (action.matches("loadsaleplan|savesaleplan|savehouseplan|houseplanlist")) {
			return plan(action, accid, p);
		}
		if (action.matches("(total|list)(pay|income)(sum|check)|totalcustcheck|listcustcheckhz")) {
			return ledger(action, accid, p);
		}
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
		return null;
	}

	private static final Pattern FUND = Pattern.compile(
			"(add|get)?(paycurr|paycost|paydisc|firstpaycurr|incomecurr|incomecost|incomedisc|custcurr|firstincomecurr|housecost)(list|byid|cancel)?");

	/**
	 * The fund notes (payments, receipts, charges, allowances, opening balances, shop expenses):
	 * single records that get a note number, date, state and operator when added; their lists
	 * answer the sum and warning the screens read, and the payment way's name as PAYNAME0.
	 */
	private JSONObject fund(String action, String accid, Map<String, String> p) throws Exception {
		Matcher m = FUND.matcher(action);
		String kind = m.matches() ? str(m.group(1)) + str(m.group(3)) : "";
		if (!kind.matches("add|list|getbyid|cancel")) {
			return null;
		}
		if (kind.equals("cancel")) {
			// 撤单: a submitted note goes back to a draft.
			Map<String, String> row = byKey(accid, m.group(2), p);
			if (row == null) {
				return new JSONObject().put("result", 0).put("msg", "单据不存在!");
			}
			row.put("STATETAG", "0");
			return ok("撤单成功");
		}
		JSONObject j = rule(action, accid, p);
		if (kind.equals("getbyid")) {
			JSONArray rows = j.getJSONArray("rows");
			for (int i = 0; i < rows.length(); i++) {
				JSONObject r = rows.getJSONObject(i).put("ISTODAY", rows.getJSONObject(i).optString("NOTEDATE").startsWith(today()) ? 1 : 0);
				for (String k : new String[] { "HOUSENAME", "PAYID", "PAYNAME", "CGID", "CGNAME", "DPTID", "DPTNAME", "HANDMANNAME" }) {
					r.put(k, r.optString(k));
				}
			}
			return j;
		}
		if (m.group(1) != null) {
			Map<String, String> row = find(table(accid, m.group(2)), "ID", j.getString("msg"));
			Map<String, String> ep = find(table(accid, "employe"), "EPID", p.get("userid"));
			row.put("NOTENO", m.group(2).substring(0, 2).toUpperCase() + new SimpleDateFormat("yyMMdd").format(new Date()) + row.get("ID"));
			row.put("NOTEDATE", first(row.get("NOTEDATE"), now()));
			row.put("STATETAG", first(row.get("STATETAG"), "0"));
			row.put("OPERANT", ep == null ? "" : ep.get("EPNAME"));
			row.put("LASTOP", row.get("OPERANT"));
			for (String k : new String[] { "HANDNO", "REMARK", "HOUSEID" }) {
				row.put(k, str(row.get(k)));
			}
			for (Map.Entry<String, String> e : row.entrySet()) {
				j.put(e.getKey(), e.getValue());
			}
			return j;
		}
		j.put("warning", "").put("totalcurr", j.optString("totalcurr", "0"));
		JSONArray rows = j.getJSONArray("rows");
		for (int i = 0; i < rows.length(); i++) {
			rows.getJSONObject(i).put("PAYNAME0", rows.getJSONObject(i).optString("PAYNAME"));
		}
		return j;
	}

	/** The conditions of the last total... call, which the list... call of the report reads. */
	private final Map<String, Map<String, String>> ledgerQuery = new HashMap<String, Map<String, String>>();

	/**
	 * Payables (pay) and receivables (income) by supplier or customer, from the stored notes:
	 * opening (QC), goods (HK: purchase or sales note lines), charges (FY), paid (JS), allowances
	 * (ZK), closing (QM); ...sum per party, ...check the notes of one party with the running
	 * balance. Notes before mindate count into the opening.
	 */
	private JSONObject ledger(String action, String accid, Map<String, String> p) throws Exception {
		boolean pay = action.contains("pay");
		String kind = action.replaceFirst("total|list|bal", "").replaceFirst("hz$", "");
		if (action.startsWith("total")) {
			ledgerQuery.put(accid + kind, new HashMap<String, String>(p));
		} else if (action.startsWith("list") && ledgerQuery.containsKey(accid + kind)) {
			Map<String, String> q = new HashMap<String, String>(ledgerQuery.get(accid + kind));
			q.putAll(p);
			p = q;
		}
		String party = pay ? "PROVID" : "CUSTID";
		String[][] sources = pay
				? new String[][] { { "firstpaycurr", "QC", "期初应付" }, { "wareinh", "HK", "采购" }, { "paycost", "FY", "采购费用" },
						{ "paycurr", "JS", "付款" }, { "paydisc", "ZK", "折让" } }
				: new String[][] { { "firstincomecurr", "QC", "期初应收" }, { "wareouth", "HK", "销售" }, { "incomecost", "FY", "销售费用" },
						{ "incomecurr", "JS", "收款" }, { "custcurr", "JS", "缴款" }, { "incomedisc", "ZK", "折让" } };
		List<Map<String, String>> moves = new ArrayList<Map<String, String>>();
		for (String[] src : sources) {
			for (Map<String, String> note : table(accid, src[0])) {
				if (str(note.get(party)).isEmpty() || !same(note, p, party) || !same(note, p, "HOUSEID")) {
					continue;
				}
				Map<String, String> mv = view(accid, src[0], note);
				String date = str(mv.get("NOTEDATE"));
				boolean before = !str(p.get("mindate")).isEmpty() && date.compareTo(p.get("mindate")) < 0;
				if (!str(p.get("maxdate")).isEmpty() && date.length() >= 10 && date.substring(0, 10).compareTo(p.get("maxdate")) > 0) {
					continue;
				}
				mv.put("KIND", before ? "QC" : src[1]);
				mv.put("NOTETYPE", src[2]);
				mv.put("CURR", src[0].endsWith("h") ? mv.get("TOTALCURR") : str(mv.get("CURR")));
				mv.put("AMT", src[0].endsWith("h") ? mv.get("TOTALAMT") : "0");
				moves.add(mv);
			}
		}
		moves.sort((a, b) -> str(a.get("NOTEDATE")).compareTo(str(b.get("NOTEDATE"))));
		Map<String, Map<String, String>> sums = new LinkedHashMap<String, Map<String, String>>();
		List<Map<String, String>> check = new ArrayList<Map<String, String>>();
		double balance = 0, owed = 0, paid = 0;
		for (Map<String, String> mv : moves) {
			double c = num(mv.get("CURR"));
			boolean out = mv.get("KIND").matches("JS|ZK");
			Map<String, String> s = sums.get(mv.get(party));
			if (s == null) {
				s = new LinkedHashMap<String, String>(mv);
				for (String k : new String[] { "QC", "HK", "FY", "JS", "ZK", "QM" }) {
					s.put("CURR" + k, "0");
				}
				sums.put(mv.get(party), s);
			}
			s.put("CURR" + mv.get("KIND"), fmt(num(s.get("CURR" + mv.get("KIND"))) + c));
			s.put("XSAMT", fmt(num(s.get("XSAMT")) + num(mv.get("AMT"))));
			s.put("CURRQM", fmt(num(s.get("CURRQM")) + (out ? -c : c)));
			balance += out ? -c : c;
			if (mv.get("KIND").equals("QC") && !mv.get("NOTETYPE").startsWith("期初")) {
				continue;
			}
			owed += out ? 0 : c;
			paid += out ? c : 0;
			mv.put("CURR0", fmt(out ? 0 : c));
			mv.put("CURR1", fmt(out ? c : 0));
			mv.put("CURR2", fmt(balance));
			mv.put("HOUSENAME", str(mv.get("HOUSENAME")));
			mv.put("REMARK", str(mv.get("REMARK")));
			check.add(mv);
		}
		if (kind.equals("custcheck")) {
			return custCheck(accid, sums, p);
		}
		List<Map<String, String>> rows = kind.endsWith("sum") ? new ArrayList<Map<String, String>>(sums.values()) : check;
		Map<String, String> paging = new HashMap<String, String>();
		paging.put("page", p.get("page"));
		paging.put("rows", p.get("rows"));
		JSONObject j = list(accid, kind, rows, paging);
		double[] t = new double[6];
		for (Map<String, String> s : sums.values()) {
			String[] k = { "QC", "HK", "FY", "JS", "ZK", "QM" };
			for (int i = 0; i < 6; i++) {
				t[i] += num(s.get("CURR" + k[i]));
			}
		}
		String[] k = { "QC", "HK", "FY", "JS", "ZK", "QM" };
		for (int i = 0; i < 6; i++) {
			j.put("CURR" + k[i], fmt(t[i]));
		}
		return j.put("TOTALCURR0", fmt(owed)).put("TOTALCURR1", fmt(paid)).put("BALCURR", fmt(balance))
				.put("MESS", "").put("result", 1).put("msg", "");
	}

	/**
	 * The customer check (客户对账): per customer sales (XS), returns (XT, none kept apart here),
	 * charges (FY), allowances (ZK), opening (CURR0), due in the period (CURR1), received (CURR2)
	 * and closing (CURR3), with the totals and the collection rate.
	 */
	private JSONObject custCheck(String accid, Map<String, Map<String, String>> sums, Map<String, String> p) throws Exception {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		double[] t = new double[7];
		int owing = 0;
		for (Map<String, String> s : sums.values()) {
			Map<String, String> r = new LinkedHashMap<String, String>(s);
			double[] v = { num(s.get("XSAMT")), num(s.get("CURRHK")), num(s.get("CURRFY")), num(s.get("CURRZK")),
					num(s.get("CURRQC")), num(s.get("CURRJS")), 0 };
			double due = v[1] + v[2] - v[3];
			r.put("XSAMT", fmt(v[0]));
			r.put("XTAMT", "0");
			r.put("XSCURR", fmt(v[1]));
			r.put("XTCURR", "0");
			r.put("FYCURR", fmt(v[2]));
			r.put("ZKCURR", fmt(v[3]));
			r.put("CURR0", fmt(v[4]));
			r.put("CURR1", fmt(due));
			r.put("CURR2", fmt(v[5]));
			r.put("CURR3", fmt(v[4] + due - v[5]));
			v[6] = v[4] + due - v[5];
			owing += v[6] > 0 ? 1 : 0;
			for (int i = 0; i < 7; i++) {
				t[i] += v[i];
			}
			rows.add(r);
		}
		Map<String, String> paging = new HashMap<String, String>();
		paging.put("page", p.get("page"));
		paging.put("rows", p.get("rows"));
		paging.put("sort", p.get("sort"));
		paging.put("order", p.get("order"));
		JSONObject j = list(accid, "custcheck", rows, paging);
		double due = t[1] + t[2] - t[3];
		j.put("xsamt", fmt(t[0])).put("xtamt", "0").put("xscurr", fmt(t[1])).put("xtcurr", "0").put("fycurr", fmt(t[2]))
				.put("zkcurr", fmt(t[3])).put("curr0", fmt(t[4])).put("curr1", fmt(due)).put("curr2", fmt(t[5]))
				.put("curr3", fmt(t[6]));
		j.put("CUSTNUM", sums.size()).put("CURR1", fmt(t[4] + due)).put("CURR2", fmt(t[5])).put("CURR3", fmt(t[6]))
				.put("HKRATE", t[4] + due == 0 ? "0" : fmt(t[5] * 100 / (t[4] + due))).put("QKCUSTNUM", owing)
				.put("WARNING", "").put("result", 1).put("msg", "");
		return j;
	}

	/**
	 * The yearly sales plans: the shop-wide plan (saleplan) and one per shop (houseplan), each a
	 * yearly CURR and CURR1..CURR12 by month, kept by yearnum (and houseid); the shop list answers
	 * every shop with its plan and the sums of the shops' plans.
	 */
	private JSONObject plan(String action, String accid, Map<String, String> p) throws Exception {
		String t = action.contains("house") ? "houseplan" : "saleplan";
		List<Map<String, String>> plans = table(accid, t);
		if (action.startsWith("save")) {
			Map<String, String> row = null;
			for (Map<String, String> r : plans) {
				row = same(r, p, "YEARNUM") && (t.equals("saleplan") || same(r, p, "HOUSEID")) ? r : row;
			}
			if (row == null) {
				plans.add(row = new LinkedHashMap<String, String>());
			}
			row.putAll(fields(p));
			return ok("保存成功");
		}
		if (action.equals("loadsaleplan")) {
			Map<String, String> row = find(plans, "YEARNUM", p.get("yearnum"));
			JSONObject j = ok("");
			for (int m = 0; m <= 12; m++) {
				j.put("CURR" + (m == 0 ? "" : m), row == null ? "0" : first(row.get("CURR" + (m == 0 ? "" : m)), "0"));
			}
			return j;
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		double[] sums = new double[13];
		for (Map<String, String> house : table(accid, "warehouse")) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("HOUSEID", house.get("HOUSEID"));
			row.put("HOUSENAME", house.get("HOUSENAME"));
			Map<String, String> plan = null;
			for (Map<String, String> r : plans) {
				plan = same(r, p, "YEARNUM") && house.get("HOUSEID").equals(r.get("HOUSEID")) ? r : plan;
			}
			for (int m = 0; m <= 12; m++) {
				String k = "CURR" + (m == 0 ? "" : m);
				row.put(k, plan == null ? "0" : first(plan.get(k), "0"));
				sums[m] += num(row.get(k));
			}
			rows.add(row);
		}
		Map<String, String> paging = new HashMap<String, String>();
		paging.put("page", p.get("page"));
		paging.put("rows", p.get("rows"));
		JSONObject j = list(accid, t, rows, paging);
		for (int m = 0; m <= 12; m++) {
			j.put("totalcurr" + (m == 0 ? "" : m), fmt(sums[m]));
		}
		return j;
	}

	/**
	 * The salespeople's daily plans (salemanplan: HOUSEID, CURRDATE y-m-d, EPID, CURR) under the
	 * shop's monthly plan (houseplan): the month with the shop's plan in ten thousands, the sum
	 * given out and the sums by day; one day's plan of each of the shop's employees; writing a
	 * day; and giving the shop's month plan out evenly over the days and the employees.
	 */
	private JSONObject salemanPlan(String action, String accid, Map<String, String> p) throws Exception {
		List<Map<String, String>> plans = table(accid, "salemanplan");
		List<Map<String, String>> staff = new ArrayList<Map<String, String>>();
		for (Map<String, String> ep : table(accid, "employe")) {
			if (same(ep, p, "HOUSEID")) {
				staff.add(ep);
			}
		}
		String day = str(p.get("currdate")).replaceAll("-0", "-");
		if (action.equals("writesalemanplan") || action.equals("autosalemanplan")) {
			Map<String, String> month = new LinkedHashMap<String, String>();
			if (action.equals("autosalemanplan")) {
				Map<String, String> house = null;
				for (Map<String, String> r : table(accid, "houseplan")) {
					house = same(r, p, "YEARNUM") && same(r, p, "HOUSEID") ? r : house;
				}
				double curr = house == null ? 0 : num(house.get("CURR" + p.get("monthnum")));
				if (curr == 0 || staff.isEmpty()) {
					return new JSONObject().put("result", 0).put("msg", "本月没有店铺计划或店员");
				}
				int days = java.time.YearMonth.of((int) num(p.get("yearnum")), (int) num(p.get("monthnum"))).lengthOfMonth();
				for (int d = 1; d <= days; d++) {
					for (Map<String, String> ep : staff) {
						month.put(p.get("yearnum") + "-" + p.get("monthnum") + "-" + d + "/" + ep.get("EPID"),
								fmt(Math.floor(curr * 100 / days / staff.size()) / 100));
					}
				}
			} else {
				JSONArray list = new JSONArray(p.get("epcurrlist"));
				for (int i = 0; i < list.length(); i++) {
					month.put(day + "/" + list.getJSONObject(i).getString("epid"), list.getJSONObject(i).getString("curr"));
				}
			}
			for (Map.Entry<String, String> e : month.entrySet()) {
				String[] k = e.getKey().split("/");
				plans.removeIf(r -> r.get("CURRDATE").equals(k[0]) && r.get("EPID").equals(k[1]) && same(r, p, "HOUSEID"));
				Map<String, String> row = row("CURRDATE", k[0]);
				row.put("EPID", k[1]);
				row.put("HOUSEID", str(p.get("houseid")));
				row.put("CURR", e.getValue());
				plans.add(row);
			}
			return ok(action.equals("autosalemanplan") ? "分配成功" : "保存成功");
		}
		if (action.equals("listsalemanplan")) {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> ep : staff) {
				Map<String, String> row = row("EPID", ep.get("EPID"));
				row.put("EPNAME", ep.get("EPNAME"));
				row.put("CURR", "0");
				for (Map<String, String> r : plans) {
					if (r.get("CURRDATE").equals(day) && r.get("EPID").equals(ep.get("EPID")) && same(r, p, "HOUSEID")) {
						row.put("CURR", r.get("CURR"));
					}
				}
				rows.add(row);
			}
			Map<String, String> paging = new HashMap<String, String>();
			paging.put("page", p.get("page"));
			paging.put("rows", p.get("rows"));
			return list(accid, "salemanplan", rows, paging);
		}
		Map<String, String> house = null;
		for (Map<String, String> r : table(accid, "houseplan")) {
			house = same(r, p, "YEARNUM") && same(r, p, "HOUSEID") ? r : house;
		}
		double[] days = new double[32];
		double given = 0;
		for (Map<String, String> r : plans) {
			String[] d = r.get("CURRDATE").split("-");
			if (d[0].equals(p.get("yearnum")) && d[1].equals(p.get("monthnum")) && same(r, p, "HOUSEID")) {
				days[Integer.parseInt(d[2])] += num(r.get("CURR"));
				given += num(r.get("CURR"));
			}
		}
		JSONArray daycurr = new JSONArray();
		for (int d = 1; d < 32; d++) {
			if (days[d] != 0) {
				daycurr.put(new JSONObject().put("DAYSTR", d).put("CURR", Math.round(days[d])));
			}
		}
		double curr = house == null ? 0 : num(house.get("CURR" + p.get("monthnum")));
		return ok("").put("TOTALCURR", fmt(curr / 10000)).put("TOTALCURR1", fmt(given)).put("daycurr", daycurr);
	}

	/**
	 * The lines of the given tables as reports read them: the names their ids point at, the head's
	 * shop, shop name and date, the ware's prices; delivered lines (out, sale) count negative.
	 */
	private List<Map<String, String>> reportLines(String accid, String... tables) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (String t : tables) {
			for (Map<String, String> line : lines(accid, t)) {
				Map<String, String> head = find(table(accid, t.substring(0, t.length() - 1) + "h"), "NOTENO", line.get("NOTENO"));
				Map<String, String> row = new LinkedHashMap<String, String>(line);
				row.put("HOUSEID", first(line.get("HOUSEID"), head == null ? "" : head.get("HOUSEID")));
				row.put("NOTEDATE", first(line.get("NOTEDATE"), head == null ? "" : head.get("NOTEDATE")));
				row = view(accid, t, row);
				Map<String, String> ware = find(table(accid, "warecode"), "WAREID", line.get("WAREID"));
				for (String k : new String[] { "RETAILSALE", "ENTERSALE", "SALE4", "IMAGENAME0", "LOCALE" }) {
					row.put(k, ware == null ? "" : str(ware.get(k)));
				}
				if (t.contains("out") || t.contains("sale")) {
					row.put("AMOUNT", fmt(-num(row.get("AMOUNT"))));
				}
				rows.add(row);
			}
		}
		return rows;
	}

	/** Rows grouped by the grouplist's columns, the amount and money fields summed. */
	private static List<Map<String, String>> grouped(List<Map<String, String>> rows, String grouplist) {
		Map<String, Map<String, String>> groups = new LinkedHashMap<String, Map<String, String>>();
		for (Map<String, String> row : rows) {
			StringBuilder key = new StringBuilder();
			for (String col : fieldlist(grouplist)) {
				key.append(str(row.get(col))).append('/');
			}
			Map<String, String> g = groups.get(key.toString());
			if (g == null) {
				groups.put(key.toString(), new LinkedHashMap<String, String>(row));
				continue;
			}
			for (String k : row.keySet()) {
				if (k.matches("AMOUNT\\w*|\\w*AMT|\\w*CURR|KC\\w+")) {
					g.put(k, fmt(num(g.get(k)) + num(row.get(k))));
				}
			}
		}
		return new ArrayList<Map<String, String>>(groups.values());
	}

	/**
	 * Stock reports: the stock (repcxkczy: stored received less delivered lines at cost, wholesale
	 * and retail prices) and the stock check summary (repcxkcpd: the check lines' book, counted
	 * and gain or loss amounts), grouped as asked, with the sums.
	 */
	private JSONObject stockReport(String action, String accid, Map<String, String> p) throws Exception {
		if (action.equals("totalcxkczy")) {
			return ok("");
		}
		if (action.equals("totalcxwhere")) {
			ledgerQuery.put(accid + "cxwhere", new HashMap<String, String>(p));
		} else if (action.equals("listcxwhere") && ledgerQuery.containsKey(accid + "cxwhere")) {
			Map<String, String> q = new HashMap<String, String>(ledgerQuery.get(accid + "cxwhere"));
			q.putAll(p);
			p = q;
		}
		boolean check = action.equals("repcxkcpd");
		List<Map<String, String>> lines = check ? reportLines(accid, "warecheckm")
				: reportLines(accid, "wareinm", "firsthousem", "allotinm", "wareoutm", "waresalem", "allotoutm");
		Map<String, String> filter = new HashMap<String, String>(p);
		filter.keySet().removeAll(java.util.Arrays.asList("minamt", "maxamt", "xsid", "tag", "currdatetime", "nowdate", "order"));
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> line : lines) {
			if (!str(p.get("houseidlist")).isEmpty() && !("," + p.get("houseidlist") + ",").contains("," + line.get("HOUSEID") + ",")) {
				continue;
			}
			double amount = num(line.get("AMOUNT"));
			line.put("RETAILCURR", fmt(amount * num(line.get("RETAILSALE"))));
			line.put("CURR", fmt(amount * num(line.get("ENTERSALE"))));
			line.put("WHOLECURR", fmt(amount * num(line.get("SALE4"))));
			if (matches(line, filter)) {
				rows.add(line);
			}
		}
		if (action.endsWith("cxwhere")) {
			return stockByShop(action, accid, rows, p);
		}
		rows = grouped(rows, first(p.get("grouplist"), "wareid"));
		double[] t = new double[6];
		String[] k = { "AMOUNT", "CURR", "WHOLECURR", "RETAILCURR", "BOOKAMT", "CHECKAMT" };
		for (Map<String, String> row : rows) {
			double amount = num(row.get("AMOUNT"));
			row.put("PRICE", fmt(amount == 0 ? 0 : num(row.get("CURR")) / amount));
			row.put("WHOLESALE", fmt(amount == 0 ? 0 : num(row.get("WHOLECURR")) / amount));
			row.put("RETAILSALE", fmt(amount == 0 ? 0 : num(row.get("RETAILCURR")) / amount));
			for (int i = 0; i < k.length; i++) {
				t[i] += num(row.get(k[i]));
			}
		}
		Map<String, String> paging = new HashMap<String, String>();
		paging.put("page", p.get("page"));
		paging.put("rows", p.get("rows"));
		JSONObject j = list(accid, action, rows, paging);
		return j.put("totalamt", fmt(t[0])).put("totalcurr", fmt(t[1])).put("totalwholecurr", fmt(t[2]))
				.put("totalretailcurr", fmt(t[3])).put("totalbookamt", fmt(t[4])).put("totalcheckamt", fmt(t[5])).put("warning", "");
	}

	/**
	 * Stock across shops: the shops holding stock with their amounts (columns), and per group of
	 * the grouplist the total (KCHJ) and each shop's amount (KC + houseid).
	 */
	private JSONObject stockByShop(String action, String accid, List<Map<String, String>> lines, Map<String, String> p) throws Exception {
		Map<String, Double> shops = new LinkedHashMap<String, Double>();
		for (Map<String, String> line : lines) {
			String h = str(line.get("HOUSEID"));
			shops.put(h, (shops.containsKey(h) ? shops.get(h) : 0) + num(line.get("AMOUNT")));
		}
		if (action.equals("totalcxwhere")) {
			JSONArray columns = new JSONArray();
			double total = 0;
			for (Map.Entry<String, Double> e : shops.entrySet()) {
				Map<String, String> house = find(table(accid, "warehouse"), "HOUSEID", e.getKey());
				columns.put(new JSONObject().put("houseid", e.getKey()).put("housename", house == null ? "" : house.get("HOUSENAME"))
						.put("amount", fmt(e.getValue())));
				total += e.getValue();
			}
			return ok("").put("columns", columns).put("totalamt", fmt(total)).put("sumlist", "");
		}
		for (Map<String, String> line : lines) {
			for (String h : shops.keySet()) {
				line.put("KC" + h, h.equals(line.get("HOUSEID")) ? line.get("AMOUNT") : "0");
			}
			line.put("KCHJ", line.get("AMOUNT"));
		}
		List<Map<String, String>> rows = grouped(lines, first(p.get("grouplist"), "wareid"));
		for (Map<String, String> row : rows) {
			double kchj = 0;
			for (String h : shops.keySet()) {
				kchj += num(row.get("KC" + h));
			}
			row.put("KCHJ", fmt(kchj));
		}
		Map<String, String> paging = new HashMap<String, String>();
		paging.put("page", p.get("page"));
		paging.put("rows", p.get("rows"));
		return list(accid, action, rows, paging);
	}

	/**
	 * The stock ledger (进销存明细账): the notes moving the asked wares in date order, received
	 * (AMOUNT0, at cost CURR0, as entered CURRRK) and delivered (AMOUNT1, at cost CURR1, as sold
	 * CURRXS), with the running balance (AMOUNT2, CURR2 at cost) and the sums; the list reads the
	 * conditions of the last total call.
	 */
	private JSONObject stockLedger(String action, String accid, Map<String, String> p) throws Exception {
		if (action.startsWith("total")) {
			ledgerQuery.put(accid + "jxcmx", new HashMap<String, String>(p));
		} else if (ledgerQuery.containsKey(accid + "jxcmx")) {
			Map<String, String> q = new HashMap<String, String>(ledgerQuery.get(accid + "jxcmx"));
			q.putAll(p);
			p = q;
		}
		String[][] types = { { "firsthousem", "期初入库" }, { "wareinm", "采购入库" }, { "allotinm", "调拨入库" }, { "wareoutm", "销售出库" },
				{ "waresalem", "零售" }, { "allotoutm", "调拨出库" } };
		Map<String, String> filter = new HashMap<String, String>(p);
		filter.keySet().removeAll(java.util.Arrays.asList("cxfs"));
		Map<String, Map<String, String>> notes = new LinkedHashMap<String, Map<String, String>>();
		for (String[] type : types) {
			for (Map<String, String> line : reportLines(accid, type[0])) {
				if (!matches(line, filter) || (!str(p.get("houseidlist")).isEmpty()
						&& !("," + p.get("houseidlist") + ",").contains("," + line.get("HOUSEID") + ","))) {
					continue;
				}
				double amount = num(line.get("AMOUNT")), cost = num(line.get("ENTERSALE"));
				Map<String, String> n = notes.get(line.get("NOTENO"));
				if (n == null) {
					n = row("NOTENO", line.get("NOTENO"));
					n.put("NOTEDATE", str(line.get("NOTEDATE")));
					n.put("NOTETYPE", type[1]);
					n.put("REMARK", str(line.get("REMARK")));
					n.put("WLREMARK", "");
					n.put("PRICE2", fmt(cost));
					notes.put(line.get("NOTENO"), n);
				}
				String side = amount >= 0 ? "0" : "1";
				n.put("AMOUNT" + side, fmt(num(n.get("AMOUNT" + side)) + Math.abs(amount)));
				n.put("CURR" + side, fmt(num(n.get("CURR" + side)) + Math.abs(amount) * cost));
				String money = amount >= 0 ? "CURRRK" : "CURRXS";
				n.put(money, fmt(num(n.get(money)) + num(line.get("CURR"))));
			}
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>(notes.values());
		rows.sort((a, b) -> a.get("NOTEDATE").compareTo(b.get("NOTEDATE")));
		double[] t = new double[7];
		String[] k = { "AMOUNT0", "CURR0", "CURRRK", "AMOUNT1", "CURR1", "CURRXS" };
		for (Map<String, String> row : rows) {
			for (int i = 0; i < k.length; i++) {
				row.put(k[i], fmt(num(row.get(k[i]))));
				t[i] += num(row.get(k[i]));
			}
			t[6] += num(row.get("CURR0")) - num(row.get("CURR1"));
			row.put("AMOUNT2", fmt(t[0] - t[3]));
			row.put("CURR2", fmt(t[6]));
		}
		Map<String, String> paging = new HashMap<String, String>();
		paging.put("page", p.get("page"));
		paging.put("rows", p.get("rows"));
		JSONObject j = list(accid, "jxcmx", rows, paging).put("result", 1).put("msg", "").put("WARNING", "");
		for (int i = 0; i < k.length; i++) {
			j.put("TOTAL" + k[i].replace("AMOUNT", "AMT"), fmt(t[i]));
		}
		return j.put("BALAMT", fmt(t[0] - t[3])).put("BALCURR", fmt(t[6]));
	}

	/**
	 * The stock summary (进销存汇总账): per group of the grouplist the stock before mindate (QC), the
	 * received (RK) and delivered (CK) amounts up to maxdate and the stock at the end (QM).
	 */
	private JSONObject stockSummary(String accid, Map<String, String> p) throws Exception {
		Map<String, String> filter = new HashMap<String, String>(p);
		filter.keySet().removeAll(java.util.Arrays.asList("mindate", "cxfs"));
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> line : reportLines(accid, "wareinm", "firsthousem", "allotinm", "wareoutm", "waresalem", "allotoutm")) {
			if (!matches(line, filter) || (!str(p.get("houseidlist")).isEmpty()
					&& !("," + p.get("houseidlist") + ",").contains("," + line.get("HOUSEID") + ","))) {
				continue;
			}
			double amount = num(line.get("AMOUNT"));
			boolean before = str(line.get("NOTEDATE")).compareTo(str(p.get("mindate"))) < 0;
			line.put("AMOUNTQC", fmt(before ? amount : 0));
			line.put("AMOUNTRK", fmt(!before && amount > 0 ? amount : 0));
			line.put("AMOUNTCK", fmt(!before && amount < 0 ? -amount : 0));
			line.put("AMOUNTQM", fmt(amount));
			rows.add(line);
		}
		for (Map<String, String> row : rows = grouped(rows, first(p.get("grouplist"), "wareid"))) {
			row.put("AMOUNTQM", fmt(num(row.get("AMOUNTQC")) + num(row.get("AMOUNTRK")) - num(row.get("AMOUNTCK"))));
		}
		Map<String, String> paging = new HashMap<String, String>();
		paging.put("page", p.get("page"));
		paging.put("rows", p.get("rows"));
		return list(accid, "jxchz", rows, paging);
	}

	/**
	 * Supply and demand (供需平衡): per group the purchase orders' amounts (CDAMT), the stock
	 * (KCAMT), the customer orders' amounts (KDAMT) and what is short (XQAMT = KD - KC - CD).
	 */
	private JSONObject supplyDemand(String action, String accid, Map<String, String> p) throws Exception {
		Map<String, String> filter = new HashMap<String, String>(p);
		filter.keySet().removeAll(java.util.Arrays.asList("mindate", "maxdate"));
		String[][] parts = { { "CDAMT", "provorderm" }, { "KCAMT", "wareinm", "firsthousem", "allotinm", "wareoutm", "waresalem", "allotoutm" },
				{ "KDAMT", "custorderm" } };
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (String[] part : parts) {
			for (Map<String, String> line : reportLines(accid, java.util.Arrays.copyOfRange(part, 1, part.length))) {
				if (matches(line, filter)) {
					for (String k : new String[] { "CDAMT", "KCAMT", "KDAMT" }) {
						line.put(k, k.equals(part[0]) ? line.get("AMOUNT") : "0");
					}
					rows.add(line);
				}
			}
		}
		rows = grouped(rows, first(p.get("grouplist"), "wareid"));
		double[] t = new double[4];
		for (Map<String, String> row : rows) {
			row.put("XQAMT", fmt(num(row.get("KDAMT")) - num(row.get("KCAMT")) - num(row.get("CDAMT"))));
			t[0] += num(row.get("CDAMT"));
			t[1] += num(row.get("KCAMT"));
			t[2] += num(row.get("KDAMT"));
			t[3] += num(row.get("XQAMT"));
		}
		Map<String, String> paging = new HashMap<String, String>();
		paging.put("page", p.get("page"));
		paging.put("rows", p.get("rows"));
		JSONObject j = action.startsWith("total") ? ok("") : list(accid, "gxbalance", rows, paging);
		return j.put("cdamt", fmt(t[0])).put("kcamt", fmt(t[1])).put("kdamt", fmt(t[2])).put("xqamt", fmt(t[3]));
	}

	/**
	 * Temporary counts merged into a stock check: each counted line adds to the check's line of the
	 * same ware, colour and size, or (fs 0) becomes a new line; the lines' book stock and
	 * difference are worked out again.
	 */
	private JSONObject mergeCounts(String accid, Map<String, String> p) throws Exception {
		Map<String, String> note = find(table(accid, "warecheckh"), "NOTENO", p.get("noteno"));
		if (note == null) {
			return new JSONObject().put("result", 0).put("msg", "单据不存在!");
		}
		JSONArray temps = new JSONArray(first(p.get("tempchecklist"), "[]"));
		for (int i = 0; i < temps.length(); i++) {
			for (Map<String, String> count : new ArrayList<Map<String, String>>(lines(accid, "tempcheckm"))) {
				if (!temps.getJSONObject(i).getString("noteno").equals(count.get("NOTENO"))) {
					continue;
				}
				Map<String, String> line = null;
				for (Map<String, String> l : lines(accid, "warecheckm")) {
					if (note.get("NOTENO").equals(l.get("NOTENO")) && str(count.get("WAREID")).equals(l.get("WAREID"))
							&& str(count.get("COLORID")).equals(str(l.get("COLORID"))) && str(count.get("SIZEID")).equals(str(l.get("SIZEID")))) {
						line = l;
					}
				}
				if (line == null && "1".equals(p.get("fs"))) {
					continue;
				}
				if (line == null) {
					Map<String, String> f = lower(count);
					f.keySet().removeAll(java.util.Arrays.asList("id", "curr"));
					f.put("noteno", note.get("NOTENO"));
					f.put("amount", "0");
					line = add(accid, "warecheckm", f);
				}
				line.put("CHECKAMT", fmt(num(line.get("CHECKAMT")) + num(count.get("AMOUNT"))));
				checkLine(accid, line, note.get("HOUSEID"), str(line.get("PRICE")));
			}
		}
		return ok("合并成功");
	}

	/**
	 * The shop's stock loaded into a stock check (载入): every ware, colour and size in stock (change
	 * 1: negative stock too) that passes the filters and is not yet on the check becomes a line
	 * counted at its book stock; loadbj 0 clears the check's lines first.
	 */
	private JSONObject loadStock(String accid, Map<String, String> p) throws Exception {
		Map<String, String> note = find(table(accid, "warecheckh"), "NOTENO", p.get("noteno"));
		if (note == null) {
			return new JSONObject().put("result", 0).put("msg", "单据不存在!");
		}
		List<Map<String, String>> check = lines(accid, "warecheckm");
		if ("0".equals(p.get("loadbj"))) {
			check.removeIf(l -> note.get("NOTENO").equals(l.get("NOTENO")));
		}
		Map<String, String> filter = new HashMap<String, String>();
		for (String k : new String[] { "wareid", "brandid", "typeid", "wareno", "seasonname", "prodyear" }) {
			filter.put(k, str(p.get(k)));
		}
		Map<String, Map<String, String>> stock = new LinkedHashMap<String, Map<String, String>>();
		for (Map<String, String> line : reportLines(accid, "wareinm", "firsthousem", "allotinm", "wareoutm", "waresalem", "allotoutm")) {
			Map<String, String> ware = find(table(accid, "warecode"), "WAREID", line.get("WAREID"));
			if (ware == null || !str(note.get("HOUSEID")).equals(line.get("HOUSEID")) || !matches(ware, filter)) {
				continue;
			}
			String key = line.get("WAREID") + "/" + str(line.get("COLORID")) + "/" + str(line.get("SIZEID"));
			stock.putIfAbsent(key, line);
		}
		for (Map<String, String> line : stock.values()) {
			double book = stock(accid, line.get("WAREID"), str(line.get("COLORID")), str(line.get("SIZEID")), note.get("HOUSEID"));
			boolean listed = false;
			for (Map<String, String> l : check) {
				listed |= note.get("NOTENO").equals(l.get("NOTENO")) && line.get("WAREID").equals(l.get("WAREID"))
						&& str(line.get("COLORID")).equals(str(l.get("COLORID"))) && str(line.get("SIZEID")).equals(str(l.get("SIZEID")));
			}
			if (!listed && (book > 0 || (book < 0 && "1".equals(p.get("change"))))) {
				Map<String, String> f = row("noteno", note.get("NOTENO"));
				f.put("wareid", line.get("WAREID"));
				f.put("colorid", str(line.get("COLORID")));
				f.put("sizeid", str(line.get("SIZEID")));
				f.put("amount", "0");
				f.put("checkamt", fmt(book));
				checkLine(accid, add(accid, "warecheckm", f), note.get("HOUSEID"), first(line.get("RETAILSALE"), "0"));
			}
		}
		return ok("载入成功");
	}

	/** One ware's stock: its colours and sizes on the stored lines and the stock of each pair (a shop's, if sent). */
	private JSONObject wareStock(String accid, Map<String, String> p) throws Exception {
		Map<String, JSONObject> colors = new LinkedHashMap<String, JSONObject>(), sizes = new LinkedHashMap<String, JSONObject>();
		JSONArray amounts = new JSONArray();
		for (Map<String, String> line : reportLines(accid, "wareinm", "firsthousem", "allotinm", "wareoutm", "waresalem", "allotoutm")) {
			String c = str(line.get("COLORID")), z = str(line.get("SIZEID"));
			if (!str(p.get("wareid")).equals(line.get("WAREID")) || (!str(p.get("houseid")).isEmpty() && !p.get("houseid").equals(line.get("HOUSEID")))) {
				continue;
			}
			if (!colors.containsKey(c)) {
				colors.put(c, new JSONObject().put("COLORID", c).put("COLORNAME", str(line.get("COLORNAME"))));
			}
			if (!sizes.containsKey(z)) {
				sizes.put(z, new JSONObject().put("SIZEID", z).put("SIZENAME", str(line.get("SIZENAME"))));
			}
		}
		for (String c : colors.keySet()) {
			for (String z : sizes.keySet()) {
				double amount = stock(accid, p.get("wareid"), c, z, p.get("houseid"));
				if (amount != 0) {
					amounts.put(new JSONObject().put("COLORID", c).put("SIZEID", z).put("AMOUNT", fmt(amount)));
				}
			}
		}
		return ok("").put("colorlist", new JSONArray(colors.values())).put("sizelist", new JSONArray(sizes.values()))
				.put("amountlist", amounts);
	}

	private static final Pattern STOCK_NOTE = Pattern.compile("(add)?(tempcheck|warecheck|firsthouse)(h|hlist|barcode|calc)");

	/** Stock in a shop: its notes' received lines less the delivered ones (a line's shop or its head's). */
	private double stock(String accid, String wareid, String colorid, String sizeid, String houseid) {
		double sum = 0;
		for (String t : new String[] { "wareinm", "firsthousem", "allotinm", "wareoutm", "waresalem", "allotoutm" }) {
			for (Map<String, String> line : lines(accid, t)) {
				Map<String, String> head = find(table(accid, t.substring(0, t.length() - 1) + "h"), "NOTENO", line.get("NOTENO"));
				String house = first(line.get("HOUSEID"), head == null ? "" : head.get("HOUSEID"));
				if (str(wareid).equals(line.get("WAREID")) && str(colorid).equals(str(line.get("COLORID")))
						&& str(sizeid).equals(str(line.get("SIZEID"))) && (str(houseid).isEmpty() || houseid.equals(house))) {
					sum += (t.contains("out") || t.contains("sale") ? -1 : 1) * num(line.get("AMOUNT"));
				}
			}
		}
		return sum;
	}

	/** A stock check line: its book stock now, the difference to the count and its money at the price. */
	private void checkLine(String accid, Map<String, String> line, String houseid, String price) {
		double book = stock(accid, line.get("WAREID"), line.get("COLORID"), line.get("SIZEID"), houseid);
		double amount = num(line.get("CHECKAMT")) - book;
		line.put("BOOKAMT", fmt(book));
		line.put("AMOUNT", fmt(amount));
		line.put("PRICE", price);
		line.put("CURR", fmt(amount * num(price)));
	}

	/**
	 * The stock notes (temporary counts, stock checks, opening stock): heads get the operator
	 * when added; head lists answer the sums of their lines (totalamount, totalcurr); a barcode
	 * (warebarcode's BARCODE, or a ware's WARENO) adds a line of the ware, colour and size.
	 */
	private JSONObject stockNote(String action, String accid, Map<String, String> p) throws Exception {
		Matcher m = STOCK_NOTE.matcher(action);
		if (!m.matches() || (m.group(1) != null) != m.group(3).equals("h") || (m.group(3).equals("calc") && !m.group(2).equals("warecheck"))) {
			return null;
		}
		String t = m.group(2);
		Map<String, String> note = find(table(accid, t + "h"), "NOTENO", p.get("noteno"));
		if (m.group(3).equals("calc")) {
			String field = new String[] { "RETAILSALE", "ENTERSALE", "SALE1" }[(int) num(p.get("calc")) % 3];
			for (Map<String, String> line : lines(accid, "warecheckm")) {
				Map<String, String> ware = find(table(accid, "warecode"), "WAREID", line.get("WAREID"));
				if (note != null && note.get("NOTENO").equals(line.get("NOTENO")) && ware != null) {
					checkLine(accid, line, note.get("HOUSEID"), first(ware.get(field), "0"));
				}
			}
			return note == null ? new JSONObject().put("result", 0).put("msg", "单据不存在!") : ok("操作成功");
		}
		if (m.group(3).equals("barcode")) {
			String code = str(p.get("barcode"));
			Map<String, String> bar = find(table(accid, "warebarcode"), "BARCODE", code);
			Map<String, String> ware = find(table(accid, "warecode"), "WAREID", bar == null ? "" : bar.get("WAREID"));
			ware = ware != null ? ware : find(table(accid, "warecode"), "WARENO", code);
			if (ware == null || note == null) {
				return new JSONObject().put("result", 0).put("msg", "条码 " + code + " 无效!");
			}
			Map<String, String> line = row("noteno", p.get("noteno"));
			line.put("wareid", ware.get("WAREID"));
			line.put("colorid", bar == null ? "" : str(bar.get("COLORID")));
			line.put("sizeid", bar == null ? "" : str(bar.get("SIZEID")));
			line.put("amount", first(p.get("amount"), "1"));
			line.put("price", first(ware.get("RETAILSALE"), ware.get("PRICE"), "0"));
			Map<String, String> added = add(accid, t + "m", line);
			if (t.equals("warecheck")) {
				added.put("CHECKAMT", added.get("AMOUNT"));
				checkLine(accid, added, note.get("HOUSEID"), added.get("PRICE"));
			}
			return ok(ware.get("WARENO") + " " + str(ware.get("WARENAME")) + " 已添加");
		}
		JSONObject j = rule(action, accid, p);
		if (m.group(1) != null) {
			Map<String, String> row = find(table(accid, t + "h"), "ID", j.getString("msg"));
			Map<String, String> ep = find(table(accid, "employe"), "EPID", p.get("userid"));
			for (String k : new String[] { "OPERANT", "HANDNO", "REMARK", "HOUSEID" }) {
				row.put(k, str(row.get(k)));
			}
			row.put("OPERANT", ep == null ? "" : ep.get("EPNAME"));
			return j.put("OPERANT", row.get("OPERANT"));
		}
		double amount = 0, curr = 0;
		JSONArray rows = j.getJSONArray("rows");
		for (int i = 0; i < rows.length(); i++) {
			amount += num(rows.getJSONObject(i).optString("TOTALAMT"));
			curr += num(rows.getJSONObject(i).optString("TOTALCURR"));
		}
		return j.put("totalamount", fmt(amount)).put("totalcurr", fmt(curr)).put("warning", "");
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
					} else {
						for (String k : line.keySet()) {
							if (k.matches("AMOUNT|CURR|\\w*AMT")) {
								s.put(k, fmt(num(s.get(k)) + num(line.get(k))));
							}
						}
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
		if (date.length() >= 10 && !str(p.get("mindate")).isEmpty() && date.substring(0, 10).compareTo(p.get("mindate")) < 0) {
			return false;
		}
		if (date.length() >= 10 && !str(p.get("maxdate")).isEmpty() && date.substring(0, 10).compareTo(p.get("maxdate")) > 0) {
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
