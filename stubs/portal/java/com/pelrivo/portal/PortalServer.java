/*
 * Stand-in for the institute's portal server, for runs and tests. It serves every studentapi/…
 * endpoint the app calls, computing each reply from the class-path data file /portal-data.json
 * and the request, and serves the files its replies list under /files/…. Dates in the data file
 * count days from the day the server starts. Ratings and profile edits live in memory.
 * The app keeps its address http://portal.example/ and reaches this server through the JVM proxy
 * setting (http.proxyHost=127.0.0.1, http.proxyPort=<port>), so requests are routed by path.
 */
package com.pelrivo.portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class PortalServer {

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    private static final DateTimeFormatter NOTES_MONTH = DateTimeFormatter.ofPattern("yyyy MMMM", Locale.ENGLISH);
    private static final DateTimeFormatter LONG_DATE = DateTimeFormatter.ofPattern("dd MMM yyyy, hh:mm a", Locale.ENGLISH);

    private final HttpServer server;
    private final ExecutorService executor;
    private final JSONObject data;
    /** The day every "day" offset of the data file counts from. */
    private final LocalDate baseDay = LocalDate.now();
    /** Ratings by "studentId:facultyId", each {"rating", "comments"}. */
    private final Map<String, JSONObject> ratings = new LinkedHashMap<>();

    private PortalServer(int port) throws IOException {
        try (InputStream in = PortalServer.class.getResourceAsStream("/portal-data.json")) {
            if (in == null) {
                throw new IOException("portal-data.json is not on the class path");
            }
            data = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("portal-data.json: " + e.getMessage(), e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "portal-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1 at the port (0 = any free port). */
    public static PortalServer start(int port) {
        try {
            return new PortalServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The data it answers from, read from the data file; a test may change it. */
    public JSONObject data() {
        return data;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Runs the server alone: port from args[0], default 8080. */
    public static void main(String[] args) throws InterruptedException {
        PortalServer portal = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Portal stand-in listening on 127.0.0.1 port " + portal.port());
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static Reply json(JSONObject o) {
        return new Reply(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(int status, String s) {
        return new Reply(status, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1), params);
            String host = exchange.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null ? "portal.example" : host) + "/";
            Reply reply;
            try {
                synchronized (this) {
                    reply = route(exchange.getRequestURI().getPath(), params, base);
                }
            } catch (JSONException | RuntimeException e) {
                reply = text(500, "Server error: " + e);
            }
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.status, reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        } finally {
            exchange.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Splits a raw a=1&b=2 body on & and =, decoding %XX and + where present. */
    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq)).trim();
            if (!name.isEmpty()) {
                into.put(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') {
                out.write(' ');
            } else if (c == '%' && i + 2 < s.length()
                    && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                out.write(Character.digit(s.charAt(i + 1), 16) * 16 + Character.digit(s.charAt(i + 2), 16));
                i += 2;
            } else {
                out.write(c);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private Reply route(String path, Map<String, String> p, String base) throws JSONException {
        if (path.startsWith("/files/")) {
            return file(path.substring("/files/".length()));
        }
        if (!path.startsWith("/studentapi/")) {
            return text(404, "Not found");
        }
        String api = path.substring("/studentapi/".length());
        switch (api) {
            case "logins":
                return json(logins(p, base));
            case "facultyprofile":
                return json(facultyProfile(base));
            case "faculties/lists":
                return json(facultyLists(base));
            case "classesoverview":
                return json(classesOverview());
            case "events":
                return json(events(base));
            case "studentexamreport":
                return json(studentExamReport(p));
            default:
                break;
        }
        JSONObject student = byId("students", p.get(api.equals("studenttimetables") ? "student_id" : "studentId"));
        switch (api) {
            case "profiledetails":
            case "edits/students/profile":
            case "studentfees":
            case "monthlyreports":
            case "studentattendancedetails":
            case "attendences":
            case "examresults":
            case "scheduleslists":
            case "studenttimetables":
            case "upcomingexams":
            case "studentviewnotes":
            case "adds/faculties/ratings":
                if (student == null) {
                    return text(200, "Access denied");
                }
                break;
            default:
                return text(404, "Not found");
        }
        switch (api) {
            case "profiledetails":
                return json(profileDetails(student, base));
            case "edits/students/profile":
                return json(editProfile(student, p));
            case "studentfees":
                return json(studentFees(student));
            case "monthlyreports":
                return json(monthlyReports(student));
            case "studentattendancedetails":
                return json(attendanceDetails(student, p));
            case "attendences":
                return json(attendanceCounts(student, p));
            case "examresults":
                return json(examResults(student, p));
            case "scheduleslists":
                return json(schedules(student, p));
            case "studenttimetables":
                return json(timeTables(student, p));
            case "upcomingexams":
                return json(upcomingExams(student, p));
            case "studentviewnotes":
                return json(notes(student, p));
            default:
                return json(addRating(student, p));
        }
    }

    // ---------------------------------------------------------------- data helpers

    private List<JSONObject> list(JSONObject holder, String key) {
        List<JSONObject> items = new ArrayList<>();
        JSONArray array = holder.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            items.add(array.optJSONObject(i));
        }
        return items;
    }

    /** The item of the data file's list ("students" or "faculties") with this id, or null. */
    private JSONObject byId(String key, String id) {
        for (JSONObject item : list(data, key)) {
            if (id != null && String.valueOf(item.optInt("id")).equals(id.trim())) {
                return item;
            }
        }
        return null;
    }

    private static String fullName(JSONObject person) {
        return person.optString("firstName") + " " + person.optString("lastName");
    }

    private static boolean inBatch(JSONObject student, String batch) {
        JSONArray batches = student.optJSONArray("batches");
        for (int i = 0; batches != null && i < batches.length(); i++) {
            if (batches.optString(i).equals(batch)) {
                return true;
            }
        }
        return "*".equals(batch);
    }

    /** A JSON null for a missing or null value, so the key is kept in the reply. */
    private static Object orNull(JSONObject o, String key) {
        return o == null || o.isNull(key) ? JSONObject.NULL : o.opt(key);
    }

    /** The moment of a data item: baseDay plus its "day", at its time field. */
    private LocalDateTime at(JSONObject item, String timeKey) {
        return baseDay.plusDays(item.optInt("day")).atTime(LocalTime.parse(item.optString(timeKey, "00:00")));
    }

    private static JSONObject dateObject(LocalDateTime t) throws JSONException {
        return new JSONObject().put("date", t.format(STAMP));
    }

    private static JSONObject dateObject(String isoDay) throws JSONException {
        return dateObject(LocalDate.parse(isoDay).atStartOfDay());
    }

    private static String imageUrl(String base, String name) {
        return base + "files/images/" + name;
    }

    /**
     * Reads a date the app sent: yyyy-MM-dd, or three numbers split by / or -, day first when
     * dayFirst is set, else month first (swapped when only the other order is a valid date).
     * Returns null when nothing fits.
     */
    private static LocalDate parseDate(String s, boolean dayFirst) {
        if (s == null) {
            return null;
        }
        String[] parts = s.trim().split(" ")[0].split("[-/.]");
        if (parts.length != 3) {
            return null;
        }
        try {
            int a = Integer.parseInt(parts[0]);
            int b = Integer.parseInt(parts[1]);
            int c = Integer.parseInt(parts[2]);
            if (parts[0].length() == 4) {
                return LocalDate.of(a, b, c);
            }
            int day = dayFirst ? a : b;
            int month = dayFirst ? b : a;
            if (month > 12 && day <= 12) {
                int swap = day;
                day = month;
                month = swap;
            }
            return LocalDate.of(c, month, day);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean within(LocalDate day, LocalDate from, LocalDate to) {
        return from != null && to != null && !day.isBefore(from) && !day.isAfter(to);
    }

    // ---------------------------------------------------------------- public pages

    private JSONObject logins(Map<String, String> p, String base) throws JSONException {
        String username = p.getOrDefault("username", "").trim();
        String password = p.getOrDefault("password", "");
        for (JSONObject s : list(data, "students")) {
            if (s.has("username") && s.optString("username").equals(username)
                    && s.optString("password").equals(password)) {
                JSONObject flags = s.optJSONObject("flags");
                JSONObject reply = new JSONObject()
                        .put("studentId", s.optInt("id"))
                        .put("stuFirstName", s.optString("firstName"))
                        .put("stuLastName", s.optString("lastName"))
                        .put("stuGender", s.optString("gender"))
                        .put("attendanceType", s.optString("attendanceType"))
                        .put("stuCategoty", s.optString("category"))
                        .put("stuImage", imageUrl(base, s.optString("image")))
                        .put("stuSchool", orNull(s, "school"))
                        .put("stuEmail", orNull(s, "email"));
                for (String flag : new String[]{"stuAttendanceReport", "stuExamReport", "stuFees", "stuMonthlyReport", "stuSchedule"}) {
                    reply.put(flag, flags == null ? "false" : flags.optString(flag, "false"));
                }
                return reply;
            }
        }
        return new JSONObject().put("studentId", 0).put("message", "Invalid username or password");
    }

    private JSONObject facultyProfile(String base) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject f : list(data, "faculties")) {
            list.put(new JSONObject()
                    .put("name", fullName(f))
                    .put("gender", f.optString("gender"))
                    .put("image", f.optString("image"))
                    .put("imagepath", imageUrl(base, f.optString("image")))
                    .put("description", f.optString("description")));
        }
        // An institute with no faculties answers a null list.
        return new JSONObject().put("status", true).put("facultyprofile", list.length() == 0 ? JSONObject.NULL : list);
    }

    private JSONObject facultyLists(String base) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject f : list(data, "faculties")) {
            double sum = 0;
            int count = 0;
            for (Map.Entry<String, JSONObject> rating : ratings.entrySet()) {
                if (rating.getKey().endsWith(":" + f.optInt("id"))) {
                    sum += rating.getValue().optDouble("rating");
                    count++;
                }
            }
            list.put(new JSONObject()
                    .put("id", f.optInt("id"))
                    .put("firstName", f.optString("firstName"))
                    .put("lastName", f.optString("lastName"))
                    .put("email", orNull(f, "email"))
                    .put("phoneNumber", orNull(f, "phoneNumber"))
                    .put("image", f.isNull("image") ? JSONObject.NULL : imageUrl(base, f.optString("image")))
                    .put("gender", f.optString("gender"))
                    .put("averageRating", count == 0 ? 0 : Math.round(sum / count * 10) / 10.0)
                    .put("ratingCount", count));
        }
        return new JSONObject().put("status", true).put("FacultyDetail", list);
    }

    private JSONObject classesOverview() throws JSONException {
        StringBuilder html = new StringBuilder("<html><body>");
        for (JSONObject c : list(data, "classes")) {
            String batch = c.optString("name");
            List<String> faculty = new ArrayList<>();
            for (JSONObject lecture : list(data, "lectures")) {
                JSONObject f = byId("faculties", String.valueOf(lecture.optInt("facultyId")));
                if (lecture.optString("batch").equals(batch) && f != null && !faculty.contains(fullName(f))) {
                    faculty.add(fullName(f));
                }
            }
            int students = 0;
            for (JSONObject s : list(data, "students")) {
                students += inBatch(s, batch) ? 1 : 0;
            }
            JSONArray subjects = c.optJSONArray("subjects");
            List<String> subjectNames = new ArrayList<>();
            for (int i = 0; subjects != null && i < subjects.length(); i++) {
                subjectNames.add(subjects.optString(i));
            }
            html.append("<h3>").append(escape(batch)).append("</h3>")
                    .append("<p>").append(escape(c.optString("description"))).append("</p>")
                    .append("<p><b>Subjects:</b> ").append(escape(String.join(", ", subjectNames))).append("</p>")
                    .append("<p><b>Timing:</b> ").append(escape(c.optString("timing"))).append("</p>")
                    .append("<p><b>Faculty:</b> ").append(escape(String.join(", ", faculty))).append("</p>")
                    .append("<p><b>Students:</b> ").append(students).append("</p>");
        }
        html.append("</body></html>");
        return new JSONObject().put("status", true).put("classesoverview", html.toString());
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private JSONObject events(String base) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject e : list(data, "events")) {
            list.put(new JSONObject().put("name", e.optString("name")).put("image", imageUrl(base, e.optString("image"))));
        }
        return new JSONObject().put("status", true).put("events", list);
    }

    private JSONObject studentExamReport(Map<String, String> p) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject exam : list(data, "exams")) {
            if (!String.valueOf(exam.optInt("id")).equals(p.getOrDefault("examId", "").trim())) {
                continue;
            }
            for (JSONObject s : list(data, "students")) {
                JSONObject result = result(exam, s);
                if (result != null && !result.optBoolean("absent")) {
                    list.put(new JSONObject()
                            .put("studentId", s.optInt("id"))
                            .put("studentName", fullName(s))
                            .put("obtainMarks", result.opt("marks")));
                }
            }
            // A class-wide exam's other candidates, who have no account here: numbered, with marks
            // counting up to the total.
            for (int i = 1; i <= exam.optInt("otherCandidates"); i++) {
                list.put(new JSONObject().put("studentId", 1000 + i).put("studentName", "Candidate " + i)
                        .put("obtainMarks", i % (exam.optInt("totalMarks") + 1)));
            }
        }
        return new JSONObject().put("examResult", list);
    }

    // ---------------------------------------------------------------- the student's pages

    private JSONObject profileDetails(JSONObject s, String base) throws JSONException {
        JSONObject guardian = s.optJSONObject("guardian");
        JSONObject details = new JSONObject()
                .put("firstName", s.optString("firstName"))
                .put("middleName", s.optString("middleName"))
                .put("lastName", s.optString("lastName"))
                .put("image", imageUrl(base, s.optString("image")))
                .put("phoneNumber", orNull(s, "phoneNumber"))
                .put("address", orNull(s, "address"))
                .put("email", orNull(s, "email"))
                .put("birthdate", s.isNull("birthdate") ? JSONObject.NULL : dateObject(s.optString("birthdate")))
                .put("admissionDate", s.isNull("admissionDate") ? JSONObject.NULL : dateObject(s.optString("admissionDate")))
                .put("guardianFirstName", orNull(guardian, "firstName"))
                .put("guardianLastName", orNull(guardian, "lastName"))
                .put("guardianNumber", orNull(guardian, "number"))
                .put("guardianEmail", orNull(guardian, "email"));
        return new JSONObject().put("studentDetails", new JSONArray().put(details));
    }

    private JSONObject editProfile(JSONObject s, Map<String, String> p) throws JSONException {
        String first = p.getOrDefault("firstName", s.optString("firstName")).trim();
        String last = p.getOrDefault("lastName", s.optString("lastName")).trim();
        if (first.isEmpty() || last.isEmpty()) {
            return new JSONObject().put("status", false).put("message", "First and last name are required");
        }
        s.put("firstName", first).put("lastName", last);
        if (p.containsKey("middleName")) {
            s.put("middleName", p.get("middleName").trim());
        }
        if (p.containsKey("address")) {
            String address = p.get("address").trim();
            // The app shows and prefills "-" for a missing address.
            s.put("address", address.isEmpty() || address.equals("-") ? JSONObject.NULL : address);
        }
        return new JSONObject().put("status", true).put("message", "Profile updated successfully");
    }

    private JSONObject studentFees(JSONObject s) throws JSONException {
        JSONObject fees = s.optJSONObject("fees");
        if (fees == null) {
            fees = new JSONObject();
        }
        int paid = 0;
        JSONArray installments = new JSONArray();
        for (JSONObject i : list(fees, "installments")) {
            paid += i.optInt("amount");
            installments.put(new JSONObject()
                    .put("amount", i.optInt("amount"))
                    .put("paymentMode", i.optInt("paymentMode", 1))
                    .put("chequeno", orNull(i, "chequeno"))
                    .put("paymentDate", dateObject(at(i, "time"))));
        }
        int total = fees.optInt("totalFees");
        int remaining = total - fees.optInt("discount") - paid;
        JSONObject feesData = new JSONObject()
                .put("totalFees", total)
                .put("paidFees", paid)
                .put("discount", fees.optInt("discount"))
                .put("installment", installments);
        Object payOnDate = remaining > 0
                ? dateObject(baseDay.plusDays(fees.optInt("dueDay")).atStartOfDay()) : JSONObject.NULL;
        JSONObject details = new JSONObject()
                .put("addmissionDate", dateObject(s.optString("admissionDate")))
                .put("feesData", feesData)
                .put("payOnDate", payOnDate);
        return new JSONObject().put("feesdetails", details);
    }

    /** The months of the student's reports, newest first. */
    private List<YearMonth> reportMonths(JSONObject s) {
        List<YearMonth> months = new ArrayList<>();
        JSONArray ago = s.optJSONArray("monthlyReportsMonthsAgo");
        for (int i = 0; ago != null && i < ago.length(); i++) {
            months.add(YearMonth.from(baseDay).minusMonths(ago.optInt(i)));
        }
        months.sort(Comparator.reverseOrder());
        return months;
    }

    private JSONObject monthlyReports(JSONObject s) throws JSONException {
        JSONArray list = new JSONArray();
        for (YearMonth month : reportMonths(s)) {
            list.put(new JSONObject()
                    .put("year", String.valueOf(month.getYear()))
                    .put("month", String.valueOf(month.getMonthValue()))
                    .put("url", "files/monthlyreports/" + s.optInt("id") + "/report-" + month + ".pdf"));
        }
        return new JSONObject().put("status", true).put("monthlyreports", list);
    }

    /** The student's attendance records, oldest first. */
    private List<JSONObject> attendance(JSONObject s) {
        List<JSONObject> records = list(s, "attendance");
        records.sort(Comparator.comparing(r -> at(r, "time")));
        return records;
    }

    private JSONObject attendanceDetails(JSONObject s, Map<String, String> p) throws JSONException {
        String sid = String.valueOf(s.optInt("id"));
        YearMonth month = null;
        String[] parts = p.getOrDefault("month", "").trim().split("[-/]");
        try {
            month = parts[0].length() == 4
                    ? YearMonth.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]))
                    : YearMonth.of(Integer.parseInt(parts[1]), Integer.parseInt(parts[0]));
        } catch (RuntimeException e) {
            // No month: nothing matches.
        }
        String type = p.getOrDefault("attendanceType", "");
        if (!type.equals("1") && !type.equals("2")) {
            type = s.optString("attendanceType");
        }
        JSONObject perSubject = new JSONObject();
        JSONObject single = new JSONObject();
        List<String> subjects = new ArrayList<>();
        int count = 0;
        for (JSONObject r : attendance(s)) {
            LocalDateTime when = at(r, "time");
            if (month == null || !YearMonth.from(when).equals(month)) {
                continue;
            }
            count++;
            JSONObject entry = new JSONObject().put("Attendance", r.optString("status")).put("Date", dateObject(when));
            single.put(String.valueOf(count), entry);
            String subject = r.optString("subject", "General");
            if (!subjects.contains(subject)) {
                subjects.add(subject);
            }
            String subjectKey = String.valueOf(subjects.indexOf(subject) + 1);
            JSONObject subjectObject = perSubject.optJSONObject(subjectKey);
            if (subjectObject == null) {
                subjectObject = new JSONObject().put("subjectName", subject).put("Time", new JSONObject());
                perSubject.put(subjectKey, subjectObject);
            }
            String dayKey = String.format(Locale.ENGLISH, "%02d", when.getDayOfMonth());
            JSONObject day = subjectObject.getJSONObject("Time").optJSONObject(dayKey);
            if (day == null) {
                day = new JSONObject().put("schduleTime", new JSONObject());
                subjectObject.getJSONObject("Time").put(dayKey, day);
            }
            day.getJSONObject("schduleTime").put(String.valueOf(count), entry);
        }
        if (count == 0) {
            return new JSONObject().put("studentAttendanceDetails", JSONObject.NULL);
        }
        JSONObject forStudent = type.equals("1")
                ? new JSONObject().put("schedule", perSubject)
                : new JSONObject().put("attendance", single);
        return new JSONObject().put("studentAttendanceDetails", new JSONObject().put(sid, forStudent));
    }

    private JSONObject attendanceCounts(JSONObject s, Map<String, String> p) throws JSONException {
        int[] c = countAttendance(s, parseDate(p.get("startDate"), false), parseDate(p.get("endDate"), false));
        JSONObject counts = new JSONObject()
                .put("p", String.valueOf(c[0]))
                .put("a", String.valueOf(c[1]))
                .put("l", String.valueOf(c[2]));
        return new JSONObject().put("attendence", counts);
    }

    /** Present, absent and leave counts of the student's records between two days. */
    private int[] countAttendance(JSONObject s, LocalDate from, LocalDate to) {
        int[] counts = new int[3];
        for (JSONObject r : attendance(s)) {
            if (within(at(r, "time").toLocalDate(), from, to)) {
                String status = r.optString("status");
                counts[status.equals("p") ? 0 : status.equals("a") ? 1 : 2]++;
            }
        }
        return counts;
    }

    /** The exams of the student's batches, oldest first. */
    private List<JSONObject> exams(JSONObject s) {
        List<JSONObject> exams = new ArrayList<>();
        for (JSONObject exam : list(data, "exams")) {
            if (inBatch(s, exam.optString("batch"))) {
                exams.add(exam);
            }
        }
        exams.sort(Comparator.comparing(e -> at(e, "start")));
        return exams;
    }

    private static JSONObject result(JSONObject exam, JSONObject s) {
        JSONObject results = exam.optJSONObject("results");
        return results == null ? null : results.optJSONObject(String.valueOf(s.optInt("id")));
    }

    private JSONObject examResults(JSONObject s, Map<String, String> p) throws JSONException {
        LocalDate from = parseDate(p.get("startDate"), false);
        LocalDate to = parseDate(p.get("endDate"), false);
        List<JSONObject> exams = exams(s);
        Collections.reverse(exams);
        JSONArray list = new JSONArray();
        for (JSONObject exam : exams) {
            JSONObject result = result(exam, s);
            if (result == null || !within(at(exam, "start").toLocalDate(), from, to)) {
                continue;
            }
            boolean absent = result.optBoolean("absent");
            Object marks = absent ? (exam.optInt("type") == 3 ? "-" : (Object) 0) : result.opt("marks");
            list.put(new JSONObject()
                    .put("examId", exam.optInt("id"))
                    .put("examName", exam.optString("name"))
                    .put("subjectName", exam.optString("subject"))
                    .put("examTopic", exam.optString("topic"))
                    .put("examType", exam.optInt("type"))
                    .put("totalMarks", exam.optInt("totalMarks"))
                    .put("passingMarks", exam.optInt("passingMarks"))
                    .put("obtainMarks", marks)
                    .put("studentAbsent", String.valueOf(absent))
                    .put("examDate", dateObject(at(exam, "start"))));
        }
        return new JSONObject()
                .put("examResult", list)
                .put("isShowReport", data.optJSONObject("settings") == null ? "true"
                        : data.optJSONObject("settings").optString("isShowReport", "true"));
    }

    /** The lectures of the student's batches on a day, by start time. */
    private List<JSONObject> lectures(JSONObject s, LocalDate day) {
        List<JSONObject> lectures = new ArrayList<>();
        for (JSONObject lecture : list(data, "lectures")) {
            if (inBatch(s, lecture.optString("batch")) && at(lecture, "start").toLocalDate().equals(day)) {
                lectures.add(lecture);
            }
        }
        lectures.sort(Comparator.comparing(l -> at(l, "start")));
        return lectures;
    }

    private JSONObject schedules(JSONObject s, Map<String, String> p) throws JSONException {
        LocalDate day = parseDate(p.get("date"), false);
        JSONArray schedule = new JSONArray();
        JSONArray examList = new JSONArray();
        if (day != null) {
            for (JSONObject lecture : lectures(s, day)) {
                JSONObject f = byId("faculties", String.valueOf(lecture.optInt("facultyId")));
                schedule.put(new JSONObject()
                        .put("subjectName", lecture.optString("subject"))
                        .put("facultyName", f == null ? "-" : fullName(f))
                        .put("scheduleTopic", lecture.optString("topic"))
                        .put("startTime", dateObject(at(lecture, "start")))
                        .put("endTime", dateObject(at(lecture, "end"))));
            }
            for (JSONObject exam : exams(s)) {
                if (at(exam, "start").toLocalDate().equals(day)) {
                    examList.put(new JSONObject()
                            .put("id", exam.optInt("id"))
                            .put("examName", exam.optString("name"))
                            .put("subjectName", exam.optString("subject"))
                            .put("totalMarks", exam.optInt("totalMarks"))
                            .put("passingMarks", exam.optInt("passingMarks"))
                            .put("examTopic", exam.optString("topic"))
                            .put("startTime", dateObject(at(exam, "start")))
                            .put("endTime", dateObject(at(exam, "end"))));
                }
            }
        }
        return new JSONObject().put("schedule", schedule).put("examList", examList);
    }

    private JSONObject timeTables(JSONObject s, Map<String, String> p) throws JSONException {
        LocalDate day = parseDate(p.get("date"), false);
        JSONObject timetable = new JSONObject();
        if (day != null) {
            for (JSONObject lecture : lectures(s, day)) {
                JSONObject f = byId("faculties", String.valueOf(lecture.optInt("facultyId")));
                String batch = lecture.optString("batch");
                if (!timetable.has(batch)) {
                    timetable.put(batch, new JSONArray());
                }
                timetable.getJSONArray(batch).put(new JSONObject()
                        .put("id", lecture.optInt("id"))
                        .put("firstName", f == null ? "-" : f.optString("firstName"))
                        .put("lastName", f == null ? "" : f.optString("lastName"))
                        .put("lactures", lecture.optString("topic"))
                        .put("startTime", at(lecture, "start").format(STAMP))
                        .put("endTime", at(lecture, "end").format(STAMP))
                        .put("roomNo", orNull(lecture, "room"))
                        .put("subjectName", lecture.optString("subject")));
            }
        }
        if (timetable.length() == 0) {
            return new JSONObject().put("status", false).put("message", "No lectures on this day");
        }
        return new JSONObject().put("status", true).put("timetable", timetable);
    }

    private JSONObject upcomingExams(JSONObject s, Map<String, String> p) throws JSONException {
        LocalDate to = parseDate(p.get("endDate"), true);
        LocalDate today = LocalDate.now();
        JSONArray list = new JSONArray();
        for (JSONObject exam : exams(s)) {
            if (!within(at(exam, "start").toLocalDate(), today, to)) {
                continue;
            }
            JSONObject results = exam.optJSONObject("results");
            boolean hasResult = false;
            for (Iterator<String> ids = results == null ? null : results.keys(); ids != null && ids.hasNext(); ) {
                hasResult |= !results.optJSONObject(ids.next()).optBoolean("absent");
            }
            boolean hasAttendance = results != null && results.length() > 0;
            JSONObject details = new JSONObject()
                    .put("name", exam.optString("name"))
                    .put("examTopic", exam.optString("topic"))
                    .put("totalMarks", exam.optInt("totalMarks"))
                    .put("passingMarks", exam.optInt("passingMarks"))
                    .put("startTime", dateObject(at(exam, "start")))
                    .put("endTime", dateObject(at(exam, "end")))
                    .put("hasResult", String.valueOf(hasResult))
                    .put("hasAttendance", String.valueOf(hasAttendance));
            list.put(new JSONObject()
                    .put("batchName", exam.optString("batch"))
                    .put("subjectName", exam.optString("subject"))
                    .put("0", details));
        }
        return new JSONObject().put("examList", list);
    }

    private JSONObject notes(JSONObject s, Map<String, String> p) throws JSONException {
        String type = p.getOrDefault("attachmentType", "");
        List<JSONObject> notes = new ArrayList<>();
        for (JSONObject note : list(data, "notes")) {
            if (note.optString("type").equals(type) && inBatch(s, note.optString("batch"))) {
                notes.add(note);
            }
        }
        if (notes.isEmpty()) {
            return new JSONObject().put("status", false).put("message", "No " + type + " found");
        }
        notes.sort(Comparator.comparing((JSONObject n) -> at(n, "time")).reversed());
        JSONObject months = new JSONObject();
        for (JSONObject note : notes) {
            LocalDateTime when = at(note, "time");
            String month = when.format(NOTES_MONTH);
            if (!months.has(month)) {
                months.put(month, new JSONArray());
            }
            JSONArray files = new JSONArray();
            JSONArray names = note.optJSONArray("files");
            for (int i = 0; names != null && i < names.length(); i++) {
                files.put(new JSONObject()
                        .put("fileName", names.optString(i))
                        .put("fileURL", "files/notes/" + note.optInt("id") + "/" + names.optString(i)));
            }
            months.getJSONArray(month).put(new JSONObject()
                    .put("notesSubject", note.optString("subject"))
                    .put("note", note.optString("note"))
                    .put("createAt", dateObject(when))
                    .put("file", files));
        }
        return new JSONObject().put("status", true).put("notes", months);
    }

    private JSONObject addRating(JSONObject s, Map<String, String> p) throws JSONException {
        JSONObject f = byId("faculties", p.get("facultyId"));
        if (f == null) {
            return new JSONObject().put("status", false).put("message", "Unknown faculty");
        }
        double rating;
        try {
            rating = Double.parseDouble(p.getOrDefault("rating", "0").trim());
        } catch (NumberFormatException e) {
            rating = -1;
        }
        String comments = p.getOrDefault("comments", "").trim();
        if (rating < 0 || rating > 5 || (rating == 0 && comments.isEmpty())) {
            return new JSONObject().put("status", false).put("message", "Give a rating from 0 to 5 or a comment");
        }
        ratings.put(s.optInt("id") + ":" + f.optInt("id"), new JSONObject().put("rating", rating).put("comments", comments));
        return new JSONObject().put("status", true).put("message", "Thank you, your rating for " + fullName(f) + " is saved");
    }

    // ---------------------------------------------------------------- files

    private Reply file(String path) throws JSONException {
        String[] parts = path.split("/");
        if (parts.length == 2 && parts[0].equals("images") && knownImages().contains(parts[1])) {
            return new Reply(200, "image/png", png(parts[1]));
        }
        if (parts.length == 3 && parts[0].equals("notes")) {
            for (JSONObject note : list(data, "notes")) {
                JSONArray files = note.optJSONArray("files");
                for (int i = 0; String.valueOf(note.optInt("id")).equals(parts[1]) && files != null && i < files.length(); i++) {
                    if (files.optString(i).equals(parts[2])) {
                        return new Reply(200, "application/pdf", pdf(noteLines(note, parts[2])));
                    }
                }
            }
        }
        if (parts.length == 3 && parts[0].equals("monthlyreports")) {
            JSONObject s = byId("students", parts[1]);
            for (YearMonth month : s == null ? new ArrayList<YearMonth>() : reportMonths(s)) {
                if (parts[2].equals("report-" + month + ".pdf")) {
                    return new Reply(200, "application/pdf", pdf(reportLines(s, month)));
                }
            }
        }
        return text(404, "Not found");
    }

    private List<String> knownImages() {
        List<String> names = new ArrayList<>();
        for (String key : new String[]{"faculties", "events", "students"}) {
            for (JSONObject item : list(data, key)) {
                names.add(item.optString("image"));
            }
        }
        return names;
    }

    private List<String> noteLines(JSONObject note, String fileName) {
        List<String> lines = new ArrayList<>();
        lines.add(fileName);
        lines.add("");
        lines.add(note.optString("type").toUpperCase(Locale.ENGLISH) + ": " + note.optString("subject"));
        lines.add("For: " + (note.optString("batch").equals("*") ? "all classes" : note.optString("batch")));
        lines.add("Date: " + at(note, "time").format(LONG_DATE));
        lines.add("");
        lines.addAll(wrap(note.optString("note"), 80));
        return lines;
    }

    private List<String> reportLines(JSONObject s, YearMonth month) {
        List<String> lines = new ArrayList<>();
        lines.add("Monthly report for " + fullName(s) + " (student " + s.optInt("id") + ")");
        lines.add("Month: " + month.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH)));
        lines.add("");
        int[] c = countAttendance(s, month.atDay(1), month.atEndOfMonth());
        int present = c[0], absent = c[1], leave = c[2];
        int total = present + absent + leave;
        lines.add("Attendance: present " + present + ", absent " + absent + ", leave " + leave + ", total " + total
                + (total == 0 ? "" : String.format(Locale.ENGLISH, " (%.2f%% present)", present * 100f / total)));
        lines.add("");
        lines.add("Exam results:");
        int exams = 0;
        for (JSONObject exam : exams(s)) {
            JSONObject result = result(exam, s);
            if (result != null && YearMonth.from(at(exam, "start")).equals(month)) {
                exams++;
                String marks = result.optBoolean("absent") ? "absent"
                        : exam.optInt("type") == 3 ? "grade " + result.optString("marks")
                        : result.optString("marks") + " / " + exam.optInt("totalMarks")
                        + (result.optInt("marks") >= exam.optInt("passingMarks") ? " (pass)" : " (fail)");
                lines.add("  " + at(exam, "start").toLocalDate() + "  " + exam.optString("subject") + ", "
                        + exam.optString("name") + ": " + marks);
            }
        }
        if (exams == 0) {
            lines.add("  none this month");
        }
        return lines;
    }

    private static List<String> wrap(String text, int width) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            if (line.length() > 0 && line.length() + word.length() + 1 > width) {
                lines.add(line.toString());
                line.setLength(0);
            }
            line.append(line.length() == 0 ? "" : " ").append(word);
        }
        lines.add(line.toString());
        return lines;
    }

    /** A one-page PDF showing the lines in Helvetica. */
    private static byte[] pdf(List<String> lines) {
        StringBuilder content = new StringBuilder("BT /F1 12 Tf 50 790 Td 16 TL\n");
        for (String line : lines) {
            StringBuilder escaped = new StringBuilder();
            for (char c : line.toCharArray()) {
                escaped.append(c == '(' || c == ')' || c == '\\' ? "\\" + c : c < 32 || c > 126 ? "?" : String.valueOf(c));
            }
            content.append('(').append(escaped).append(") Tj T*\n");
        }
        content.append("ET\n");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "endstream"
        };
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(out.length());
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            out.append(String.format(Locale.ENGLISH, "%010d 00000 n \n", offset));
        }
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** A 96x96 PNG in a colour taken from the name, with a white frame. */
    private static byte[] png(String name) {
        int size = 96;
        int hash = name.hashCode();
        int red = 64 + (hash & 0x7f), green = 64 + ((hash >> 8) & 0x7f), blue = 64 + ((hash >> 16) & 0x7f);
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflate = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < size; y++) {
                    deflate.write(0);
                    for (int x = 0; x < size; x++) {
                        boolean frame = x < 4 || y < 4 || x >= size - 4 || y >= size - 4;
                        deflate.write(frame ? 255 : red);
                        deflate.write(frame ? 255 : green);
                        deflate.write(frame ? 255 : blue);
                    }
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            byte[] header = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0};
            chunk(png, "IHDR", header);
            chunk(png, "IDAT", pixels.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (body.length >>> 24), (byte) (body.length >>> 16), (byte) (body.length >>> 8), (byte) body.length});
        out.write(typeBytes);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(body);
        long value = crc.getValue();
        out.write(new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value});
    }
}
