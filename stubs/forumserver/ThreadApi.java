// Stands in for the forum backend's mobile API (part of the local stub server): forums, threads,
// replies, favourites, reports, rewards, likes, uploads and the thread pages of the WebView.
package forumserver;

import forumserver.ForumServer.FilePart;
import forumserver.ForumServer.Req;
import forumserver.ForumServer.Resp;
import forumserver.Store.Forum;
import forumserver.Store.Post;
import forumserver.Store.Thread;
import forumserver.Store.Upload;
import forumserver.Store.User;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import javax.imageio.ImageIO;

/**
 * Reply shapes (inside the common envelope; V. = Variables, R. = root). A "thread item" is
 * {tid, fid, subject, author, authorid, avatar, dateline, lastpost, views, replies, digest, highlight,
 * displayorder, typeid, typename, special, price, thumb, thumbs [urls], attachment, message (first post text),
 * supports, favid, style "0" (not an ad), title (type name), phone, address, flag (1 posted by an admin), + the
 * thread's typeoption values}; highlight is "" or a colour "#rrggbb".
 * <ul>
 * <li>community: V.datas{piclist [{subject, thumb, tid, url}], forumlist [{fid, fixed, name, ico, posts, subject,
 * threads, lastpost, listtid, type "forumlist", params (the board list's query, "fid=N")}], threadlist [thread items], newthread{subject}, hotthread{subject}}.</li>
 * <li>forumdisplay, mythread, newthreads, digest, search, userthreads: V.list [thread items], V.sticklist
 * [stuck thread items] (fid=question: the threads typed 提问), V.titlelist [{name, list [{name, title, value}]}] (filters), V.forum{fid, name, threads},
 * V.page, V.perpage, V.count, Message.messageval "success"; userthreads also V.threadlist and V.space{profile
 * keys + groupname, guanzhu, fan_num, follow_num, wealth}.
 * Filters: typeid, digest=1, orderby=dateline|lastpost|views|replies, subject (keyword), authorid, typeoption[id]=value,
 * tagid (with fid=tag: the practice threads of that tag).</li>
 * <li>vodtags: R.code 200, R.data{list [{tagId, tagName, synopsis, replies}]}.</li>
 * <li>allforums: V.allforums{fid: {fid, name, sname, displayorder, default, optionlists{sortid: {optionid:
 * {title, identifier, required, type, choices{n: label}}}}, threadtypes{required, types{id: name}},
 * threadsorts{required, types{id: name}}}}. postforums: V.list [fid strings].</li>
 * <li>newthread / editpost (typeoption[id]=value fields; a multiple choice typeoption[id][n] is kept as its values joined
 * with ","): V.tid, V.pid, V.credit, V.rewardInfo{title, credit; newthread also tid, subject, thumb,
 * url}, V.levelChangeInfo{rank,
 * newLevel{level, name}} (only on a level change); post_newthread_succeed / post_edtthread_succeed, R.status "ok".</li>
 * <li>forumupload: one text line FSUPLOAD|0|aid|width|height (aid "0" = failure).</li>
 * <li>sendreply: V.tid, V.pid, V.favid, V.gotourl, V.credit, V.rewardInfo; post_reply_succeed.</li>
 * <li>topicadmin delete: admin_succeed. report: report_succeed. favthread: favorite_do_success /
 * favorite_repeat + V.favid; op=delete: favorite_delete_succeed.</li>
 * <li>myfavthread: V.list [{favid, id, tid, idType, title, subject, author, authorid, dateline, replies, views, fid, thumb}].</li>
 * <li>myreply: V.data [{tid, pid, subject, author, authorid, avatar, dateline, posts [{pid, message, dateline}]}]; its datelines
 * as shown (yyyy-MM-dd HH:mm): the app shows them as they come.</li>
 * <li>rewardlist: V.list [{reward_uid, reward_username, avatar, amount, dateline}], V.total. reward: R.result "1", R.rewardInfo.</li>
 * <li>support / support&op=delete: V.credit, V.supports, V.levelChangeInfo; R.status "ok".</li>
 * <li>smiley: V.list [{id, code, url, displayorder, type}], V.version; the images are served at /data/smiley/N.png.</li>
 * <li>viewthread / findpost: HTML. Its script defines androidGetInfo(arg) and androidActivityInfo(); they call
 * app.getInfo(json) and app.getActivityInfo(json, signupFieldsJson) with the keys WebDetailActivity reads
 * (issupport "1" liked, "-1" not); androidGetInfo({action:'doSupport'}) first likes the thread, or takes the like back,
 * through module=support. On load the page shows NativeAndroid.getUserInfo()'s user; each post has a 复制 link that
 * copies its text with navigator.clipboard.writeText.</li>
 * </ul>
 */
final class ThreadApi {
    private ThreadApi() {
    }

    static final int PER_PAGE = 20;
    static final String[] SMILEYS = {":smile:", ":laugh:", ":wink:", ":sad:"};

