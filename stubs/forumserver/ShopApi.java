// Stands in for the forum backend's mobile API (part of the local stub server): events and sign-ups,
// exams, credits, exchanges, orders and payments, the video circle and the classroom.
package forumserver;

import forumserver.ForumServer.Req;
import forumserver.ForumServer.Resp;
import forumserver.Store.Activity;
import forumserver.Store.Apply;
import forumserver.Store.Exam;
import forumserver.Store.Order;
import forumserver.Store.Question;
import forumserver.Store.Thread;
import forumserver.Store.User;
import forumserver.Store.UserExam;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Reply shapes (inside the common envelope; V. = Variables, M. = Message, R. = root).
 * Credits: extcredits1 = points (credits), extcredits2 = coins (the wallet, "account"); 10 coins per yuan, 100 points per coin.
 * <ul>
 * <li>activitylist / myactivity: V.list [thread item + {place, starttime, endtime, limit, applynumber, price,
 * applied, verified, ispay, applydateline, aid, forum, startTimeFrom (starttime in unix seconds), ico (author avatar), status ("1" signed up,
 * "0" waiting, "-1" ended, "" not signed up)}].</li>
 * <li>activityapply (sign up; the activity's picnum pictures as pics[] or activity_pic_required): Message.messageval
 * activity_completion, M.messagestr ("活动申请成功..."), M.order{orderid, needpay};
 * activityapply&action=cancel: activity_cancel_success.</li>
 * <li>exam list / grade / mine: V.list, V.datas{examRule (the tid of the rules thread), list}. Exam item {examId,
 * authorId, title, thumb, creditNum (price), number (answers), description, hide, medals_id, price, questionNum,
 * passScore, answers, gradeid, dateline, icon, status}; mine: {userExamId, examId, title, dateline, isCommit, rightNum,
 * wrongNum, score, exam{exam item}}.
 * detail (examId[, userExamId = the attempt to show, else the latest]): V.exam{exam item, userExamId (the open
 * attempt, 0 when none), pwd, tagid}, V.questions [{questionId, title, thumb, type 1, video_url, backup, items [{id "A",
 * title, isRight (after commit only), checked (the attempt's answer)}]}], messageval success.
 * answer (POST userExamId, questionId, answer[i]=option id, finish=1 on the last): records the answer; with finish
 * commits: V.rightNum, V.wrongNum, V.score, V.pass (1/0). coupon (POST code): success | coupon_invalid | coupon_used.</li>
 * <li>pay&action=pay (tid; on an event, pays the user's unpaid sign-up order) thread_pay_succeed | credits_balance_insufficient | credits_balance_insufficient_and_charge;
 * vip (range = days, 1 coin a day) usergroups_join_succeed | credits_balance_insufficient (too few coins); exam (examId) success + V.userExamId (and
 * V.datas{userExamId}) | needLogin | 403 (a medal exam already passed).
 * unifiedorder (bank_type, addfundamount coins): messageval "success", V.datas{orderid, data{linkstr} | data}.
 * query (orderid): V.datas{ispay, orderid}, R.msg. qr (tid): plain text ticket code.</li>
 * <li>exchange (exchangeamount of the target credit, fromcredits, tocredits): credits_transaction_succeed | credits_exchange_balance_insufficient | credits_password_invalid.</li>
 * <li>misc op=account: R.account and V.account (coins). op=credits: V.extcredits{"1", "2"}, V.extcredits1, V.extcredits2.
 * op=ads-ckupdate-setting: V.smiley, V.allforums (versions), V.ads [banner items], V.setting{ratio, ec_maxcredits, ec_mincredits,
 * creditstrans, exchange{tocredits, fromcredits}, extcredits [{creditid, title, unit, img, ratio, showinthread,
 * exchangetype, allowexchangein, allowexchangeout}], vip{ranges [{title, value (days), total (coins)}], price}}.</li>
 * <li>creditlog: V.list [{title, credit "+n"/"-n", extcredits1, extcredits2, dateline}]. order (orderid):
 * V.order{order_id, orderid, order_title, total_fee, account (wallet in yuan), thumb, quantity, state ("pay" | "unpay"), subject,
 * type, ispay, tid, dateline, paytime}; no orderid: V.list [orders] (state 0 unpaid, 1 paid, none all), V.account.</li>
 * <li>vod auth: R.status "ok", V.auth{videoId, uploadAddress, uploadAuth, requestId, expire}. vod upload (POST to the
 * uploadAddress: videoId, uploadAuth, filedata): R.status "ok", V.{videoId, url, size}. vod list (page, moments
 * 1 = followed authors, 2 = mine): V.list [{tid, fid ("video" | "image" | ""), author, openId, avatar, dateline, replies, supports, isSupport,
 * isAttention, isBlack, isFavid, level, sex, groupName, makeFriends, thumbs, imageW, imageH, video{videoId, url, thumb,
 * width, height}, vodMessage, comments [{pid, author, openId, message, replyOpenId, replyUsername}], supportsUsers
 * [{openId, username, avatar, isAttention}], shareLink, formHash}], V.ads [banner items].
 * vod supports (tid, page): V.list [{openId, username, avatar, isAttention}], the users who liked the dynamic.
 * favorite (id, idtype=vod, op=delete): R.status "ok"; already saved: R.status "repeat", M.messagestr "repeat".
 * Banner items: {placementId, title, thumb, tid, url} (digest threads with a picture).</li>
 * <li>classroom (page, typeid): V.list [thread items + {typeName, video, use_credit 2 (price in coins)}].
 * classroom&action=groups: V.list [{typeid, typeName, info, num, thumb, dateline, type 0, display 1}], V.ads [banner
 * items], V.unfinished / V.finished [same group items, by the group's finished flag; page 1 only].
 * grouplist: V.historys [lessons the viewer opened], V.hottest [most viewed lessons], V.parents [{id, name}] ("all",
 * the classroom forum, "offline" when there are activities), V.types [{typeid, parentid, name, thumb}] (the groups).</li>
 * </ul>
 */
final class ShopApi {
    private ShopApi() {
    }

    static final int COINS_PER_YUAN = 10;
    /** The exchange rate between the two credits (extcredits ratios: points 1, coins 100). */
    static final int POINTS_PER_COIN = 100;
    /** How activity start and end times are written ("2030-01-01 17:00"); compared as text. */
    static final java.text.SimpleDateFormat ENDTIME = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");

    static void register(ForumServer s) {
        Store st = s.store;
        s.on("activitylist", r -> activities(s, r, false));
        s.on("myactivity", r -> r.user == null ? s.needLogin(r) : activities(s, r, true));
        s.on("activityapply", r -> apply(s, r));
        s.on("activityapply:cancel", r -> {
            if (r.user == null) return s.needLogin(r);
            Thread t = st.threads.get(r.i("tid"));
            if (t == null || t.activity == null) return s.fail(r, "activity_nonexistence", "活动不存在");
            Apply a = t.activity.applies.remove(r.user.uid);
            if (a == null) return s.fail(r, "activity_not_applied", "你还没有报名");
            st.notify(r.user.uid, "activity", "你已取消报名：" + t.subject, t, 0, null);
            if (t.authorid != r.user.uid) st.notify(t.authorid, "activity", r.user.username + " 取消了报名", t, 0, r.user);
            return s.reply(r, Json.o("tid", t.tid), "activity_cancel_success", "已取消报名", "ok");
        });
        s.on("exam:list", r -> examList(s, r, 0));
        s.on("exam:grade", r -> examList(s, r, Math.max(1, r.i("gradeid"))));
        s.on("exam:mine", r -> {
            if (r.user == null) return s.needLogin(r);
            List<UserExam> mine = new ArrayList<>();
            for (UserExam ue : st.userExams.values()) if (ue.uid == r.user.uid) mine.add(ue);
            mine.sort(Comparator.comparingInt((UserExam ue) -> ue.userExamId).reversed());
            List<Object> out = new ArrayList<>();
            for (UserExam ue : ForumServer.page(mine, r.page(), 20)) {
                Exam e = st.exams.get(ue.examId);
                out.add(Json.o("userExamId", ue.userExamId, "examId", ue.examId, "title", e.title, "dateline", ue.dateline,
                        "isCommit", ue.isCommit, "rightNum", ue.rightNum, "wrongNum", ue.wrongNum, "score", ue.score, "exam", examItem(s, e, r.user)));
            }
            return s.ok(r, Json.o("list", out, "datas", Json.o("examRule", examRule(s.store), "list", out), "count", mine.size()));
        });
        s.on("exam:detail", r -> {
            Exam e = st.exams.get(r.i("examId"));
            if (e == null) return s.fail(r, "exam_nonexistence", "试卷不存在");
            UserExam given = st.userExams.get(r.i("userExamId"));
            UserExam ue = given != null && r.user != null && given.uid == r.user.uid && given.examId == e.examId ? given
                    : latest(st, r.user, e.examId);
            boolean committed = ue != null && ue.isCommit == 1;
            List<Object> qs = new ArrayList<>();
            for (Question q : e.questions) {
                String mine = ue == null ? "" : ue.answers.getOrDefault(q.qid, "");
                List<Object> items = new ArrayList<>();
                for (Map.Entry<String, String> o : q.options.entrySet()) {
                    items.add(Json.o("id", o.getKey(), "title", o.getValue(), "isRight", committed && q.answer.contains(o.getKey()) ? 1 : 0,
                            "checked", mine.contains(o.getKey()) ? 1 : 0));
                }
                qs.add(Json.o("questionId", String.valueOf(q.qid), "title", q.title, "thumb", "", "type", q.answer.length() > 1 ? 2 : 1,
                        "video_url", "", "backup", committed ? "正确答案：" + q.answer : "", "items", items));
            }
            Map<String, Object> exam = examItem(s, e, r.user);
            exam.put("userExamId", ue == null || committed ? 0 : ue.userExamId);
            exam.put("pwd", e.pwd);
            exam.put("tagid", String.valueOf(e.tagid));
            return s.ok(r, Json.o("exam", exam, "questions", qs));
        });
        s.on("exam:answer", r -> {
            if (r.user == null) return s.needLogin(r);
            UserExam ue = st.userExams.get(r.i("userExamId"));
            if (ue == null || ue.uid != r.user.uid) return s.fail(r, "exam_not_started", "请先开始考试");
            if (ue.isCommit == 1) return s.fail(r, "exam_committed", "试卷已提交");
            Exam e = st.exams.get(ue.examId);
            // answer[i] = the id of each option chosen for the question
            ue.answers.put(r.i("questionId"), String.join("", r.bracketed("answer").values()).trim());
            if (!"1".equals(r.p("finish"))) return s.ok(r, Json.o("userExamId", ue.userExamId, "questionId", r.i("questionId")));
            ue.rightNum = 0;
            ue.wrongNum = 0;
            for (Question q : e.questions) {
                String a = ue.answers.get(q.qid);
                if (a == null || a.isEmpty()) continue;
                if (a.equalsIgnoreCase(q.answer)) ue.rightNum++;
                else ue.wrongNum++;
            }
            ue.score = e.questions.isEmpty() ? 0 : ue.rightNum * 100 / e.questions.size();
            ue.isCommit = 1;
            ue.dateline = Store.now();
            boolean passed = ue.rightNum >= e.passScore;
            if (passed) st.addCredits(r.user, 5, 0, "通过考试：" + e.title);
            return s.ok(r, Json.o("userExamId", ue.userExamId, "rightNum", ue.rightNum, "wrongNum", ue.wrongNum,
                    "score", ue.score, "pass", passed ? 1 : 0));
        });
        s.on("exam:coupon", r -> {
            if (r.user == null) return s.needLogin(r);
            String code = r.p("code").trim();
            for (Exam e : st.exams.values()) {
                if (code.equalsIgnoreCase(e.coupon)) {
                    if (!st.usedCoupons.add(r.user.uid + ":" + e.coupon)) return s.fail(r, "coupon_used", "该兑换码已使用");
                    st.examAccess.add(r.user.uid + ":" + e.examId);
                    return s.reply(r, Json.o("examId", e.examId), "success", "兑换成功：" + e.title, "ok");
                }
            }
            return s.fail(r, "coupon_invalid", "兑换码无效");
        });
        s.on("pay:pay", r -> payThread(s, r));
        s.on("pay:vip", r -> {
            if (r.user == null) return s.needLogin(r);
            int days = r.i("range");
            if (days <= 0) return s.fail(r, "usergroups_range_invalid", "请选择购买时长");
            if (r.user.coins < days) return s.fail(r, "credits_balance_insufficient", "金币不足，请先充值");
            st.addCredits(r.user, 0, -days, "购买VIP " + days + " 天");
            r.user.groupexpiry = Math.max(Store.now(), r.user.groupexpiry) + days * 86400L;
            if (r.user.groupid != 1) r.user.groupid = 21;
            return s.reply(r, Json.o("groupexpiry", r.user.groupexpiry), "usergroups_join_succeed", "开通成功", "ok");
        });
        s.on("pay:exam", r -> {
            if (r.user == null) return s.needLogin(r);
            Exam e = st.exams.get(r.i("examId"));
            if (e == null) return s.fail(r, "exam_nonexistence", "试卷不存在");
            UserExam open = latest(st, r.user, e.examId);
            if (e.medalId > 0 && passed(st, r.user, e)) return s.fail(r, "403", "已获通过考试无法再次答题");
            if (open != null && open.isCommit == 0) {
                return s.reply(r, Json.o("userExamId", open.userExamId, "datas", Json.o("userExamId", open.userExamId)), "success", "", "ok");
            }
            String access = r.user.uid + ":" + e.examId;
            if (e.price > 0 && !st.examAccess.contains(access)) {
                if (r.user.coins < e.price) return insufficient(s, r, e.price);
                st.addCredits(r.user, 0, -e.price, "购买试卷：" + e.title);
                st.examAccess.add(access);
            }
            UserExam ue = new UserExam();
            ue.userExamId = st.nextUserExam++;
            ue.examId = e.examId;
            ue.uid = r.user.uid;
            ue.dateline = Store.now();
            st.userExams.put(ue.userExamId, ue);
            return s.reply(r, Json.o("userExamId", ue.userExamId, "datas", Json.o("userExamId", ue.userExamId)), "success", "", "ok");
        });
        // The stub only records the recharge order and never contacts a payment provider: the
        // linkstr is a plain query string built from the order, and the prepayid on a bank_type
        // containing "wx" is just the orderid. A real unified order gets its prepay id and signed
        // data back from the provider. The order stays unpaid until markPaid runs.
        s.on("pay:unifiedorder", r -> {
            if (r.user == null) return s.needLogin(r);
            int coins = r.i("addfundamount");
            if (coins <= 0) return s.fail(r, "credits_addfunds_amount_invalid", "充值数量无效");
            Order o = order(st, r.user, "recharge", "充值 " + coins, coins / (double) COINS_PER_YUAN, 0);
            o.bankType = r.p("bank_type");
            String link = "orderid=" + o.orderid + "&total_fee=" + String.format("%.2f", o.amount) + "&subject=recharge";
            Map<String, Object> datas = Json.o("orderid", o.orderid, "data", o.bankType.contains("wx") ? Json.o("prepayid", o.orderid, "linkstr", link)
                    : Json.o("linkstr", link));
            return s.reply(r, Json.o("datas", datas), "success", "订单已创建", "ok");
        });
        s.on("pay:query", r -> {
            Order o = st.orders.get(r.p("orderid"));
            if (o == null) return s.fail(r, "order_nonexistence", "订单不存在");
            return s.reply(r, Json.o("datas", Json.o("ispay", o.ispay, "orderid", o.orderid)), "success", o.ispay == 1 ? "支付成功" : "订单尚未支付",
                    o.ispay == 1 ? "ok" : "unpaid");
        });
        s.on("pay:qr", r -> {
            if (r.user == null) return Resp.text("");
            Thread t = st.threads.get(r.i("tid"));
            Apply a = t == null || t.activity == null ? null : t.activity.applies.get(r.user.uid);
            return Resp.text(a == null ? "" : "ticket:" + t.tid + ":" + r.user.uid + ":" + (a.orderid.isEmpty() ? "free" : a.orderid));
        });
        s.on("exchange", r -> {
            if (r.user == null) return s.needLogin(r);
            if (!r.user.password.equals(r.p("password"))) return s.fail(r, "credits_password_invalid", "密码错误");
            int amount = r.i("exchangeamount");
            // without a pair, the site's default one (setting exchange: fromcredits 2, tocredits 1)
            int from = r.p("fromcredits").isEmpty() ? 2 : r.i("fromcredits"), to = r.p("tocredits").isEmpty() ? 1 : r.i("tocredits");
            if (amount <= 0 || from == to || from < 1 || from > 2 || to < 1 || to > 2) return s.fail(r, "credits_exchange_invalid", "兑换参数无效");
            // ratios: 1 point = 1, 1 coin = POINTS_PER_COIN; the cost in the source credit of `amount` target credits
            int cost = to == 1 ? (amount + POINTS_PER_COIN - 1) / POINTS_PER_COIN : amount * POINTS_PER_COIN;
            int have = from == 1 ? r.user.credits : r.user.coins;
            if (have < cost) return s.fail(r, "credits_exchange_balance_insufficient", "余额不足");
            if (from == 1) st.addCredits(r.user, -cost, amount, "积分兑换");
            else st.addCredits(r.user, amount, -cost, "积分兑换");
            return s.reply(r, Json.o("extcredits1", r.user.credits, "extcredits2", r.user.coins), "credits_transaction_succeed", "兑换成功", "ok");
        });
        s.on("misc", r -> {
            String op = r.q("op");
            if (op.startsWith("account")) {
                if (r.user == null) return s.needLogin(r);
                Map<String, Object> m = s.ok(r, Json.o("account", r.user.coins));
                m.put("account", r.user.coins);
                return m;
            }
            if (op.startsWith("credits")) {
                if (r.user == null) return s.needLogin(r);
                return s.ok(r, Json.o("extcredits", Json.o("1", r.user.credits, "2", r.user.coins), "extcredits1", r.user.credits,
                        "extcredits2", r.user.coins));
            }
            List<Object> ads = ads(s, t -> true);
            return s.ok(r, Json.o("smiley", "1", "allforums", String.valueOf(st.forums.size()), "ads", ads, "setting", Json.o(
                    "ratio", COINS_PER_YUAN, "ec_maxcredits", "10000", "ec_mincredits", "1", "creditstrans", "2",
                    "exchange", Json.o("tocredits", "1", "fromcredits", "2"),
                    "extcredits", List.of(
                            Json.o("creditid", "1", "title", "积分", "unit", "分", "img", "", "ratio", "1", "showinthread", "1",
                                    "exchangetype", "tocredits", "allowexchangein", 1, "allowexchangeout", 0),
                            Json.o("creditid", "2", "title", "金币", "unit", "枚", "img", "", "ratio", String.valueOf(POINTS_PER_COIN),
                                    "showinthread", "1", "exchangetype", "fromcredits", "allowexchangein", 0, "allowexchangeout", 1)),
                    "vip", Json.o("ranges", List.of(30, 90, 365).stream().map(d -> Json.o("title", d + "天", "value", String.valueOf(d), "total", d))
                            .collect(java.util.stream.Collectors.toList()), "price", 1))));
        });
        s.on("creditlog", r -> {
            if (r.user == null) return s.needLogin(r);
            List<Store.CreditLog> mine = new ArrayList<>();
            for (Store.CreditLog l : st.creditLogs) if (l.uid == r.user.uid) mine.add(0, l);
            List<Object> out = new ArrayList<>();
            for (Store.CreditLog l : ForumServer.page(mine, r.page(), 20)) {
                int main = l.credit != 0 ? l.credit : l.coins;
                out.add(Json.o("title", l.title, "credit", (main >= 0 ? "+" : "") + main, "extcredits1", l.credit, "extcredits2", l.coins,
                        "dateline", l.dateline));
            }
            return s.ok(r, Json.o("list", out, "count", mine.size()));
        });
        s.on("order", r -> {
            if (r.user == null) return s.needLogin(r);
            if (!r.p("orderid").isEmpty()) {
                Order o = st.orders.get(r.p("orderid"));
                if (o == null || o.uid != r.user.uid) return s.fail(r, "order_nonexistence", "订单不存在");
                return s.ok(r, Json.o("order", orderItem(s, o, r.user)));
            }
            List<Object> out = new ArrayList<>();
            for (Order o : st.orders.values()) {
                if (o.uid == r.user.uid && (r.p("state").isEmpty() || r.i("state") == o.ispay)) out.add(0, orderItem(s, o, r.user));
            }
            return s.ok(r, Json.o("list", ForumServer.page(out, r.page(), 20), "account", String.format("%.2f", r.user.coins / (double) COINS_PER_YUAN)));
        });
        // The grant is a pair of random tokens kept in videoGrants, and expire is only reported:
        // vod:upload never checks it, so the grant stays usable until one upload consumes it. A
        // real upload grant from a video service stops working once it expires.
        s.on("vod:auth", r -> {
            if (r.user == null) return s.needLogin(r);
            String videoId = Store.token(24), uploadAuth = Store.token(32);
            st.videoGrants.put(videoId, uploadAuth);
            return s.ok(r, Json.o("auth", Json.o("videoId", videoId, "uploadAddress", s.baseUrl() + "/api/mobile/index.php?module=vod&action=upload",
                    "uploadAuth", uploadAuth, "requestId", Store.token(16), "expire", Store.now() + 3600)));
        });
        // The stub keeps the uploaded bytes as they are, with no transcoding. The url it returns
        // is served at once, whereas a real video service processes the file before it can be
        // played.
        s.on("vod:upload", r -> {
            // the video service: the granted upload's file is kept under its videoId, with a snapshot to show in the feed
            String videoId = r.p("videoId");
            ForumServer.FilePart file = r.file("filedata");
            if (!r.p("uploadAuth").equals(st.videoGrants.get(videoId)) || file == null) return s.fail(r, "upload_denied", "上传凭证无效");
            st.videoGrants.remove(videoId);
            Store.Upload video = ThreadApi.store(s, r.user, file);
            st.videos.put(videoId, video);
            st.videoSnapshots.put(videoId, ThreadApi.store(s, r.user, snapshot(videoId)));
            return s.ok(r, Json.o("videoId", videoId, "url", video.url, "size", video.data.length));
        });
        s.on("vod:list", r -> {
            String moments = r.p("moments");
            User me = r.user;
            List<Thread> all = ThreadApi.threads(st, t -> t.fid == Store.VOD_FID
                    && (!"1".equals(moments) || (me != null && st.follows(me.uid, t.authorid)))
                    && (!"2".equals(moments) || (me != null && t.authorid == me.uid))
                    && (me == null || !me.blacklist.contains(t.authorid)), "dateline");
            List<Object> out = new ArrayList<>();
            for (Thread t : ForumServer.page(all, r.page(), 20)) out.add(vodItem(s, r, t));
            return s.ok(r, Json.o("list", out, "ads", ads(s, t -> t.fid == Store.VOD_FID), "page", r.page(), "count", all.size()));
        });
        s.on("vod:supports", r -> {
            Thread t = st.threads.get(r.i("tid"));
            if (t == null || t.deleted) return s.fail(r, "thread_nonexistence", "帖子不存在");
            List<Object> out = new ArrayList<>();
            for (int uid : t.supports) {
                User u = st.users.get(uid);
                if (u != null) out.add(Json.o("openId", String.valueOf(uid), "username", u.username, "avatar", s.avatar(u),
                        "isAttention", r.user != null && st.follows(r.user.uid, uid) ? 1 : 0));
            }
            return s.ok(r, Json.o("list", ForumServer.page(out, r.page(), 20), "page", r.page(), "count", out.size()));
        });
        s.on("favorite", r -> {
            Map<String, Object> m = asMap(ThreadApi.favorite(s, r, r.p("idtype").isEmpty() ? "vod" : r.p("idtype")));
            if ("repeat".equals(m.get("status"))) {
                asMap(m.get("Message")).put("messagestr", "repeat");
                m.put("msg", "repeat");
            }
            return m;
        });
        s.on("classroom", r -> {
            int typeid = r.i("typeid");
            List<Thread> all = ThreadApi.threads(st, t -> t.fid == Store.CLASSROOM_FID && (typeid == 0 || t.typeid == typeid), "dateline");
            List<Object> out = new ArrayList<>();
            for (Thread t : ForumServer.page(all, r.page(), 20)) out.add(lesson(s, t, r.user));
            return s.ok(r, Json.o("list", out, "page", r.page(), "count", all.size()));
        });
        s.on("classroom:groups", r -> {
            List<Object> all = new ArrayList<>(), finished = new ArrayList<>(), unfinished = new ArrayList<>();
            for (Store.Group g : st.groups.values()) {
                List<Thread> lessons = ThreadApi.threads(st, t -> t.fid == Store.CLASSROOM_FID && t.typeid == g.typeid, "dateline");
                Map<String, Object> item = Json.o("typeid", String.valueOf(g.typeid), "typeName", g.name, "info", g.info,
                        "num", String.valueOf(lessons.size()),
                        "thumb", lessons.isEmpty() || lessons.get(0).aids.isEmpty() ? "" : s.attachUrl(lessons.get(0).aids.get(0)),
                        "dateline", lessons.isEmpty() ? 0 : lessons.get(0).dateline, "type", 0, "display", 1);
                all.add(item);
                (g.finished ? finished : unfinished).add(item);
            }
            return s.ok(r, Json.o("list", ForumServer.page(all, r.page(), 20), "ads", r.page() == 1 ? ads(s, t -> t.fid == Store.CLASSROOM_FID)
                    : new ArrayList<>(), "unfinished", r.page() == 1 ? unfinished : new ArrayList<>(),
                    "finished", r.page() == 1 ? finished : new ArrayList<>()));
        });
        s.on("classroom:grouplist", r -> {
            List<Object> historys = new ArrayList<>(), hottest = new ArrayList<>(), parents = new ArrayList<>(), types = new ArrayList<>();
            Store.Forum room = st.forums.get(Store.CLASSROOM_FID);
            parents.add(Json.o("id", "all", "name", "全部"));
            parents.add(Json.o("id", String.valueOf(room.fid), "name", room.name));
            if (!ThreadApi.threads(st, t -> t.activity != null, "dateline").isEmpty()) parents.add(Json.o("id", "offline", "name", "线下活动"));
            for (Store.Group g : st.groups.values()) types.add(Json.o("typeid", String.valueOf(g.typeid), "parentid", String.valueOf(room.fid), "name", g.name, "thumb", ""));
            if (r.user != null) {
                for (Thread t : ThreadApi.threads(st, t -> t.fid == Store.CLASSROOM_FID && t.viewers.contains(r.user.uid), "lastpost")) {
                    historys.add(lesson(s, t, r.user));
                }
            }
            for (Thread t : ForumServer.page(ThreadApi.threads(st, t -> t.fid == Store.CLASSROOM_FID, "views"), 1, 10)) hottest.add(lesson(s, t, r.user));
            return s.ok(r, Json.o("historys", ForumServer.page(historys, 1, 10), "hottest", hottest, "parents", parents, "types", types));
        });
    }

    /** Banner items {placementId, title, thumb, tid, url}: the digest threads with a picture that pass filter. */
    static List<Object> ads(ForumServer s, java.util.function.Predicate<Thread> filter) {
        List<Object> ads = new ArrayList<>();
        for (Thread t : ThreadApi.threads(s.store, t -> t.digest > 0 && !t.aids.isEmpty() && filter.test(t), "dateline")) {
            ads.add(Json.o("placementId", t.tid, "title", t.subject, "thumb", s.attachUrl(t.aids.get(0)), "tid", String.valueOf(t.tid), "url", ""));
        }
        return ads;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) {
        return (Map<String, Object>) o;
    }

    // ---- events

    private static Object activities(ForumServer s, Req r, boolean mine) {
        Store st = s.store;
        List<Thread> all = ThreadApi.threads(st, t -> t.activity != null && (!mine || t.activity.applies.containsKey(r.user.uid)), "dateline");
        List<Object> out = new ArrayList<>();
        for (Thread t : ForumServer.page(all, r.page(), 20)) {
            Map<String, Object> m = ThreadApi.item(s, t, r.user);
            Activity a = t.activity;
            Apply ap = r.user == null ? null : a.applies.get(r.user.uid);
            int n = 0;
            for (Apply x : a.applies.values()) n += x.friends;
            User author = st.users.get(t.authorid);
            Store.Forum f = st.forums.get(t.fid);
            boolean ended = !a.endtime.isEmpty() && a.endtime.compareTo(ENDTIME.format(new java.util.Date())) < 0;
            m.putAll(Json.o("place", a.place, "starttime", a.starttime, "endtime", a.endtime, "limit", a.limit, "applynumber", n,
                    "price", a.price, "applied", ap == null ? 0 : 1, "verified", ap == null ? 0 : ap.verified, "ispay", ap == null ? 0 : ap.ispay,
                    "applydateline", ap == null ? 0 : ap.dateline, "aid", t.aids.isEmpty() ? "" : String.valueOf(t.aids.get(0)),
                    "forum", f == null ? "" : f.name, "startTimeFrom", seconds(a.starttime), "ico", author == null ? "" : s.avatar(author),
                    "status", ended ? "-1" : ap == null ? "" : ap.verified == 1 ? "1" : "0"));
            out.add(m);
        }
        return s.ok(r, Json.o("list", out, "page", r.page(), "count", all.size()));
    }

    /** An activity time as written ("2030-01-01 14:00") in unix seconds; "" when unset. */
    private static String seconds(String time) {
        try {
            return time.isEmpty() ? "" : String.valueOf(ENDTIME.parse(time).getTime() / 1000);
        } catch (java.text.ParseException e) {
            return "";
        }
    }

    private static Object apply(ForumServer s, Req r) {
        Store st = s.store;
        if (r.user == null) return s.needLogin(r);
        Thread t = st.threads.get(r.i("tid"));
        if (t == null || t.deleted || t.activity == null) return s.fail(r, "activity_nonexistence", "活动不存在");
        Activity a = t.activity;
        if (a.applies.containsKey(r.user.uid)) return s.fail(r, "activity_repeat_apply", "你已经报过名了");
        int friends = Math.max(1, r.i("ext_friendnum"));
        int taken = 0;
        for (Apply x : a.applies.values()) taken += x.friends;
        if (a.limit > 0 && taken + friends > a.limit) return s.fail(r, "activity_stop", "名额已满");
        if (r.filesNamed("pics").size() < a.picnum) return s.fail(r, "activity_pic_required", "请至少上传" + a.picnum + "张图片");
        Apply ap = new Apply();
        ap.uid = r.user.uid;
        ap.friends = friends;
        ap.message = r.p("message");
        ap.dateline = Store.now();
        for (Map.Entry<String, List<String>> e : r.form.entrySet()) {
            String k = e.getKey();
            if (!e.getValue().isEmpty() && !List.of("formhash", "activitysubmit", "deviceid", "message", "ext_friendnum", "Cookie").contains(k)) {
                ap.fields.put(k, e.getValue().get(0));
            }
        }
        for (ForumServer.FilePart f : r.filesNamed("pics")) ap.fields.put("pic" + ThreadApi.store(s, r.user, f).aid, "");
        int needpay = 0;
        if (a.price > 0) {
            Order o = order(st, r.user, "activity", "报名：" + t.subject, a.price * friends, t.tid);
            ap.orderid = o.orderid;
            needpay = 1;
        } else {
            ap.ispay = 1;
        }
        a.applies.put(ap.uid, ap);
        st.notify(r.user.uid, "activity", "你已报名：" + t.subject, t, 0, null);
        if (t.authorid != r.user.uid) st.notify(t.authorid, "activity", r.user.username + " 报名了你的活动", t, 0, r.user);
        Map<String, Object> m = s.reply(r, Json.o("tid", t.tid), "activity_completion", needpay == 1 ? "活动申请成功，请完成支付" : "活动申请成功", "ok");
        asMap(m.get("Message")).put("order", Json.o("orderid", ap.orderid, "needpay", needpay));
        return m;
    }

    // ---- exams

    private static String examRule(Store st) {
        return String.valueOf(st.examRuleTid);
    }

    /** Whether u has passed e in a committed attempt. */
    static boolean passed(Store st, User u, Exam e) {
        for (UserExam ue : st.userExams.values()) {
            if (ue.uid == u.uid && ue.examId == e.examId && ue.isCommit == 1 && ue.rightNum >= e.passScore) return true;
        }
        return false;
    }

    static UserExam latest(Store st, User u, int examId) {
        if (u == null) return null;
        UserExam found = null;
        for (UserExam ue : st.userExams.values()) if (ue.uid == u.uid && ue.examId == examId) found = ue;
        return found;
    }

    private static Map<String, Object> examItem(ForumServer s, Exam e, User viewer) {
        Store st = s.store;
        int answers = 0;
        for (UserExam ue : st.userExams.values()) if (ue.examId == e.examId && ue.isCommit == 1) answers++;
        UserExam mine = latest(st, viewer, e.examId);
        return Json.o("examId", e.examId, "authorId", String.valueOf(e.authorId), "title", e.title, "thumb", "",
                "creditNum", String.valueOf(e.price), "number", String.valueOf(answers), "description", e.description, "hide", 0,
                "medals_id", String.valueOf(e.medalId), "price", e.price, "questionNum", e.questions.size(),
                "passScore", e.passScore, "answers", answers, "gradeid", e.gradeid, "dateline", 0, "icon", "",
                "status", mine == null ? 0 : mine.isCommit == 1 ? 2 : 1,
                "paid", viewer != null && (e.price == 0 || st.examAccess.contains(viewer.uid + ":" + e.examId)) ? 1 : 0);
    }

    private static Object examList(ForumServer s, Req r, int gradeid) {
        List<Exam> all = new ArrayList<>();
        for (Exam e : s.store.exams.values()) if (gradeid == 0 || e.gradeid == gradeid) all.add(e);
        List<Object> out = new ArrayList<>();
        for (Exam e : ForumServer.page(all, r.page(), 20)) out.add(examItem(s, e, r.user));
        return s.ok(r, Json.o("list", out, "datas", Json.o("examRule", examRule(s.store), "list", out), "count", all.size()));
    }

    // ---- payments

    private static Object insufficient(ForumServer s, Req r, int price) {
        boolean canExchange = r.user.credits >= price * POINTS_PER_COIN;
        return canExchange ? s.fail(r, "credits_balance_insufficient", "金币不足，可用积分兑换")
                : s.fail(r, "credits_balance_insufficient_and_charge", "金币不足，请先充值");
    }

    private static Object payThread(ForumServer s, Req r) {
        Store st = s.store;
        if (r.user == null) return s.needLogin(r);
        Thread t = st.threads.get(r.i("tid"));
        if (t == null || t.deleted) return s.fail(r, "thread_nonexistence", "帖子不存在");
        Apply a = t.activity == null ? null : t.activity.applies.get(r.user.uid);
        Order o = a == null ? null : st.orders.get(a.orderid);
        if (o != null && o.ispay == 0) {
            // an event's unpaid sign-up: its order is paid from the coins, at the settings' ratio
            int cost = (int) Math.round(o.amount * COINS_PER_YUAN);
            if (r.user.coins < cost) return insufficient(s, r, cost);
            st.addCredits(r.user, 0, -cost, "支付报名费：" + t.subject);
            markPaid(s, o.orderid);
            return s.reply(r, Json.o("tid", t.tid), "thread_pay_succeed", "支付成功", "ok");
        }
        if (t.price <= 0 || t.authorid == r.user.uid || t.paid.contains(r.user.uid)) {
            return s.reply(r, Json.o("tid", t.tid), "thread_pay_succeed", "无需重复购买", "ok");
        }
        if (r.user.coins < t.price) return insufficient(s, r, t.price);
        st.addCredits(r.user, 0, -t.price, "购买主题：" + t.subject);
        User author = st.users.get(t.authorid);
        if (author != null) st.addCredits(author, 0, t.price, "出售主题：" + t.subject);
        t.paid.add(r.user.uid);
        return s.reply(r, Json.o("tid", t.tid), "thread_pay_succeed", "购买成功", "ok");
    }

    static Order order(Store st, User u, String type, String subject, double amount, int tid) {
        Order o = new Order();
        o.orderid = String.format("%d%06d", Store.now(), st.nextOrder++);
        o.uid = u.uid;
        o.type = type;
        o.subject = subject;
        o.amount = amount;
        o.tid = tid;
        o.dateline = Store.now();
        st.orders.put(o.orderid, o);
        return o;
    }

    private static Map<String, Object> orderItem(ForumServer s, Order o, User u) {
        Thread t = s.store.threads.get(o.tid);
        Apply a = t == null || t.activity == null ? null : t.activity.applies.get(o.uid);
        return Json.o("order_id", o.orderid, "orderid", o.orderid, "order_title", o.subject, "total_fee", String.format("%.2f", o.amount),
                "account", String.format("%.2f", u.coins / (double) COINS_PER_YUAN), "thumb", t == null || t.aids.isEmpty() ? "" : s.attachUrl(t.aids.get(0)),
                "quantity", String.valueOf(a != null && o.orderid.equals(a.orderid) ? a.friends : 1), "state", o.ispay == 1 ? "pay" : "unpay",
                "subject", o.subject, "type", o.type, "ispay", o.ispay, "tid", o.tid, "dateline", o.dateline, "paytime", o.paytime);
    }

    /** Marks an order paid and applies what was bought (coins, or the sign-up's payment). */
    static boolean markPaid(ForumServer s, String orderid) {
        Store st = s.store;
        Order o = st.orders.get(orderid);
        if (o == null || o.ispay == 1) return false;
        o.ispay = 1;
        o.paytime = Store.now();
        User u = st.users.get(o.uid);
        if ("recharge".equals(o.type)) {
            st.addCredits(u, 0, (int) Math.round(o.amount * COINS_PER_YUAN), "充值");
        } else if ("activity".equals(o.type)) {
            Thread t = st.threads.get(o.tid);
            Apply a = t == null || t.activity == null ? null : t.activity.applies.get(o.uid);
            if (a != null) a.ispay = 1;
            st.notify(o.uid, "activity", "报名费已支付", t, 0, null);
        }
        return true;
    }

    // ---- video circle and classroom

    private static Map<String, Object> vodItem(ForumServer s, Req r, Thread t) {
        Store st = s.store;
        User a = st.users.get(t.authorid);
        User me = r.user;
        List<Object> thumbs = new ArrayList<>(), comments = new ArrayList<>(), supporters = new ArrayList<>();
        for (int aid : t.aids) thumbs.add(s.attachUrl(aid));
        for (Store.Post p : st.replies(t)) {
            Store.Post q = st.posts.get(p.reppost);
            comments.add(Json.o("pid", p.pid, "author", p.author, "openId", String.valueOf(p.authorid), "message", p.message,
                    "replyOpenId", q == null ? "" : String.valueOf(q.authorid), "replyUsername", q == null ? "" : q.author));
        }
        for (int uid : t.supports) {
            User u = st.users.get(uid);
            if (u != null) supporters.add(Json.o("openId", String.valueOf(uid), "username", u.username, "avatar", s.avatar(u),
                    "isAttention", me != null && st.follows(me.uid, uid) ? 1 : 0));
        }
        Store.Upload first = t.aids.isEmpty() ? null : st.uploads.get(t.aids.get(0));
        Store.Post fp = st.firstPost(t);
        // "fid" is the kind of media the list row shows: "video", "image" or "" (text only).
        return Json.o("tid", t.tid, "fid", !t.videoId.isEmpty() ? "video" : t.aids.isEmpty() ? "" : "image", "author", t.author, "openId", String.valueOf(t.authorid), "avatar", a == null ? "" : s.avatar(a),
                "dateline", t.dateline, "replies", comments.size(), "supports", t.supports.size(),
                "isSupport", me != null && t.supports.contains(me.uid) ? 1 : 0,
                "isAttention", me != null && st.follows(me.uid, t.authorid) ? 1 : 0,
                "isBlack", me != null && me.blacklist.contains(t.authorid) ? 1 : 0,
                "isFavid", ThreadApi.favid(st, me, t.tid, "vod"), "level", a == null ? 1 : Store.level(a.credits), "sex", a == null ? 0 : a.gender,
                "groupName", st.forums.get(t.fid).types.getOrDefault(String.valueOf(t.typeid), ""), "makeFriends", 0, "thumbs", thumbs,
                "imageW", first == null ? 0 : first.width, "imageH", first == null ? 0 : first.height,
                "video", t.videoId.isEmpty() ? Json.o() : Json.o("videoId", t.videoId, "url", st.videos.get(t.videoId).url,
                        "thumb", st.videoSnapshots.get(t.videoId).url,
                        "width", ForumServer.toInt(t.videoWidth, 0), "height", ForumServer.toInt(t.videoHeight, 0)),
                "vodMessage", fp == null ? "" : fp.message, "comments", comments, "supportsUsers", supporters,
                "shareLink", s.baseUrl() + "/api/mobile/index.php?module=viewthread&tid=" + t.tid, "formHash", s.formhash(r));
    }

    /** A video's snapshot: no decoder here, so a plain dark frame in the recorder's 9:16. */
    private static ForumServer.FilePart snapshot(String videoId) {
        java.awt.image.BufferedImage frame = new java.awt.image.BufferedImage(90, 160, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = frame.createGraphics();
        g.setColor(new java.awt.Color(0x333333));
        g.fillRect(0, 0, 90, 160);
        g.dispose();
        ForumServer.FilePart part = new ForumServer.FilePart();
        part.name = "snapshot";
        part.filename = videoId + ".png";
        part.data = ForumServer.png(frame);
        return part;
    }

    private static Map<String, Object> lesson(ForumServer s, Thread t, User viewer) {
        Map<String, Object> m = ThreadApi.item(s, t, viewer);
        Store.Group g = s.store.groups.get(t.typeid);
        m.put("typeName", g == null ? "" : g.name);
        m.put("use_credit", 2);
        m.put("video", t.videoId.isEmpty() ? Json.o() : Json.o("videoId", t.videoId));
        m.put("viewed", viewer != null && t.viewers.contains(viewer.uid) ? 1 : 0);
        return m;
    }
}
