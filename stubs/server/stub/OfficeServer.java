/*
 * OfficeServer: a stand-in for the company's SOAP web services (the HR, apps and meeting-room
 * end points) and its e-learning REST bridge, which can't be reached here. It answers every
 * method the app calls, computing each answer from a small seed file (seed.txt beside this
 * file) and the request, and keeps the changes the app makes in memory, one state per instance.
 * Written from the app's callers only; JDK only (com.sun.net.httpserver and the JDK's XML parser).
 *
 *   java stub.OfficeServer <port> <seed file> [download dir]
 *
 * SOAP 1.2 (or 1.1) POST to /NewAndroid/Webservice.asmx, /Android/WebService.asmx and
 * /Quark/WebService.asmx; REST POST to /ApiBridge/api/Scanner/{get-scan,input-scan,get-signed};
 * GET /NewAndroid/download/<name> serves that file from the download dir (404 when absent).
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class OfficeServer {
    static final String NS = "http://tempuri.org/";
    static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";
    static final String SOAP11 = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String BLANK = "\u3000"; // the callers' mark of an empty field
    static final DateTimeFormatter D = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    static final DateTimeFormatter T = DateTimeFormatter.ofPattern("HH:mm");
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm");
    static final LocalTime WORK_START = LocalTime.of(9, 0), WORK_END = LocalTime.of(18, 0);
    static final Map<String, String> ENDPOINT = new HashMap<>();

    static {
        for (String m : ("Check_AD AD_LOGIN_CHECK_DAY_SETUP Check_Oracle GetCount GetAnnounceData GetAnnounceDetailData"
                + " GetWFNotiRequest ConfirmWF Get_MY_ITEM2 Get_PLM_ITEM Get_EMP_LIST2 GetEmployeeAttendance2"
                + " Get_EmpAbsence2 Get_PhoneData Get_PersonalData").split(" ")) ENDPOINT.put(m, "/newandroid/webservice.asmx");
        for (String m : ("CheckLoginInfo UpdateLoginInfo GetVisitorBookingByPerson VisitorBooking_List_Insert_By_ADAccount"
                + " Get_MeetingRoom_Floor Get_MeetingRoom_UsingList_ByFloor Get_Booking_List Booking_MeetingRoom").split(" "))
            ENDPOINT.put(m, "/android/webservice.asmx");
        ENDPOINT.put("Get_MeetingRoom_ByUser", "/quark/webservice.asmx");
    }

    static class User { String ad, adPwd, oracle, oraPwd, pid, name, dept, title, ext, location, managerPid; int checkDays; LocalDateTime lastLogin; boolean elActive; }
    static class Announce { String id, title, dept, audience, body; LocalDate date; }
    static class Notice { String nid, to, from, subject, itemType, itemKey, comment, wfType, status = "OPEN", note = ""; LocalDateTime begin; }
    static class MyItem { String oracle, title, nid, itemType, itemKey, status; LocalDateTime date; }
    static class Leave { String pid, type, status; LocalDate from, to; LocalTime start, end; }
    static class Punch { String pid; LocalDate date; LocalTime in, out; }
    static class Booking { String room, owner, subject, mailTo, desc; LocalDate date; LocalTime start, end; }
    static class Visit { String ad, company, visitor, count, reason, others, intoOffice; LocalDate date; LocalTime start, end; }
    static class Course { String code, name; LocalDate date; Set<String> enrolled = new HashSet<>(); Map<String, LocalDate> signed = new HashMap<>(); }

    final List<User> users = new ArrayList<>();
    final List<Announce> announces = new ArrayList<>();
    final List<Notice> notices = new ArrayList<>();
    final List<MyItem> myItems = new ArrayList<>();
    final List<String[]> plm = new ArrayList<>();     // oracle, title, count, link
    final List<Leave> leaves = new ArrayList<>();
    final List<Punch> punches = new ArrayList<>();
    final List<String[]> phones = new ArrayList<>();  // preferred, full, ext, title, dept, ad
    final List<String[]> rooms = new ArrayList<>();   // floor, name
    final List<Booking> bookings = new ArrayList<>();
    final List<Visit> visits = new ArrayList<>();
    final List<Course> courses = new ArrayList<>();

    private final HttpServer http;
    private final ExecutorService pool;
    private final Path downloadDir;

    private OfficeServer(int port, Path seedFile, Path downloadDir) throws IOException {
        this.downloadDir = downloadDir;
        load(Files.readAllLines(seedFile, StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "office-server"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public static OfficeServer start(int port, Path seedFile, Path downloadDir) throws IOException {
        return new OfficeServer(port, seedFile, downloadDir);
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: java stub.OfficeServer <port> <seed file> [download dir]");
            System.exit(2);
        }
        OfficeServer s = start(Integer.parseInt(args[0]), Path.of(args[1]), args.length > 2 ? Path.of(args[2]) : null);
        System.out.println("OfficeServer listening on " + s.baseUrl() + " (set -Decs.server=" + s.baseUrl() + ")");
    }

    // ---- seed ----

    /** A date: yyyy/MM/dd, TODAY, TODAY+n / TODAY-n (days), WORKDAY+n / WORKDAY-n (Monday-Friday days from today). */
    static LocalDate day(String s) {
        LocalDate d = LocalDate.now();
        if (s.startsWith("TODAY")) return d.plusDays(offset(s.substring(5)));
        if (s.startsWith("WORKDAY")) {
            int n = offset(s.substring(7));
            for (int i = 0; i < Math.abs(n); ) {
                d = d.plusDays(n < 0 ? -1 : 1);
                if (workday(d)) i++;
            }
            return d;
        }
        return LocalDate.parse(s, D);
    }

    static int offset(String s) { return s.isEmpty() ? 0 : Integer.parseInt(s.startsWith("+") ? s.substring(1) : s); }

    static LocalDateTime dateTime(String s) {
        String[] p = s.trim().split(" ");
        return day(p[0]).atTime(LocalTime.parse(p[1], T));
    }

    static boolean workday(LocalDate d) { return d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY; }

    private void load(List<String> lines) {
        for (String line : lines) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
            switch (f[0]) {
                case "user": {
                    User u = new User();
                    u.ad = f[1]; u.adPwd = f[2]; u.oracle = f[3]; u.oraPwd = f[4]; u.pid = f[5]; u.name = f[6]; u.dept = f[7];
                    u.title = f[8]; u.ext = f[9]; u.location = f[10]; u.managerPid = f[11]; u.checkDays = Integer.parseInt(f[12]);
                    u.lastLogin = dateTime(f[13]); u.elActive = f[14].equals("Y");
                    users.add(u);
                    break;
                }
                case "announce": {
                    Announce a = new Announce();
                    a.id = f[1]; a.date = day(f[2]); a.dept = f[3]; a.audience = f[4]; a.title = f[5]; a.body = f[6];
                    announces.add(a);
                    break;
                }
                case "notice": {
                    Notice n = new Notice();
                    n.nid = f[1]; n.to = f[2]; n.from = f[3]; n.subject = f[4]; n.begin = dateTime(f[5]); n.itemType = f[6];
                    n.itemKey = f[7]; n.wfType = f[8]; n.comment = f[9];
                    notices.add(n);
                    break;
                }
                case "myitem": {
                    MyItem m = new MyItem();
                    m.oracle = f[1]; m.title = f[2]; m.date = dateTime(f[3]); m.nid = f[4]; m.itemType = f[5]; m.itemKey = f[6]; m.status = f[7];
                    myItems.add(m);
                    break;
                }
                case "plm": plm.add(Arrays.copyOfRange(f, 1, 5)); break;
                case "leave": {
                    Leave l = new Leave();
                    l.pid = f[1]; l.type = f[2]; l.from = day(f[3]); l.to = day(f[4]); l.start = LocalTime.parse(f[5], T);
                    l.end = LocalTime.parse(f[6], T); l.status = f[7];
                    leaves.add(l);
                    break;
                }
                case "punch": {
                    Punch p = new Punch();
                    p.pid = f[1]; p.date = day(f[2]); p.in = LocalTime.parse(f[3], T); p.out = LocalTime.parse(f[4], T);
                    punches.add(p);
                    break;
                }
                case "phone": phones.add(Arrays.copyOfRange(f, 1, 7)); break;
                case "room": rooms.add(Arrays.copyOfRange(f, 1, 3)); break;
                case "booking": {
                    Booking b = new Booking();
                    b.room = f[1]; b.date = day(f[2]); b.start = LocalTime.parse(f[3], T); b.end = LocalTime.parse(f[4], T);
                    b.subject = f[5]; b.owner = f[6]; b.mailTo = f[7]; b.desc = "";
                    bookings.add(b);
                    break;
                }
                case "visitor": {
                    Visit v = new Visit();
                    v.ad = f[1]; v.date = day(f[2]); v.start = LocalTime.parse(f[3], T); v.end = LocalTime.parse(f[4], T);
                    v.company = f[5]; v.visitor = f[6]; v.count = f[7]; v.reason = f[8]; v.others = f[9]; v.intoOffice = f[10];
                    visits.add(v);
                    break;
                }
                case "class": {
                    Course c = new Course();
                    c.code = f[1]; c.name = f[2]; c.date = day(f[3]);
                    for (String a : f[4].split(",")) if (!a.isEmpty()) c.enrolled.add(a.toLowerCase(Locale.ROOT));
                    for (String a : f[5].split(",")) if (!a.isEmpty()) c.signed.put(a.toLowerCase(Locale.ROOT), c.date);
                    courses.add(c);
                    break;
                }
                default: throw new IllegalArgumentException("seed: unknown line " + line);
            }
        }
    }

    // ---- look-ups ----

    User byAd(String ad) { return users.stream().filter(u -> u.ad.equalsIgnoreCase(ad)).findFirst().orElse(null); }
    User byOracle(String acc) { return users.stream().filter(u -> u.oracle.equalsIgnoreCase(acc)).findFirst().orElse(null); }
    User byPid(String pid) { return users.stream().filter(u -> u.pid.equals(pid)).findFirst().orElse(null); }

    User adLogin(String ad, String pwd) {
        User u = byAd(ad);
        return u != null && u.adPwd.equals(pwd) ? u : null;
    }

    User oraLogin(String acc, String pwd) {
        User u = byOracle(acc);
        return u != null && u.oraPwd.equals(pwd) ? u : null;
    }

    List<User> team(User m) {  // the user, then the staff under them
        List<User> l = new ArrayList<>(List.of(m));
        users.stream().filter(u -> m.pid.equals(u.managerPid)).sorted(Comparator.comparing(u -> u.pid)).forEach(l::add);
        return l;
    }

    static String row(Object... f) { return Arrays.stream(f).map(String::valueOf).collect(Collectors.joining("@")); }

    static LocalDate parseDay(String s) {  // yyyy/MM/dd or yyyy-MM-dd
        return LocalDate.parse(s.trim().replace('-', '/'), D);
    }

    // ---- SOAP methods: each answer is the string array, or null for no result element ----

    synchronized List<String> answer(String method, Map<String, String> p) {
        LocalDateTime now = LocalDateTime.now();
        LocalDate today = now.toLocalDate();
        switch (method) {
            case "Check_AD":
                return List.of(adLogin(p.get("ADAccount"), p.get("ADPWD")) != null ? "Y" : "N");
            case "Check_Oracle": {
                User u = oraLogin(p.get("OraAcconnt"), p.get("OraPWD"));
                return List.of(u == null ? "N@-@-@-" : row("Y", u.name, u.pid, u.location));
            }
            case "Get_PersonalData": {
                User u = adLogin(p.get("ADAccount"), p.get("ADPWD"));
                return List.of(u == null ? "N" : row("Y", u.name, u.dept, u.title, u.ext));
            }
            case "CheckLoginInfo": {
                User u = byAd(p.get("strADAccount"));
                return List.of(u != null && !u.lastLogin.plusDays(u.checkDays).isBefore(now) ? "Y" : "N");
            }
            case "UpdateLoginInfo":
            case "AD_LOGIN_CHECK_DAY_SETUP": {
                User u = byAd(p.getOrDefault("strADAccount", p.get("ADAccount")));
                if (u == null) return List.of("N");
                if (method.startsWith("AD_")) {
                    try {
                        u.checkDays = Integer.parseInt(p.get("CheckDay").trim());
                    } catch (RuntimeException e) {
                        return List.of("N");
                    }
                }
                u.lastLogin = now;
                return List.of("Y");
            }
            case "GetCount": {
                User u = oraLogin(p.get("OracleAccount"), p.get("OraclePWD"));
                if (u == null) return List.of();
                return List.of("WF@" + pending(u).size(), "MY@" + myItems.stream().filter(m -> m.oracle.equalsIgnoreCase(u.oracle)).count());
            }
            case "GetAnnounceData": {
                User u = adLogin(p.get("ADAccount"), p.get("ADPWD"));
                if (u == null) return null;
                return announces.stream().filter(a -> a.audience.equals("ALL") || a.audience.equalsIgnoreCase(u.dept))
                        .filter(a -> !a.date.isAfter(today))
                        .sorted(Comparator.comparing((Announce a) -> a.date).thenComparing(a -> a.id).reversed())
                        .map(a -> row("Y", a.date.format(D), a.title, a.id, a.dept)).collect(Collectors.toList());
            }
            case "GetAnnounceDetailData":
                return announces.stream().filter(a -> a.id.equals(p.get("HeaderID"))).map(a -> a.body).collect(Collectors.toList());
            case "GetWFNotiRequest": {
                User u = oraLogin(p.get("OracleAccount"), p.get("OraclePWD"));
                if (u == null) return List.of("N");
                String[] order = p.getOrDefault("OrderBy", "").trim().toUpperCase(Locale.ROOT).split("\\s+");
                Comparator<Notice> c;
                switch (order[0]) {
                    case "": case "BEGIN_DATE": c = Comparator.comparing(n -> n.begin); break;
                    case "FROM_ROLE": c = Comparator.comparing(n -> n.from); break;
                    case "SUBJECT": c = Comparator.comparing(n -> n.subject); break;
                    default: throw new IllegalArgumentException("OrderBy: unknown column " + order[0]);
                }
                c = c.thenComparing(n -> n.nid);
                if (order[0].isEmpty() || order.length > 1 && order[1].equals("DESC")) c = c.reversed();
                return pending(u).stream().sorted(c).map(n -> row(n.from, n.subject, n.begin.format(DT), n.to, n.status,
                        n.nid, n.itemType, n.itemKey, n.comment, n.wfType)).collect(Collectors.toList());
            }
            case "ConfirmWF": {
                User u = oraLogin(p.get("USERNAME"), p.get("PWD"));
                String result = p.getOrDefault("RESULT", "");
                if (u == null || !(result.equals("APPROVED") || result.equals("REJECTED"))) return List.of("N");
                Set<String> nids = new HashSet<>(Arrays.asList(p.getOrDefault("NID", "").split(",")));
                List<Notice> done = pending(u).stream().filter(n -> nids.contains(n.nid) && !n.wfType.equals("RQ")).collect(Collectors.toList());
                if (done.isEmpty()) return List.of("N");
                for (Notice n : done) {
                    n.status = result;
                    n.note = p.getOrDefault("COMMENT", "");
                    // the requester's item leaves their list once no approval of it is pending
                    if (notices.stream().noneMatch(o -> o.status.equals("OPEN") && o.itemType.equals(n.itemType) && o.itemKey.equals(n.itemKey)))
                        myItems.removeIf(m -> m.itemType.equals(n.itemType) && m.itemKey.equals(n.itemKey));
                }
                return List.of("Y");
            }
            case "Get_MY_ITEM2": {
                User u = oraLogin(p.get("OracleAccount"), p.get("OraclePWD"));
                if (u == null) return List.of("N");
                return myItems.stream().filter(m -> m.oracle.equalsIgnoreCase(u.oracle))
                        .sorted(Comparator.comparing((MyItem m) -> m.date).reversed())
                        .map(m -> row(m.title, m.date.format(DT), m.nid, m.itemType, m.itemKey, m.status)).collect(Collectors.toList());
            }
            case "Get_PLM_ITEM": {
                User u = oraLogin(p.get("OracleAccount"), p.get("OraclePWD"));
                if (u == null) return List.of();
                return plm.stream().filter(r -> r[0].equalsIgnoreCase(u.oracle)).map(r -> row(r[1], r[2], r[3])).collect(Collectors.toList());
            }
            case "Get_EMP_LIST2": {
                User u = oraLogin(p.get("OracleAccount"), p.get("OraclePWD"));
                if (u == null) return List.of("N");
                return team(u).stream().map(e -> row(e.name, e.oracle, e.pid)).collect(Collectors.toList());
            }
            case "GetEmployeeAttendance2":
                return attendance(YearMonth.of(Integer.parseInt(p.get("YYYY").trim()), Integer.parseInt(p.get("MM").trim())), byPid(p.get("PID")), now);
            case "Get_EmpAbsence2": {
                String[] q = p.getOrDefault("PID", "").split("@");
                User u = byPid(q[0]);
                if (u == null) return List.of();
                List<User> who = q.length > 1 && q[1].equals("Y") ? team(u) : List.of(u);
                String d = p.get("DATE").trim();
                LocalDate from, to;
                if (d.length() == 7) {
                    YearMonth ym = YearMonth.from(parseDay(d + "/01"));
                    from = ym.atDay(1);
                    to = ym.atEndOfMonth();
                } else {
                    from = to = parseDay(d);
                }
                return leaves.stream().filter(l -> !l.from.isAfter(to) && !l.to.isBefore(from))
                        .filter(l -> who.stream().anyMatch(w -> w.pid.equals(l.pid)))
                        .sorted(Comparator.comparing((Leave l) -> l.from).thenComparing(l -> l.pid))
                        .map(l -> { User e = byPid(l.pid); return row(e.dept, e.name, l.type, l.from.format(D), l.to.format(D),
                                l.start.format(T), l.end.format(T), l.status); }).collect(Collectors.toList());
            }
            case "Get_PhoneData": {
                if (adLogin(p.get("ADAccount"), p.get("ADPWD")) == null) return null;
                List<String[]> all = new ArrayList<>();
                for (User u : users) all.add(new String[]{u.name.split(" ")[0], u.name, u.ext, u.title, u.dept, u.ad});
                all.addAll(phones);
                all.sort(Comparator.comparing(r -> r[2]));
                return all.stream().map(r -> row((Object[]) r)).collect(Collectors.toList());
            }
            case "GetVisitorBookingByPerson": {
                User u = adLogin(p.get("adAccount"), p.get("password"));
                if (u == null) return null;
                return visits.stream().filter(v -> v.ad.equalsIgnoreCase(u.ad) && !v.date.isBefore(today))
                        .sorted(Comparator.comparing((Visit v) -> v.date).thenComparing(v -> v.start))
                        .map(v -> row(v.date.format(D), v.start.format(T), v.end.format(T), v.company, v.visitor, v.count,
                                v.others.isEmpty() ? v.reason : v.reason + " " + v.others)).collect(Collectors.toList());
            }
            case "VisitorBooking_List_Insert_By_ADAccount": {
                Visit v = new Visit();
                try {
                    User u = byAd(p.get("strADAccount"));
                    v.ad = u.ad;
                    v.date = parseDay(p.get("strVisitDate"));
                    v.start = LocalTime.parse(p.get("strVisitSTime").trim(), T);
                    v.end = LocalTime.parse(p.get("strVisitETime").trim(), T);
                    v.company = p.get("strCompany").trim();
                    v.visitor = p.get("strVisitor").trim();
                    v.count = String.valueOf(Integer.parseInt(p.get("strPersonCount").trim()));
                    v.reason = p.get("strVisitReason").trim();
                    v.others = p.getOrDefault("strOthersReason", "").trim();
                    v.intoOffice = p.getOrDefault("strIntoOffice", "N");
                } catch (RuntimeException e) {
                    return List.of("N");
                }
                if (v.date.isBefore(today) || !v.start.isBefore(v.end) || v.company.isEmpty() || v.visitor.isEmpty()
                        || Integer.parseInt(v.count) < 1 || v.reason.isEmpty()) return List.of("N");
                visits.add(v);
                return List.of("Y");
            }
            case "Get_MeetingRoom_Floor":
                return rooms.stream().map(r -> r[0]).distinct().collect(Collectors.toList());
            case "Get_MeetingRoom_UsingList_ByFloor":
                return rooms.stream().filter(r -> r[0].equals(p.get("strFloor"))).map(r -> row(r[1],
                        bookings.stream().anyMatch(b -> b.room.equals(r[1]) && b.date.equals(today)
                                && !b.start.isAfter(now.toLocalTime()) && b.end.isAfter(now.toLocalTime())) ? "N" : "Y"))
                        .collect(Collectors.toList());
            case "Get_Booking_List": {
                String room = p.getOrDefault("strMeetingRoom", ""), ad = p.getOrDefault("strQueryUserAD", "");
                LocalDate d = parseDay(p.get("strQueryDate"));
                return bookings.stream().filter(b -> b.date.equals(d) && (room.isEmpty() || b.room.equals(room)))
                        .filter(b -> ad.isEmpty() || byOracle(b.owner) != null && byOracle(b.owner).ad.equalsIgnoreCase(ad))
                        .sorted(Comparator.comparing((Booking b) -> b.start).thenComparing(b -> b.room))
                        .map(b -> row(b.room, b.start.format(T), b.end.format(T), b.subject, byOracle(b.owner).name))
                        .collect(Collectors.toList());
            }
            case "Booking_MeetingRoom": {
                Booking b = new Booking();
                try {
                    b.owner = byOracle(p.get("strUserOralceNo")).oracle;
                    b.room = p.get("strMeetingRoom");
                    b.date = parseDay(p.get("strDate"));
                    b.start = LocalTime.parse(p.get("strStartTime").trim(), T);
                    b.end = LocalTime.parse(p.get("strEndTime").trim(), T);
                    b.subject = p.get("strSubject").trim();
                    b.mailTo = p.getOrDefault("strMailTo", "");
                    b.desc = p.getOrDefault("strDesc", "");
                } catch (RuntimeException e) {
                    return List.of("N@invalid request");
                }
                if (rooms.stream().noneMatch(r -> r[1].equals(b.room))) return List.of("N@no such room");
                if (b.subject.isEmpty() || !b.start.isBefore(b.end) || b.date.isBefore(today)) return List.of("N@invalid request");
                if (bookings.stream().anyMatch(o -> o.room.equals(b.room) && o.date.equals(b.date) && o.start.isBefore(b.end) && b.start.isBefore(o.end)))
                    return List.of("N@the room is booked at that time");
                bookings.add(b);
                return List.of("Y@" + b.room + " " + b.date.format(D) + " " + b.start.format(T) + "~" + b.end.format(T));
            }
            case "Get_MeetingRoom_ByUser": {
                User u = adLogin(p.get("strAccount"), p.get("strPassword"));
                if (u == null) return List.of("N");
                List<String> l = new ArrayList<>(List.of("Y"));
                bookings.stream().filter(b -> b.owner.equalsIgnoreCase(u.oracle) && b.date.equals(today) && b.end.isAfter(now.toLocalTime()))
                        .sorted(Comparator.comparing(b -> b.start))
                        .forEach(b -> l.add(row(b.room, b.date.format(D), b.start.format(T), b.end.format(T), b.subject)));
                return l;
            }
            default:
                throw new IllegalArgumentException("unknown method " + method);
        }
    }

    List<Notice> pending(User u) {
        return notices.stream().filter(n -> n.to.equalsIgnoreCase(u.oracle) && n.status.equals("OPEN")).collect(Collectors.toList());
    }

    /** One row a day from the 1st to today (or the month's end): working hours 09:00-18:00 Monday to Friday, punches
     * 10 minutes before and 5 after unless the seed gives them, leave taking its part of the day. */
    List<String> attendance(YearMonth ym, User u, LocalDateTime now) {
        List<String> rows = new ArrayList<>();
        if (u == null) return rows;
        LocalDate today = now.toLocalDate();
        for (LocalDate d = ym.atDay(1); !d.isAfter(ym.atEndOfMonth()) && !d.isAfter(today); d = d.plusDays(1)) {
            final LocalDate day = d;
            String week = "一二三四五六日".substring(d.getDayOfWeek().getValue() - 1, d.getDayOfWeek().getValue());
            if (!workday(d)) {
                rows.add(row(d.format(D), week, BLANK, BLANK, "0", "0", "0", BLANK, "Y", "N", BLANK, BLANK, BLANK));
                continue;
            }
            LocalTime start = WORK_START, end = WORK_END;
            String type = BLANK, time = BLANK, hours = BLANK;
            Leave l = leaves.stream().filter(x -> x.pid.equals(u.pid) && !x.status.equals("Rejected")
                    && !x.from.isAfter(day) && !x.to.isBefore(day)).findFirst().orElse(null);
            if (l != null) {
                LocalTime ls = d.equals(l.from) ? l.start : WORK_START, le = d.equals(l.to) ? l.end : WORK_END;
                type = l.type;
                time = ls.format(T) + "~" + le.format(T);
                long min = Duration.between(ls, le).toMinutes() - (ls.isAfter(LocalTime.NOON) || le.isBefore(LocalTime.of(13, 0)) ? 0 : 60);
                hours = min % 60 == 0 ? String.valueOf(min / 60) : String.valueOf(min / 60.0);
                if (!ls.isAfter(start)) start = le;
                if (!le.isBefore(end)) end = ls;
            }
            boolean onLeave = !start.isBefore(end);
            Punch p = punches.stream().filter(x -> x.pid.equals(u.pid) && x.date.equals(day)).findFirst().orElse(null);
            LocalTime in = p != null ? p.in : onLeave ? null : start.minusMinutes(10);
            LocalTime out = p != null ? p.out : onLeave ? null : end.plusMinutes(5);
            if (d.equals(today)) {
                if (in != null && now.toLocalTime().isBefore(in)) in = null;
                if (out != null && now.toLocalTime().isBefore(out)) out = null;
            }
            long late = in == null || onLeave ? 0 : Math.max(0, Duration.between(start, in).toMinutes());
            long early = out == null || onLeave ? 0 : Math.max(0, Duration.between(out, end).toMinutes());
            long absent = in == null && out == null && !onLeave && !d.equals(today) ? Duration.between(start, end).toMinutes() : 0;
            rows.add(row(d.format(D), week, in == null ? BLANK : in.format(T), out == null ? BLANK : out.format(T), absent, late, early,
                    l == null ? BLANK : l.type + " " + l.status, "N", late + early + absent > 0 ? "Y" : "N", type, time, hours));
        }
        return rows;
    }

    // ---- REST bridge ----

    synchronized String[] rest(String action, String body) {  // {status, data}
        String ad = jsonString(body, "AD"), code = jsonString(body, "ClassCode");
        if (ad == null || !action.equals("get-signed") && code == null) return new String[]{"400", null};
        ad = ad.toLowerCase(Locale.ROOT);
        LocalDate today = LocalDate.now();
        User u = byAd(ad);
        if (action.equals("get-signed")) {
            final String a = ad;
            String names = courses.stream().filter(c -> today.equals(c.signed.get(a))).map(c -> c.name).collect(Collectors.joining(", "));
            return new String[]{"200", names.isEmpty() ? "null" : names};
        }
        Course c = courses.stream().filter(x -> x.code.equalsIgnoreCase(code.trim())).findFirst().orElse(null);
        if (c == null) return new String[]{"404", null};
        switch (action) {
            case "get-scan":  // Y: not enrolled yet, so the app asks to add the class
                if (u == null || !u.elActive) return new String[]{"200", "ACCOUNT_NOT_ACTIVE"};
                return new String[]{"200", c.enrolled.contains(ad) ? "N" : "Y"};
            case "input-scan":
                if (u == null || !u.elActive) return new String[]{"403", null};
                if (!c.date.equals(today)) return new String[]{"200", "NOT_CLASS_DATE"};
                c.enrolled.add(ad);
                c.signed.put(ad, today);
                return new String[]{"200", c.name};
            default:
                return new String[]{"404", null};
        }
    }

    static String jsonString(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        if (!m.find()) return null;
        StringBuilder sb = new StringBuilder();
        String s = m.group(1);
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch != '\\') { sb.append(ch); continue; }
            ch = s.charAt(++i);
            switch (ch) {
                case 'n': sb.append('\n'); break;
                case 't': sb.append('\t'); break;
                case 'r': sb.append('\r'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'u': sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().toLowerCase(Locale.ROOT);
            String verb = ex.getRequestMethod();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (verb.equals("GET") && path.startsWith("/newandroid/download/")) {
                String name = ex.getRequestURI().getPath().substring("/newandroid/download/".length());
                Path f = downloadDir == null || name.isEmpty() || name.contains("/") || name.contains("..") ? null : downloadDir.resolve(name);
                if (f == null || !Files.isRegularFile(f)) send(ex, 404, "text/plain", "not found");
                else send(ex, 200, "application/octet-stream", Files.readAllBytes(f));
            } else if (verb.equals("POST") && path.startsWith("/apibridge/api/scanner/")) {
                String[] r = rest(path.substring("/apibridge/api/scanner/".length()), new String(body, StandardCharsets.UTF_8));
                if (r[1] == null) send(ex, Integer.parseInt(r[0]), "application/json; charset=utf-8", "{\"code\":" + r[0] + ",\"message\":\"refused\"}");
                else send(ex, 200, "application/json; charset=utf-8", "{\"code\":200,\"message\":\"OK\",\"data\":\""
                        + r[1].replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
            } else if (verb.equals("POST") && ENDPOINT.containsValue(path)) {
                soap(ex, path, body);
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void soap(HttpExchange ex, String path, byte[] body) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setExpandEntityReferences(false);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
        String env = doc.getDocumentElement().getNamespaceURI();
        String ct = SOAP11.equals(env) ? "text/xml; charset=utf-8" : "application/soap+xml; charset=utf-8";
        Element call = firstChild(firstChild(doc.getDocumentElement(), "Body"), null);
        String method = call == null ? "" : call.getLocalName();
        if (!path.equals(ENDPOINT.get(method))) {
            send(ex, 500, ct, fault(env, "no method '" + method + "' at this end point"));
            return;
        }
        Map<String, String> params = new HashMap<>();
        for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element) params.put(n.getLocalName(), n.getTextContent());
        List<String> result;
        try {
            result = answer(method, params);
        } catch (RuntimeException e) {
            send(ex, 500, ct, fault(env, String.valueOf(e)));
            return;
        }
        StringBuilder sb = new StringBuilder("<" + method + "Response xmlns=\"" + NS + "\">");
        if (result != null) {
            sb.append("<").append(method).append("Result>");
            for (String s : result) sb.append("<string>").append(xml(s)).append("</string>");
            sb.append("</").append(method).append("Result>");
        }
        send(ex, 200, ct, envelope(env, sb.append("</").append(method).append("Response>").toString()));
    }

    static Element firstChild(Element parent, String localName) {
        if (parent == null) return null;
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) return (Element) n;
        return null;
    }

    static String envelope(String env, String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + (SOAP11.equals(env) ? SOAP11 : SOAP12)
                + "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>";
    }

    static String fault(String env, String reason) {
        return envelope(env, SOAP11.equals(env)
                ? "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + xml(reason) + "</faultstring></soap:Fault>"
                : "<soap:Fault><soap:Code><soap:Value>soap:Sender</soap:Value></soap:Code><soap:Reason><soap:Text xml:lang=\"en\">"
                + xml(reason) + "</soap:Text></soap:Reason></soap:Fault>");
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
