// Stand-in for the service's SOAP server (AppService.asmx), for runs and tests on this machine.
// It speaks the wire protocol in the project's protocol notes: a SOAP 1.2 envelope whose Body child
// names the action and carries the escaped <MRREQ> request XML; the reply carries {"MRRESP":{...}}
// raw inside <ACTIONResult>. State (balance, senders, payees, beneficiaries, OTPs) starts from
// store.json and lives in memory for the life of the server; the file is never written.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.*;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public final class SoapServer {
    public static final String PATH = "/mRechargewsa/AppService.asmx";
    private static final String STATES_CSV = "src/main/res/raw/states.csv";
    private static final BigDecimal MIN_CHARGE = new BigDecimal("5.00");
    private static final BigDecimal ONE_PERCENT = new BigDecimal("0.01");
    /** Action name -> the REQTYPE its request must carry. */
    private static final Map<String, String> REQTYPES = Map.of(
            "DMRCMN_UPIVerify", "UPIVR", "DMRCMN_GetTransactionCharge", "DMRGTC",
            "DMRCMN_UPITransaction", "UPITR", "DMRCMN_UPICustomerData", "DMRUCD",
            "DMRCMN_CustomerEnroll", "DMRCE", "DMRCMN_CustomerEnrollOTP", "DMRCEOTP",
            "DMRCMN_CustomerSearch", "DMRCS", "DMRCMN_Transaction", "DMRTR");

    private final HttpServer http;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final SecureRandom random = new SecureRandom();
    private final String url;

    // In-memory store. A sender is active when it is in `senders` and not in `enrolOtps`.
    private BigDecimal balance;
    private final JSONObject payees, beneficiaries, senders;
    private final Map<String, String> enrolOtps = new HashMap<>();    // mobile -> pending OTP
    private final Map<String, String> transferOtps = new HashMap<>(); // OTPREF -> OTP
    private final Map<String, Integer> stateIds = stateIds();          // lower-case state name -> id

    private SoapServer(JSONObject store) throws IOException, JSONException {
        balance = new BigDecimal(store.getString("balance"));
        payees = section(store, "payees");
        beneficiaries = section(store, "beneficiaries");
        senders = section(store, "senders");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        url = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private static JSONObject section(JSONObject store, String key) {
        JSONObject o = store.optJSONObject(key);
        return o != null ? o : new JSONObject();
    }

    /** Loads the store, starts listening on a free loopback port and sets {@code stub.server.url}. */
    public static SoapServer start() {
        Path data = Path.of(System.getProperty("stub.server.data", "stubs/stubserver/store.json"));
        try {
            SoapServer server = new SoapServer(new JSONObject(Files.readString(data, StandardCharsets.UTF_8)));
            server.http.start();
            System.setProperty("stub.server.url", server.url);
            return server;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("stub server: cannot start with store " + data.toAbsolutePath(), e);
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        if (url.equals(System.getProperty("stub.server.url"))) System.clearProperty("stub.server.url");
    }

    public String url() { return url; }

    /** The pending enrol OTP of a sender, or null. */
    public synchronized String otpFor(String mobile) { return enrolOtps.get(mobile); }

    /** The OTP kept for a transfer OTPREF, or null. */
    public synchronized String otpForRef(String otpRef) { return transferOtps.get(otpRef); }

    /** The current wallet balance, "%.2f". */
    public synchronized String balance() { return money(balance); }

    // ---------------------------------------------------------------- HTTP and SOAP

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            if (!PATH.equals(ex.getRequestURI().getPath())) { ex.sendResponseHeaders(404, -1); return; }
            if (!"POST".equals(ex.getRequestMethod())) { ex.sendResponseHeaders(405, -1); return; }
            String action = "Unknown";
            Map<String, String> req;
            try {
                Element call = firstChild(bodyOf(parse(new InputSource(new ByteArrayInputStream(body)))));
                action = call.getLocalName() != null ? call.getLocalName() : call.getNodeName();
                req = fields(parse(new InputSource(new StringReader(call.getTextContent()))));
            } catch (Exception e) {
                send(ex, action, reply(1, "Invalid request: cannot be parsed (" + e.getMessage() + ")"));
                return;
            }
            String reqType = REQTYPES.get(action);
            if (reqType == null) send(ex, action, reply(1, "Unknown action " + action));
            else if (!reqType.equals(req.get("REQTYPE"))) send(ex, action, reply(1, "Invalid REQTYPE for " + action));
            else send(ex, action, dispatch(action, req));
        } catch (RuntimeException | JSONException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, String action, JSONObject resp) throws IOException, JSONException {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\">"
                + "<soap:Body><" + action + "Response xmlns=\"http://tempuri.org/\"><" + action + "Result>"
                + new JSONObject().put("MRRESP", resp) + "</" + action + "Result></" + action + "Response></soap:Body></soap:Envelope>";
        byte[] out = xml.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private static Document parse(InputSource in) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        try { f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); } catch (Exception ignored) { }
        DocumentBuilder b = f.newDocumentBuilder();
        b.setErrorHandler(new DefaultHandler()); // fatal errors throw, nothing printed
        return b.parse(in);
    }

    private static Element bodyOf(Document envelope) {
        NodeList bodies = envelope.getElementsByTagNameNS("*", "Body");
        if (bodies.getLength() != 1) throw new IllegalArgumentException("no single SOAP Body");
        return (Element) bodies.item(0);
    }

    private static Element firstChild(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE) return (Element) n;
        throw new IllegalArgumentException("empty SOAP Body");
    }

    /** Child elements of the request root (MRREQ) by tag name, text trimmed. */
    private static Map<String, String> fields(Document request) {
        Map<String, String> m = new HashMap<>();
        for (Node n = request.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE) m.put(n.getNodeName(), n.getTextContent().trim());
        return m;
    }

    // ---------------------------------------------------------------- actions

    private JSONObject dispatch(String action, Map<String, String> r) throws JSONException {
        switch (action) {
            case "DMRCMN_UPIVerify": return upiVerify(r);
            case "DMRCMN_GetTransactionCharge": return transactionCharge(r);
            case "DMRCMN_UPITransaction": return upiTransaction(r);
            case "DMRCMN_UPICustomerData": return upiCustomerData(r);
            case "DMRCMN_CustomerEnroll": return enroll(r);
            case "DMRCMN_CustomerEnrollOTP": return enrollOtp(r);
            case "DMRCMN_CustomerSearch": return customerSearch(r);
            default: return transaction(r);
        }
    }

    private JSONObject upiVerify(Map<String, String> r) throws JSONException {
        String upi = get(r, "UPIID");
        int at = upi.indexOf('@');
        if (at <= 0 || at == upi.length() - 1) return reply(1, "Invalid UPI ID");
        if (payees.has(upi)) return reply(0, "UPI ID verified").put("RNM", payees.getString(upi));
        return reply(0, "Verification request accepted");
    }

    private JSONObject transactionCharge(Map<String, String> r) throws JSONException {
        BigDecimal amt = amount(get(r, "AMT"));
        JSONObject refused = refusal(amt);
        if (refused != null) return refused;
        JSONObject resp = reply(0, money(charge(amt)));
        String rno = get(r, "RNO");
        if (!"0".equals(rno)) {
            if (recipient(get(r, "CM"), rno) == null) return reply(1, "Recipient Not Found");
            String ref;
            do ref = "R" + digits(6); while (transferOtps.containsKey(ref));
            resp.put("OTPREF", ref);
            if ("2".equals(get(r, "SPTP"))) {
                String otp = digits(6);
                transferOtps.put(ref, otp);
                System.out.println("SMS for OTPREF " + ref + ": OTP " + otp);
            }
        }
        return resp;
    }

    private JSONObject upiTransaction(Map<String, String> r) throws JSONException {
        BigDecimal amt = amount(get(r, "AMT"));
        JSONObject refused = refusal(amt);
        if (refused != null) return refused;
        balance = balance.subtract(amt.add(charge(amt)));
        if ("15".equals(get(r, "SPTP"))) {
            beneficiaries.put(get(r, "UPIID"), new JSONObject().put("BAN", get(r, "BADNO")).put("BPN", get(r, "BPNNO"))
                    .put("BAD", get(r, "BADD")).put("BCT", get(r, "BCT")).put("BPC", get(r, "BPCD"))
                    .put("BEM", get(r, "BEML")).put("BSTT", get(r, "BSTT")));
        }
        return reply(0, "Transaction Successful. Txn ID UPI" + digits(10)).put("BALANCE", money(balance));
    }

    private JSONObject upiCustomerData(Map<String, String> r) throws JSONException {
        JSONObject b = beneficiaries.optJSONObject(get(r, "UPIID"));
        if (b == null) return reply(2, "No beneficiary details found");
        JSONObject details = new JSONObject();
        for (String k : new String[]{"BAN", "BPN", "BAD", "BCT", "BPC", "BEM"}) details.put(k, b.optString(k, ""));
        Integer stateId = stateIds.get(b.optString("BSTT", "").trim().toLowerCase(Locale.ROOT));
        if (stateId != null) details.put("BST", stateId.intValue());
        return reply(0, "").put("STMSG", details);
    }

    private JSONObject enroll(Map<String, String> r) throws JSONException {
        String mobile = get(r, "CUSTOMERNO");
        if (!mobile.matches("\\d{10}")) return reply(1, "Invalid Mobile No");
        if (senders.has(mobile)) return reply(1, "Sender Already Registered");
        senders.put(mobile, new JSONObject().put("name", get(r, "FNAME") + " " + get(r, "LNAME"))
                .put("recipients", new JSONArray()));
        if (get(r, "CANO").isEmpty()) {
            String otp = digits(6);
            enrolOtps.put(mobile, otp);
            System.out.println("SMS to " + mobile + ": OTP " + otp);
            return reply(0, "OTP sent to " + mobile).put("OTPREQ", 1);
        }
        return reply(0, "Sender Registered Successfully").put("OTPREQ", 0);
    }

    private JSONObject enrollOtp(Map<String, String> r) throws JSONException {
        String mobile = get(r, "CM"), kept = enrolOtps.get(mobile);
        if (kept == null || !kept.equals(get(r, "OTP"))) return reply(1, "Invalid OTP");
        enrolOtps.remove(mobile);
        return reply(0, "Sender Verified Successfully");
    }

    private JSONObject customerSearch(Map<String, String> r) throws JSONException {
        String mobile = get(r, "CM");
        if (!mobile.matches("\\d{10}")) return reply(1, "Invalid Mobile No");
        JSONObject s = activeSender(mobile);
        if (s == null) return reply(1, "Sender Not Found");
        JSONArray recp = new JSONArray();
        JSONArray list = s.optJSONArray("recipients");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject rc = list.getJSONObject(i);
            recp.put(new JSONObject().put("RNO", rc.optString("RNO")).put("RNM", rc.optString("RNM"))
                    .put("BNK", rc.optString("BNK")).put("ACNO", rc.optString("ACNO")).put("RMOB", rc.optString("RMOB")));
        }
        return reply(0, "Sender Found").put("CUNM", s.optString("name")).put("RECP", recp);
    }

    private JSONObject transaction(Map<String, String> r) throws JSONException {
        String mobile = get(r, "CM");
        JSONObject rc = recipient(mobile, get(r, "RNO"));
        if (rc == null) return reply(1, "Recipient Not Found");
        if ("2".equals(get(r, "SPTP"))) {
            String ref = get(r, "OTPREF"), kept = transferOtps.get(ref);
            if (kept == null || !kept.equals(get(r, "OTP"))) return reply(1, "Invalid OTP");
            transferOtps.remove(ref);
        }
        BigDecimal amt = amount(get(r, "AMT"));
        JSONObject refused = refusal(amt);
        if (refused != null) return refused;
        balance = balance.subtract(amt.add(charge(amt)));
        return reply(0, "Transaction Successful").put("TRNID", digits(10)).put("BANKREFNO", digits(12))
                .put("TRNDATE", LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss")))
                .put("STATUS", "Success").put("CUNM", activeSender(mobile).optString("name"))
                .put("RNM", rc.optString("RNM")).put("ACNO", rc.optString("ACNO")).put("BALANCE", money(balance));
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject reply(int code, String msg) throws JSONException {
        return new JSONObject().put("STCODE", code).put("STMSG", msg);
    }

    private static String get(Map<String, String> r, String tag) { return r.getOrDefault(tag, ""); }

    private JSONObject activeSender(String mobile) {
        return enrolOtps.containsKey(mobile) ? null : senders.optJSONObject(mobile);
    }

    private JSONObject recipient(String mobile, String rno) throws JSONException {
        JSONObject s = activeSender(mobile);
        JSONArray list = s == null ? null : s.optJSONArray("recipients");
        for (int i = 0; list != null && i < list.length(); i++)
            if (list.getJSONObject(i).optString("RNO").equals(rno)) return list.getJSONObject(i);
        return null;
    }

    /** A positive amount, or null when the text is not one. */
    private static BigDecimal amount(String text) {
        try {
            BigDecimal a = new BigDecimal(text);
            return a.signum() > 0 ? a : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The refusal of an amount that is not positive, or not covered with its charge by the balance; null when payable. */
    private JSONObject refusal(BigDecimal amt) throws JSONException {
        if (amt == null) return reply(1, "Invalid Amount");
        if (amt.add(charge(amt)).compareTo(balance) > 0) return reply(1, "Insufficient Balance");
        return null;
    }

    /** max(5.00, 1% of the amount), rounded to 2 decimals. */
    private static BigDecimal charge(BigDecimal amt) {
        return amt.multiply(ONE_PERCENT).setScale(2, RoundingMode.HALF_UP).max(MIN_CHARGE);
    }

    private static String money(BigDecimal v) { return String.format(Locale.ROOT, "%.2f", v); }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) sb.append((char) ('0' + random.nextInt(10)));
        return sb.toString();
    }

    /** The numeric ids of the states by lower-case name, from states.csv (lines id,code,name). */
    private static Map<String, Integer> stateIds() {
        Map<String, Integer> ids = new HashMap<>();
        try {
            for (String line : Files.readAllLines(Path.of(STATES_CSV), StandardCharsets.UTF_8)) {
                String[] p = line.split(",", 3);
                if (p.length == 3 && p[0].trim().matches("\\d+")) {
                    ids.put(p[2].trim().replace("\"", "").toLowerCase(Locale.ROOT), Integer.valueOf(p[0].trim()));
                }
            }
        } catch (IOException e) {
            System.out.println("stub server: cannot read " + STATES_CSV + ": " + e);
        }
        return ids;
    }
}
