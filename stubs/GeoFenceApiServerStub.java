// Stand-in for the geofence API server, which can't be had here: a small working replacement that
// serves SearchNotifyConditionList.php and SearchAreaInfoList.php from the files of a data folder.
// Start: java stubs/GeoFenceApiServerStub.java PORT DATA_DIR   (it listens on 127.0.0.1)
//
// DATA_DIR holds clients.properties (clientid=secret), conditions.xml and areas.xml: <record>
// elements, each naming its clientid, in the form the answer carries them.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GeoFenceApiServerStub {

	public static final String CONDITION_PATH = "/mlp/v1_0/request/SearchNotifyConditionList.php";
	public static final String AREA_PATH = "/mlp/v1_0/request/SearchAreaInfoList.php";

	private static final Pattern OAUTH_PAIR = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	private final File mDataDir;
	private final HttpServer mServer;

	/**
	 * @param port 0 for any free port
	 * @param dataDir the folder with clients.properties, conditions.xml and areas.xml
	 */
	public GeoFenceApiServerStub(int port, File dataDir) throws IOException {
		mDataDir = dataDir;
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext(CONDITION_PATH, exchange -> answer(exchange, "conditions.xml"));
		mServer.createContext(AREA_PATH, exchange -> answer(exchange, "areas.xml"));
	}

	public static void main(String[] args) throws IOException {
		GeoFenceApiServerStub server = new GeoFenceApiServerStub(Integer.parseInt(args[0]), new File(args[1]));
		server.start();
		System.out.println("geofence API stand-in on http://127.0.0.1:" + server.getPort() + " serving " + args[1]);
	}

	public void start() {
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	private void answer(HttpExchange exchange, String recordFile) throws IOException {
		try {
			if (!"POST".equals(exchange.getRequestMethod())) {
				send(exchange, 405, "");
				return;
			}
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, String> form = parseForm(body);
			String clientId = form.get("clientid");
			Properties clients = new Properties();
			try (Reader in = new InputStreamReader(new FileInputStream(new File(mDataDir, "clients.properties")), StandardCharsets.UTF_8)) {
				clients.load(in);
			}
			String secret = clientId == null ? null : clients.getProperty(clientId);
			if (secret == null || ("oauth".equals(form.get("auth_type")) && !signatureHolds(exchange, form, secret))) {
				send(exchange, 401, "");
				return;
			}
			List<Element> mine = new ArrayList<Element>();
			for (Element record : readRecords(new File(mDataDir, recordFile))) {
				if (clientId.equals(childText(record, "clientid"))) {
					mine.add(record);
				}
			}
			int offset = Integer.parseInt(form.getOrDefault("offset", "1"));
			int limit = Integer.parseInt(form.getOrDefault("limit", "1000"));
			int from = Math.min(Math.max(offset, 1) - 1, mine.size());
			List<Element> page = mine.subList(from, Math.min(from + limit, mine.size()));

			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><status>");
			xml.append("<returnCode>0</returnCode><recCount>").append(page.size()).append("</recCount>");
			xml.append("<hitCount>").append(mine.size()).append("</hitCount></status><result>");
			for (Element record : page) {
				xml.append("\n  <record>");
				for (Node child = record.getFirstChild(); child != null; child = child.getNextSibling()) {
					if (child instanceof Element) {
						String name = child.getNodeName();
						xml.append("\n    <").append(name).append('>').append(escape(child.getTextContent().trim()))
								.append("</").append(name).append('>');
					}
				}
				xml.append("\n  </record>");
			}
			xml.append("\n</result></response>");
			send(exchange, 200, xml.toString());
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "");
		}
	}

	/**
	 * The signature the client makes: HMAC-SHA1 keyed by secret + "&" over POST, the URL it used and
	 * its sorted parameters with the oauth_* ones, Base64, URL-encoded in the header.
	 */
	private static boolean signatureHolds(HttpExchange exchange, Map<String, String> form, String secret) throws Exception {
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header == null || !header.startsWith("OAuth ")) {
			return false;
		}
		Map<String, String> oauth = new LinkedHashMap<String, String>();
		Matcher m = OAUTH_PAIR.matcher(header);
		while (m.find()) {
			oauth.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
		}
		String signature = oauth.remove("oauth_signature");
		if (signature == null) {
			return false;
		}
		List<String> pairs = new ArrayList<String>();
		for (Map<String, String> params : List.of(form, oauth)) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				pairs.add(e.getKey() + "=" + URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		}
		Collections.sort(pairs);
		String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getRawPath();
		String base = "POST&" + URLEncoder.encode(url, "UTF-8") + "&" + URLEncoder.encode(String.join("&", pairs), "UTF-8");
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec((secret + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		String expected = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
		return expected.equals(signature);
	}

	private static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static List<Element> readRecords(File file) throws Exception {
		List<Element> records = new ArrayList<Element>();
		if (!file.exists()) {
			return records;
		}
		try (InputStream in = new FileInputStream(file)) {
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("record");
			for (int i = 0; i < nodes.getLength(); i++) {
				records.add((Element) nodes.item(i));
			}
		}
		return records;
	}

	private static String childText(Element record, String name) {
		NodeList nodes = record.getElementsByTagName(name);
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : null;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
