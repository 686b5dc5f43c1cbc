/*
 * Stand-in for the app's own web server, which cannot be had here: a small working replacement over HTTP on
 * 127.0.0.1, kept in memory. It answers the 17 requests that the app sends through Login.fetchServerResponse
 * (GET <server_url><request>?p=<value>&p=<value>..., values in order) in the reply formats the app reads, computing
 * every reply from what earlier requests stored, and serves the members' photos (a plain placeholder image) under
 * /img/. Used by the tests and by StartPeople.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

public class PeopleServer {

	/** Hours that a member must wait before giving the same member another star, or more than STARS_PER_DAY stars. */
	public static final int STAR_LIMIT_HOURS = 24;
	public static final int STARS_PER_DAY = 5;

	public static class Member {
		public String id, email, name, fbId, gender = "", platform = "", language = "", device = "";
		public String btAddress = "", city = "", country = "";
		public double latitude, longitude;
		public boolean online, closed;
		public long joined;
	}

	public static class Star {
		public final Member giver, receiver;
		public final long time;

		Star(Member giver, Member receiver, long time) {
			this.giver = giver;
			this.receiver = receiver;
			this.time = time;
		}
	}

	public final Map<String, Member> members = new LinkedHashMap<String, Member>();
	public final List<Star> stars = new ArrayList<Star>();
	/** The request names in the order they arrived, for the tests to read. */
	public final List<String> requests = new ArrayList<String>();
	/** Added to the clock; tests may move it on. */
	public long clockOffset;
	/** How many of the next requests are answered "empty" (no answer yet); tests set it. */
	public int emptyReplies;
	/** Replies that tests fix for a request name, given instead of the answer; null is answered with an error. */
	public final Map<String, String> fixedReplies = new HashMap<String, String>();

	private final HttpServer http;
	private final String base;
	private int nextId = 1;

	public PeopleServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + port + "/";
		http.createContext("/", this::handle);
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		byte[] body;
		int code = 200;
		if (path.startsWith("img/")) {
			body = photo(path.substring(4));
		} else {
			List<String> values = new ArrayList<String>();
			String query = exchange.getRequestURI().getRawQuery();
			if (query != null) {
				for (String pair : query.split("&")) {
					if (pair.startsWith("p=")) {
						values.add(URLDecoder.decode(pair.substring(2), "UTF-8"));
					}
				}
			}
			String reply;
			synchronized (this) {
				reply = answer(path, values);
			}
			if (reply == null) {
				code = 404;
				reply = "";
			}
			body = reply.getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Answers one request; null for a name that is not one of the app's requests. */
	public String answer(String request, List<String> p) {
		requests.add(request);
		if (fixedReplies.containsKey(request)) {
			return fixedReplies.get(request);
		}
		if (emptyReplies > 0) {
			emptyReplies--;
			return "empty";
		}
		Member me = p.isEmpty() ? null : members.get(p.get(0));
		switch (request) {
		case "register":
			return register(p);
		case "genderupdate":
			for (Member m : members.values()) {
				if (!m.closed && m.fbId.equals(p.get(0))) {
					m.gender = p.get(1);
					return "1";
				}
			}
			return "8";
		case "login":
			me = members.get(p.get(1));
			if (me == null || me.closed || !me.email.equals(p.get(0))) {
				return "0";
			}
			me.online = true;
			me.platform = p.get(4);
			me.language = p.get(6);
			me.btAddress = p.get(9).equals("") ? me.btAddress : p.get(9);
			return "1|" + count(true) + "|" + count(false) + "|" + photoUrl(me) + "|" + profileUrl(me) + "|"
					+ starCount(me) + "|||" + lastEntry();
		case "pingserver":
			if (me == null || me.closed) {
				return "0";
			}
			me.online = true;
			return "1|" + count(true) + "|" + count(false) + "|" + starCount(me) + "|" + photoUrl(me) + "|"
					+ profileUrl(me) + "|" + lastEntry();
		case "logout":
			me = members.get(p.get(1));
			if (me != null) {
				me.online = false;
			}
			return "1";
		case "close_account":
			me = members.get(p.get(1));
			if (me == null || me.closed || !me.email.equals(p.get(0))) {
				return "0";
			}
			me.closed = true;
			me.online = false;
			return "x";
		case "btupdate":
			if (me == null) {
				return "8";
			}
			me.btAddress = p.get(1);
			return "1";
		case "locateuser":
			if (me == null) {
				return "0";
			}
			me.latitude = Double.parseDouble(p.get(1));
			me.longitude = Double.parseDouble(p.get(2));
			me.city = p.get(3);
			me.country = p.get(4);
			return "1";
		case "memberstatus":
			if (me == null) {
				return "8";
			}
			return me.closed ? "1|x" : me.online ? "1|1" : "1|0";
		case "givestar":
			return giveStar(me, members.get(p.get(1)));
		case "starsreceived":
		case "starsgiven":
		case "stars5min":
			return starList(request, me, request.equals("stars5min") ? Integer.parseInt(p.get(1)) : -1);
		case "topstars":
			return topStars(p.get(1));
		case "entries":
			return entries(p.get(1));
		case "thankslist":
			return thanksList();
		case "bluetooth":
			return bluetooth(p.get(0));
		default:
			requests.remove(requests.size() - 1);
			return null;
		}
	}

	private String register(List<String> p) {
		for (Member m : members.values()) {
			if (!m.closed && (m.email.equals(p.get(0)) || m.fbId.equals(p.get(2)))) {
				return "1|" + m.id + "|" + photoUrl(m) + "|" + profileUrl(m) + "|" + starCount(m);
			}
		}
		Member m = new Member();
		m.id = "u" + nextId++;
		m.email = p.get(0);
		m.name = p.get(1);
		m.fbId = p.get(2);
		m.gender = p.get(3).equals("male") || p.get(3).equals("female") ? p.get(3) : "";
		m.platform = p.get(6);
		m.language = p.get(8);
		m.device = p.get(9);
		m.joined = now();
		members.put(m.id, m);
		return "0|" + m.id + "|" + photoUrl(m) + "|" + profileUrl(m) + "|0";
	}

	private String giveStar(Member giver, Member receiver) {
		if (giver == null || receiver == null || receiver.closed) {
			return "8";
		}
		if (giver == receiver) {
			return "0|" + starCount(receiver);
		}
		// "0": already given to this member within the limit; "2|<hours>": all of today's stars used.
		List<Long> waits = new ArrayList<Long>();
		for (Star s : stars) {
			long wait = s.time + STAR_LIMIT_HOURS * 3600000L - now();
			if (s.giver == giver && wait > 0) {
				if (s.receiver == receiver) {
					return "0|" + starCount(receiver);
				}
				waits.add(wait);
			}
		}
		if (waits.size() >= STARS_PER_DAY) {
			return "2|" + (waits.get(waits.size() - STARS_PER_DAY) + 3599999L) / 3600000L;
		}
		stars.add(new Star(giver, receiver, now()));
		return "1|" + starCount(receiver);
	}

	/** P15 records: the other member of each star event, newest first (k newest received for stars5min). */
	private String starList(String request, Member me, int k) {
		if (me == null) {
			return "8";
		}
		StringBuilder reply = new StringBuilder("1");
		int n = 0;
		for (int i = stars.size() - 1; i >= 0 && n != k; i--) {
			Star s = stars.get(i);
			if (request.equals("starsgiven") ? s.giver == me : s.receiver == me) {
				Member other = request.equals("starsgiven") ? s.receiver : s.giver;
				reply.append('!').append(person(other, date(s.time)));
				n++;
			}
		}
		return n == 0 && k < 0 ? "0" : reply.toString();
	}

	private String topStars(String gender) {
		List<Member> top = new ArrayList<Member>();
		for (Member m : members.values()) {
			if (!m.closed && starCount(m) > 0 && (gender.equals("all") || gender.equals(m.gender))) {
				top.add(m);
			}
		}
		top.sort((a, b) -> starCount(b) - starCount(a));
		return people(top.subList(0, Math.min(10, top.size())));
	}

	/** The members who joined after the given UTC date (all of them for " "), newest first; "2" when none. */
	private String entries(String since) {
		long after = Long.MIN_VALUE;
		if (!since.trim().equals("")) {
			try {
				after = format().parse(since).getTime();
			} catch (ParseException e) {
				return "8";
			}
		}
		List<Member> joined = new ArrayList<Member>();
		for (Member m : members.values()) {
			if (m.joined / 1000 * 1000 > after) {
				joined.add(0, m);
			}
		}
		return joined.isEmpty() ? "2" : people(joined);
	}

	/** The app thanks its first members: the ten who registered first and are still here. */
	private String thanksList() {
		List<Member> first = new ArrayList<Member>();
		for (Member m : members.values()) {
			if (!m.closed && first.size() < 10) {
				first.add(m);
			}
		}
		return people(first);
	}

	/** Which of the sent devices ("<own id>*;*<address>*-*<name>*-*<class>*-*<seen>...") belong to members. */
	private String bluetooth(String request) {
		StringBuilder reply = new StringBuilder("1");
		String[] devices = request.split("\\*;\\*");
		for (int i = 1; i < devices.length; i++) {
			String address = devices[i].split("\\*-\\*")[0];
			for (Member m : members.values()) {
				if (!m.closed && !m.btAddress.equals("") && m.btAddress.equalsIgnoreCase(address)) {
					reply.append("*!").append(address).append('|').append(m.city).append('|').append(m.name)
							.append('|').append(m.id).append("||").append(photoUrl(m)).append('|')
							.append(profileUrl(m)).append('|').append(m.gender).append('|').append(starCount(m))
							.append('|').append(m.platform).append("||").append(m.online ? "1" : "0");
				}
			}
		}
		return reply.length() == 1 ? "0" : reply.toString();
	}

	private String people(List<Member> list) {
		if (list.isEmpty()) {
			return "0";
		}
		StringBuilder reply = new StringBuilder("1");
		for (Member m : list) {
			reply.append('!').append(person(m, null));
		}
		return reply.toString();
	}

	/** A P14 record, or a P15 record when a date is given. */
	private String person(Member m, String date) {
		return m.id + "|" + m.name + "|" + photoUrl(m) + "|" + photoUrl(m) + "|" + profileUrl(m) + "|" + m.gender
				+ "|" + (m.closed ? "x" : m.online ? "1" : "0") + "|" + starCount(m) + "|" + m.platform + "|"
				+ m.language + "|" + (date == null ? "" : date + "|") + m.city + "|" + m.country + "|" + m.latitude
				+ "|" + m.longitude;
	}

	public int starCount(Member m) {
		int n = 0;
		for (Star s : stars) {
			if (s.receiver == m) {
				n++;
			}
		}
		return n;
	}

	/** The members still registered that are online, or offline. */
	private int count(boolean online) {
		int n = 0;
		for (Member m : members.values()) {
			n += !m.closed && m.online == online ? 1 : 0;
		}
		return n;
	}

	private String lastEntry() {
		String last = "";
		for (Member m : members.values()) {
			last = m.id;
		}
		return last;
	}

	public String photoUrl(Member m) {
		return base + "img/" + m.id + "n.jpg";
	}

	public String profileUrl(Member m) {
		return base + "profile/" + m.id;
	}

	private long now() {
		return System.currentTimeMillis() + clockOffset;
	}

	private static SimpleDateFormat format() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f;
	}

	private static String date(long time) {
		return format().format(new Date(time));
	}

	/** A plain placeholder photo: a square in the member's colour (pink for women, blue otherwise). */
	private byte[] photo(String file) throws IOException {
		Member m = members.get(file.replaceAll("[nsq]\\.jpg$", ""));
		boolean female = m != null && m.gender.equals("female");
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(female ? new Color(0xEE, 0x88, 0xCD) : new Color(0x15, 0x89, 0xFF));
		graphics.fillRect(0, 0, 100, 100);
		graphics.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
