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
		return noteLines(action, accid, p);
	}

	private static final Pattern NOTE_LINES = Pattern.compile("(?:add(\\w+)mbatch|write(\\w+)m(hand|sum)|get(\\w+)msum|change(\\w+)mdisc|waresizeandcolor2?)");

	/**
	 * A note's lines by ware, colour and size, as the line screens send them: add&lt;x&gt;mbatch
	 * (colorsizelist) and write&lt;x&gt;msum (rows) set the cells sent, write&lt;x&gt;mhand adds
	 * its amount to every colour and size chosen; get&lt;x&gt;msum answers the ware with its
	 * colours (its own ones written by writewarecolor, else all), sizes, the note's cells and their
	 * totals (ZAMOUNT, ZCURR, prices); waresizeandcolor answers the colours and sizes alone;
	 * change&lt;x&gt;mdisc gives all the note's lines the discount sent.
	 */
	private JSONObject noteLines(String action, String accid, Map<String, String> p) throws Exception {
		Matcher m = NOTE_LINES.matcher(action);
		if (!m.matches()) {
			return noteActions(action, accid, p);
		}
		if (m.group(5) != null) {
			for (Map<String, String> line : table(accid, name(m.group(5) + "m"))) {
				if (str(p.get("noteno")).equals(line.get("NOTENO"))) {
					line.put("DISCOUNT", p.get("discount"));
					line.put("PRICE", fmt(num(line.get("PRICE0")) * num(p.get("discount"))));
					line.put("CURR", fmt(num(line.get("AMOUNT")) * num(line.get("PRICE"))));
				}
			}
			return ok("修改成功");
		}
		String x = first(m.group(1), m.group(2), m.group(4), "ware");
		String t = m.group(1) == null && m.group(2) == null && m.group(4) == null ? "" : name(x + "m");
		Map<String, String> ware = find(table(accid, "warecode"), "WAREID", p.get("wareid"));
		if (ware == null) {
			ware = find(table(accid, "warecode"), "WARENO", p.get("wareno"));
		}
		if (ware == null) {
			return new JSONObject().put("result", 0).put("msg", "商品不存在!");
		}
		String noteno = str(p.get("noteno")), wareid = ware.get("WAREID");
		List<Map<String, String>> lines = table(accid, t);
		if (m.group(1) != null || m.group(2) != null) {
			Map<String, String> f = fields(p);
			f.keySet().removeAll(java.util.Arrays.asList("COLORSIZELIST", "COLORIDLIST", "SIZEIDLIST", "STATETAG", "TOCASH"));
			JSONArray cells = new JSONArray();
			if ("hand".equals(m.group(3))) {
				JSONArray colors = new JSONArray(p.get("coloridlist")), sizes = new JSONArray(p.get("sizeidlist"));
				for (int i = 0; i < colors.length(); i++) {
					for (int k = 0; k < sizes.length(); k++) {
						Map<String, String> old = cell(lines, noteno, wareid, colors.getJSONObject(i).getString("colorid"),
								sizes.getJSONObject(k).getString("sizeid"));
						cells.put(new JSONObject().put("colorid", colors.getJSONObject(i).getString("colorid"))
								.put("sizeid", sizes.getJSONObject(k).getString("sizeid"))
								.put("amount", fmt(num(p.get("amount")) + (old == null ? 0 : num(old.get("AMOUNT"))))));
					}
				}
			} else {
				cells = new JSONArray(first(p.get("colorsizelist"), p.get("rows"), "[]"));
			}
			for (int i = 0; i < cells.length(); i++) {
				JSONObject c = cells.getJSONObject(i);
				lines.remove(cell(lines, noteno, wareid, c.optString("colorid"), c.optString("sizeid")));
				if (num(c.optString("amount")) != 0) {
					Map<String, String> line = new LinkedHashMap<String, String>(f);
					line.put("NOTENO", noteno);
					line.put("WAREID", wareid);
					for (Iterator<String> it = c.keys(); it.hasNext();) {
						String k = it.next();
						line.put(k.toUpperCase(), c.getString(k));
					}
					line.remove("CURR");
					if (str(line.get("PRICE")).isEmpty()) {
						line.put("PRICE", first(line.get("PRICE0"), "0"));
					}
					add(accid, t, lower(line));
				}
			}
			Map<String, String> head = find(table(accid, name(x + "h")), "NOTENO", noteno);
			if (head != null && "1".equals(p.get("statetag"))) {
				head.put("STATETAG", "1");
			}
			return ok("保存成功");
		}
		JSONObject j = ok("");
		for (Map.Entry<String, String> e : ware.entrySet()) {
			j.put(e.getKey(), e.getValue());
		}
		JSONArray colors = new JSONArray(), sizes = new JSONArray(), amounts = new JSONArray();
		boolean own = false;
		for (Map<String, String> c : table(accid, "color")) {
			own |= ownColor(accid, wareid, c.get("COLORID"));
		}
		for (Map<String, String> c : table(accid, "color")) {
			if (!own || ownColor(accid, wareid, c.get("COLORID"))) {
				colors.put(new JSONObject().put("COLORID", c.get("COLORID")).put("COLORNAME", str(c.get("COLORNAME"))));
			}
		}
		for (Map<String, String> s : table(accid, "sizecode")) {
			sizes.put(new JSONObject().put("SIZEID", s.get("SIZEID")).put("SIZENAME", str(s.get("SIZENAME"))));
		}
		double amount = 0, curr = 0;
		Map<String, String> last = null;
		for (Map<String, String> line : lines) {
			if (noteno.equals(line.get("NOTENO")) && wareid.equals(line.get("WAREID"))) {
				amounts.put(new JSONObject(line));
				amount += num(line.get("AMOUNT"));
				curr += num(line.get("CURR"));
				last = line;
			}
		}
		Map<String, String> head = find(table(accid, name(x + "h")), "NOTENO", noteno);
		Map<String, String> partner = find(table(accid, "provide"), "PROVID", first(p.get("provid"), head == null ? "" : head.get("PROVID")));
		partner = partner != null ? partner : find(table(accid, "customer"), "CUSTID", first(p.get("custid"), head == null ? "" : head.get("CUSTID")));
		String price0 = last != null ? str(last.get("PRICE0"))
				: str(ware.get(x.matches("provorder|warein|refundin") ? "ENTERSALE" : "RETAILSALE"));
		String discount = last != null ? first(last.get("DISCOUNT"), "1") : partner != null ? first(partner.get("DISCOUNT"), "1") : "1";
		String price = last != null ? str(last.get("PRICE")) : fmt(num(price0) * num(discount));
		j.put("colorlist", colors).put("sizelist", sizes).put("amountlist", amounts);
		j.put("ZAMOUNT", fmt(amount)).put("ZCURR", fmt(curr)).put("ZPRICE0", price0).put("ZDISCOUNT", discount).put("ZPRICE", price);
		return j;
	}

	/**
	 * Purchase and transfer notes: purchase returns kept with the receipts (wareinh, NTID 1) and
	 * listed apart; the transfers out in transit (allotouthonlist: submitted, no transfer in has
	 * taken them) and a transfer in taking one (addallotinh with fromnoteno: its shops and lines); the submitted orders not yet finished (&lt;x&gt;hnotover) with the amount
	 * received or sent on them so far (TOTALFACTAMT, from the lines loaded from each order); a
	 * receipt's amount due, its supplier's debt from the other receipts and the pay ways
	 * (getwareincheck), and what was paid on it (getwareinpaye, getpaybalnoteno).
	 */
	private JSONObject noteActions(String action, String accid, Map<String, String> p) throws Exception {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		if (action.equals("addrefundinh")) {
			p.put("ntid", first(p.get("ntid"), "1"));
			return null;
		}
		if (action.equals("refundinhlist") || action.equals("wareinhlist")) {
			for (Map<String, String> h : table(accid, "wareinh")) {
				if ("1".equals(h.get("NTID")) == action.startsWith("refund")) {
					rows.add(h);
				}
			}
			return list(accid, "wareinh", rows, p);
		}
		if (action.matches("\\w+hnotover") && !p.containsKey("id") && !p.containsKey("noteno")) {
			String order = action.substring(0, action.length() - 7);
			String to = "";
			for (Map.Entry<String, String> c : CONVERT.entrySet()) {
				to = c.getValue().startsWith(order + ",") ? head(c.getValue().split(",")[1]) + "m" : to;
			}
			for (Map<String, String> h : table(accid, order)) {
				if ("1".equals(h.get("STATETAG")) && !"1".equals(h.get("OVERBJ"))) {
					double fact = 0;
					for (Map<String, String> line : table(accid, to)) {
						fact += h.get("NOTENO").equals(line.get("ORDERNO")) ? num(line.get("AMOUNT")) : 0;
					}
					Map<String, String> row = new LinkedHashMap<String, String>(h);
					row.put("TOTALFACTAMT", fmt(fact));
					rows.add(row);
				}
			}
			return list(accid, order, rows, p);
		}
		if (action.equals("allotouthonlist")) {
			for (Map<String, String> h : table(accid, "allotouth")) {
				if ("1".equals(h.get("STATETAG")) && find(table(accid, "allotinh"), "FROMNOTENO", h.get("NOTENO")) == null) {
					rows.add(h);
				}
			}
			return list(accid, "allotouth", rows, p);
		}
		if (action.equals("addallotinh") && p.containsKey("fromnoteno")) {
			Map<String, String> out = find(table(accid, "allotouth"), "NOTENO", p.get("fromnoteno"));
			if (out == null || find(table(accid, "allotinh"), "FROMNOTENO", p.get("fromnoteno")) != null) {
				return new JSONObject().put("result", 0).put("msg", "单据不存在!");
			}
			Map<String, String> f = new LinkedHashMap<String, String>(fields(p));
			f.put("FROMHOUSEID", str(out.get("HOUSEID")));
			f.put("HOUSEID", str(out.get("TOHOUSEID")));
			Map<String, String> in = add(accid, "allotinh", lower(f));
			for (Map<String, String> line : new ArrayList<Map<String, String>>(table(accid, "allotoutm"))) {
				if (out.get("NOTENO").equals(line.get("NOTENO"))) {
					Map<String, String> copy = new LinkedHashMap<String, String>(line);
					copy.remove("ID");
					copy.put("NOTENO", in.get("NOTENO"));
					add(accid, "allotinm", lower(copy));
				}
			}
			JSONObject j = ok(in.get("ID"));
			for (Map.Entry<String, String> e : view(accid, "allotinh", in).entrySet()) {
				j.put(e.getKey(), e.getValue());
			}
			return j;
		}
		if (action.equals("mergecustorder")) {
			// The customers' orders chosen, merged into the purchase order: their amounts at the
			// wares' purchase prices and the order's supplier discount.
			Map<String, String> order = find(table(accid, "provorderh"), "NOTENO", p.get("noteno"));
			if (order == null) {
				return new JSONObject().put("result", 0).put("msg", "单据不存在!");
			}
			Map<String, String> prov = find(table(accid, "provide"), "PROVID", order.get("PROVID"));
			String discount = prov == null ? "1" : first(prov.get("DISCOUNT"), "1");
			JSONArray chosen = new JSONArray(first(p.get("custorderlist"), "[]"));
			List<Map<String, String>> lines = table(accid, "provorderm");
			for (int i = 0; i < chosen.length(); i++) {
				for (Map<String, String> c : new ArrayList<Map<String, String>>(table(accid, "custorderm"))) {
					if (!chosen.getJSONObject(i).optString("noteno").equals(c.get("NOTENO"))) {
						continue;
					}
					Map<String, String> ware = find(table(accid, "warecode"), "WAREID", c.get("WAREID"));
					Map<String, String> old = cell(lines, order.get("NOTENO"), str(c.get("WAREID")), str(c.get("COLORID")), str(c.get("SIZEID")));
					Map<String, String> line = old != null ? old : add(accid, "provorderm", lower(row("NOTENO", order.get("NOTENO"))));
					for (String k : new String[] { "WAREID", "COLORID", "SIZEID" }) {
						line.put(k, str(c.get(k)));
					}
					line.put("AMOUNT", fmt(num(line.get("AMOUNT")) + num(c.get("AMOUNT"))));
					line.put("PRICE0", ware == null ? "0" : first(ware.get("ENTERSALE"), "0"));
					line.put("DISCOUNT", discount);
					line.put("PRICE", fmt(num(line.get("PRICE0")) * num(discount)));
					line.put("CURR", fmt(num(line.get("AMOUNT")) * num(line.get("PRICE"))));
				}
			}
			return ok("合并成功");
		}
		if (NOTE_REPORT.containsKey(action)) {
			return noteReport(action, accid, p);
		}
		if (action.matches("(total|list)(provorder|allotorder)wc")) {
			return completion(action, accid, p);
		}
		if (action.matches("(list|change|update)wareincheck")) {
			return priceCheck(action, accid, p);
		}
		if (action.matches("listprovcheck(hz|mx)|totalprovcheck")) {
			return provCheck(action, accid, p);
		}
		Map<String, String> note = find(table(accid, "wareinh"), "NOTENO", p.get("noteno"));
		if (note == null || !action.matches("getwareincheck|getwareinpaye|getpaybalnoteno")) {
			return null;
		}
		JSONObject j = ok("").put("TOTALCURR", view(accid, "wareinh", note).get("TOTALCURR"));
		JSONArray pays = new JSONArray();
		if (action.equals("getwareincheck")) {
			double debt = 0;
			for (Map<String, String> h : table(accid, "wareinh")) {
				if ("1".equals(h.get("STATETAG")) && str(h.get("PROVID")).equals(note.get("PROVID")) && h != note) {
					debt += ("1".equals(h.get("NTID")) ? -1 : 1) * unpaid(accid, h);
				}
			}
			for (Map<String, String> w : table(accid, "payway")) {
				pays.put(new JSONObject().put("PAYID", w.get("PAYID")).put("PAYNAME", str(w.get("PAYNAME"))).put("PAYNO", str(w.get("PAYNO"))));
			}
			return j.put("BALCURR", fmt(debt)).put("PAYLIST", pays);
		}
		JSONArray paid = new JSONArray(first(note.get("PAYLIST"), "[]"));
		for (int i = 0; i < paid.length(); i++) {
			Map<String, String> w = find(table(accid, "payway"), "PAYID", paid.getJSONObject(i).optString("payid"));
			pays.put(new JSONObject().put("PAYNAME", w == null ? "" : str(w.get("PAYNAME"))).put("PAYNO", w == null ? "" : str(w.get("PAYNO")))
					.put("CURR", paid.getJSONObject(i).optString("paycurr")));
		}
		j.put("BALCURR", fmt(unpaid(accid, note))).put("FREECURR", fmt(num(note.get("PAYCURR0")))).put("PAYLIST", pays);
		return j.put("CURR", fmt(unpaid(accid, note)));
	}

	/** The purchase and transfer summaries: report -> the note kind whose lines they sum. */
	private static final Map<String, String> NOTE_REPORT = new HashMap<String, String>();
	static {
		String[] r = { "repcxcgdh", "provorder", "repcxcgrk", "warein", "repcxdbdh", "allotorder", "repcxdbck", "allotout",
				"repcxdbrk", "allotin", "repcxdbzt", "allotout" };
		for (int i = 0; i < r.length; i += 2) {
			NOTE_REPORT.put(r[i], r[i + 1]);
		}
	}

	/**
	 * A summary of the submitted notes' lines (each with its head, ware and the names they point
	 * at), filtered as sent (dates, fields, ...idlist), grouped by the grouplist's columns: per
	 * group AMOUNT, CURR and SKC (wares and colours); returns (NTID 1) count negative; orders add
	 * FACTAMT (received or sent from them) and BALAMT; goods in transit are the transfers out no
	 * transfer in has taken.
	 */
	private JSONObject noteReport(String action, String accid, Map<String, String> p) throws Exception {
		String x = NOTE_REPORT.get(action);
		Map<String, String> q = new LinkedHashMap<String, String>(p);
		q.keySet().removeAll(java.util.Arrays.asList("grouplist", "currdatetime"));
		if ("2".equals(q.get("ntid"))) {
			q.remove("ntid");
		}
		List<String> group = fieldlist(p.get("grouplist"));
		String to = x.equals("provorder") ? "wareinm" : x.equals("allotorder") ? "allotoutm" : "";
		Map<String, Map<String, String>> groups = new LinkedHashMap<String, Map<String, String>>();
		Map<String, java.util.Set<String>> skc = new HashMap<String, java.util.Set<String>>();
		double[] totals = new double[4];
		for (Map<String, String> line : table(accid, name(x + "m"))) {
			Map<String, String> row = new LinkedHashMap<String, String>(line);
			Map<String, String> h = find(table(accid, name(x + "h")), "NOTENO", line.get("NOTENO"));
			if (h == null || !"1".equals(h.get("STATETAG"))
					|| action.equals("repcxdbzt") && find(table(accid, "allotinh"), "FROMNOTENO", h.get("NOTENO")) != null) {
				continue;
			}
			for (Map<String, String> ref : java.util.Arrays.asList(h, find(table(accid, "warecode"), "WAREID", line.get("WAREID")))) {
				for (Map.Entry<String, String> e : ref == null ? new HashMap<String, String>().entrySet() : ref.entrySet()) {
					if (!row.containsKey(e.getKey())) {
						row.put(e.getKey(), e.getValue());
					}
				}
			}
			row = view(accid, "report", row);
			Map<String, String> type = find(table(accid, "waretype"), "TYPEID", row.get("TYPEID"));
			row.put("FULLNAME", type == null ? "" : first(type.get("FULLNAME"), type.get("TYPENAME")));
			row.put("NOTEDATE", str(row.get("NOTEDATE")).length() >= 10 ? row.get("NOTEDATE").substring(0, 10) : str(row.get("NOTEDATE")));
			if (!matches(row, q) || !inLists(row, q)) {
				continue;
			}
			double sign = "1".equals(row.get("NTID")) && x.equals("warein") ? -1 : 1;
			double fact = 0;
			for (Map<String, String> l : to.isEmpty() ? new ArrayList<Map<String, String>>() : table(accid, to)) {
				if (line.get("NOTENO").equals(l.get("ORDERNO")) && str(line.get("WAREID")).equals(l.get("WAREID"))
						&& str(line.get("COLORID")).equals(l.get("COLORID")) && str(line.get("SIZEID")).equals(l.get("SIZEID"))) {
					fact += num(l.get("AMOUNT"));
				}
			}
			StringBuilder key = new StringBuilder();
			for (String g : group) {
				key.append(str(row.get(g))).append('\u0001');
			}
			Map<String, String> sum = groups.get(key.toString());
			if (sum == null) {
				sum = new LinkedHashMap<String, String>();
				for (String g : group) {
					sum.put(g, str(row.get(g)));
				}
				groups.put(key.toString(), sum);
				skc.put(key.toString(), new java.util.HashSet<String>());
			}
			double[] add = { sign * num(row.get("AMOUNT")), sign * num(row.get("CURR")), fact, sign * num(row.get("AMOUNT")) - fact };
			String[] cols = { "AMOUNT", "CURR", "FACTAMT", "BALAMT" };
			for (int i = 0; i < 4; i++) {
				sum.put(cols[i], fmt(num(sum.get(cols[i])) + add[i]));
				totals[i] += add[i];
			}
			skc.get(key.toString()).add(row.get("WAREID") + "/" + row.get("COLORID"));
			sum.put("SKC", String.valueOf(skc.get(key.toString()).size()));
		}
		Map<String, String> paging = new LinkedHashMap<String, String>();
		for (String k : new String[] { "page", "rows" }) {
			if (p.containsKey(k)) {
				paging.put(k, p.get(k));
			}
		}
		JSONObject j = list(accid, "report", new ArrayList<Map<String, String>>(groups.values()), paging);
		return j.put("totalamt", fmt(totals[0])).put("totalcurr", fmt(totals[1])).put("totalfactamt", fmt(totals[2]))
				.put("totalbalamt", fmt(totals[3])).put("warning", "");
	}

	/**
	 * The purchase price check: the receipt and return lines in the dates sent (listwareincheck,
	 * each with its note's date, its ware's purchase price ENTERSALE and NOTETYPE CG or CT; iszero
	 * 1 keeps the lines without money); changewareincheck prices them all anew from their
	 * supplier's price type (0 the purchase price, n its SALEn) and discount; updatewareincheck
	 * sets one line's price and discount, with tkbj 1 every line of that ware in the dates too.
	 */
	private JSONObject priceCheck(String action, String accid, Map<String, String> p) throws Exception {
		Map<String, String> q = new LinkedHashMap<String, String>(p);
		q.keySet().removeAll(java.util.Arrays.asList("iszero", "id", "noteno", "wareid", "price", "discount", "tkbj", "zlbj"));
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		Map<String, String> target = find(table(accid, "wareinm"), "ID", p.get("id"));
		for (Map<String, String> line : table(accid, "wareinm")) {
			Map<String, String> h = find(table(accid, "wareinh"), "NOTENO", line.get("NOTENO"));
			Map<String, String> ware = find(table(accid, "warecode"), "WAREID", line.get("WAREID"));
			if (h == null || ware == null) {
				continue;
			}
			Map<String, String> row = view(accid, "wareinm", line);
			row.put("NOTEDATE", h.get("NOTEDATE"));
			row.put("ENTERSALE", str(ware.get("ENTERSALE")));
			row.put("NOTETYPE", "1".equals(h.get("NTID")) ? "CT" : "CG");
			if (!matches(row, q) || "1".equals(p.get("iszero")) && num(line.get("CURR")) != 0) {
				continue;
			}
			rows.add(row);
			Map<String, String> prov = find(table(accid, "provide"), "PROVID", h.get("PROVID"));
			if (action.startsWith("change") && prov != null) {
				String type = str(prov.get("PRICETYPE"));
				line.put("PRICE0", str(ware.get(type.isEmpty() || type.equals("0") ? "ENTERSALE" : "SALE" + type)));
				line.put("DISCOUNT", first(prov.get("DISCOUNT"), "1"));
				line.put("PRICE", fmt(num(line.get("PRICE0")) * num(line.get("DISCOUNT"))));
			} else if (action.startsWith("update") && target != null
					&& (line == target || "1".equals(p.get("tkbj")) && str(line.get("WAREID")).equals(target.get("WAREID")))) {
				line.put("PRICE", p.get("price"));
				line.put("DISCOUNT", p.get("discount"));
			} else {
				continue;
			}
			line.put("CURR", fmt(num(line.get("AMOUNT")) * num(line.get("PRICE"))));
		}
		if (action.startsWith("update") && target == null) {
			return new JSONObject().put("result", 0).put("msg", "记录不存在!");
		}
		return action.startsWith("list") ? list(accid, "wareinm", rows, p) : ok("修改成功");
	}

	/**
	 * Reconciliation with suppliers, from the submitted receipts and returns (their money, the
	 * allowance PAYCURR0 and what was paid on them) and the submitted payments (paycurr): per
	 * supplier in the dates (dateid 0 today, 1 yesterday, 2 the last 7 days, 3 the last 30, 4 the
	 * mindate..maxdate sent) the opening debt CURR0, bought CG.., returned CT.., allowances ZKCURR,
	 * charges FYCURR, due CURR1, paid CURR2 and the closing debt CURR3 (listprovcheckhz, with
	 * qkid 0 the suppliers owed, 1 those not, and totalprovcheck's figures); listprovcheckmx the
	 * one supplier's notes with the running debt.
	 */
	private JSONObject provCheck(String action, String accid, Map<String, String> p) throws Exception {
		String max = first(p.get("maxdate"), today()), min = p.get("mindate");
		int dateid = (int) num(first(p.get("dateid"), "4"));
		if (dateid != 4 || str(min).isEmpty()) {
			int[] back = { 0, 1, 7, 30, 30 };
			java.util.Calendar c = java.util.Calendar.getInstance();
			c.add(java.util.Calendar.DATE, -back[Math.min(4, Math.max(0, dateid))]);
			min = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
			max = dateid == 1 ? min : today();
		}
		if (action.endsWith("mx")) {
			min = "";
			max = "";
		}
		List<Map<String, String>> entries = new ArrayList<Map<String, String>>();
		for (Map<String, String> h : table(accid, "wareinh")) {
			if ("1".equals(h.get("STATETAG"))) {
				Map<String, String> v = view(accid, "wareinh", h);
				boolean ct = "1".equals(h.get("NTID"));
				Map<String, String> e = new LinkedHashMap<String, String>(v);
				e.put("NOTETYPE", ct ? "CT" : "CG");
				for (String k : new String[] { "CG", "CT" }) {
					e.put(k + "AMT", k.equals(e.get("NOTETYPE")) ? v.get("TOTALAMT") : "0");
					e.put(k + "CURR", k.equals(e.get("NOTETYPE")) ? v.get("TOTALCURR") : "0");
				}
				e.put("ZKCURR", fmt(num(h.get("PAYCURR0"))));
				e.put("CURR1", fmt((ct ? -1 : 1) * num(v.get("TOTALCURR")) - num(h.get("PAYCURR0"))));
				e.put("CURR2", fmt(num(v.get("TOTALCURR")) - num(h.get("PAYCURR0")) - unpaid(accid, h)));
				entries.add(e);
			}
		}
		for (Map<String, String> pay : table(accid, "paycurr")) {
			if ("1".equals(pay.get("STATETAG"))) {
				Map<String, String> e = new LinkedHashMap<String, String>(pay);
				e.put("NOTETYPE", "FK");
				for (String k : new String[] { "CGAMT", "CGCURR", "CTAMT", "CTCURR", "ZKCURR", "CURR1" }) {
					e.put(k, "0");
				}
				e.put("CURR2", fmt(num(pay.get("CURR"))));
				entries.add(e);
			}
		}
		for (Map<String, String> e : entries) {
			e.put("REMARK", str(e.get("REMARK")));
		}
		entries.sort((a, b) -> str(a.get("NOTEDATE")).compareTo(str(b.get("NOTEDATE"))));
		String[] cols = { "CURR0", "CGAMT", "CTAMT", "CGCURR", "CTCURR", "FYCURR", "ZKCURR", "CURR1", "CURR2", "CURR3" };
		Map<String, Map<String, String>> provs = new LinkedHashMap<String, Map<String, String>>();
		List<Map<String, String>> notes = new ArrayList<Map<String, String>>();
		for (Map<String, String> e : entries) {
			String provid = str(e.get("PROVID"));
			String date = str(e.get("NOTEDATE")).length() >= 10 ? e.get("NOTEDATE").substring(0, 10) : str(e.get("NOTEDATE"));
			Map<String, String> prov = find(table(accid, "provide"), "PROVID", provid);
			if (prov == null || action.endsWith("mx") && !provid.equals(p.get("provid")) || !str(max).isEmpty() && date.compareTo(max) > 0) {
				continue;
			}
			Map<String, String> sum = provs.get(provid);
			if (sum == null) {
				sum = new LinkedHashMap<String, String>();
				sum.put("PROVID", provid);
				sum.put("PROVNAME", str(prov.get("PROVNAME")));
				for (String c : cols) {
					sum.put(c, "0");
				}
				provs.put(provid, sum);
			}
			double owed = num(e.get("CURR1")) - num(e.get("CURR2"));
			if (!str(min).isEmpty() && date.compareTo(min) < 0) {
				sum.put("CURR0", fmt(num(sum.get("CURR0")) + owed));
			} else {
				for (String c : new String[] { "CGAMT", "CTAMT", "CGCURR", "CTCURR", "ZKCURR", "CURR1", "CURR2" }) {
					sum.put(c, fmt(num(sum.get(c)) + num(e.get(c))));
				}
				e.put("CURR3", fmt(num(sum.get("CURR0")) + num(sum.get("CURR1")) - num(sum.get("CURR2"))));
				notes.add(e);
			}
			sum.put("CURR3", fmt(num(sum.get("CURR0")) + num(sum.get("CURR1")) - num(sum.get("CURR2"))));
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		double[] totals = new double[cols.length];
		int owing = 0;
		for (Map<String, String> sum : provs.values()) {
			String qkid = str(p.get("qkid"));
			if (qkid.equals("0") && num(sum.get("CURR3")) <= 0 || qkid.equals("1") && num(sum.get("CURR3")) > 0
					|| !inLists(sum, p)) {
				continue;
			}
			rows.add(sum);
			owing += num(sum.get("CURR3")) > 0 ? 1 : 0;
			for (int i = 0; i < cols.length; i++) {
				totals[i] += num(sum.get(cols[i]));
			}
		}
		if (action.equals("totalprovcheck")) {
			JSONObject j = ok("").put("PROVNUM", String.valueOf(rows.size())).put("QKPROVNUM", String.valueOf(owing));
			j.put("CURR1", fmt(totals[7])).put("CURR2", fmt(totals[8])).put("CURR3", fmt(totals[9])).put("WARNING", "");
			return j.put("HKRATE", fmt(totals[7] == 0 ? 0 : totals[8] * 100 / totals[7]));
		}
		Map<String, String> paging = new LinkedHashMap<String, String>();
		for (String k : new String[] { "page", "rows" }) {
			if (p.containsKey(k)) {
				paging.put(k, p.get(k));
			}
		}
		JSONObject j = list(accid, "report", action.endsWith("mx") ? notes : rows, paging);
		for (int i = 0; i < cols.length; i++) {
			j.put(cols[i].toLowerCase(), fmt(totals[i]));
		}
		return j;
	}

	/** accid/epid/kind -> the filters its last total...wc call was sent (the list pages reuse them). */
	private final Map<String, Map<String, String>> completionFilters = new HashMap<String, Map<String, String>>();

	/**
	 * Order completion (total/list provorderwc, allotorderwc): the submitted orders' lines (order
	 * dates mindate0..maxdate0) against what the receipts or transfers out loaded from them took
	 * (their dates mindate1..maxdate1): ordered AMOUNT0, done AMOUNT1, left AMOUNT2 and RATEWC,
	 * in all (TOTALAMT0..2) or grouped by the grouplist or hzfs (0 ware, 1 and colour, 2 and size);
	 * the purchase screen reads the grouped amounts with two decimals, the transfer one whole.
	 */
	private JSONObject completion(String action, String accid, Map<String, String> p) throws Exception {
		String x = action.replaceAll("^(total|list)|wc$", "");
		String key = accid + "/" + first(p.get("epid"), p.get("userid")) + "/" + x;
		Map<String, String> q = new LinkedHashMap<String, String>(p);
		if (action.startsWith("total")) {
			completionFilters.put(key, new LinkedHashMap<String, String>(p));
		} else if (completionFilters.containsKey(key)) {
			for (Map.Entry<String, String> e : completionFilters.get(key).entrySet()) {
				if (!q.containsKey(e.getKey())) {
					q.put(e.getKey(), e.getValue());
				}
			}
		}
		String[] byHzfs = { "WAREID,WARENO,WARENAME", "WAREID,WARENO,WARENAME,COLORID,COLORNAME",
				"WAREID,WARENO,WARENAME,COLORID,COLORNAME,SIZEID,SIZENAME" };
		List<String> group = q.containsKey("grouplist") ? fieldlist(q.get("grouplist"))
				: java.util.Arrays.asList(byHzfs[Math.min(2, (int) num(q.get("hzfs")))].split(","));
		Map<String, String> filters = new LinkedHashMap<String, String>(q);
		filters.keySet().removeAll(java.util.Arrays.asList("grouplist", "hzfs", "sortid", "order", "sort", "page", "rows"));
		String to = x.equals("provorder") ? "wareinm" : "allotoutm";
		Map<String, Map<String, String>> groups = new LinkedHashMap<String, Map<String, String>>();
		double[] totals = new double[3];
		for (Map<String, String> line : table(accid, x + "m")) {
			Map<String, String> h = find(table(accid, x + "h"), "NOTENO", line.get("NOTENO"));
			String date = h == null ? "" : str(h.get("NOTEDATE"));
			if (h == null || !"1".equals(h.get("STATETAG")) || !inDates(date, q.get("mindate0"), q.get("maxdate0"))) {
				continue;
			}
			Map<String, String> row = new LinkedHashMap<String, String>(line);
			for (Map<String, String> ref : java.util.Arrays.asList(h, find(table(accid, "warecode"), "WAREID", line.get("WAREID")))) {
				for (Map.Entry<String, String> e : ref == null ? new HashMap<String, String>().entrySet() : ref.entrySet()) {
					if (!row.containsKey(e.getKey())) {
						row.put(e.getKey(), e.getValue());
					}
				}
			}
			row = view(accid, "report", row);
			Map<String, String> type = find(table(accid, "waretype"), "TYPEID", row.get("TYPEID"));
			row.put("FULLNAME", type == null ? "" : first(type.get("FULLNAME"), type.get("TYPENAME")));
			if (!matches(row, filters)) {
				continue;
			}
			double done = 0;
			for (Map<String, String> l : table(accid, to)) {
				Map<String, String> th = find(table(accid, to.substring(0, to.length() - 1) + "h"), "NOTENO", l.get("NOTENO"));
				if (line.get("NOTENO").equals(l.get("ORDERNO")) && str(line.get("WAREID")).equals(l.get("WAREID"))
						&& str(line.get("COLORID")).equals(l.get("COLORID")) && str(line.get("SIZEID")).equals(l.get("SIZEID"))
						&& th != null && "1".equals(th.get("STATETAG")) && inDates(str(th.get("NOTEDATE")), q.get("mindate1"), q.get("maxdate1"))) {
					done += num(l.get("AMOUNT"));
				}
			}
			StringBuilder k = new StringBuilder();
			for (String g : group) {
				k.append(str(row.get(g))).append('\u0001');
			}
			Map<String, String> sum = groups.get(k.toString());
			if (sum == null) {
				sum = new LinkedHashMap<String, String>();
				for (String g : group) {
					sum.put(g, str(row.get(g)));
				}
				sum.put("ROWNUMBER", String.valueOf(groups.size() + 1));
				groups.put(k.toString(), sum);
			}
			double[] add = { num(line.get("AMOUNT")), done, num(line.get("AMOUNT")) - done };
			for (int i = 0; i < 3; i++) {
				double a = num(sum.get("AMOUNT" + i)) + add[i];
				sum.put("AMOUNT" + i, x.equals("provorder") ? String.format("%.2f", a) : fmt(a));
				totals[i] += add[i];
			}
			sum.put("RATEWC", fmt(num(sum.get("AMOUNT0")) == 0 ? 0 : num(sum.get("AMOUNT1")) * 100 / num(sum.get("AMOUNT0"))) + "%");
		}
		if (action.startsWith("total")) {
			JSONObject j = ok("");
			for (int i = 0; i < 3; i++) {
				j.put("TOTALAMT" + i, fmt(totals[i]));
			}
			return j;
		}
		Map<String, String> paging = new LinkedHashMap<String, String>();
		for (String k : new String[] { "page", "rows" }) {
			if (p.containsKey(k)) {
				paging.put(k, p.get(k));
			}
		}
		return list(accid, "report", new ArrayList<Map<String, String>>(groups.values()), paging);
	}

	private static boolean inDates(String date, String min, String max) {
		String d = date.length() >= 10 ? date.substring(0, 10) : date;
		return (str(min).isEmpty() || d.compareTo(min) >= 0) && (str(max).isEmpty() || d.compareTo(max) <= 0);
	}

	/** The ...idlist filters sent (ids split by any separator): the row's id must be among them. */
	private static boolean inLists(Map<String, String> row, Map<String, String> p) {
		for (Map.Entry<String, String> e : p.entrySet()) {
			if (e.getKey().endsWith("idlist") && !str(e.getValue()).replaceAll("[^\\w]", "").isEmpty()) {
				String id = str(row.get(e.getKey().substring(0, e.getKey().length() - 4).toUpperCase()));
				if (!java.util.Arrays.asList(e.getValue().split("[^\\w]+")).contains(id)) {
					return false;
				}
			}
		}
		return true;
	}

	/** What is still owed on a receipt: its lines' money less the allowance and the payments. */
	private double unpaid(String accid, Map<String, String> note) throws Exception {
		double due = num(view(accid, "wareinh", note).get("TOTALCURR")) - num(note.get("PAYCURR0"));
		JSONArray paid = new JSONArray(first(note.get("PAYLIST"), "[]"));
		for (int i = 0; i < paid.length(); i++) {
			due -= num(paid.getJSONObject(i).optString("paycurr"));
		}
		return due;
	}

	/** Whether the ware's own colours (writewarecolor) include the colour. */
	private boolean ownColor(String accid, String wareid, String colorid) {
		for (Map<String, String> l : table(accid, "warecolor")) {
			if (wareid.equals(l.get("WAREID")) && colorid.equals(l.get("COLORID")) && "1".equals(l.get("VALUE"))) {
				return true;
			}
		}
		return false;
	}

	private static Map<String, String> cell(List<Map<String, String>> lines, String noteno, String wareid, String colorid, String sizeid) {
		for (Map<String, String> line : lines) {
			if (noteno.equals(line.get("NOTENO")) && wareid.equals(line.get("WAREID")) && colorid.equals(line.get("COLORID"))
					&& sizeid.equals(line.get("SIZEID"))) {
				return line;
			}
		}
		return null;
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
	private static final Pattern STATE = Pattern.compile("(?:submit(\\w+))|(?:(?!set)(\\w+?h)(cancel|notover|over))|(?:set(\\w+?h)over)");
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
			// Into the note named by noteno when it is there (the screen's open note), else a new one.
			Map<String, String> target = str(p.get("orderno")).isEmpty() ? null : find(table(accid, t[1]), "NOTENO", p.get("noteno"));
			target = target != null ? target : add(accid, t[1], lower(f));
			for (Map<String, String> line : new ArrayList<Map<String, String>>(table(accid, head(t[0]) + "m"))) {
				if (source.get("NOTENO").equals(line.get("NOTENO"))) {
					Map<String, String> copy = new LinkedHashMap<String, String>(line);
					copy.remove("ID");
					copy.put("ORDERNO", source.get("NOTENO"));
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
				if (e.getKey().matches("(AMOUNT|CURR|\\w*AMT|\\w*CURR)") && (!e.getKey().startsWith("TOTAL") || t.endsWith("h"))) {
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
				r.put(f, f.matches("NOUSED|\\w*TAG|\\w*BJ|\\w*AMT|\\w*AMOUNT|\\w*CURR|\\w*NUM") ? "0" : "");
			}
			for (Map.Entry<String, String> e : rows.get(i).entrySet()) {
				r.put(e.getKey(), e.getValue());
			}
			out.put(r);
		}
		JSONObject j = new JSONObject().put("total", rows.size()).put("rows", out);
		if (t.endsWith("h")) {
			j.put("totalamt", "0").put("totalamount", "0").put("totalcurr", "0");
		}
		for (Map.Entry<String, Double> e : sums.entrySet()) {
			String k = e.getKey().equals("AMOUNT") ? "AMT" : e.getKey().replaceFirst("^TOTAL(\\w)", "$1");
			if (k.equals("AMT") && t.endsWith("h")) {
				j.put("totalamount", fmt(e.getValue()));
			}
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
	 * ..., TOHOUSEID TOHOUSENAME), and a note head's TOTALAMT and TOTALCURR summed from its stored lines
	 * (and ISTODAY, 1 for a note of today).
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
		for (String k : new String[] { "TOHOUSE", "FROMHOUSE" }) {
			Map<String, String> house = find(table(accid, "warehouse"), "HOUSEID", stored.get(k + "ID"));
			if (house != null && !row.containsKey(k + "NAME")) {
				row.put(k + "NAME", str(house.get("HOUSENAME")));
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
			row.put("ISTODAY", str(row.get("NOTEDATE")).startsWith(today()) ? "1" : "0");
		}
		return row;
	}

	/**
	 * findbox in any field; mindate/maxdate on NOTEDATE; other fields: names contain, ids equal
	 * (NOUSED and STATETAG 2: all).
	 */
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
			if (have == null || v.isEmpty() || v.equals("-1") || ((k.equals("NOUSED") || k.equals("STATETAG")) && v.equals("2"))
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
