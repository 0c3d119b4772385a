// Stand-in for the multi-value application server that drives the client: a plain TCP server on 127.0.0.1
// that speaks the client's wire protocol (4-byte length framing, ISO-8859-1, marks U+00F8..U+00FE) and
// serves users, a menu, screens and the reply to every request from a plain-text data file
// (appserver.txt beside this file; its first lines describe the format).
//   java -cp <classes> appserver.AppServer <port> [dataFile] [uploadDir]
// dataFile defaults to the class-path resource appserver/appserver.txt, else stubs/appserver/appserver.txt;
// uploadDir (where uploaded files are stored) defaults to <java.io.tmpdir>/appserver-uploads.
// Login: "ip~user~password~version" on <port> is checked against the data file; a refusal is
// "Err<VM><VM>Invalid user or password", a good login is handed off to a new sub-port ("<ESC>SP<port>;")
// where the client sends "Login". Each connection runs on its own thread.
package appserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class AppServer implements Runnable {

	static final char AM = '\u00fe', VM = '\u00fd', SVM = '\u00fc', TM = '\u00fb', NL = '\u00f9', SB = '\u00f8', ESC = '\u001b';
	static final String AMS = String.valueOf(AM), VMS = String.valueOf(VM), SVMS = String.valueOf(SVM);
	// Readable escapes used in the data file, in the order of the marks they stand for.
	static final String ESCAPES = "@|\\{}`";
	static final String MARKS = "" + AM + VM + SVM + TM + SB + NL;
	static final int PAGE = 20, PAGED_ROWS = 200; // paged grids: rows per Grid.Refresh.Request, last row
	// Template variables, matched by name after a '$' (see the data file).
	static final String[] VARS = {"VALUE", "CODE", "FOCUS", "GRID", "ROW", "COL", "USER", "DATE", "TIME", "FILE", "SIZE", "PORT", "UPLOADS", "IMAGES", "NL"};

	static Map<String, String[]> users = new HashMap<String, String[]>(); // name -> {password, "local" or ""}
	static List<String> menuItems = new ArrayList<String>(); // MenuLoad items, marks in place
	static Map<String, String> rules = new LinkedHashMap<String, String>(); // "kind key" -> value (marks decoded but in field rules)
	static File uploadDir;

	private final Socket socket;
	private DataInputStream in;
	private DataOutputStream out;
	private String user; // null on the login port
	private boolean open = true;
	private final Map<String, String> values = new HashMap<String, String>(); // accepted field values by name
	private final Map<String, Integer> nextRow = new HashMap<String, Integer>(); // "code grid" -> next paged row
	private ByteArrayOutputStream upload = null; // the parts of an upload so far

	AppServer(Socket socket, String user) {
		this.socket = socket;
		this.user = user;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: java appserver.AppServer <port> [dataFile] [uploadDir]");
			System.exit(2);
		}
		InputStream data = args.length > 1 ? new FileInputStream(args[1]) : AppServer.class.getResourceAsStream("appserver.txt");
		if (data == null)
			data = new FileInputStream("stubs/appserver/appserver.txt");
		load(new BufferedReader(new InputStreamReader(data, StandardCharsets.ISO_8859_1)));
		uploadDir = new File(args.length > 2 ? args[2] : new File(System.getProperty("java.io.tmpdir"), "appserver-uploads").getPath());
		uploadDir.mkdirs();
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("Application server on 127.0.0.1:" + server.getLocalPort() + ", " + users.size() + " users, "
				+ menuItems.size() + " menu items, " + rules.size() + " rules; uploads go to " + uploadDir.getAbsolutePath());
		while (true)
			new Thread(new AppServer(server.accept(), null)).start();
	}

	// Reads the data file: '#' lines are comments, a line starting with white space continues the line
	// before (joined with nothing between), marks are written with the escapes in ESCAPES (not in field rules).
	static void load(BufferedReader reader) throws IOException {
		List<String> lines = new ArrayList<String>();
		String line;
		while ((line = reader.readLine()) != null) {
			if (line.trim().equals("") || line.startsWith("#"))
				continue;
			if (Character.isWhitespace(line.charAt(0)) && !lines.isEmpty())
				lines.set(lines.size() - 1, lines.get(lines.size() - 1) + line.trim());
			else
				lines.add(line.trim());
		}
		reader.close();
		int[] path = new int[8];
		int[] count = new int[9];
		for (String l : lines) {
			String[] w = l.split(" +", 5);
			if (w[0].equals("user")) {
				users.put(w[1], new String[] {w[2], w.length > 3 ? w[3] : ""});
			} else if (w[0].equals("menu")) {
				// menu <level> <type> <cmd> <description>: positions are counted in file order
				int level = Integer.parseInt(w[1]);
				String item = w[4] + SVM + w[2] + SVM + w[3];
				for (int i = 0; i < level; i++)
					item += SVM + String.valueOf(path[i]);
				item += SVM + String.valueOf(count[level]);
				path[level] = count[level]++;
				Arrays.fill(count, level + 1, count.length, 0);
				menuItems.add(item);
			} else {
				int eq = l.indexOf(" = ");
				if (eq < 0)
					throw new IOException("Data file line without ' = ': " + l);
				String value = l.substring(eq + 3);
				rules.put(l.substring(0, eq).trim().replaceAll(" +", " "), w[0].equals("field") ? value : decode(value));
			}
		}
	}

	// The escapes of the data file (also used in the built-in replies) turned into marks.
	static String decode(String text) {
		for (int i = 0; i < ESCAPES.length(); i++)
			text = text.replace(ESCAPES.charAt(i), MARKS.charAt(i));
		return text;
	}

	public void run() {
		try {
			socket.setTcpNoDelay(true);
			in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			String msg;
			while (open && (msg = read()) != null) {
				if (user == null)
					login(msg);
				else
					serve(msg);
			}
		} catch (IOException exc) {
			log("connection ended: " + exc.getMessage());
		} finally {
			try {
				socket.close();
			} catch (IOException exc) {
			}
		}
	}

	// The login port: "ip~user~password~version" -> refusal, or a hand-off to a sub-port for this user.
	private void login(String msg) throws IOException {
		String[] p = msg.split("~", -1);
		String[] u = p.length >= 4 ? users.get(p[1]) : null;
		if (u == null || !u[0].equals(p[2])) {
			write("Err" + VM + VM + "Invalid user or password");
			return;
		}
		write(String.valueOf(ESC) + "SP" + openSubPort(p[1]) + ";");
	}

	// Opens a listening port on 127.0.0.1 for one connection of this user (60 s to connect).
	static int openSubPort(final String user) throws IOException {
		final ServerSocket sub = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		sub.setSoTimeout(60000);
		new Thread(new Runnable() {
			public void run() {
				try {
					Socket s = sub.accept();
					new Thread(new AppServer(s, user)).start();
				} catch (IOException exc) {
					System.out.println("sub-port " + sub.getLocalPort() + " not used: " + exc.getMessage());
				} finally {
					try {
						sub.close();
					} catch (IOException exc) {
					}
				}
			}
		}).start();
		return sub.getLocalPort();
	}

	// Answers one message and sends what follows it: the batches after a Display/Status batch are pushed
	// (an empty one when none is left), a Transfer.Control hands the link to the terminal session.
	private void serve(String msg) throws IOException {
		List<String> batches;
		try {
			batches = answer(msg);
		} catch (Exception exc) {
			batches = one("Err" + VM + field(msg.split(AMS, -1)[0].split(VMS, -1), 1) + VM + "Server error: " + exc);
		}
		for (int i = 0; i < batches.size(); i++) {
			String batch = batches.get(i);
			write(batch);
			if (batch.equals("Logoff")) {
				open = false;
				return;
			}
			if (hasInstruction(batch, "Transfer.Control"))
				terminal();
			if (listenFlag(batch) != 1) {
				if (i + 1 < batches.size())
					log("dropped " + (batches.size() - i - 1) + " batch(es) after one that does not keep the client listening");
				return;
			}
			if (i + 1 == batches.size())
				write("");
			else
				pause(700);
		}
	}

	// A message holds one or more requests joined by AM (an upload part is taken whole). A refused
	// field stops the rest, so a Button behind it is not run.
	private List<String> answer(String msg) throws Exception {
		String[] requests = msg.startsWith("Transfer" + VM) ? new String[] {msg} : msg.split(AMS, -1);
		String first = "";
		List<String> pushed = new ArrayList<String>();
		for (int i = 0; i < requests.length; i++) {
			List<String> r = request(requests[i].split(VMS, -1));
			first = join(first, r.get(0));
			pushed.addAll(r.subList(1, r.size()));
			if (r.get(0).startsWith("Err"))
				break;
		}
		pushed.add(0, first);
		return pushed;
	}

	private List<String> request(String[] f) throws Exception {
		String cmd = f[0], code = field(f, 1);
		Map<String, String> v = new HashMap<String, String>();
		v.put("CODE", code);
		if (cmd.equals("Login"))
			return one("local".equals(users.get(user)[1]) ? "Menu.Local" : "Client.Info.Request");
		if (cmd.equals("Client.Info")) {
			String[] os = field(f, 4).split(SVMS, -1);
			return one(menuLoad() + AM + "SessHdg" + VM + VM + user + " on " + os[0] + AM + "SessAcc" + VM + VM
					+ "DEMO" + AM + "SessDate" + VM + VM + now("dd MMM yyyy"));
		}
		if (cmd.equals("Menu.Local.Fail"))
			return one(menuLoad());
		if (cmd.equals("Logoff"))
			return one("Logoff");
		if (cmd.equals("Field"))
			return fieldReply(f, v);
		if (cmd.equals("Default"))
			return defaultReply(f, v);
		if (cmd.equals("Transfer"))
			return transfer(f, v);
		if (cmd.equals("Grid.Refresh.Request"))
			return one(page(code, f[2], Integer.parseInt(f[3]), PAGE));
		if (cmd.equals("Grid.InsertRows.Request") || cmd.equals("Grid.DeleteRows.Request"))
			return one(cmd.replace("Request", "Confirm") + VM + code + VM + f[2] + VM + f[3]);
		if (cmd.equals("ScreenExit")) // Esc before the first field: always allowed
			return one("ScreenExit.Confirm" + VM + code);

		// The rest may be overridden by an "on <request> <key>" rule.
		String key = code;
		if (cmd.equals("MenuRun")) {
			key = f[3].split(SVMS, -1)[0];
			v.put("VALUE", key);
		} else if (cmd.equals("Button")) {
			String[] focus = pad(field(f, 3).split(SVMS, -1), 3);
			v.put("VALUE", f.length > 4 ? f[f.length - 1] : "");
			v.put("FOCUS", field(f, 3));
			v.put("GRID", focus[1].equals("") ? "" : focus[0]);
			v.put("COL", focus[1]);
			v.put("ROW", focus[2]);
			key = code + " " + f[2];
			if (rules.containsKey("on Button " + key + " " + focus[0]))
				key += " " + focus[0];
		} else if (cmd.startsWith("Grid.") || cmd.startsWith("Server.Grid.")) {
			String[] cell = pad(field(f, 3).split(SVMS, -1), 2);
			v.put("GRID", field(f, 2));
			v.put("VALUE", field(f, 3));
			v.put("COL", cell[0]);
			v.put("ROW", cell[1]);
			key = code + " " + field(f, 2);
		} else {
			v.put("VALUE", field(f, 2));
		}
		if (cmd.equals("Answer") && field(f, 2).equals("X"))
			return reply("Status|$CODE|The question was cancelled", v);
		String rule = rules.get("on " + cmd + " " + key);
		if (rule != null)
			return reply(rule, v);

		if (cmd.equals("MenuRun"))
			return reply("Err||There is no program called $VALUE", v);
		if (cmd.equals("Button"))
			return button(f[2], v);
		if (cmd.equals("ScreenFile"))
			return screenFile(code);
		if (cmd.equals("ScreenFileEsc"))
			return one("ScreenFile.Confirm" + VM + code);
		if (cmd.equals("Answer"))
			return reply("Message|M.ANSWER|You answered: $VALUE", v);
		if (cmd.equals("ColourChooser.Closed"))
			return reply("Message|M.COLOUR|You chose the colour $VALUE", v);
		if (cmd.equals("UrlSaveDone"))
			return reply("Message|M.URLSAVE|File sent: $VALUE", v);
		if (cmd.equals("UrlRetrieveDone"))
			return reply("Status|$CODE|The browser was asked to show the page", v);
		if (cmd.equals("GenSheetRet"))
			return reply("Status|$CODE|The spreadsheet was made on your machine", v);
		if (cmd.equals("ClientPaste.Closed"))
			return reply("Status|$CODE|Nothing was pasted", v);
		if (cmd.equals("Grid.Select.Request"))
			return reply("Status|$CODE|Row $ROW of $GRID selected (column $COL)", v);
		if (cmd.startsWith("Server.Grid."))
			return one("Status" + VM + code + VM + cmd.substring(12) + ": " + v.get("ROW") + " row(s) from row " + v.get("COL") + " of " + v.get("GRID"));
		if (cmd.equals("Screen.Closed"))
			return one("");
		if (cmd.equals("ScreenLoad.Failure")) {
			log("the client could not build screen " + code);
			return one("");
		}
		return one("Err" + VM + code + VM + "This server has no answer for " + cmd);
	}

	// Field<VM>code<VM>name<SVM>old<SVM>new[<SVM>col<SVM>row]<VM>target[<VM>followUp[<VM>M]]
	private List<String> fieldReply(String[] f, Map<String, String> v) throws Exception {
		String code = f[1];
		String[] p = pad(f[2].split(SVMS, -1), 5);
		String[] target = pad(field(f, 3).split(SVMS, -1), 3);
		boolean cell = !p[3].equals("");
		String name = cell ? p[0] + ":" + p[3] : p[0];
		v.put("VALUE", p[2]);
		v.put("GRID", cell ? p[0] : "");
		v.put("COL", p[3]);
		v.put("ROW", p[4]);
		String error = check(rules.get("field " + code + " " + name), p[2]);
		if (error != null) {
			if (!cell)
				return one("Err" + VM + code + VM + "Field " + p[0] + " " + error);
			return one("ErrStatus" + VM + code + VM + "Column " + p[3] + " of " + p[0] + " " + error + VM + "1" + VM + VM
					+ p[0] + SVM + p[3] + SVM + p[4]);
		}
		values.put(cell ? name + ":" + p[4] : name, p[2]);
		String valid = "Field.Valid" + VM + code + VM + target[0] + VM + target[1] + VM + target[2] + VM + p[2];
		if (!field(f, 4).equals(""))
			valid += VM + f[4];
		String rule = rules.get("on Field " + code + " " + name);
		if (rule == null)
			return one(valid);
		List<String> r = reply(rule, v);
		r.set(0, join(valid, r.get(0)));
		return r;
	}

	// A field rule: words "required" and "numeric", then "list a,b,c" or "match <regex>" to the end.
	static String check(String rule, String value) {
		if (rule == null)
			return null;
		String words = rule, list = null, match = null;
		if (rule.indexOf("list ") >= 0) {
			list = rule.substring(rule.indexOf("list ") + 5);
			words = rule.substring(0, rule.indexOf("list "));
		} else if (rule.indexOf("match ") >= 0) {
			match = rule.substring(rule.indexOf("match ") + 6);
			words = rule.substring(0, rule.indexOf("match "));
		}
		String text = value.trim();
		if (text.equals(""))
			return words.contains("required") ? "is required" : null;
		if (words.contains("numeric") && !text.matches("-?[0-9]+([.,][0-9]+)?"))
			return "must be a number";
		if (list != null && !Arrays.asList(list.split(",")).contains(text))
			return "must be one of: " + list;
		if (match != null && !text.matches(match))
			return "is not in the right form";
		return null;
	}

	// Default<VM>code<VM>name<SVM>value[<SVM>col<SVM>row][<VM>followUp] -> Default.Reply naming the same control
	private List<String> defaultReply(String[] f, Map<String, String> v) throws Exception {
		String[] p = pad(f[2].split(SVMS, -1), 4);
		String name = p[2].equals("") ? p[0] : p[0] + ":" + p[2];
		v.put("VALUE", p[1]);
		v.put("COL", p[2]);
		v.put("ROW", p[3]);
		String rule = rules.get("default " + f[1] + " " + name);
		String value = rule == null ? p[1] : fill(rule, v);
		String r = "Default.Reply" + VM + f[1] + VM + p[0] + SVM + value + (p[2].equals("") ? "" : SVM + p[2] + SVM + p[3]);
		if (!field(f, 3).equals(""))
			r += VM + f[3];
		return one(r);
	}

	// Buttons without a rule: toolbar and function-key commands the server knows by name.
	private List<String> button(String command, Map<String, String> v) throws Exception {
		String code = v.get("CODE"), grid = v.get("GRID");
		if (command.equals("File"))
			return screenFile(code);
		if (command.equals("Cancel"))
			return one("ScreenExit.Confirm" + VM + code);
		if ((command.equals("Ins Row") || command.equals("Del Row")) && !grid.equals(""))
			return one((command.equals("Ins Row") ? "Grid.InsertRows.Confirm" : "Grid.DeleteRows.Confirm") + VM + code + VM + grid
					+ VM + v.get("ROW") + SVM + "1");
		if (command.equals("Refresh to end")) {
			String batch = "";
			for (String k : nextRow.keySet()) {
				if (k.startsWith(code + " ") && nextRow.get(k) <= PAGED_ROWS)
					batch = join(batch, page(code, k.substring(code.length() + 1), nextRow.get(k), PAGED_ROWS));
			}
			return batch.equals("") ? reply("Status|$CODE|All rows are shown", v) : one(batch);
		}
		if (command.equals("Help"))
			return reply("Message|M.HELP|No help is written for $FOCUS", v);
		return one("Status" + VM + code + VM + "No action is defined for " + command);
	}

	// Ctrl+S / File: every field with a "required" rule on this screen must have been accepted.
	private List<String> screenFile(String code) {
		for (String k : rules.keySet()) {
			if (k.startsWith("field " + code + " ") && k.indexOf(':') < 0 && check(rules.get(k), "") != null) {
				String name = k.substring(k.lastIndexOf(' ') + 1);
				if (!values.containsKey(name) || values.get(name).trim().equals(""))
					return one("Err" + VM + code + VM + "Field " + name + " is required before the screen can be filed");
			}
		}
		return one("ScreenFile.Confirm" + VM + code);
	}

	// Transfer<VM>code<VM>fileName<VM>partNo<VM>partCount<VM>Base64 part: asks for the next part with
	// "Transfer<VM>code"; after the last one the file is stored whole in the upload folder.
	private List<String> transfer(String[] f, Map<String, String> v) throws Exception {
		int part = Integer.parseInt(f[3]), parts = Integer.parseInt(f[4]);
		if (part == 1 || upload == null)
			upload = new ByteArrayOutputStream();
		upload.write(Base64.getDecoder().decode(field(f, 5)));
		if (part < parts)
			return one("Transfer" + VM + f[1]);
		String name = new File(f[2]).getName();
		File file = new File(uploadDir, name.equals("") ? "upload" : name);
		FileOutputStream stream = new FileOutputStream(file);
		upload.writeTo(stream);
		stream.close();
		v.put("FILE", name);
		v.put("SIZE", String.valueOf(upload.size()));
		v.put("VALUE", file.getAbsolutePath());
		upload = null;
		String rule = rules.get("on Transfer " + f[1]);
		return reply(rule != null ? rule : "Message|M.UPLOAD|Received $FILE: $SIZE bytes, stored as $VALUE", v);
	}

	// Rows from..to of a paged grid (rule "refresh <code> <grid>"), then the next row to arm or the end.
	private String page(String code, String grid, int from, int size) throws Exception {
		String template = rules.get("refresh " + code + " " + grid);
		if (template == null || from > PAGED_ROWS)
			return "Grid.Refresh.Off" + VM + code + VM + grid;
		int to = Math.min(PAGED_ROWS, from + size - 1);
		Map<String, String> v = new HashMap<String, String>();
		v.put("CODE", code);
		v.put("GRID", grid);
		String batch = "Grid.Populate" + VM + code + VM + grid + VM + from;
		for (int row = from; row <= to; row++) {
			v.put("ROW", String.valueOf(row));
			batch += VM + fill(template, v);
		}
		nextRow.put(code + " " + grid, to + 1);
		if (to >= PAGED_ROWS)
			return batch + AM + "Grid.Refresh.Off" + VM + code + VM + grid;
		return batch + AM + "Grid.Refresh.Row" + VM + code + VM + grid + VM + to;
	}

	// A rule's reply: batches split on ">>" (each after the first is pushed), variables filled in.
	// A ScreenLoad forgets the values of its controls and gets the first page of each paged grid; a
	// Populate, Selection.SetValue or sPopulate selection of a field counts as its value.
	private List<String> reply(String template, Map<String, String> v) throws Exception {
		List<String> batches = new ArrayList<String>();
		for (String part : decode(template).split("\\s*>>\\s*")) {
			String batch = fill(part, v);
			for (String instr : batch.split(AMS, -1)) {
				String[] f = instr.split(VMS, -1);
				if (f[0].equals("ScreenLoad"))
					batch = screenLoaded(batch, f);
				for (int i = 2; i < f.length; i++) {
					String[] p = pad(f[i].split(SVMS, -1), 5);
					if (f[0].equals("Populate") && p[2].equals(""))
						values.put(p[0], p[1]);
					else if (f[0].equals("Selection.SetValue"))
						values.put(p[0], p[1].split(String.valueOf(SB), -1)[0]);
					else if (f[0].equals("sPopulate") && p[4].matches("[0-9]+") && Integer.parseInt(p[4]) < p[1].split(String.valueOf(SB), -1).length)
						values.put(p[0], p[1].split(String.valueOf(SB), -1)[Integer.parseInt(p[4])]);
				}
			}
			batches.add(batch);
		}
		return batches;
	}

	private String screenLoaded(String batch, String[] screen) throws Exception {
		String header = screen[1].split(SVMS, -1)[0];
		String code = header.indexOf(']') > 0 ? header.substring(0, header.indexOf(']') + 1) : "";
		for (int i = 2; i < screen.length; i++)
			values.remove(field(screen[i].split(SVMS, -1), 5));
		for (String k : rules.keySet()) {
			if (k.startsWith("refresh " + code + " "))
				batch = join(batch, page(code, k.substring(9 + code.length()), 1, PAGE));
		}
		return batch;
	}

	// Fills $NAME variables (VARS) and $(FIELD) (the last value accepted for, or populated into, that field;
	// an accepted grid cell is GRID:col:row) into a template.
	private String fill(String t, Map<String, String> v) throws Exception {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		outer:
		while (i < t.length()) {
			if (t.charAt(i) == '$') {
				int close = t.indexOf(')', i);
				if (t.startsWith("$(", i) && close > 0) {
					String val = values.get(t.substring(i + 2, close));
					sb.append(val == null ? "" : val);
					i = close + 1;
					continue;
				}
				for (String name : VARS) {
					if (t.startsWith(name, i + 1)) {
						sb.append(var(name, v));
						i += name.length() + 1;
						continue outer;
					}
				}
			}
			sb.append(t.charAt(i++));
		}
		return sb.toString();
	}

	private String var(String name, Map<String, String> v) throws Exception {
		if (v.containsKey(name))
			return v.get(name);
		if (name.equals("USER"))
			return user;
		if (name.equals("DATE"))
			return now("dd/MM/yyyy");
		if (name.equals("TIME"))
			return now("HH:mm:ss");
		if (name.equals("PORT"))
			return String.valueOf(openSubPort(user));
		if (name.equals("UPLOADS"))
			return uploadDir.getAbsolutePath();
		if (name.equals("IMAGES"))
			return pictures();
		if (name.equals("NL"))
			return "\n";
		return "";
	}

	// Draws two small pictures for this user into the upload folder; returns their paths, SVM-separated.
	private String pictures() throws IOException {
		String paths = "";
		Color[] colours = {new Color(0x3366cc), new Color(0xcc6633)};
		for (int i = 0; i < colours.length; i++) {
			BufferedImage image = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(colours[i]);
			g.fillRect(0, 0, 320, 200);
			g.setColor(Color.white);
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 20));
			g.drawString("Picture " + (i + 1) + " for " + user, 20, 90);
			g.drawString(now("dd/MM/yyyy HH:mm:ss"), 20, 130);
			g.dispose();
			File file = new File(uploadDir, "picture-" + (i + 1) + ".png");
			ImageIO.write(image, "png", file);
			paths += (i > 0 ? SVMS : "") + file.getAbsolutePath();
		}
		return paths;
	}

	// After Transfer.Control the link belongs to the terminal: one framed line in, one framed output back;
	// an empty output ends the terminal session (the client then sends ScreenExit).
	private void terminal() throws IOException {
		write("Connected to the application server as " + user + " at " + now("HH:mm:ss") + "\r\nType HELP for the commands.\r\n> ");
		String line;
		while ((line = read()) != null) {
			String[] w = line.trim().split(" +", 2);
			String word = w[0].toUpperCase(), output;
			if (word.equals("BYE") || word.equals("QUIT") || word.equals("OFF")) {
				write("");
				return;
			} else if (word.equals("HELP")) {
				output = "HELP, DATE, WHO, MENU, UPLOADS, ECHO <text>, HELPPAGE <url>, BYE";
			} else if (word.equals("DATE")) {
				output = now("EEEE dd MMMM yyyy HH:mm:ss");
			} else if (word.equals("WHO")) {
				output = user + " on port " + socket.getLocalPort();
			} else if (word.equals("MENU")) {
				output = "";
				for (String item : menuItems) {
					String[] p = item.split(SVMS, -1);
					output += (output.equals("") ? "" : "\r\n") + p[2] + " (" + p[1] + ") " + p[0];
				}
			} else if (word.equals("UPLOADS")) {
				String[] names = uploadDir.list();
				output = names == null || names.length == 0 ? "No files" : String.join("\r\n", names);
			} else if (word.equals("ECHO")) {
				output = w.length > 1 ? w[1] : "";
			} else if (word.equals("HELPPAGE") && w.length > 1) {
				// The terminal hands a "[HELP <url>]" line of the output on to the client's help viewer.
				output = "Help page " + w[1] + "\r\n[HELP " + w[1] + "]";
			} else {
				output = word.equals("") ? "" : "Unknown command " + w[0];
			}
			write(output + "\r\n> ");
		}
		open = false;
	}

	private String menuLoad() {
		String menu = "MenuLoad" + VM;
		for (String item : menuItems)
			menu += VM + item;
		return menu;
	}

	// The client's own rule (sortInstructions): the last Display/Status (1) or ScreenLoad/Question/Message (2) wins.
	static int listenFlag(String batch) {
		int flag = 0;
		for (String instr : batch.split(AMS, -1)) {
			if (instr.startsWith("ScreenLoad") || instr.startsWith("Question") || instr.startsWith("Message"))
				flag = 2;
			else if (instr.startsWith("Display") || instr.startsWith("Status"))
				flag = 1;
		}
		return flag;
	}

	static boolean hasInstruction(String batch, String name) {
		for (String instr : batch.split(AMS, -1)) {
			if (instr.split(VMS, -1)[0].equals(name))
				return true;
		}
		return false;
	}

	private String read() throws IOException {
		int length;
		try {
			length = in.readInt();
		} catch (EOFException exc) {
			return null;
		}
		byte[] data = new byte[length];
		in.readFully(data);
		String msg = new String(data, StandardCharsets.ISO_8859_1);
		log("<- " + msg);
		return msg;
	}

	private void write(String msg) throws IOException {
		byte[] data = msg.getBytes(StandardCharsets.ISO_8859_1);
		out.writeInt(data.length);
		out.write(data);
		out.flush();
		log("-> " + msg);
	}

	// Logs with the marks shown as the data file's escapes.
	private void log(String text) {
		for (int i = 0; i < MARKS.length(); i++)
			text = text.replace(MARKS.charAt(i), ESCAPES.charAt(i));
		text = text.replace(ESC, '^');
		if (text.length() > 400)
			text = text.substring(0, 400) + "...";
		System.out.println(socket.getLocalPort() + (user == null ? "" : " " + user) + " " + text);
	}

	static List<String> one(String batch) {
		List<String> list = new ArrayList<String>();
		list.add(batch);
		return list;
	}

	static String join(String a, String b) {
		return a.equals("") ? b : b.equals("") ? a : a + AM + b;
	}

	static String field(String[] f, int i) {
		return i < f.length ? f[i] : "";
	}

	static String[] pad(String[] parts, int n) {
		if (parts.length >= n)
			return parts;
		String[] padded = Arrays.copyOf(parts, n);
		Arrays.fill(padded, parts.length, n, "");
		return padded;
	}

	static String now(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	static void pause(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException exc) {
		}
	}
}
