/*
 * StandInServer: a stand-in, not the real servers. It replaces, for local runs and tests,
 * the two servers the app calls and that can't be reached here:
 *  - the account server (the fixed IP in the code; /app/... and /hongTaoCase/...), with
 *    accounts and SMS codes kept in memory for the life of the process;
 *  - the quote server pull.api.fxgold.com (/realtime/products, /api/h, /api/r), as a simulated
 *    market: every price is a smooth function of the code and the clock, no canned answers.
 * The app reaches it through the JVM proxy setting (http.proxyHost/http.proxyPort), so request
 * lines carry the full URL; routing is by path only. Plain JDK, Java 17.
 * Run alone: java stubs/standin/StandInServer.java 8090    In tests: StandInServer.start(0).
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {
	/** phone → Base64 password as received (trimmed) */
	public final Map<String, String> accounts = new ConcurrentHashMap<>();
	/** phone → last code "sent" by SMS */
	public final Map<String, String> codes = new ConcurrentHashMap<>();
	/** path?query as the request line gives it → how many times it was asked for */
	public final Map<String, Integer> hits = new ConcurrentHashMap<>();
	private final ServerSocket server;

	private StandInServer(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	public static StandInServer start(int port) {
		try {
			StandInServer s = new StandInServer(port);
			Thread t = new Thread(s::acceptLoop, "standin-accept");
			t.setDaemon(true);
			t.start();
			return s;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException ignored) {
		}
	}

	public static void main(String[] args) throws InterruptedException {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("StandInServer (stand-in, not the real servers) on port " + s.getPort());
		Thread.currentThread().join();
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket c = server.accept();
				Thread t = new Thread(() -> handle(c), "standin-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void handle(Socket c) {
		try (c) {
			c.setSoTimeout(15000);
			InputStream in = c.getInputStream();
			String line = readLine(in);
			if (line == null) return;
			for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
				// headers ignored
			}
			String[] parts = line.trim().split(" ");
			String target = parts.length > 1 ? parts[1] : "/";
			int scheme = target.indexOf("://");
			if (scheme >= 0) { // absolute form (proxy): drop scheme and host
				int slash = target.indexOf('/', scheme + 3);
				target = slash < 0 ? "/" : target.substring(slash);
			}
			hits.merge(target, 1, Integer::sum);
			int q = target.indexOf('?');
			String path = q < 0 ? target : target.substring(0, q);
			Map<String, String> raw = new HashMap<>();
			if (q >= 0) {
				for (String kv : target.substring(q + 1).split("&")) {
					int e = kv.indexOf('=');
					if (e > 0) raw.put(decode(kv.substring(0, e)), kv.substring(e + 1));
					else if (!kv.isEmpty()) raw.put(decode(kv), "");
				}
			}
			String body = route(path, raw);
			byte[] b = (body == null ? "{\"error\":\"not found\"}" : body).getBytes(StandardCharsets.UTF_8);
			String head = (body == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK")
					+ "\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: " + b.length
					+ "\r\nConnection: close\r\n\r\n";
			OutputStream out = c.getOutputStream();
			out.write(head.getBytes(StandardCharsets.US_ASCII));
			out.write(b);
			out.flush();
		} catch (IOException | RuntimeException e) {
			// connection dropped or bad request: nothing to answer
		}
	}

	/** one line as UTF-8 bytes, without CR/LF; null at end of stream */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1 && b != '\n') buf.write(b);
		if (b == -1 && buf.size() == 0) return null;
		String s = buf.toString(StandardCharsets.UTF_8);
		return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
	}

	/** percent-decode as UTF-8; a literal '+' is a space, as in a form-encoded query; trimmed */
	static String decode(String s) {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
					&& Character.digit(s.charAt(i + 2), 16) >= 0) {
				buf.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (ch == '+') {
				buf.write(' ');
			} else {
				buf.writeBytes(String.valueOf(ch).getBytes(StandardCharsets.UTF_8));
			}
		}
		return buf.toString(StandardCharsets.UTF_8).trim();
	}

	private String route(String path, Map<String, String> raw) {
		Map<String, String> p = new HashMap<>();
		raw.forEach((k, v) -> p.put(k, decode(v)));
		String phone = p.getOrDefault("phone", ""), pw = p.getOrDefault("password", "");
		switch (path) {
		case "/app/checkphone":
		case "/hongTaoCase/checkphone":
			return data(accounts.containsKey(phone) ? "0" : "1");
		case "/app/checkcode":
			codes.put(phone, p.getOrDefault("code", ""));
			System.out.println("code for " + phone + ": " + p.get("code"));
			return data("1");
		case "/app/regios":
			return data(!phone.isEmpty() && accounts.putIfAbsent(phone, pw) == null ? "1" : "0");
		case "/hongTaoCase/loginios":
			return data(!pw.isEmpty() && pw.equals(accounts.get(phone)) ? "1" : "0");
		case "/app/modpw":
			return data(accounts.replace(phone, pw) != null ? "1" : "0");
		case "/realtime/products": {
			StringBuilder sb = new StringBuilder("[");
			for (String code : raw.getOrDefault("codes", "").split(",")) {
				if (code.isEmpty()) continue;
				if (sb.length() > 1) sb.append(',');
				sb.append(quote(decode(code), System.currentTimeMillis()));
			}
			return sb.append(']').toString();
		}
		case "/api/h":
			return bars(p.getOrDefault("product", ""), p.get("period"), p.get("from"), p.get("to"));
		case "/api/r": {
			String code = p.getOrDefault("products", "");
			long now = System.currentTimeMillis(), start = now / 60000 * 60000;
			double[] b = bar(code, start, now);
			return "[{\"code\":" + str(code) + ",\"open\":" + num(b[0]) + ",\"high\":" + num(b[1]) + ",\"low\":"
					+ num(b[2]) + ",\"close\":" + num(b[3]) + ",\"price\":" + num(b[3]) + ",\"time\":" + start + "}]";
		}
		default:
			return null;
		}
	}

	private static String data(String v) {
		return "{\"data\":" + str(v) + "}";
	}

	// ---- simulated market ----

	/** code-derived number in [0,1) */
	private static double u(String code, int i) {
		long z = code.hashCode() * 0x9E3779B97F4A7C15L + (i + 1) * 0xBF58476D1CE4E5B9L;
		z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
		z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
		return ((z ^ (z >>> 31)) >>> 11) * 0x1.0p-53;
	}

	private static final double[] PERIODS = { 400 * 86400, 5 * 86400, 6 * 3600, 83 * 60, 7 * 60, 29 };
	private static final double[] AMPS = { 0.12, 0.04, 0.025, 0.01, 0.003, 0.0012 };

	/** the simulated price of a code at a time: a base from the code times a sum of slow and fast waves */
	public static double price(String code, long timeMillis) {
		double base = Math.exp(u(code, 0) * Math.log(5000)), t = timeMillis / 1000.0, f = 1;
		for (int i = 0; i < PERIODS.length; i++) {
			double period = PERIODS[i] * (0.8 + 0.4 * u(code, 10 + i));
			f += AMPS[i] * Math.sin(2 * Math.PI * t / period + 2 * Math.PI * u(code, 20 + i));
		}
		return base * f;
	}

	/** open, high, low, close over [start, end], high/low from at most 60 samples plus open and close */
	private static double[] bar(String code, long start, long end) {
		double o = price(code, start), c = price(code, end), hi = Math.max(o, c), lo = Math.min(o, c);
		for (int i = 1; i < 60; i++) {
			double v = price(code, start + (end - start) * i / 60);
			hi = Math.max(hi, v);
			lo = Math.min(lo, v);
		}
		return new double[] { o, hi, lo, c };
	}

	private static String quote(String code, long now) {
		long dayStart = now / 86400000L * 86400000L;
		double pre = round(price(code, dayStart)), p = round(price(code, now)), hi = Math.max(pre, p), lo = Math.min(pre, p);
		for (int i = 1; i < 300; i++) {
			double v = price(code, dayStart + (now - dayStart) * i / 300);
			hi = Math.max(hi, v);
			lo = Math.min(lo, v);
		}
		// open = preClose = price at the start of the UTC day
		return "{\"code\":" + str(code) + ",\"price\":" + num(p) + ",\"open\":" + num(pre) + ",\"high\":" + num(hi)
				+ ",\"low\":" + num(lo) + ",\"preClose\":" + num(pre) + ",\"change\":" + num(p - pre)
				+ ",\"changeRatio\":" + num((p - pre) / pre) + ",\"time\":" + now + "}";
	}

	private static String bars(String code, String period, String from, String to) {
		long min = 60000L, len;
		switch (period == null ? "" : period) {
		case "2": len = 5 * min; break;
		case "3": len = 15 * min; break;
		case "4": len = 30 * min; break;
		case "5": len = 60 * min; break;
		case "7": len = 1440 * min; break;
		case "8": len = 7 * 1440 * min; break;
		case "9": len = 30 * 1440 * min; break;
		case "10": len = 365 * 1440 * min; break;
		default: len = min;
		}
		long now = System.currentTimeMillis(), last, first;
		try {
			last = Math.floorDiv(Math.min(Long.parseLong(to), now), len) * len;
			first = Math.floorDiv(Long.parseLong(from), len) * len;
		} catch (RuntimeException e) { // missing/invalid: the last 60 bars up to now
			last = now / len * len;
			first = last - 59 * len;
		}
		first = Math.max(Math.max(first, last - 499 * len), 0); // at most 500 bars, the newest; none before 1970
		StringBuilder sb = new StringBuilder("[");
		for (long s = first; s <= last; s += len) {
			double[] b = bar(code, s, Math.min(s + len, now));
			if (sb.length() > 1) sb.append(',');
			sb.append("{\"open\":").append(num(b[0])).append(",\"high\":").append(num(b[1])).append(",\"low\":")
					.append(num(b[2])).append(",\"close\":").append(num(b[3])).append(",\"time\":").append(s).append('}');
		}
		return sb.append(']').toString();
	}

	private static double round(double v) {
		return Math.round(v * 1e4) / 1e4;
	}

	private static String num(double v) {
		return BigDecimal.valueOf(v).setScale(4, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	private static String str(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : s.toCharArray()) {
			if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
			else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
			else sb.append(ch);
		}
		return sb.append('"').toString();
	}
}
