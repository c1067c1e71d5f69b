// Stands in for the forum backend's mobile API (part of the local stub server): accounts, sessions,
// phone codes, profiles, follows, private messages and notices.
package forumserver;

import forumserver.ForumServer.FilePart;
import forumserver.ForumServer.Req;
import forumserver.ForumServer.Resp;
import forumserver.Store.Notice;
import forumserver.Store.Pm;
import forumserver.Store.Session;
import forumserver.Store.User;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reply shapes (all inside the common envelope of {@link ForumServer}; V. = Variables, R. = root):
 * <ul>
 * <li>login, checkaccount, thirdlogin: V.member_uid/member_username/groupid/formhash/saltkey/cookiepre,
 * V.avatar_small/avatar_big; checkaccount also R.result (1 ok, 0 bad), R.uid ("0" bad)/username/avatar_*;
 * thirdlogin also V.info{error "0" ok|"2" no token, isnew, avatar_small, avatar_big}.</li>
 * <li>status replies (sendcode, checkcode POST, findpwd by phone, checkmobile, blacklist, checkcaptcha):
 * R.status "ok" or an error code, R.msg. sendcode&type=findpwd by GET answers the bare code text
 * ("1", "-1" too soon, "-3" bad number, "-5" not bound).</li>
 * <li>R.result codes: checkcode GET, changepwd (+R.errMsg), bindtel (-6 already bound), follow add/del (no
 * R.rewardInfo: following gives no reward; -1 login, -2 no such user, -3 self, -4 blocked by that user; 1 also when already in the asked state).</li>
 * <li>profile: V.space{uid, username, avatar, avatar_small, avatar_big, name, gender "0"|"1"|"2", groupid, grouptitle,
 * groupexpiry, credits, extcredits1, extcredits2, account, mobile, email, realname, field1 (hospital), cer_status, follower,
 * following, threads, posts, touid (the site admin, for the account-deletion request), message (that request's
 * text, own profile only), weixinId (own profile only), inviteUrl, inviteText}, V.list [space], V.cer_status
 * (1 certified, 2 under review), V.grids [{title, value}]. profile&op=gender (gender 1|2): R.result "1".</li>
 * <li>allowfids: V.list [role codes: the groupid, "55" for a certified (expert) user].
 * medals (page): V.list [{medalid, name, description, image, owned 1}], the medals the user holds.</li>
 * <li>fans/following: V.userlist [{uid, username, mutual, avatar}], V.page, V.count.
 * followthreads: V.threadlist [{tid, subject, uid, username, views, dateline, isnew, avatar}].
 * vodfollow: R.code (200 ok, 400 bad, 401 login), R.message. searchuser: V.list [{id, name, avatarUrl}].</li>
 * <li>mypm GET: V.list [{type, uid, touId, title, message, ico, num, dateline, formhash}]: one row each for
 * subscribe (followed authors' threads newer than the dateline parameter), comment, support, system, activity
 * (unread notices, latest note), announce, then one "pm" row per conversation (touId = the other user);
 * mypm POST action=deluid: V.result "1".
 * mypm&subop=view: V.{pmid, page, count, perpage, list [{id, authorid, author, avatar, touid, message, dateline}]}.
 * pmnew: V.list [{pmid (the message's id), msgfromid, msgtoid, message, dateline}] newer (new=1) or older (new=0)
 * than lastpmid. sendpm: V.pmid (the new message's id).
 * pmupload: R{result 1, filename (url), width, height, size}.</li>
 * <li>notice system: V.messages [{id, message, dateline, tid}]; post: V.threadlist [{tid, pid, author, authorid,
 * dateline, subject, type, ico}]; activity: V.datas [{note, dateline, new, tid, urltitle}]; support:
 * V.list [{title (note), subject, susername, ico, dateline, isThread, tid, pid}]. announce: V.list [{id, subject,
 * message, starttime, type ("1" when message is a link)}]. checknotice: V.datas{result, notices{newactivity, activity, message, todaynews,
 * lastAnnounceId}}.</li>
 * </ul>
 */
final class AccountApi {
    private AccountApi() {
    }

    /** The role code of a certified (expert) user in allowfids. */
    static final String EXPERT_ROLE = "55";

    static void register(ForumServer s) {
        Store st = s.store;
        s.on("login", r -> login(s, r, st.userByName(r.p("username")), r.p("password").isEmpty() ? r.p("c") : r.p("password")));
        s.on("checkaccount", r -> {
            User u = st.userByName(r.p("name"));
            if (u == null || !u.password.equals(r.p("password"))) {
                Map<String, Object> m = s.fail(r, "login_invalid", "用户名或密码错误");
                m.put("result", 0);
                m.put("errMsg", "用户名或密码错误");
                m.put("uid", "0");
                return m;
            }
            Map<String, Object> m = login(s, r, u, u.password);
            m.put("result", 1);
            m.put("uid", String.valueOf(u.uid));
            m.put("username", u.username);
            m.put("avatar_small", s.avatar(u));
            m.put("avatar_big", s.avatar(u));
            return m;
        });
        s.on("register", r -> {
            String name = r.p("username").trim(), pw = r.p("password"), email = r.p("email").trim(), mobile = r.p("mobile").trim();
            if (name.length() < 2 || name.length() > 15) return s.fail(r, "profile_username_tooshort", "用户名长度需为 2 到 15 个字符");
            if (pw.length() < 6) return s.fail(r, "profile_password_tooshort", "密码至少 6 位");
            if (st.userByName(name) != null) return s.fail(r, "profile_username_duplicate", "该用户名已被注册");
            for (User o : st.users.values()) {
                if (!email.isEmpty() && o.email.equalsIgnoreCase(email)) return s.fail(r, "profile_email_duplicate", "该邮箱已被注册");
            }
            if (!mobile.isEmpty() && st.userByMobile(mobile) != null) return s.fail(r, "profile_mobile_duplicate", "该手机号已被注册");
            User u = st.addUser(name, pw, email, mobile);
            u.realname = r.p("realname");
            u.hospital = r.p("field1");
            FilePart cert = r.file("field2");
            if (cert != null) {
                ThreadApi.store(s, u, cert);
                u.certStatus = 2;
            }
            st.notify(u.uid, "system", "欢迎加入论坛，" + name + "！", null, 0, null);
            return s.reply(r, Json.o("uid", u.uid), "register_manual_verify", "注册成功，" + name, "ok");
        });
        s.on("sendcode", r -> sendCode(s, r, false));
        s.on("sendcode:findpwd", r -> sendCode(s, r, true));
        s.on("checkcode", r -> {
            String mobile = r.p("mobile").isEmpty() ? r.p("tel") : r.p("mobile");
            int code = checkCode(st, mobile, r.p("code"));
            if ("GET".equals(r.method)) {
                Map<String, Object> m = s.reply(r, null, code == 1 ? "success" : "code_invalid", codeText(code), code == 1 ? "ok" : String.valueOf(code));
                m.put("result", code);
                return m;
            }
            return code == 1 ? s.reply(r, null, "success", "验证成功", "ok") : s.fail(r, String.valueOf(code), codeText(code));
        });
        s.on("findpwd", r -> {
            if (!r.p("email").isEmpty()) {
                for (User u : st.users.values()) {
                    if (u.email.equalsIgnoreCase(r.p("email").trim())) {
                        // No mail is sent here: the only effect is a system notice to the matching
                        // account, although the reply says the recovery steps went to the mailbox,
                        // as the real service's mail reset does.
                        st.notify(u.uid, "system", "你申请了找回密码", null, 0, null);
                        return s.reply(r, null, "getpasswd_send_succeed", "取回密码的方法已通过邮件发送到您的邮箱", "ok");
                    }
                }
                return s.fail(r, "getpasswd_account_notmatch", "该邮箱没有对应的账号");
            }
            String tel = r.p("tel").isEmpty() ? r.p("mobile") : r.p("tel");
            int code = checkCode(st, tel, r.p("code"));
            if (code != 1) return s.fail(r, String.valueOf(code), codeText(code));
            User u = st.userByMobile(tel);
            if (u == null) return s.fail(r, "-5", "手机号未绑定");
            if (r.p("password").length() < 6) return s.fail(r, "-10", "密码至少 6 位");
            u.password = r.p("password");
            st.smsCodes.remove(tel);
            st.endSessions(u.uid);
            return s.reply(r, null, "success", "密码已重置", "ok");
        });
        s.on("changepwd", r -> {
            Map<String, Object> m;
            if (r.user == null) {
                m = s.needLogin(r);
                m.put("result", -6);
            } else if (!r.user.password.equals(r.p("oldpassword"))) {
                m = s.fail(r, "-4", "原密码错误");
                m.put("result", -4);
            } else if (r.p("newpassword").length() < 6) {
                m = s.fail(r, "0", "新密码至少 6 位");
                m.put("result", 0);
                m.put("errMsg", "新密码至少 6 位");
            } else {
                r.user.password = r.p("newpassword");
                m = s.reply(r, null, "success", "密码已修改", "ok");
                m.put("result", 1);
            }
            return m;
        });
        s.on("bindtel", r -> bindTel(s, r, false));
        s.on("bindtel:change", r -> bindTel(s, r, true));
        s.on("checkmobile", r -> {
            if (r.user == null) return s.fail(r, "-1", "请先登录");
            boolean bound = !r.user.mobile.isEmpty();
            return s.reply(r, Json.o("mobile", r.user.mobile), "success", bound ? "已绑定" : "未绑定手机", bound ? "1" : "0");
        });
        s.on("thirdlogin", r -> thirdLogin(s, r, ""));
        s.on("thirdlogin:bind", r -> thirdLogin(s, r, "bind"));
        s.on("thirdlogin:unbind", r -> thirdLogin(s, r, "unbind"));
        s.on("devbind", r -> {
            if (r.user == null) return s.needLogin(r);
            for (Map.Entry<String, List<String>> e : r.form.entrySet()) {
                if (e.getKey().endsWith("dev") && !e.getValue().isEmpty() && !e.getValue().get(0).isEmpty()) r.user.devices.add(e.getValue().get(0));
            }
            return s.ok(r, Json.o("devices", r.user.devices.size()));
        });
        s.on("path:/api/mobile/captcha.php", r -> {
            String text = Store.digits(4);
            st.captchas.put(r.p("randomStr"), text);
            return new Resp(200, "image/png", captchaPng(text));
        });
        s.on("checkcaptcha", r -> {
            String want = st.captchas.get(r.p("randomStr"));
            boolean good = want != null && want.equalsIgnoreCase(r.p("captcha").trim());
            return good ? s.reply(r, null, "success", "", "ok") : s.fail(r, "-2", "图形验证码错误");
        });
        s.on("forumindex", r -> {
            List<Object> forums = new ArrayList<>();
            for (Store.Forum f : st.forums.values()) forums.add(Json.o("fid", f.fid, "name", f.name));
            return s.ok(r, Json.o("forumlist", forums));
        });
        s.on("profile", r -> {
            User u = r.i("uid") > 0 ? st.users.get(r.i("uid")) : r.user;
            if (u == null) return r.user == null ? s.needLogin(r) : s.fail(r, "user_not_exist", "用户不存在");
            Map<String, Object> space = space(s, u, r.user);
            space.put("inviteUrl", s.baseUrl() + "/api/mobile/index.php?module=register&fromuid=" + u.uid);
            space.put("inviteText", u.username + " 邀请你加入论坛");
            return s.ok(r, Json.o("space", space, "list", List.of(space), "cer_status", u.certStatus,
                    "grids", List.of(Json.o("title", "主题", "value", String.valueOf(space.get("threads"))),
                            Json.o("title", "粉丝", "value", String.valueOf(space.get("follower"))),
                            Json.o("title", "关注", "value", String.valueOf(space.get("following"))),
                            Json.o("title", "积分", "value", String.valueOf(u.credits)))));
        });
        s.on("profile:gender", r -> {
            if (r.user == null) return Json.o("result", "-1", "msg", "请先登录");
            String g = r.p("gender");
            if (!g.equals("1") && !g.equals("2")) return Json.o("result", "0", "msg", "性别无效");
            r.user.gender = Integer.parseInt(g);
            return Json.o("result", "1", "gender", g, "msg", "修改成功");
        });
        s.on("allowfids", r -> {
            if (r.user == null) return s.needLogin(r);
            List<Object> roles = new ArrayList<>();
            roles.add(String.valueOf(r.user.groupid));
            if (r.user.certStatus == 1) roles.add(EXPERT_ROLE);
            return s.ok(r, Json.o("list", roles));
        });
        s.on("uploadavatar", r -> {
            if (r.user == null) return s.needLogin(r);
            FilePart avatar = r.file("Filedata");
            if (avatar != null) {
                r.user.avatarAid = ThreadApi.store(s, r.user, avatar).aid;
                return s.ok(r, Json.o("uploadavatar", "api_uploadavatar_success", "avatar", s.avatar(r.user)));
            }
            FilePart cert = r.file("filedata");
            if (cert == null) return Json.o("result", 0, "msg", "no file");
            ThreadApi.store(s, r.user, cert);
            r.user.certStatus = 2;
            return Json.o("result", 1, "cer_status", 2, "msg", "已提交审核");
        });
        s.on("follow:add", r -> follow(s, r, true));
        s.on("follow:del", r -> follow(s, r, false));
        s.on("fans", r -> {
            User owner = r.i("uid") > 0 ? st.users.get(r.i("uid")) : r.user;
            if (owner == null) return r.user == null ? s.needLogin(r) : s.fail(r, "user_not_exist", "用户不存在");
            List<User> list = new ArrayList<>();
            for (User u : st.users.values()) if (st.follows(u.uid, owner.uid)) list.add(u);
            return userList(s, r, owner, list);
        });
        s.on("following", r -> {
            User owner = r.i("uid") > 0 ? st.users.get(r.i("uid")) : r.user;
            if (owner == null) return r.user == null ? s.needLogin(r) : s.fail(r, "user_not_exist", "用户不存在");
            List<User> list = new ArrayList<>();
            for (User u : st.users.values()) if (st.follows(owner.uid, u.uid)) list.add(u);
            return userList(s, r, owner, list);
        });
        s.on("followthreads", r -> {
            User owner = r.i("uid") > 0 ? st.users.get(r.i("uid")) : r.user;
            if (owner == null) return s.needLogin(r);
            long since = Long.parseLong("0" + r.p("dateline").replaceAll("\\D", ""));
            List<Object> out = new ArrayList<>();
            List<Store.Thread> ts = new ArrayList<>();
            for (Store.Thread t : st.threads.values()) if (!t.deleted && st.follows(owner.uid, t.authorid)) ts.add(t);
            ts.sort(Comparator.comparingLong((Store.Thread t) -> t.dateline).thenComparingInt(t -> t.tid).reversed());
            for (Store.Thread t : ForumServer.page(ts, r.page(), 20)) {
                User a = st.users.get(t.authorid);
                out.add(Json.o("tid", t.tid, "subject", t.subject, "uid", t.authorid, "username", t.author, "views", t.views,
                        "dateline", t.dateline, "isnew", since > 0 && t.dateline > since ? 1 : 0, "avatar", a == null ? "" : s.avatar(a)));
            }
            return s.ok(r, Json.o("threadlist", out, "page", r.page(), "count", ts.size()));
        });
        s.on("vodfollow:add", r -> vodFollow(s, r, true));
        s.on("vodfollow:del", r -> vodFollow(s, r, false));
        s.on("blacklist:add", r -> black(s, r, true));
        s.on("blacklist:del", r -> black(s, r, false));
        s.on("medals", r -> {
            User u = r.i("uid") > 0 ? st.users.get(r.i("uid")) : r.user;
            if (u == null) return s.needLogin(r);
            int threads = 0;
            for (Store.Thread t : st.threads.values()) if (!t.deleted && t.authorid == u.uid) threads++;
            boolean passed = false;
            for (Store.Exam e : st.exams.values()) if (e.medalId == 2 && ShopApi.passed(st, u, e)) passed = true;
            List<Object> list = new ArrayList<>();
            if (threads > 0) list.add(Json.o("medalid", 1, "name", "初来乍到", "description", "发表第一个帖子", "image", "", "owned", 1));
            if (passed) list.add(Json.o("medalid", 2, "name", "学有所成", "description", "通过勋章考试", "image", "", "owned", 1));
            if (u.credits >= 200) list.add(Json.o("medalid", 3, "name", "活跃会员", "description", "积分达到 200", "image", "", "owned", 1));
            return s.ok(r, Json.o("list", ForumServer.page(list, r.page(), 20)));
        });
        s.on("searchuser", r -> {
            String kw = r.p("keyword").trim();
            List<User> found = new ArrayList<>();
            for (User u : st.users.values()) if (!kw.isEmpty() && u.username.contains(kw)) found.add(u);
            List<Object> out = new ArrayList<>();
            for (User u : ForumServer.page(found, r.page(), 20)) out.add(Json.o("id", String.valueOf(u.uid), "name", u.username, "avatarUrl", s.avatar(u)));
            return s.ok(r, Json.o("list", out, "count", found.size(), "page", r.page()));
        });
        s.on("mypm", r -> r.p("action").equals("deluid") ? deletePms(s, r) : r.p("subop").equals("view") ? pmView(s, r) : pmList(s, r));
        s.on("mypm:view", r -> pmView(s, r));
        s.on("pmnew", r -> pmNew(s, r));
        s.on("sendpm", r -> sendPm(s, r));
        s.on("pmupload", r -> {
            FilePart f = r.file("filedata", "Filedata");
            if (f == null) return Json.o("result", 0, "msg", "no file");
            User u = r.user;
            if (u == null) return Json.o("result", -1, "msg", "请先登录");
            Store.Upload up = ThreadApi.store(s, u, f);
            return Json.o("result", 1, "aid", up.aid, "filename", up.url, "width", up.width, "height", up.height, "size", up.data.length);
        });
        s.on("notice:system", r -> notices(s, r, "system"));
        s.on("notice:post", r -> notices(s, r, "post"));
        s.on("notice:activity", r -> notices(s, r, "activity"));
        s.on("notice:support", r -> notices(s, r, "support"));
        s.on("announce", r -> {
            List<Object> out = new ArrayList<>();
            List<Store.Announcement> list = new ArrayList<>(st.announcements);
            list.sort(Comparator.comparingInt((Store.Announcement a) -> a.id).reversed());
            for (Store.Announcement a : ForumServer.page(list, r.page(), 20)) {
                out.add(Json.o("id", a.id, "subject", a.subject, "message", a.message, "starttime", a.dateline,
                        "type", a.message.startsWith("http://") || a.message.startsWith("https://") ? "1" : "0"));
            }
            return s.ok(r, Json.o("list", out));
        });
        s.on("checknotice", r -> {
            int message = 0, activity = 0, newactivity = 0, today = 0;
            long appSince = Long.parseLong("0" + r.p("appdateline").replaceAll("\\D", ""));
            long actSince = Long.parseLong("0" + r.p("activitydateline").replaceAll("\\D", ""));
            if (r.user != null) {
                for (Notice n : st.notices) {
                    if (n.uid != r.user.uid || !n.isnew) continue;
                    if (n.type.equals("activity")) activity++;
                    else message++;
                }
                for (Pm p : st.pms) if (p.touid == r.user.uid && p.isnew && !p.deletedByTo) message++;
            }
            for (Store.Thread t : st.threads.values()) {
                if (t.deleted) continue;
                if (t.activity != null && t.dateline > actSince) newactivity++;
                if (t.dateline > appSince) today++;
            }
            int lastAnnounce = 0;
            for (Store.Announcement a : st.announcements) lastAnnounce = Math.max(lastAnnounce, a.id);
            int result = message + activity + newactivity + today > 0 ? 1 : 0;
            return s.ok(r, Json.o("datas", Json.o("result", result, "notices", Json.o("newactivity", newactivity, "activity", activity,
                    "message", message, "todaynews", today, "lastAnnounceId", String.valueOf(lastAnnounce)))));
        });
        s.on("path:/api/mobile/agreement.php", r -> Resp.html("<!doctype html><html><head><meta charset=\"utf-8\"><title>用户协议</title></head>"
                + "<body><h1>用户协议</h1><p>使用本论坛即表示你同意遵守论坛规则：文明发言，不发布违法内容，尊重他人隐私。</p></body></html>"));
    }

    // ---- sessions

    static Map<String, Object> login(ForumServer s, Req r, User u, String password) {
        if (u == null || password == null || !u.password.equals(password)) {
            return s.reply(r, null, "login_invalid", "登录失败，用户名或密码错误", "-1");
        }
        startSession(s, r, u);
        return s.reply(r, Json.o("avatar_small", s.avatar(u), "avatar_big", s.avatar(u)), "login_succeed",
                "欢迎您回来，" + u.username, "ok");
    }

    static void startSession(ForumServer s, Req r, User u) {
        Session ses = s.store.newSession(u);
        r.session = ses;
        r.user = u;
        r.setCookies.add(Store.COOKIE_PRE + "saltkey=" + ses.saltkey + "; Path=/; HttpOnly");
        r.setCookies.add(Store.COOKIE_PRE + "auth=" + ses.auth + "; Path=/; HttpOnly");
    }

    private static Object thirdLogin(ForumServer s, Req r, String action) {
        Store st = s.store;
        String from = r.p("from"), token = r.p("token"), uuid = r.p("uuid");
        if (action.equals("unbind")) {
            if (r.user == null) return s.needLogin(r);
            boolean had = r.user.thirdBinds.remove(from) != null;
            return s.reply(r, Json.o("info", Json.o("error", had ? "0" : "2", "isnew", "0")), had ? "success" : "unbind_failed",
                    had ? "解除绑定成功" : "未绑定", had ? "ok" : "2");
        }
        if (token.isEmpty() || uuid.isEmpty() || from.isEmpty()) {
            return s.reply(r, Json.o("info", Json.o("error", "2", "isnew", "0")), "auth_failed", "授权失败", "2");
        }
        User bound = null;
        for (User u : st.users.values()) if (uuid.equals(u.thirdBinds.get(from))) bound = u;
        boolean isNew = false;
        if (action.equals("bind")) {
            if (r.user == null) return s.needLogin(r);
            if (bound != null && bound.uid != r.user.uid) {
                return s.reply(r, Json.o("info", Json.o("error", "2", "isnew", "0")), "bind_failed", "该账号已绑定其他用户", "2");
            }
            r.user.thirdBinds.put(from, uuid);
            bound = r.user;
        } else if (bound == null) {
            String name = from + "_" + uuid.substring(0, Math.min(6, uuid.length()));
            while (st.userByName(name) != null) name = name + Store.digits(1);
            bound = st.addUser(name, Store.token(12), "", "");
            bound.thirdBinds.put(from, uuid);
            isNew = true;
        }
        startSession(s, r, bound);
        return s.reply(r, Json.o("info", Json.o("error", "0", "isnew", isNew ? "1" : "0", "avatar_small", s.avatar(bound),
                "avatar_big", s.avatar(bound))), "login_succeed", "欢迎您回来，" + bound.username, "ok");
    }

    // ---- phone codes

    private static Object sendCode(ForumServer s, Req r, boolean findPwd) {
        Store st = s.store;
        String mobile = r.p("mobile").trim();
        String code;
        if (!mobile.matches("1\\d{10}")) code = "-3";
        else if (!r.p("captcha").isEmpty() && !r.p("captcha").equalsIgnoreCase(st.captchas.getOrDefault(r.p("randomStr"), ""))) code = "-2";
        else if (findPwd && st.userByMobile(mobile) == null) code = "-5";
        else if (!findPwd && r.p("nounique").isEmpty() && st.userByMobile(mobile) != null) code = "-4";
        else if (Store.now() - st.smsSentAt.getOrDefault(mobile, 0L) < 60) code = "-1";
        else {
            // The six-digit code is only kept in st.smsCodes, and checkCode later compares against
            // it; no text message is delivered to the phone, unlike the real service, whose
            // "验证码已发送" reply means the code was sent to that number.
            st.smsCodes.put(mobile, Store.digits(6));
            st.smsSentAt.put(mobile, Store.now());
            code = "1";
        }
        if (findPwd && "GET".equals(r.method)) return Resp.text(code);
        String text = code.equals("1") ? "验证码已发送" : code.equals("-1") ? "一分钟只能发送一条" : code.equals("-2") ? "图形验证码错误"
                : code.equals("-3") ? "手机号有误" : code.equals("-4") ? "手机号已存在" : "手机号未绑定";
        return code.equals("1") ? s.reply(r, null, "success", text, "ok") : s.fail(r, code, text);
    }

    /** 1 ok, -1 no code sent, -2 wrong code, -3 bad number, -4 empty code. */
    static int checkCode(Store st, String mobile, String code) {
        if (mobile == null || !mobile.trim().matches("1\\d{10}")) return -3;
        if (code == null || code.trim().isEmpty()) return -4;
        String want = st.smsCodes.get(mobile.trim());
        if (want == null) return -1;
        return want.equals(code.trim()) ? 1 : -2;
    }

    private static String codeText(int code) {
        switch (code) {
            case 1: return "验证成功";
            case -1: return "该手机号验证码不存在";
            case -2: return "验证码错误";
            case -3: return "手机号有误";
            default: return "未填写验证码";
        }
    }

    private static Object bindTel(ForumServer s, Req r, boolean change) {
        Store st = s.store;
        int result;
        String tel = r.p("tel").trim();
        if (r.user == null) result = -1;
        else if (!change && !r.user.mobile.isEmpty()) result = -6;
        else if (!tel.matches("1\\d{10}")) result = -10;
        else if (change && !r.p("oldtel").trim().equals(r.user.mobile)) result = -8;
        else if (st.userByMobile(tel) != null && st.userByMobile(tel).uid != r.user.uid) result = -9;
        else {
            int c = checkCode(st, tel, r.p("code"));
            result = c == 1 ? 1 : c == -2 ? -2 : c == -4 ? -10 : -7;
        }
        if (result == 1) {
            r.user.mobile = tel;
            st.smsCodes.remove(tel);
        }
        Map<String, Object> m = result == 1 ? s.reply(r, Json.o("mobile", tel), "success", "绑定成功", "ok")
                : s.fail(r, String.valueOf(result), "绑定失败");
        m.put("result", result);
        return m;
    }

    // ---- profiles and follows

    /** Who handles a user's requests to the site (the account-deletion message goes there): the first admin. */
    static int staffUid(Store st, User u) {
        for (User o : st.users.values()) if (o.groupid == 1) return o.uid;
        return u.uid;
    }

    static Map<String, Object> space(ForumServer s, User u, User viewer) {
        Store st = s.store;
        int threads = 0, posts = 0, follower = 0, following = 0;
        for (Store.Thread t : st.threads.values()) if (!t.deleted && t.authorid == u.uid) threads++;
        for (Store.Post p : st.posts.values()) if (!p.deleted && !p.first && p.authorid == u.uid) posts++;
        for (User o : st.users.values()) {
            if (st.follows(o.uid, u.uid)) follower++;
            if (st.follows(u.uid, o.uid)) following++;
        }
        boolean vip = u.groupexpiry > Store.now();
        boolean self = viewer != null && viewer.uid == u.uid;
        return Json.o("uid", String.valueOf(u.uid), "username", u.username, "name", u.username, "touid", String.valueOf(staffUid(st, u)),
                "avatar", s.avatar(u), "avatar_small", s.avatar(u), "avatar_big", s.avatar(u), "gender", String.valueOf(u.gender),
                "groupid", u.groupid, "grouptitle", u.groupid == 1 ? "管理员" : vip ? "VIP会员" : "Lv" + Store.level(u.credits),
                "groupexpiry", vip ? u.groupexpiry : 0, "credits", u.credits, "extcredits1", u.credits, "extcredits2", u.coins,
                "account", String.format("%.2f", u.balance), "level", Store.level(u.credits),
                "mobile", self ? u.mobile : "", "email", self ? u.email : "", "realname", self ? u.realname : "",
                "field1", self ? u.hospital : "", "cer_status", u.certStatus, "follower", follower, "following", following, "threads", threads, "posts", posts,
                "isfollow", viewer != null && st.follows(viewer.uid, u.uid) ? 1 : 0, "message", self ? "申请注销账号：" + u.username : "", "weixinId", self ? u.thirdBinds.getOrDefault("weixin", "") : "",
                "regdate", u.regdate);
    }

    private static Object userList(ForumServer s, Req r, User owner, List<User> list) {
        Store st = s.store;
        List<Object> out = new ArrayList<>();
        for (User u : ForumServer.page(list, r.page(), 20)) {
            boolean mutual = st.follows(owner.uid, u.uid) && st.follows(u.uid, owner.uid);
            out.add(Json.o("uid", String.valueOf(u.uid), "username", u.username, "mutual", mutual ? "1" : "0", "avatar", s.avatar(u)));
        }
        return s.ok(r, Json.o("userlist", out, "page", r.page(), "count", list.size()));
    }

    private static Object follow(ForumServer s, Req r, boolean add) {
        Store st = s.store;
        int fuid = r.i("fuid");
        int result;
        if (r.user == null) result = -1;
        else if (!st.users.containsKey(fuid)) result = -2;
        else if (fuid == r.user.uid) result = -3;
        else if (add && st.users.get(fuid).blacklist.contains(r.user.uid)) result = -4;
        else if (add == st.follows(r.user.uid, fuid)) result = 1;
        else {
            result = 1;
            if (add) {
                st.follows.add(r.user.uid + ">" + fuid);
                st.notify(fuid, "system", r.user.username + " 关注了你", null, 0, r.user);
            } else {
                st.follows.remove(r.user.uid + ">" + fuid);
            }
        }
        Map<String, Object> m = result == 1 ? s.reply(r, null, "success", add ? "关注成功" : "已取消关注", "ok")
                : s.fail(r, String.valueOf(result), result == -1 ? "请先登录" : result == -2 ? "用户不存在"
                : result == -3 ? "不能关注自己" : "不能关注该用户");
        m.put("result", result);
        return m;
    }

    private static Object vodFollow(ForumServer s, Req r, boolean add) {
        Store st = s.store;
        int uid = r.i("uid");
        if (r.user == null) return Json.o("code", 401, "message", "请先登录");
        if (uid == r.user.uid || !st.users.containsKey(uid)) return Json.o("code", 400, "message", "无效的用户");
        if (add) {
            if (st.follows.add(r.user.uid + ">" + uid)) st.notify(uid, "system", r.user.username + " 关注了你", null, 0, r.user);
        } else {
            st.follows.remove(r.user.uid + ">" + uid);
        }
        return Json.o("code", 200, "message", add ? "关注成功" : "已取消关注", "status", "ok");
    }

    private static Object black(ForumServer s, Req r, boolean add) {
        if (r.user == null) return s.needLogin(r);
        int uid = r.i("uid");
        if (uid == r.user.uid || !s.store.users.containsKey(uid)) return s.fail(r, "-2", "无效的用户");
        if (add) r.user.blacklist.add(uid);
        else r.user.blacklist.remove(uid);
        return s.reply(r, Json.o("blacklist", new ArrayList<>(r.user.blacklist)), "success", add ? "已加入黑名单" : "已移出黑名单", "ok");
    }

    // ---- private messages

    static int conversation(int a, int b) {
        return Math.min(a, b) * 100000 + Math.max(a, b);
    }

    private static boolean visible(Pm p, int uid) {
        return (p.authorid == uid && !p.deletedByAuthor) || (p.touid == uid && !p.deletedByTo);
    }

    private static Object pmList(ForumServer s, Req r) {
        Store st = s.store;
        if (r.user == null) return s.needLogin(r);
        int me = r.user.uid;
        String formhash = s.formhash(r);
        List<Object> out = new ArrayList<>();
        // the followed authors' new threads since the app's last look ("dateline")
        long since = Long.parseLong("0" + r.p("dateline").replaceAll("\\D", ""));
        Store.Thread newest = null;
        int fresh = 0;
        for (Store.Thread t : st.threads.values()) {
            if (t.deleted || !st.follows(me, t.authorid)) continue;
            if (t.dateline > since) fresh++;
            if (newest == null || t.dateline >= newest.dateline) newest = t;
        }
        out.add(infoRow("subscribe", me, "", "我的订阅", newest == null ? "" : newest.subject, "", since > 0 ? fresh : 0,
                newest == null ? "" : newest.dateline, formhash));
        // one row per notice kind: the unread count and the latest note
        String[][] kinds = {{"comment", "post", "回复我的"}, {"support", "support", "赞"}, {"system", "system", "系统通知"},
                {"activity", "activity", "活动通知"}};
        for (String[] k : kinds) {
            Notice last = null;
            int unread = 0;
            for (Notice n : st.notices) {
                if (n.uid != me || !n.type.equals(k[1])) continue;
                last = n;
                if (n.isnew) unread++;
            }
            out.add(infoRow(k[0], me, "", k[2], last == null ? "" : last.note, "", unread, last == null ? "" : last.dateline, formhash));
        }
        Store.Announcement ann = null;
        for (Store.Announcement a : st.announcements) if (ann == null || a.id > ann.id) ann = a;
        out.add(infoRow("announce", me, "", "公告", ann == null ? "" : ann.subject, "", 0, ann == null ? "" : ann.dateline, formhash));
        // one row per conversation, newest first
        Map<Integer, Pm> last = new LinkedHashMap<>();
        Map<Integer, Integer> unread = new LinkedHashMap<>();
        for (Pm p : st.pms) {
            if (!visible(p, me)) continue;
            last.put(p.pmid, p);
            if (p.touid == me && p.isnew) unread.merge(p.pmid, 1, Integer::sum);
        }
        List<Pm> convs = new ArrayList<>(last.values());
        convs.sort(Comparator.comparingInt((Pm p) -> p.id).reversed());
        for (Pm p : convs) {
            User other = st.users.get(p.authorid == me ? p.touid : p.authorid);
            if (other == null) continue;
            out.add(infoRow("pm", me, String.valueOf(other.uid), other.username, p.message, s.avatar(other),
                    unread.getOrDefault(p.pmid, 0), p.dateline, formhash));
        }
        return s.ok(r, Json.o("list", out, "dateline", Store.now()));
    }

    /** A row of the message centre list (mypm). */
    private static Map<String, Object> infoRow(String type, int uid, String touId, String title, String message, String ico,
                                               int num, Object dateline, String formhash) {
        return Json.o("type", type, "uid", String.valueOf(uid), "touId", touId, "title", title, "message", message, "ico", ico,
                "num", String.valueOf(num), "dateline", String.valueOf(dateline), "formhash", formhash);
    }

    private static Object deletePms(ForumServer s, Req r) {
        if (r.user == null) return s.needLogin(r);
        int me = r.user.uid;
        int n = 0;
        for (String t : r.all("touids")) {
            int other = ForumServer.toInt(t, 0);
            for (Pm p : s.store.pms) {
                if (p.authorid == me && p.touid == other) {
                    p.deletedByAuthor = true;
                    n++;
                } else if (p.touid == me && p.authorid == other) {
                    p.deletedByTo = true;
                    n++;
                }
            }
        }
        return s.reply(r, Json.o("result", n > 0 ? "1" : "0"), n > 0 ? "do_success" : "pm_not_found", n > 0 ? "删除成功" : "没有可删除的消息",
                n > 0 ? "ok" : "0");
    }

    private static Map<String, Object> pmItem(ForumServer s, Pm p) {
        User a = s.store.users.get(p.authorid);
        return Json.o("id", p.id, "pmid", p.pmid, "authorid", String.valueOf(p.authorid), "author", a == null ? "" : a.username,
                "avatar", a == null ? "" : s.avatar(a), "touid", String.valueOf(p.touid), "message", p.message, "dateline", p.dateline);
    }

    private static Object pmView(ForumServer s, Req r) {
        if (r.user == null) return s.needLogin(r);
        int me = r.user.uid, other = r.i("touid");
        List<Pm> all = new ArrayList<>();
        for (Pm p : s.store.pms) {
            if (visible(p, me) && ((p.authorid == me && p.touid == other) || (p.authorid == other && p.touid == me))) all.add(p);
        }
        int perpage = 20, page = r.page();
        int to = Math.max(0, all.size() - (page - 1) * perpage);
        int from = Math.max(0, to - perpage);
        List<Object> out = new ArrayList<>();
        for (Pm p : all.subList(from, to)) {
            out.add(pmItem(s, p));
            if (p.touid == me) p.isnew = false;
        }
        return s.ok(r, Json.o("pmid", conversation(me, other), "page", page, "count", all.size(), "perpage", perpage, "list", out));
    }

    private static Object pmNew(ForumServer s, Req r) {
        if (r.user == null) return s.needLogin(r);
        int me = r.user.uid, other = r.i("touid");
        long lastId = Long.parseLong("0" + r.p("lastpmid").replaceAll("\\D", ""));
        boolean older = !"1".equals(r.p("new")); // new=1: the messages after lastpmid; new=0: the page before it
        List<Pm> all = new ArrayList<>();
        for (Pm p : s.store.pms) {
            if (!visible(p, me) || !((p.authorid == me && p.touid == other) || (p.authorid == other && p.touid == me))) continue;
            if (r.p("lastpmid").isEmpty() || (older ? p.id < lastId : p.id > lastId)) all.add(p);
        }
        if (older || r.p("lastpmid").isEmpty()) all = all.subList(Math.max(0, all.size() - 20), all.size());
        List<Object> out = new ArrayList<>();
        for (Pm p : all) {
            out.add(Json.o("pmid", p.id, "msgfromid", String.valueOf(p.authorid), "msgtoid", String.valueOf(p.touid),
                    "message", p.message, "dateline", p.dateline));
            if (p.touid == me) p.isnew = false;
        }
        return s.ok(r, Json.o("list", out, "count", out.size()));
    }

    private static Object sendPm(ForumServer s, Req r) {
        Store st = s.store;
        if (r.user == null) return s.reply(r, null, "no_privilege_sendpm", "抱歉，您需要登录后才能发送短消息", "-1");
        User to = st.users.get(r.i("touid"));
        String msg = r.p("message").trim();
        if (to == null || to.uid == r.user.uid || to.blacklist.contains(r.user.uid) || msg.isEmpty()) {
            return s.reply(r, null, "message_can_not_send_2", "无法发送消息给该用户", "-2");
        }
        Pm p = new Pm();
        p.id = st.nextPm++;
        p.pmid = conversation(r.user.uid, to.uid);
        p.authorid = r.user.uid;
        p.touid = to.uid;
        p.message = msg;
        p.dateline = Store.now();
        st.pms.add(p);
        return s.reply(r, Json.o("pmid", String.valueOf(p.id)), "do_success", "发送成功", "ok");
    }

    // ---- notices

    private static Object notices(ForumServer s, Req r, String type) {
        Store st = s.store;
        if (r.user == null) return s.needLogin(r);
        List<Notice> mine = new ArrayList<>();
        for (Notice n : st.notices) if (n.uid == r.user.uid && n.type.equals(type)) mine.add(n);
        mine.sort(Comparator.comparingInt((Notice n) -> n.id).reversed());
        List<Notice> page = ForumServer.page(mine, r.page(), 20);
        List<Object> out = new ArrayList<>();
        for (Notice n : page) {
            User a = st.users.get(n.authorid);
            String avatar = a == null ? "" : s.avatar(a);
            switch (type) {
                case "system":
                    out.add(Json.o("id", n.id, "message", n.note, "dateline", n.dateline, "tid", n.tid));
                    break;
                case "post":
                    out.add(Json.o("tid", n.tid, "pid", n.pid, "author", n.author, "authorid", n.authorid, "dateline", n.dateline,
                            "subject", n.subject, "type", "post", "ico", avatar, "note", n.note));
                    break;
                case "activity":
                    // the app colours the event's title (urltitle) inside the note, so the note names it
                    String note = n.note.contains(n.subject) ? n.note : n.note + "：" + n.subject;
                    out.add(Json.o("note", note, "dateline", n.dateline, "new", n.isnew ? "1" : "0", "tid", n.tid, "urltitle", n.subject));
                    break;
                default:
                    Store.Thread t = st.threads.get(n.tid);
                    // "title" is what the likes screen opens as the thread id
                    out.add(Json.o("title", String.valueOf(n.tid), "subject", n.subject, "susername", n.author, "ico", avatar, "dateline", n.dateline,
                            "isThread", t != null && t.pid == n.pid ? "1" : "0", "tid", n.tid, "pid", n.pid));
            }
        }
        for (Notice n : page) n.isnew = false;
        String key = type.equals("system") ? "messages" : type.equals("post") ? "threadlist" : type.equals("activity") ? "datas" : "list";
        return s.ok(r, Json.o(key, out, "page", r.page(), "count", mine.size()));
    }

    // ---- images

    static byte[] captchaPng(String text) {
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 26));
        g.drawString(text, 14, 30);
        g.dispose();
        return ForumServer.png(img);
    }
}
