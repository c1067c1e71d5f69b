// Stands in for the forum backend's mobile API (part of the local stub server): the in-memory state
// and its seed records.
package forumserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** All records of the stub forum. Every access goes through the server's single lock. */
final class Store {
    static final String COOKIE_PRE = "fs_";
    static final int VOD_FID = 90;
    static final int CLASSROOM_FID = 80;
    private static final SecureRandom RANDOM = new SecureRandom();

    static final class User {
        /** certStatus: 0 none sent, 2 sent and under review (no reviewer here), 1 certified. */
        int uid, groupid = 10, credits, coins, certStatus, gender, avatarAid;
        String username, password, email = "", realname = "", mobile = "", hospital = "";
        long regdate, groupexpiry;
        double balance;
        final Map<String, String> thirdBinds = new HashMap<>();
        final Set<Integer> blacklist = new HashSet<>();
        final Set<String> devices = new HashSet<>();
    }

    static final class Session {
        String saltkey, auth, formhash;
        int uid;
    }

    static final class Forum {
        int fid, displayorder, sortid;
        String name, sname, ico = "";
        final Map<String, String> types = new LinkedHashMap<>();
        boolean typeRequired;
    }

    static final class Thread {
        int tid, fid, authorid, views, digest, highlight, typeid, price, special, pid, displayorder;
        /** The practice tag the thread belongs to (forumdisplay&fid=tag&tagid=n); 0 = none. */
        int tagid;
        String subject, author, videoId = "", videoWidth = "", videoHeight = "", location = "";
        long dateline, lastpost;
        boolean deleted;
        final List<Integer> aids = new ArrayList<>();
        final Map<String, String> typeoption = new LinkedHashMap<>();
        final Set<Integer> supports = new HashSet<>();
        final Set<Integer> paid = new HashSet<>();
        final Set<Integer> viewers = new HashSet<>();
        Activity activity;
    }

    static final class Post {
        int pid, tid, authorid, reppost;
        String author, message;
        long dateline;
        boolean first, deleted;
        final List<Integer> aids = new ArrayList<>();
    }

    static final class Activity {
        int limit, price, credit;
        /** The most people one sign-up may bring, and the pictures a sign-up must carry. */
        int friends = 1, picnum;
        String place = "", starttime = "", endtime = "";
        /** The sign-up form: {name, title, formtype ("select", "checkbox", "" for text), choices [{name, value}]}. */
        final List<Map<String, Object>> fields = new ArrayList<>();
        final Map<Integer, Apply> applies = new LinkedHashMap<>();
    }

    static final class Apply {
        int uid, friends = 1, verified = 1, ispay;
        String message = "", orderid = "";
        long dateline;
        final Map<String, String> fields = new LinkedHashMap<>();
    }

    static final class Favorite {
        int favid, uid, id;
        String idtype;
        long dateline;
    }

    static final class Pm {
        int id, pmid, authorid, touid;
        String message;
        long dateline;
        boolean isnew = true, deletedByAuthor, deletedByTo;
    }

    static final class Notice {
        int id, uid, tid, pid, authorid;
        String type, note, author = "", subject = "";
        long dateline;
        boolean isnew = true;
    }

    static final class Question {
        int qid;
        String title, answer;
        final Map<String, String> options = new LinkedHashMap<>();
    }

    static final class Exam {
        int examId, authorId, price, passScore, gradeid;
        /** The medal a pass earns (0 = a plain exam) and the practice tag of the exam (0 = none). */
        int medalId, tagid;
        String title, description, coupon, pwd = "";
        final List<Question> questions = new ArrayList<>();
    }

    static final class UserExam {
        int userExamId, examId, uid, rightNum, wrongNum, score, isCommit;
        long dateline;
        final Map<Integer, String> answers = new LinkedHashMap<>();
    }

    static final class CreditLog {
        int uid, credit, coins;
        String title;
        long dateline;
    }