    static void register(ForumServer s) {
        Store st = s.store;
        s.on("community", r -> {
            List<Object> pics = new ArrayList<>(), forums = new ArrayList<>(), list = new ArrayList<>();
            List<Thread> all = threads(st, t -> true, "dateline");
            for (Thread t : all) {
                if (!t.aids.isEmpty() && pics.size() < 5) {
                    pics.add(Json.o("subject", t.subject, "thumb", s.attachUrl(t.aids.get(0)), "tid", t.tid, "url", ""));
                }
            }
            for (Forum f : st.forums.values()) {
                List<Thread> ft = threads(st, t -> t.fid == f.fid, "lastpost");
                int posts = 0;
                for (Thread t : ft) posts += 1 + st.replies(t).size();
                Thread last = ft.isEmpty() ? null : ft.get(0);
                forums.add(Json.o("fid", f.fid, "fixed", f.displayorder <= 2 ? 1 : 0, "name", f.name, "ico", f.ico, "posts", posts,
                        "subject", last == null ? "" : last.subject, "threads", ft.size(), "lastpost", last == null ? 0 : last.lastpost,
                        "listtid", last == null ? 0 : last.tid, "type", "forumlist", "params", "fid=" + f.fid));
            }
            for (Thread t : ForumServer.page(all, 1, 10)) list.add(item(s, t, r.user));
            List<Thread> hot = threads(st, t -> true, "replies");
            return s.ok(r, Json.o("datas", Json.o("piclist", pics, "forumlist", forums, "threadlist", list,
                    "newthread", Json.o("subject", all.isEmpty() ? "" : all.get(0).subject, "tid", all.isEmpty() ? 0 : all.get(0).tid),
                    "hotthread", Json.o("subject", hot.isEmpty() ? "" : hot.get(0).subject, "tid", hot.isEmpty() ? 0 : hot.get(0).tid))));
        });
        s.on("forumdisplay", r -> forumDisplay(s, r, r.i("fid") == 0 && r.p("fid").equals("vod") ? Store.VOD_FID : r.i("fid"), 0));
        s.on("mythread", r -> r.user == null ? s.needLogin(r) : forumDisplay(s, r, 0, r.user.uid));
        s.on("userthreads", r -> {
            User owner = st.users.get(r.i("uid"));
            if (owner == null) return s.fail(r, "user_not_exist", "用户不存在");
            Map<String, Object> m = forumDisplay(s, r, 0, owner.uid);
            @SuppressWarnings("unchecked") Map<String, Object> v = (Map<String, Object>) m.get("Variables");
            v.put("threadlist", v.get("list"));
            Map<String, Object> space = AccountApi.space(s, owner, r.user);
            space.put("groupname", space.get("grouptitle"));
            space.put("guanzhu", space.get("isfollow"));
            space.put("fan_num", space.get("follower"));
            space.put("follow_num", space.get("following"));
            space.put("wealth", owner.coins);
            v.put("space", space);
            return m;
        });
        s.on("newthreads", r -> listReply(s, r, threads(st, t -> t.fid != Store.VOD_FID, "dateline")));
        s.on("digest", r -> listReply(s, r, threads(st, t -> t.digest > 0, "dateline")));
        s.on("search", r -> {
            String kw = r.p("kw").trim();
            return listReply(s, r, kw.isEmpty() ? new ArrayList<>() : threads(st, t -> t.subject.contains(kw)
                    || st.firstPost(t).message.contains(kw), "dateline"));
        });
        s.on("vodtags", r -> {
            Forum vod = st.forums.get(Store.VOD_FID);
            List<Object> tags = new ArrayList<>();
            for (Map.Entry<String, String> e : vod.types.entrySet()) {
                int id = ForumServer.toInt(e.getKey(), 0);
                tags.add(Json.o("tagId", id, "tagName", "#" + e.getValue() + "#", "synopsis", vod.name + "·" + e.getValue(),
                        "replies", threads(st, t -> t.fid == Store.VOD_FID && t.typeid == id, "dateline").size()));
            }
            Map<String, Object> m = s.ok(r, null);
            m.put("code", 200);
            m.put("data", Json.o("list", ForumServer.page(tags, r.page(), PER_PAGE)));
            return m;
        });
        s.on("allforums", r -> {
            Map<String, Object> all = new LinkedHashMap<>();
            boolean first = true;
            for (Forum f : st.forums.values()) {
                Map<String, Object> types = new LinkedHashMap<>(f.types);
                Map<String, Object> options = new LinkedHashMap<>();
                if (f.sortid > 0) options.put(String.valueOf(f.sortid), sortOptions());
                all.put(String.valueOf(f.fid), Json.o("fid", f.fid, "name", f.name, "sname", f.sname, "displayorder", f.displayorder,
                        "default", first ? 1 : 0, "optionlists", options,
                        "threadtypes", Json.o("required", f.typeRequired ? "1" : "0", "types", types),
                        "threadsorts", Json.o("required", f.sortid > 0 ? "1" : "0",
                                "types", f.sortid > 0 ? Json.o(String.valueOf(f.sortid), "活动信息") : Json.o())));
                first = false;
            }
            return s.ok(r, Json.o("allforums", all, "version", String.valueOf(st.forums.size())));
        });
        s.on("postforums", r -> {
            if (r.user == null) return s.needLogin(r);
            List<Object> fids = new ArrayList<>();
            for (Forum f : st.forums.values()) if (f.fid != Store.CLASSROOM_FID || r.user.groupid == 1) fids.add(String.valueOf(f.fid));
            return s.ok(r, Json.o("list", fids));
        });
        s.on("newthread", r -> newThread(s, r));
        s.on("editpost", r -> editPost(s, r));
        s.on("forumupload", r -> {
            FilePart f = r.file("Filedata", "filedata");
            if (r.user == null || f == null || f.data.length == 0) return Resp.text("FSUPLOAD|1|0|0|0");
            Upload up = store(s, r.user, f);
            return Resp.text("FSUPLOAD|0|" + up.aid + "|" + up.width + "|" + up.height);
        });
        s.on("topicadmin:delete", r -> {
            if (r.user == null) return s.needLogin(r);
            Thread t = st.threads.get(r.i("dtid"));
            if (t == null || t.deleted) return s.fail(r, "thread_nonexistence", "帖子不存在");
            if (t.authorid != r.user.uid && r.user.groupid != 1) return s.fail(r, "admin_nopermission", "没有权限删除该帖子");
            t.deleted = true;
            if (t.authorid != r.user.uid) st.notify(t.authorid, "system", "你的帖子《" + t.subject + "》已被删除", t, 0, r.user);
            return s.reply(r, Json.o("tid", t.tid), "admin_succeed", "操作成功", "ok");
        });
        s.on("viewthread", r -> threadPage(s, r, r.i("tid"), r.page(), r.i("authorid")));
        s.on("findpost", r -> {
            Post p = st.posts.get(r.i("pid"));
            int tid = p == null ? r.i("ptid") : p.tid;
            Thread t = st.threads.get(tid);
            int page = 1;
            if (t != null && p != null && !p.first) page = st.replies(t).indexOf(p) / PER_PAGE + 1;
            return threadPage(s, r, tid, page, 0);
        });
        s.on("sendreply", r -> sendReply(s, r));
        s.on("report", r -> {
            if (r.user == null) return s.needLogin(r);
            Store.Report rep = new Store.Report();
            rep.uid = r.user.uid;
            rep.type = r.p("rtype");
            rep.rid = r.i("rid");
            rep.tid = r.i("tid");
            rep.touid = r.i("uid");
            rep.message = r.p("message");
            rep.dateline = Store.now();
            if (rep.tid == 0 && rep.rid == 0 && rep.touid == 0) return s.fail(r, "report_parameters_invalid", "举报对象不存在");
            st.reports.add(rep);
            for (User a : st.users.values()) if (a.groupid == 1) st.notify(a.uid, "system", r.user.username + " 提交了一条举报", st.threads.get(rep.tid), rep.rid, r.user);
            return s.reply(r, null, "report_succeed", "举报成功，感谢您的反馈", "ok");
        });
        s.on("favthread", r -> favorite(s, r, "tid"));
        s.on("favthread:delete", r -> favorite(s, r, "tid"));
        s.on("myfavthread", r -> {
            if (r.user == null) return s.needLogin(r);
            List<Store.Favorite> mine = new ArrayList<>();
            for (Store.Favorite f : st.favorites) if (f.uid == r.user.uid) mine.add(f);
            mine.sort(Comparator.comparingInt((Store.Favorite f) -> f.favid).reversed());
            List<Object> out = new ArrayList<>();
            for (Store.Favorite f : ForumServer.page(mine, r.page(), PER_PAGE)) {
                Thread t = st.threads.get(f.id);
                if (t == null) continue;
                out.add(Json.o("favid", f.favid, "id", t.tid, "tid", t.tid, "idType", f.idtype, "title", t.deleted ? "该帖已删除" : t.subject,
                        "subject", t.subject, "author", t.author, "authorid", t.authorid, "dateline", f.dateline,
                        "replies", st.replies(t).size(), "views", t.views, "fid", t.fid, "thumb", t.aids.isEmpty() ? "" : s.attachUrl(t.aids.get(0))));
            }
            return s.ok(r, Json.o("list", out, "page", r.page(), "count", mine.size()));
        });
        s.on("myreply", r -> {
            int uid = r.i("uid") > 0 ? r.i("uid") : r.user == null ? 0 : r.user.uid;
            if (uid == 0) return s.needLogin(r);
            Map<Integer, List<Post>> byThread = new LinkedHashMap<>();
            List<Post> mine = new ArrayList<>();
            for (Post p : st.posts.values()) {
                Thread t = st.threads.get(p.tid);
                if (p.authorid == uid && !p.first && !p.deleted && t != null && !t.deleted) mine.add(p);
            }
            mine.sort(Comparator.comparingInt((Post p) -> p.pid).reversed());
            for (Post p : mine) byThread.computeIfAbsent(p.tid, k -> new ArrayList<>()).add(p);
            List<Integer> tids = new ArrayList<>(byThread.keySet());
            List<Object> out = new ArrayList<>();
            User u = st.users.get(uid);
            for (int tid : ForumServer.page(tids, r.page(), PER_PAGE)) {
                Thread t = st.threads.get(tid);
                List<Object> ps = new ArrayList<>();
                for (Post p : byThread.get(tid)) ps.add(Json.o("pid", p.pid, "message", p.message, "dateline", shown(p.dateline)));
                Post last = byThread.get(tid).get(0);
                out.add(Json.o("tid", tid, "pid", last.pid, "subject", t.subject, "author", last.author, "authorid", uid,
                        "avatar", u == null ? "" : s.avatar(u), "dateline", shown(last.dateline), "posts", ps));
            }
            return s.ok(r, Json.o("data", out, "page", r.page(), "count", tids.size()));
        });
        s.on("rewardlist", r -> {
            List<Object> out = new ArrayList<>();
            int total = 0;
            List<Store.Reward> list = new ArrayList<>();
            for (Store.Reward w : st.rewards) if (w.pid == r.i("pid")) list.add(w);
            for (Store.Reward w : list) total += w.amount;
            for (Store.Reward w : ForumServer.page(list, r.page(), PER_PAGE)) {
                User u = st.users.get(w.uid);
                out.add(Json.o("reward_uid", String.valueOf(w.uid), "reward_username", u == null ? "" : u.username,
                        "avatar", u == null ? "" : s.avatar(u), "amount", w.amount, "dateline", w.dateline));
            }
            return s.ok(r, Json.o("list", out, "total", total, "count", list.size()));
        });
        s.on("reward", r -> {
            Map<String, Object> m;
            Post p = st.posts.get(r.i("pid"));
            if (p == null && st.threads.containsKey(r.i("tid"))) p = st.firstPost(st.threads.get(r.i("tid")));
            int amount = r.i("amount");
            User to = p == null ? null : st.users.get(p.authorid);
            if (r.user == null) m = s.needLogin(r);
            else if (p == null || to == null) m = s.fail(r, "post_nonexistence", "帖子不存在");
            else if (to.uid == r.user.uid) m = s.fail(r, "reward_self", "不能打赏自己");
            else if (amount <= 0) m = s.fail(r, "reward_amount_invalid", "打赏金额无效");
            else if (r.user.coins < amount) m = s.fail(r, "credits_balance_insufficient", "余额不足");
            else {
                st.addCredits(r.user, 0, -amount, "打赏");
                st.addCredits(to, 0, amount, "收到打赏");
                Store.Reward w = new Store.Reward();
                w.tid = p.tid;
                w.pid = p.pid;
                w.uid = r.user.uid;
                w.touid = to.uid;
                w.amount = amount;
                w.dateline = Store.now();
                st.rewards.add(w);
                st.notify(to.uid, "system", r.user.username + " 打赏了你 " + amount, st.threads.get(p.tid), p.pid, r.user);
                m = s.reply(r, null, "reward_succeed", "打赏成功", "ok");
                m.put("result", "1");
                m.put("rewardInfo", Json.o("title", "打赏", "credit", -amount));
                return m;
            }
            m.put("result", "0");
            return m;
        });
        s.on("support", r -> support(s, r, true));
        s.on("support:delete", r -> support(s, r, false));
        s.on("smiley", r -> {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < SMILEYS.length; i++) {
                list.add(Json.o("id", i + 1, "code", SMILEYS[i], "url", s.baseUrl() + "/data/smiley/" + (i + 1) + ".png",
                        "displayorder", i + 1, "type", "default"));
            }
            return s.ok(r, Json.o("list", list, "version", "1"));
        });
        s.on("path:/data/smiley/", r -> {
            int n = ForumServer.toInt(r.path.substring("/data/smiley/".length()).replace(".png", ""), 0);
            if (n < 1 || n > SMILEYS.length) return new Resp(404, "text/plain; charset=utf-8", new byte[0]);
            BufferedImage img = new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(new java.awt.Color(0xFFCC33));
            g.fillOval(1, 1, 22, 22);
            g.setColor(java.awt.Color.DARK_GRAY);
            g.fillOval(6, 7, 3, 3 + n % 2);
            g.fillOval(15, 7, 3, 3 + n % 2);
            g.drawArc(6, 8 + n, 12, 8 - n, 180, 180);
            g.dispose();
            return new Resp(200, "image/png", ForumServer.png(img));
        });
        s.on("path:/data/attachment/", r -> {
            String name = r.path.substring("/data/attachment/".length());
            int aid = ForumServer.toInt(name.contains("_") ? name.substring(0, name.indexOf('_')) : name, 0);
            Upload up = st.uploads.get(aid);
            if (up == null) return new Resp(404, "text/plain; charset=utf-8", new byte[0]);
            String lower = up.filename.toLowerCase();
            String type = lower.endsWith(".png") ? "image/png" : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                    : lower.endsWith(".gif") ? "image/gif" : "application/octet-stream";
            return new Resp(200, type, up.data);
        });
    }

    /** A dateline as the app shows it: yyyy-MM-dd HH:mm. */
    private static String shown(long dateline) {
        return ShopApi.ENDTIME.format(new java.util.Date(dateline * 1000L));
    }

    // ---- uploads

    static Upload store(ForumServer s, User u, FilePart f) {
        Store st = s.store;
        Upload up = new Upload();
        up.aid = st.nextAid++;
        up.uid = u == null ? 0 : u.uid;
        up.filename = f.filename == null || f.filename.isEmpty() ? "file" : f.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        up.data = f.data;
        up.dateline = Store.now();
        up.url = s.baseUrl() + "/data/attachment/" + up.aid + "_" + up.filename;
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(f.data));
            if (img != null) {
                up.width = img.getWidth();
                up.height = img.getHeight();
            }
        } catch (Exception | Error ignored) {
            // not an image
        }
        st.uploads.put(up.aid, up);
        return up;
    }

    // ---- lists

    static List<Thread> threads(Store st, Predicate<Thread> filter, String orderby) {
        List<Thread> out = new ArrayList<>();
        for (Thread t : st.threads.values()) if (!t.deleted && filter.test(t)) out.add(t);
        Comparator<Thread> c;
        switch (orderby) {
            case "lastpost": c = Comparator.comparingLong(t -> t.lastpost); break;
            case "views": c = Comparator.comparingInt(t -> t.views); break;
            case "replies": c = Comparator.comparingInt(t -> st.replies(t).size()); break;
            default: c = Comparator.comparingLong(t -> t.dateline);
        }
        out.sort(c.thenComparingInt(t -> t.tid).reversed());
        return out;
    }

    static Map<String, Object> item(ForumServer s, Thread t, User viewer) {
        Store st = s.store;
        Forum f = st.forums.get(t.fid);
        User a = st.users.get(t.authorid);
        List<Object> thumbs = new ArrayList<>();
        for (int aid : t.aids) thumbs.add(s.attachUrl(aid));
        Post first = st.firstPost(t);
        boolean hidden = t.price > 0 && (viewer == null || (viewer.uid != t.authorid && !t.paid.contains(viewer.uid)));
        Map<String, Object> m = Json.o("tid", t.tid, "fid", t.fid, "forumname", f == null ? "" : f.name, "subject", t.subject,
                "author", t.author, "authorid", t.authorid, "avatar", a == null ? "" : s.avatar(a), "dateline", t.dateline,
                "lastpost", t.lastpost, "views", t.views, "replies", st.replies(t).size(), "digest", t.digest,
                "highlight", highlight(t.highlight), "displayorder", t.displayorder, "typeid", t.typeid,
                "typename", f == null ? "" : f.types.getOrDefault(String.valueOf(t.typeid), ""), "special", t.special,
                "price", t.price, "thumb", thumbs.isEmpty() ? "" : thumbs.get(0), "thumbs", thumbs, "attachment", thumbs.isEmpty() ? 0 : 2,
                "message", hidden || first == null ? "" : first.message, "supports", t.supports.size(),
                "favid", favid(st, viewer, t.tid, "tid"), "style", "0",
                "title", f == null ? "" : f.types.getOrDefault(String.valueOf(t.typeid), ""),
                "phone", t.typeoption.getOrDefault("phone", ""),
                "address", t.location.isEmpty() ? t.typeoption.getOrDefault("address", "") : t.location,
                "flag", a != null && a.groupid == 1 ? 1 : 0);
        for (Map.Entry<String, String> e : t.typeoption.entrySet()) m.putIfAbsent(e.getKey(), e.getValue());
        return m;
    }

    static final String[] HIGHLIGHTS = {"#EE1B2E", "#EE5023", "#996600", "#3C9D40", "#2897C5", "#2B65B7", "#8F2A90", "#EC1282"};

    /** A thread's highlight as the colour the lists parse ("#rrggbb"), "" for none. */
    static String highlight(int h) {
        return h <= 0 ? "" : HIGHLIGHTS[(h - 1) % HIGHLIGHTS.length];
    }

    static Object listReply(ForumServer s, Req r, List<Thread> all) {
        List<Object> out = new ArrayList<>();
        for (Thread t : ForumServer.page(all, r.page(), PER_PAGE)) out.add(item(s, t, r.user));
        return s.ok(r, Json.o("list", out, "page", r.page(), "perpage", PER_PAGE, "count", all.size()));
    }

    static Map<String, Object> forumDisplay(ForumServer s, Req r, int fid, int authorid) {
        Store st = s.store;
        Forum f = st.forums.get(fid);
        if (fid != 0 && f == null) return s.fail(r, "forum_nonexistence", "版块不存在");
        int typeid = r.i("typeid");
        boolean digest = "1".equals(r.p("digest")) || "digest".equals(r.p("filter"));
        String kw = r.p("subject").trim();
        int author = authorid > 0 ? authorid : r.i("authorid");
        // fid=tag&tagid=n: the practice threads of tag n, from every forum
        int tagid = r.i("tagid");
        boolean byTag = "tag".equals(r.p("fid")) || tagid > 0;
        // fid=question (the weekly question list): the threads of every forum typed 提问
        boolean questions = "question".equals(r.p("fid"));
        Map<String, String> options = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : r.bracketed("typeoption").entrySet()) options.put(optionKey(e.getKey()), e.getValue());
        Predicate<Thread> filter = t -> (fid == 0 || t.fid == fid) && (typeid == 0 || t.typeid == typeid) && (!digest || t.digest > 0)
                && (kw.isEmpty() || t.subject.contains(kw)) && (author == 0 || t.authorid == author) && (!byTag || t.tagid == tagid)
                && (!questions || "提问".equals(st.forums.get(t.fid).types.get(String.valueOf(t.typeid))))
                && options.entrySet().stream().allMatch(e -> e.getValue().isEmpty() || e.getValue().equals(t.typeoption.get(e.getKey())));
        String orderby = r.p("orderby").isEmpty() ? "lastpost" : r.p("orderby");
        List<Thread> all = threads(st, filter, orderby);
        List<Object> stick = new ArrayList<>(), list = new ArrayList<>();
        List<Thread> normal = new ArrayList<>();
        for (Thread t : all) {
            if (t.displayorder > 0 && r.page() == 1 && fid != 0) stick.add(item(s, t, r.user));
            if (t.displayorder == 0 || fid == 0) normal.add(t);
        }
        for (Thread t : ForumServer.page(normal, r.page(), PER_PAGE)) list.add(item(s, t, r.user));
        List<Object> titles = new ArrayList<>();
        if (f != null && !f.types.isEmpty()) {
            List<Object> choices = new ArrayList<>();
            choices.add(Json.o("name", "typeid", "title", "全部", "value", ""));
            for (Map.Entry<String, String> e : f.types.entrySet()) choices.add(Json.o("name", "typeid", "title", e.getValue(), "value", e.getKey()));
            titles.add(Json.o("name", "typeid", "title", "分类", "list", choices));
        }
        List<Object> orders = new ArrayList<>();
        for (String[] o : new String[][]{{"lastpost", "最新回复"}, {"dateline", "最新发布"}, {"views", "最多浏览"}}) {
            orders.add(Json.o("name", "orderby", "title", o[1], "value", o[0]));
        }
        titles.add(Json.o("name", "orderby", "title", "排序", "list", orders));
        return s.ok(r, Json.o("forum", Json.o("fid", fid, "name", f == null ? "" : f.name, "threads", all.size()),
                "list", list, "sticklist", stick, "titlelist", titles, "page", r.page(), "perpage", PER_PAGE, "count", normal.size()));
    }

    static Map<String, Object> sortOptions() {
        return Json.o(
                "1", Json.o("title", "联系人", "identifier", "linkman", "required", "1", "type", "text"),
                "2", Json.o("title", "联系电话", "identifier", "phone", "required", "0", "type", "text"),
                "3", Json.o("title", "形式", "identifier", "kind", "required", "0", "type", "radio",
                        "choices", Json.o("1", "线上", "2", "线下")),
                "4", Json.o("title", "适合人群", "identifier", "audience", "required", "0", "type", "checkbox",
                        "choices", Json.o("1", "学生", "2", "医生", "3", "护士")));
    }

    /**
     * The typeoption[key] values of a post form, by option identifier; a multiple choice
     * (typeoption[key][0], typeoption[key][1], ...) becomes its values joined with ",".
     */
    static Map<String, String> typeoptions(Req r) {
        Map<String, String> out = new LinkedHashMap<>();
        for (Map<String, List<String>> m : List.of(r.query, r.form)) {
            for (Map.Entry<String, List<String>> e : m.entrySet()) {
                String k = e.getKey();
                int end = k.indexOf(']');
                if (!k.startsWith("typeoption[") || end < 0 || e.getValue().isEmpty()) continue;
                String key = optionKey(k.substring("typeoption[".length(), end));
                String value = e.getValue().get(0);
                out.put(key, out.containsKey(key) && k.length() > end + 1 ? out.get(key) + "," + value : value);
            }
        }
        return out;
    }

    /** The identifier of a sort option id ("2" -> "phone"); other keys stay as they are. */
    static String optionKey(String key) {
        @SuppressWarnings("unchecked") Map<String, Object> o = (Map<String, Object>) sortOptions().get(key);
        return o == null ? key : String.valueOf(o.get("identifier"));
    }

    static int favid(Store st, User u, int id, String idtype) {
        if (u == null) return 0;
        for (Store.Favorite f : st.favorites) if (f.uid == u.uid && f.id == id && f.idtype.equals(idtype)) return f.favid;
        return 0;
    }

    // ---- writes

    static List<Integer> attachments(ForumServer s, Req r, User u) {
        List<Integer> aids = new ArrayList<>();
        for (String k : r.bracketed("attachnew").keySet()) {
            int aid = ForumServer.toInt(k, 0);
            Upload up = s.store.uploads.get(aid);
            if (up != null && up.uid == u.uid && !aids.contains(aid)) aids.add(aid);
        }
        for (FilePart f : r.filesNamed("pics")) aids.add(store(s, u, f).aid);
        return aids;
    }

    static Map<String, Object> credit(ForumServer s, User u, int credits, String title, Map<String, Object> data) {
        Map<String, Object> level = s.store.addCredits(u, credits, 0, title);
        data.put("credit", credits);
        data.put("rewardInfo", Json.o("title", title, "credit", credits, "extcredits1", credits));
        if (level != null) data.put("levelChangeInfo", level);
        return data;
    }

    private static Object newThread(ForumServer s, Req r) {
        Store st = s.store;
        if (r.user == null) return s.reply(r, null, "postperm_login_nopermission", "请先登录后再发帖", "-1");
        boolean vod = r.q("fid").equals("vod");
        Forum f = st.forums.get(vod ? Store.VOD_FID : r.i("fid"));
        if (f == null) return s.fail(r, "forum_nonexistence", "版块不存在");
        String subject = r.p("subject").trim(), message = r.p("message").trim();
        List<Integer> aids = attachments(s, r, r.user);
        if (subject.isEmpty()) return s.fail(r, "post_sm_isnull", "标题不能为空");
        if (message.isEmpty() && aids.isEmpty() && r.p("videoId").isEmpty()) return s.fail(r, "post_sm_isnull", "内容不能为空");
        if (!r.p("videoId").isEmpty() && !st.videos.containsKey(r.p("videoId"))) return s.fail(r, "video_nonexistence", "视频不存在");
        int typeid = r.i("typeid");
        if (f.typeRequired && !f.types.containsKey(String.valueOf(typeid))) {
            if (f.types.isEmpty()) typeid = 0;
            else typeid = ForumServer.toInt(f.types.keySet().iterator().next(), 0);
        }
        Thread t = st.addThread(f, r.user, subject, message, aids);
        t.typeid = typeid;
        t.videoId = r.p("videoId");
        t.videoWidth = r.p("videoWidth");
        t.videoHeight = r.p("videoHeight");
        t.location = r.p("location");
        t.price = Math.max(0, r.i("price"));
        t.typeoption.putAll(typeoptions(r));
        if (f.sortid > 0 && "1".equals(r.p("activity"))) {
            t.special = 4;
            t.activity = new Store.Activity();
            t.activity.price = Math.max(0, r.i("cost")); // the sign-up fee in yuan
        }
        Map<String, Object> data = credit(s, r.user, 2, "发表主题", Json.o("tid", t.tid, "pid", t.pid, "fid", f.fid));
        @SuppressWarnings("unchecked") Map<String, Object> reward = (Map<String, Object>) data.get("rewardInfo");
        reward.putAll(Json.o("tid", String.valueOf(t.tid), "subject", t.subject, "thumb", aids.isEmpty() ? "" : s.attachUrl(aids.get(0)),
                "url", s.baseUrl() + "/api/mobile/index.php?module=viewthread&tid=" + t.tid));
        return s.reply(r, data, "post_newthread_succeed", "发布成功", "ok");
    }

    private static Object editPost(ForumServer s, Req r) {
        Store st = s.store;
        if (r.user == null) return s.needLogin(r);
        Thread t = st.threads.get(r.i("tid"));
        if (t == null || t.deleted) return s.fail(r, "thread_nonexistence", "帖子不存在");
        if (t.authorid != r.user.uid && r.user.groupid != 1) return s.fail(r, "post_edit_nopermission", "没有权限编辑该帖子");
        Post first = st.firstPost(t);
        if (!r.p("subject").trim().isEmpty()) t.subject = r.p("subject").trim();
        if (!r.p("message").trim().isEmpty()) first.message = r.p("message").trim();
        for (String del : r.all("delpics")) {
            Integer aid = ForumServer.toInt(del, 0);
            t.aids.remove(aid);
            first.aids.remove(aid);
        }
        for (int aid : attachments(s, r, r.user)) {
            t.aids.add(aid);
            first.aids.add(aid);
        }
        t.typeoption.putAll(typeoptions(r));
        return s.reply(r, Json.o("tid", t.tid, "pid", t.pid), "post_edtthread_succeed", "编辑成功", "ok");
    }

    private static Object sendReply(ForumServer s, Req r) {
        Store st = s.store;
        if (r.user == null) return s.reply(r, null, "replyperm_login_nopermission", "请先登录后再回复", "-1");
        Thread t = st.threads.get(r.i("tid"));
        if (t == null || t.deleted) return s.fail(r, "thread_nonexistence", "帖子不存在");
        String message = r.p("message").trim();
        List<Integer> aids = attachments(s, r, r.user);
        if (message.isEmpty() && aids.isEmpty() && r.p("videoId").isEmpty()) return s.fail(r, "post_sm_isnull", "回复内容不能为空");
        int reppost = r.i("reppost");
        Post p = st.addPost(t, r.user, message, aids, reppost);
        if (t.authorid != r.user.uid) st.notify(t.authorid, "post", r.user.username + " 回复了你的帖子", t, p.pid, r.user);
        Post quoted = st.posts.get(reppost);
        if (quoted != null && quoted.authorid != r.user.uid && quoted.authorid != t.authorid) {
            st.notify(quoted.authorid, "post", r.user.username + " 回复了你", t, p.pid, r.user);
        }
        int page = st.replies(t).size() / PER_PAGE + 1;
        Map<String, Object> data = credit(s, r.user, 1, "发表回复", Json.o("tid", t.tid, "pid", p.pid,
                "favid", favid(st, r.user, t.tid, "tid"), "gotourl", s.baseUrl() + "/api/mobile/index.php?module=findpost&pid=" + p.pid + "&ptid=" + t.tid,
                "page", page));
        return s.reply(r, data, "post_reply_succeed", "回复成功", "ok");
    }

    static Object favorite(ForumServer s, Req r, String idtype) {
        Store st = s.store;
        if (r.user == null) return s.needLogin(r);
        if ("delete".equals(r.p("op"))) {
            Store.Favorite found = null;
            for (Store.Favorite f : st.favorites) {
                if (f.uid == r.user.uid && ((r.i("favid") > 0 && f.favid == r.i("favid")) || (r.i("favid") == 0 && f.id == r.i("id") && f.idtype.equals(idtype)))) found = f;
            }
            if (found == null) return s.fail(r, "favorite_does_not_exist", "收藏不存在");
            st.favorites.remove(found);
            return s.reply(r, Json.o("favid", 0), "favorite_delete_succeed", "已取消收藏", "ok");
        }
        int id = r.i("id");
        Thread t = st.threads.get(id);
        if (t == null || t.deleted) return s.fail(r, "thread_nonexistence", "帖子不存在");
        int existing = favid(st, r.user, id, idtype);
        if (existing > 0) return s.reply(r, Json.o("favid", existing), "favorite_repeat", "您已收藏，请勿重复收藏", "repeat");
        Store.Favorite f = new Store.Favorite();
        f.favid = st.nextFavid++;
        f.uid = r.user.uid;
        f.id = id;
        f.idtype = idtype;
        f.dateline = Store.now();
        st.favorites.add(f);
        return s.reply(r, Json.o("favid", f.favid), "favorite_do_success", "收藏成功", "ok");
    }

    private static Object support(ForumServer s, Req r, boolean add) {
        Store st = s.store;
        if (r.user == null) return s.needLogin(r);
        Thread t = st.threads.get(r.i("tid"));
        if (t == null || t.deleted) return s.fail(r, "thread_nonexistence", "帖子不存在");
        Map<String, Object> data = Json.o("tid", t.tid);
        if (add) {
            if (!t.supports.add(r.user.uid)) {
                data.put("supports", t.supports.size());
                return s.reply(r, data, "support_repeat", "已经赞过了", "repeat");
            }
            if (t.authorid != r.user.uid) st.notify(t.authorid, "support", r.user.username + " 赞了你的帖子", t, t.pid, r.user);
            credit(s, r.user, 1, "点赞", data);
        } else {
            t.supports.remove(r.user.uid);
            data.put("credit", 0);
        }
        data.put("supports", t.supports.size());
        return s.reply(r, data, "success", add ? "点赞成功" : "已取消点赞", "ok");
    }

    // ---- the thread page of the WebView

    private static Object threadPage(ForumServer s, Req r, int tid, int page, int onlyAuthor) {
        Store st = s.store;
        Thread t = st.threads.get(tid);
        if (t == null || t.deleted) {
            return Resp.html("<!doctype html><html><head><meta charset=\"utf-8\"><title>帖子不存在</title></head><body><p>抱歉，指定的主题不存在或已被删除。</p>"
                    + "<script>function androidGetInfo(){app.getInfo(JSON.stringify({totalpage:'0',page:'1',tid:'" + tid + "'}));}"
                    + "function androidActivityInfo(){}</script></body></html>");
        }
        t.views++;
        if (r.user != null) t.viewers.add(r.user.uid);
        User viewer = r.user;
        boolean locked = t.price > 0 && (viewer == null || (viewer.uid != t.authorid && !t.paid.contains(viewer.uid)));
        List<Post> replies = new ArrayList<>();
        for (Post p : st.replies(t)) if (onlyAuthor == 0 || p.authorid == onlyAuthor) replies.add(p);
        int total = Math.max(1, (replies.size() + PER_PAGE - 1) / PER_PAGE);
        page = Math.min(Math.max(1, page), total);
        Post first = st.firstPost(t);
        User author = st.users.get(t.authorid);
        StringBuilder h = new StringBuilder("<!doctype html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">");
        h.append("<title>").append(esc(t.subject)).append("</title></head><body>");
        h.append("<h1 id=\"subject\">").append(esc(t.subject)).append("</h1>");
        h.append("<div class=\"post\" id=\"pid").append(first.pid).append("\"><a href=\"app://userinfo:").append(t.authorid).append("\">")
                .append(esc(t.author)).append("</a> <span class=\"time\">").append(t.dateline).append("</span>");
        List<Object> pics = new ArrayList<>();
        if (locked) {
            h.append("<p class=\"locked\">本帖需支付 ").append(t.price).append(" 才能查看</p>");
        } else {
            h.append("<div class=\"message\">").append(linked(first.message)).append("</div>");
            h.append(copyLink(first.message));
            for (int aid : first.aids) {
                pics.add(s.attachUrl(aid));
                h.append("<a href=\"app://pic:").append(esc(s.attachUrl(aid))).append("\"><img src=\"").append(esc(s.attachUrl(aid))).append("\"></a>");
            }
        }
        for (Map.Entry<String, String> e : t.typeoption.entrySet()) {
            h.append("<p class=\"option\">").append(esc(e.getKey())).append(": ").append(esc(e.getValue())).append("</p>");
        }
        h.append("<a href=\"app://reward?tid=").append(t.tid).append("&pid=").append(first.pid).append("\">打赏</a> ");
        h.append("<a href=\"app://rewardList?pid=").append(first.pid).append("\">打赏列表</a> ");
        h.append("<a href=\"app://support\">赞(").append(t.supports.size()).append(")</a></div>");
        h.append("<div id=\"replies\">");
        int floor = (page - 1) * PER_PAGE + 1;
        Map<String, Object> userInfos = new LinkedHashMap<>();
        userInfos.put(String.valueOf(first.pid), Json.o("author_username", t.author, "author_avatar", author == null ? "" : s.avatar(author)));
        for (Post p : ForumServer.page(replies, page, PER_PAGE)) {
            User pa = st.users.get(p.authorid);
            userInfos.put(String.valueOf(p.pid), Json.o("author_username", p.author, "author_avatar", pa == null ? "" : s.avatar(pa)));
            h.append("<div class=\"reply\" id=\"pid").append(p.pid).append("\"><span class=\"floor\">#").append(floor++).append("</span> ")
                    .append("<a href=\"app://userinfo:").append(p.authorid).append("\">").append(esc(p.author)).append("</a>");
            Post q = st.posts.get(p.reppost);
            if (q != null) h.append("<blockquote>").append(esc(q.author)).append(": ").append(esc(q.message)).append("</blockquote>");
            h.append("<div class=\"message\">").append(linked(p.message)).append("</div>").append(copyLink(p.message));
            for (int aid : p.aids) {
                pics.add(s.attachUrl(aid));
                h.append("<a href=\"app://pic:").append(esc(s.attachUrl(aid))).append("\"><img src=\"").append(esc(s.attachUrl(aid))).append("\"></a>");
            }
            h.append("<a href=\"app://recomment:tid=").append(t.tid).append("&repquote=").append(p.pid).append("\">回复</a> ");
            h.append("<a href=\"app://report:tid=").append(t.tid).append("&reportid=").append(p.pid).append("\">举报</a> ");
            h.append("<a href=\"app://reward?tid=").append(t.tid).append("&pid=").append(p.pid).append("\">打赏</a></div>");
        }
        h.append("</div>");
        Map<String, Object> info = Json.o("tid", String.valueOf(t.tid), "fid", String.valueOf(t.fid), "totalpage", String.valueOf(total),
                "page", String.valueOf(page), "rid", String.valueOf(t.pid), "groupid", viewer == null ? "7" : String.valueOf(viewer.groupid),
                "favid", String.valueOf(favid(st, viewer, t.tid, "tid")), "shareLink", s.baseUrl()
                        + "/api/mobile/index.php?module=viewthread&tid=" + t.tid,
                "issupport", viewer != null && t.supports.contains(viewer.uid) ? "1" : "-1", "threadSpecial", String.valueOf(t.special),
                "uid", String.valueOf(t.authorid), "author", t.author, "authorid", String.valueOf(t.authorid),
                "linkman_name", t.typeoption.getOrDefault("linkman", ""), "linkman_mobile", t.typeoption.getOrDefault("phone", ""),
                "linkman_type", t.typeoption.getOrDefault("kind", ""), "editorVersion", 1, "piclist", pics, "subject", t.subject,
                "replies", replies.size(), "views", t.views);
        if (locked) {
            info.put("threadpay", Json.o("message", "本帖需支付 " + t.price + " 才能查看", "params",
                    Json.o("tid", String.valueOf(t.tid), "action", "pay", "price", t.price, "pid", String.valueOf(t.pid))));
            info.put("myalert", "本帖需支付 " + t.price + " 才能查看");
        }
        String activityJson = "null", fieldsJson = "[]";
        if (t.activity != null) {
            Store.Activity a = t.activity;
            Store.Apply mine = viewer == null ? null : a.applies.get(viewer.uid);
            int applied = 0;
            for (Store.Apply ap : a.applies.values()) applied += ap.friends;
            Map<String, Object> act = Json.o("applyinfo", mine == null ? Json.o() : Json.o("verified", mine.verified, "ispay", mine.ispay),
                    "cannotquit", 0, "price", a.price, "activityclose", "0", "firends", String.valueOf(a.friends), "jingpaitype", "0",
                    "activityexpiration", a.endtime, "activitynumber", String.valueOf(a.limit), "tipmsg", "", "applynumbers", String.valueOf(applied),
                    "credit", String.valueOf(a.credit), "creadit2", "0", "ckmobile", "0", "ext_point", "", "coupon", "0", "coupon_isused", "0",
                    "coupon_url", "", "endtime", a.endtime, "ext_picnum", String.valueOf(a.picnum), "onlymobile", "0", "isbegin", "1", "place", a.place,
                    "starttime", a.starttime);
            activityJson = Json.write(Json.o("applied", mine == null ? "-1" : mine.verified == 1 ? "1" : "0", "activity", act));
            // the sign-up form's fields, with what the viewer entered when signed up (a checkbox field: its first choice)
            List<Object> fields = new ArrayList<>();
            for (Map<String, Object> f : a.fields) {
                Map<String, Object> field = new LinkedHashMap<>(f);
                String name = String.valueOf(f.get("name"));
                field.put("value", mine == null ? "" : mine.fields.getOrDefault(name, mine.fields.getOrDefault(name + "[0]", "")));
                fields.add(field);
            }
            fieldsJson = Json.write(fields);
        }
        h.append("<p id=\"me\"></p>");
        h.append("<script>\nvar threadInfo = ").append(Json.write(info)).append(";\nvar userInfos = ").append(Json.write(userInfos))
                .append(";\nvar activityInfo = ").append(activityJson).append(";\nvar signupFields = ").append(fieldsJson).append(";\n")
                .append("function androidGetInfo(arg) {\n")
                .append("  if (typeof app === 'undefined') return;\n")
                .append("  var info = JSON.parse(JSON.stringify(threadInfo));\n")
                .append("  if (arg && arg.action === 'appendReply') { location.reload(); return; }\n")
                .append("  if (arg && arg.action) { delete info.threadpay; delete info.myalert; info.action = arg.action; }\n")
                .append("  if (arg && arg.action === 'doSupport') {\n")
                .append("    var x = new XMLHttpRequest();\n")
                .append("    x.open('POST', 'index.php?module=support' + (threadInfo.issupport === '1' ? '&op=delete' : ''), false);\n")
                .append("    x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');\n")
                .append("    x.send('tid=' + threadInfo.tid);\n")
                .append("    if (JSON.parse(x.responseText).status === 'ok') threadInfo.issupport = info.issupport = threadInfo.issupport === '1' ? '-1' : '1';\n")
                .append("  }\n")
                .append("  if (arg && arg.action === 'userInfo' && arg.param) { info.userInfo = userInfos[String(arg.param.pid)] || userInfos['")
                .append(first.pid).append("']; }\n")
                .append("  app.getInfo(JSON.stringify(info));\n}\n")
                .append("var me = typeof NativeAndroid === 'undefined' ? {} : JSON.parse(NativeAndroid.getUserInfo());\n")
                .append("document.getElementById('me').textContent = me.username ? '当前用户：' + me.username : '未登录';\n")
                .append("function androidActivityInfo() {\n")
                .append("  if (typeof app === 'undefined' || !activityInfo) return;\n")
                .append("  app.getActivityInfo(JSON.stringify(activityInfo), JSON.stringify(signupFields));\n}\n")
                .append("</script></body></html>");
        return Resp.html(h.toString());
    }

    /** A post's 复制 link: the page copies the text through navigator.clipboard (which the app hands to NativeAndroid). */
    static String copyLink(String text) {
        return "<a class=\"copy\" href=\"javascript:void(0)\" onclick=\"navigator.clipboard.writeText(this.getAttribute('data-text'))\" data-text=\""
                + esc(text) + "\">复制</a> ";
    }

    /** The message as the page shows it: escaped, with the http(s) addresses in it as links. */
    static String linked(String text) {
        return esc(text).replaceAll("(https?://[^\\s<\"]+)", "<a href=\"$1\">$1</a>");
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