    static final class Order {
        String orderid, type, subject, bankType;
        int uid, tid, ispay;
        double amount;
        long dateline, paytime;
    }

    static final class Upload {
        int aid, uid, width, height;
        long dateline;
        String filename, url;
        byte[] data;
    }

    static final class Reward {
        int tid, pid, uid, touid, amount;
        long dateline;
    }

    static final class Report {
        int uid, tid, rid, touid;
        String type, message;
        long dateline;
    }

    static final class Group {
        int typeid;
        String name, info;
        boolean finished;
    }

    static final class Announcement {
        int id;
        String subject, message;
        long dateline;
    }

    int nextUid = 1, nextTid = 1, nextPid = 1, nextFavid = 1, nextPm = 1, nextNotice = 1, nextAid = 1, nextUserExam = 1,
            nextOrder = 1;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<Integer, Forum> forums = new LinkedHashMap<>();
    final Map<Integer, Thread> threads = new LinkedHashMap<>();
    final Map<Integer, Post> posts = new LinkedHashMap<>();
    final List<Favorite> favorites = new ArrayList<>();
    final Set<String> follows = new HashSet<>();
    final List<Pm> pms = new ArrayList<>();
    final List<Notice> notices = new ArrayList<>();
    final Map<Integer, Exam> exams = new LinkedHashMap<>();
    /** The thread that explains the exam rules (the exam lists' "examRule"). */
    int examRuleTid;
    final Map<Integer, UserExam> userExams = new LinkedHashMap<>();
    final Set<String> usedCoupons = new HashSet<>();
    final Set<String> examAccess = new HashSet<>();
    final List<CreditLog> creditLogs = new ArrayList<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<Integer, Upload> uploads = new LinkedHashMap<>();
    /** The video service: each granted upload (videoId -> uploadAuth), each uploaded video and its snapshot. */
    final Map<String, String> videoGrants = new HashMap<>();
    final Map<String, Upload> videos = new HashMap<>(), videoSnapshots = new HashMap<>();
    final List<Reward> rewards = new ArrayList<>();
    final List<Report> reports = new ArrayList<>();
    final Map<Integer, Group> groups = new LinkedHashMap<>();
    final List<Announcement> announcements = new ArrayList<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, String> captchas = new HashMap<>();
    final Map<String, Long> smsSentAt = new HashMap<>();

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String token(int len) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return sb.toString();
    }

    static String digits(int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }

    // ---- users and sessions

    User addUser(String username, String password, String email, String mobile) {
        User u = new User();
        u.uid = nextUid++;
        u.username = username;
        u.password = password;
        u.email = email == null ? "" : email;
        u.mobile = mobile == null ? "" : mobile;
        u.regdate = now();
        users.put(u.uid, u);
        return u;
    }

    User userByName(String name) {
        for (User u : users.values()) {
            if (u.username.equals(name) || (!u.mobile.isEmpty() && u.mobile.equals(name))) return u;
        }
        return null;
    }

    User userByMobile(String mobile) {
        for (User u : users.values()) if (!u.mobile.isEmpty() && u.mobile.equals(mobile)) return u;
        return null;
    }

    Session newSession(User u) {
        Session s = new Session();
        s.uid = u.uid;
        s.saltkey = token(16);
        s.auth = token(32);
        s.formhash = token(8);
        sessions.put(s.saltkey, s);
        sessions.put(s.auth, s);
        return s;
    }

    void endSessions(int uid) {
        sessions.values().removeIf(s -> s.uid == uid);
    }

    // ---- credits and levels

    static int level(int credits) {
        return 1 + credits / 50;
    }

    /** Adds credits (and coins), logs them; returns the level change or null. */
    Map<String, Object> addCredits(User u, int credits, int coins, String title) {
        int before = level(u.credits);
        u.credits += credits;
        u.coins += coins;
        CreditLog l = new CreditLog();
        l.uid = u.uid;
        l.credit = credits;
        l.coins = coins;
        l.title = title;
        l.dateline = now();
        creditLogs.add(l);
        int after = level(u.credits);
        if (after == before) return null;
        int rank = 1;
        for (User o : users.values()) if (o.credits > u.credits) rank++;
        return Json.o("rank", rank, "newLevel", Json.o("level", after, "name", "Lv" + after));
    }

    // ---- follows

    boolean follows(int uid, int fuid) {
        return follows.contains(uid + ">" + fuid);
    }

    // ---- notices

    Notice notify(int uid, String type, String note, Thread t, int pid, User from) {
        Notice n = new Notice();
        n.id = nextNotice++;
        n.uid = uid;
        n.type = type;
        n.note = note;
        n.tid = t == null ? 0 : t.tid;
        n.subject = t == null ? "" : t.subject;
        n.pid = pid;
        n.authorid = from == null ? 0 : from.uid;
        n.author = from == null ? "" : from.username;
        n.dateline = now();
        notices.add(n);
        return n;
    }

    // ---- threads and posts

    Thread addThread(Forum f, User u, String subject, String message, List<Integer> aids) {
        Thread t = new Thread();
        t.tid = nextTid++;
        t.fid = f.fid;
        t.authorid = u.uid;
        t.author = u.username;
        t.subject = subject;
        t.dateline = t.lastpost = now();
        if (aids != null) t.aids.addAll(aids);
        threads.put(t.tid, t);
        Post p = addPost(t, u, message, aids, 0);
        p.first = true;
        t.pid = p.pid;
        return t;
    }

    Post addPost(Thread t, User u, String message, List<Integer> aids, int reppost) {
        Post p = new Post();
        p.pid = nextPid++;
        p.tid = t.tid;
        p.authorid = u.uid;
        p.author = u.username;
        p.message = message == null ? "" : message;
        p.reppost = reppost;
        p.dateline = now();
        if (aids != null) p.aids.addAll(aids);
        posts.put(p.pid, p);
        t.lastpost = p.dateline;
        return p;
    }

    List<Post> replies(Thread t) {
        List<Post> r = new ArrayList<>();
        for (Post p : posts.values()) if (p.tid == t.tid && !p.first && !p.deleted) r.add(p);
        return r;
    }

    Post firstPost(Thread t) {
        return posts.get(t.pid);
    }

    // ---- seed

    void seed() {
        User test = addUser("test", "123456", "test@example.com", "13800000000");
        test.realname = "Test User";
        test.credits = 100;
        test.coins = 50;
        User admin = addUser("admin", "admin123", "admin@example.com", "");
        admin.groupid = 1;
        Forum f1 = forum(2, "综合讨论", 1);
        f1.types.put("1", "经验");
        f1.types.put("2", "提问");
        Forum f2 = forum(36, "病例分享", 2);
        f2.types.put("3", "内科");
        f2.types.put("4", "外科");
        f2.typeRequired = true;
        Forum f3 = forum(41, "活动报名", 3);
        f3.sortid = 1;
        forum(CLASSROOM_FID, "课堂", 4);
        Forum vod = forum(VOD_FID, "视频圈", 5);
        vod.types.put("1", "日常");
        vod.types.put("2", "病例");
        vod.types.put("3", "学习");
        Group g = new Group();
        g.typeid = 1;
        g.name = "基础课程";
        g.info = "入门课程合集";
        groups.put(g.typeid, g);
        Thread welcome = addThread(f1, admin, "欢迎来到论坛", "这里是综合讨论区，欢迎发帖交流。", null);
        welcome.digest = 1;
        welcome.displayorder = 1;
        Thread lesson = addThread(forums.get(CLASSROOM_FID), admin, "第一课：基础知识", "课程内容：基础知识讲解。", null);
        lesson.typeid = 1;
        lesson.tagid = 1;
        Thread ev = addThread(f3, admin, "线下交流会", "本周六下午两点，线下交流会，欢迎报名。", null);
        ev.special = 4;
        ev.activity = new Activity();
        ev.activity.limit = 30;
        ev.activity.place = "会议室";
        ev.activity.starttime = "2030-01-01 14:00";
        ev.activity.endtime = "2030-01-01 17:00";
        ev.activity.fields.add(Json.o("name", "gender", "title", "性别", "formtype", "select",
                "choices", List.of(Json.o("name", "男", "value", "1"), Json.o("name", "女", "value", "2"))));
        ev.activity.fields.add(Json.o("name", "topics", "title", "感兴趣的话题", "formtype", "checkbox",
                "choices", List.of(Json.o("name", "内科", "value", "1"), Json.o("name", "外科", "value", "2"),
                        Json.o("name", "影像", "value", "3"))));
        Exam e = new Exam();
        e.examId = 1;
        e.authorId = admin.uid;
        e.title = "基础知识测验";
        e.description = "三道单选题，答对两道及格。";
        e.price = 0;
        e.passScore = 2;
        e.gradeid = 1;
        e.coupon = "EXAM-FREE-1";
        question(e, 1, "1 + 1 = ?", "B", "1", "2", "3");
        question(e, 2, "一周有几天？", "C", "5", "6", "7");
        question(e, 3, "水的化学式是？", "A", "H2O", "CO2", "O2");
        e.tagid = 1;
        exams.put(e.examId, e);
        Exam m = new Exam();
        m.examId = 2;
        m.authorId = admin.uid;
        m.title = "勋章考试：学有所成";
        m.description = "两道单选题，全部答对获得“学有所成”勋章。";
        m.price = 5;
        m.passScore = 2;
        m.gradeid = 1;
        m.medalId = 2;
        m.tagid = 1;
        m.pwd = "2024";
        question(m, 4, "一年有几个月？", "B", "10", "12", "24");
        question(m, 5, "一小时有多少分钟？", "A", "60", "100", "30");
        exams.put(m.examId, m);
        examRuleTid = addThread(f1, admin, "考试规则",
                "每场考试可多次参加，答对题数达到及格线即为通过，通过可获得 5 积分；勋章考试通过后获得勋章，不能再考。", null).tid;
        Group done = new Group();
        done.typeid = 2;
        done.name = "进阶课程";
        done.info = "已完结的进阶课程";
        done.finished = true;
        groups.put(done.typeid, done);
        addThread(forums.get(CLASSROOM_FID), admin, "进阶一：病例分析", "课程内容：病例分析。", null).typeid = done.typeid;
        Announcement a = new Announcement();
        a.id = 1;
        a.subject = "论坛公告";
        a.message = "请遵守论坛规则，文明发言。";
        a.dateline = now();
        announcements.add(a);
        // a second, paid event (seeded last and dated a day back, so the other seed threads keep their tids and order)
        Thread meeting = addThread(f3, admin, "年度会员大会", "年度会员大会，每人 50 元，可带家属，报名请上传一张会员证照片。", null);
        meeting.dateline = meeting.lastpost = now() - 86400;
        meeting.special = 4;
        meeting.activity = new Activity();
        meeting.activity.limit = 100;
        meeting.activity.price = 50;
        meeting.activity.friends = 3;
        meeting.activity.picnum = 1;
        meeting.activity.place = "大礼堂";
        meeting.activity.starttime = "2030-06-01 09:00";
        meeting.activity.endtime = "2030-06-01 12:00";
        meeting.activity.fields.add(Json.o("name", "realname", "title", "真实姓名", "formtype", ""));
    }

    private Forum forum(int fid, String name, int order) {
        Forum f = new Forum();
        f.fid = fid;
        f.name = name;
        f.sname = name;
        f.displayorder = order;
        forums.put(fid, f);
        return f;
    }

    private static void question(Exam e, int qid, String title, String answer, String a, String b, String c) {
        Question q = new Question();
        q.qid = qid;
        q.title = title;
        q.answer = answer;
        q.options.put("A", a);
        q.options.put("B", b);
        q.options.put("C", c);
        e.questions.add(q);
    }
}
