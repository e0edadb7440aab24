/*
 * Routes API paths to handlers that read and change an in-memory Store: the constructor registers
 * one handler per path, serves reports whether a path is known, and call runs that path's handler,
 * first authenticating the caller for every path outside PUBLIC. Authentication takes the token
 * from the APP_TOKEN cookie, or else from the token header, and accepts it only for an unexpired
 * session. Handlers find the team to work on through team, which accepts the teamId header only
 * for the caller's own team or one the caller holds an accepted invite to, and caches the result
 * on the request. Handlers reach species, rooms and matters through scoped, which refuses records
 * of any other team. Computed views, task progress and flags go to Rules, and lists go through
 * page to return one page in a paging envelope. Most changes also append a log record for the
 * team, and every refusal is thrown as Fail with the message the app shows.
 */
package backend;

import backend.Req.Fail;
import backend.Store.Classify;
import backend.Store.Invite;
import backend.Store.Matter;
import backend.Store.Room;
import backend.Store.Species;
import backend.Store.Task;
import backend.Store.User;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static backend.Rules.blank;
import static backend.Rules.map;
import static backend.Rules.now;

/**
 * Stand-in for the real backend's "community-app" API: one handler per endpoint that the app's
 * server/Server.kt calls (paths as in server/ServerUrl.kt, without the /community-app/ prefix).
 * A handler returns the envelope's data (null for Void endpoints) or throws {@link Fail}.
 */
final class Api {

    private interface Handler {
        Object handle(Req r);
    }

    private static final Set<String> PUBLIC = Set.of("config/get", "message/send", "phone/land/member",
            "phone/land/one/click", "wx/land/login", "phone/land/binding/member");
    static final String[] PARENT_KEYS = {"manImg", "manNumber", "manLength", "manWeight", "manChannel", "manParentage",
            "manSpecial", "womanImg", "womanNumber", "womanLength", "womanWeight", "womanChannel", "womanParentage", "womanSpecial"};

    private final Map<String, Handler> routes = new HashMap<>();
    private final Store s;
    private final Rules rules;
    private final SecureRandom random = new SecureRandom();

    Api(Store s) {
        this.s = s;
        this.rules = new Rules(s);
        // accounts and app version
        on("config/get", this::version);
        on("message/send", this::sendSms);
        on("phone/land/member", this::login);
        on("phone/land/one/click", this::quickLogin);
        on("wx/land/login", this::wxLogin);
        on("phone/land/binding/member", this::bindMember);
        on("person/person", this::person);
        on("person/avatar", r -> { r.user.avatarUrl = r.str("avatar", ""); return null; });
        on("person/name", r -> { r.user.name = r.need("name", "请输入昵称"); return null; });
        // classifications and species
        on("classify/page/invite", r -> page(r, classifies(team(r)), c -> c, false));
        on("classify/add", this::classifyAdd);
        on("classify/delete", this::classifyDelete);
        on("species/page", this::speciesPage);
        on("species/get", r -> rules.species(species(r, r.need("id", "缺少物种"))));
        on("room/get/species", this::speciesByRoomNumber);
        on("species/add", r -> speciesSave(r, false));
        on("species/update", r -> speciesSave(r, true));
        on("species/state", this::speciesState);
        on("species/adult/data", r -> Rules.adultData(s.mattersOf(species(r, r.need("id", "缺少物种")).id), r.num("type", 1)));
        on("species/larva/data", r -> Rules.larvaData(s.mattersOf(species(r, r.need("id", "缺少物种")).id), r.num("type", 1)));
        on("species/task/status", r -> rules.taskStatus(species(r, r.need("id", "缺少物种"))));
        on("species/task/processing", this::speciesProcessing);
        on("species/reproduction", this::speciesReproduction);
        on("cycle/get", r -> rules.taskCycle(species(r, r.need("speciesId", "缺少物种"))));
        on("cycle/update", this::cycleUpdate);
        on("species/delete", this::speciesDelete);
        on("species/batch", this::speciesBatch);
        // delivery rooms
        on("room/page", this::roomPage);
        on("room/get/number", r -> s.roomsOf(species(r, r.need("speciesId", "缺少物种")).id).stream()
                .mapToInt(m -> m.seq).max().orElse(0) + 1);
        on("room/add", this::roomAdd);
        on("room/get", r -> rules.room(room(r, r.need("id", "缺少产房"))));
        on("room/state", this::roomState);
        on("room/get/parent", r -> s.parents.get(owner(r, r.need("id", "缺少产房")).id));
        on("room/add/parent", this::parentSave);
        on("room/batch", this::roomBatch);
        on("room/notes/page", r -> {
            String id = room(r, r.need("id", "缺少产房")).id;
            return page(r, newestFirst(s.roomNotes.stream().filter(n -> n.ownId.equals(id)), n -> n.id), n -> n, true);
        });
        on("room/notes/add", this::roomNoteAdd);
        on("room/delete", this::roomDelete);
        on("room/adult/data", r -> Rules.adultData(s.mattersInRoom(room(r, r.need("id", "缺少产房")).id), r.num("type", 1)));
        on("room/larva/data", r -> Rules.larvaData(s.mattersInRoom(room(r, r.need("id", "缺少产房")).id), r.num("type", 1)));
        // matters (individuals)
        on("species/page/species", r -> matterPage(r, s.mattersOf(species(r, r.need("id", "缺少物种")).id)));
        on("matter/page", this::matterPage);
        on("matter/get", r -> rules.matter(matter(r, r.need("id", "缺少个体"))));
        on("matter/get/number", this::matterNextNumber);
        on("matter/add", this::matterAdd);
        on("matter/add/species", this::matterAddSpecies);
        on("matter/update", this::matterUpdate);
        on("matter/list/other", r -> map("name", s.teams.get(team(r)).otherName));
        on("matter/add/other", this::otherName);
        on("matter/state", this::matterState);
        on("matter/get/parent", r -> s.parents.get(matter(r, r.need("id", "缺少个体")).id));
        on("matter/batch", this::matterBatch);
        on("matter/delete", this::matterDelete);
        on("matter/sex", this::matterSex);
        on("matter/batch/operating", this::matterBatchOperating);
        on("matter/add/note", this::matterNoteAdd);
        on("matter/page/note", r -> {
            String id = matter(r, r.need("id", "缺少个体")).id;
            return page(r, newestFirst(s.matterNotes.stream().filter(n -> n.ownId.equals(id)), n -> n.id), n -> n, true);
        });
        // main screen: tasks and statistics
        on("task/number/task", this::taskNumber);
        on("task/list/pie", this::taskPie);
        on("task/more/tasks", this::taskMore);
        on("task/urgent/task", this::taskUrgent);
        on("task", this::taskTimer);
        on("task/task/species", this::taskBatch);
        on("overview/statistical", r -> rules.overview(team(r), classifies(team(r))));
        // team ("notes")
        on("notes/join", this::teamInvite);
        on("notes/page/invite", r -> page(r, newestFirst(s.invites.stream()
                .filter(i -> i.teamId.equals(r.user.teamId)), i -> i.id), i -> invite(i, true), false));
        on("notes/page/log", r -> page(r, newestFirst(s.logs.stream()
                .filter(l -> l.teamId.equals(team(r))), l -> l.id), l -> l, false));
        on("notes/list/invited", r -> invitesTo(r.user, 1).stream().map(i -> invite(i, false)).collect(Collectors.toList()));
        on("notes/list/team", r -> page(r, invitesTo(r.user, 2), i -> invite(i, false), false));
        on("notes/check", this::teamAnswer);
        on("notes/delete", this::teamRemove);
    }

    private void on(String path, Handler h) {
        routes.put(path, h);
    }

    boolean serves(String path) {
        return routes.containsKey(path);
    }

    Object call(String path, Req r) {
        if (!PUBLIC.contains(path)) authenticate(r);
        return routes.get(path).handle(r);
    }

    // ---------------------------------------------------------------- caller, scope, lookups

    private void authenticate(Req r) {
        String token = null;
        String cookies = r.cookie;
        if (cookies != null)
            for (String c : cookies.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("APP_TOKEN")) token = kv[1];
            }
        if (token == null) token = r.tokenHeader;
        Store.Session session = token == null ? null : s.sessions.get(token);
        if (session == null || session.expires < now()) throw new Fail(5, "登录已失效，请重新登录");
        r.token = token;
        r.user = s.users.get(session.userId);
    }

    /** The team whose data the call works on: the teamId header if the caller belongs to it, else the caller's own. */
    private String team(Req r) {
        if (r.team != null) return r.team;
        String h = r.teamHeader;
        if (blank(h) || h.equals(r.user.teamId)) return r.team = r.user.teamId;
        boolean member = s.teams.containsKey(h) && s.invites.stream()
                .anyMatch(i -> i.teamId.equals(h) && i.state == 2 && i.inviteePhone.equals(r.user.phone));
        if (!member) throw new Fail(128, "您已不在该团队中，请重新登录");
        return r.team = h;
    }

    private <T extends Task> T scoped(Req r, T t, String what) {
        if (t == null || !t.teamId.equals(team(r))) throw Req.fail(what + "不存在");
        return t;
    }

    private Species species(Req r, String id) {
        return scoped(r, s.species.get(id), "物种");
    }

    private Room room(Req r, String id) {
        return scoped(r, s.rooms.get(id), "产房");
    }

    private Matter matter(Req r, String id) {
        return scoped(r, s.matters.get(id), "个体");
    }

    /** A room or a matter: parents belong to either. */
    private Task owner(Req r, String id) {
        return s.rooms.containsKey(id) ? room(r, id) : matter(r, id);
    }

    private List<Classify> classifies(String team) {
        List<Classify> list = s.classifies.values().stream().filter(c -> c.teamId.equals(team))
                .sorted(Comparator.comparingInt(c -> c.sort)).collect(Collectors.toList());
        if (list.isEmpty()) list.add(newClassify(team, "默认", 1));
        return list;
    }

    private Classify newClassify(String team, String name, int sort) {
        Classify c = new Classify();
        c.id = s.newId();
        c.teamId = team;
        c.name = name;
        c.sort = sort;
        c.createStamp = now();
        s.classifies.put(c.id, c);
        return c;
    }

    private void log(Req r, String team, String function, String type, String content) {
        Store.LogRec l = new Store.LogRec();
        l.id = s.newId();
        l.teamId = team;
        l.operatorId = r.user.id;
        l.operatorName = r.user.name;
        l.createStamp = now();
        l.function = function;
        l.type = type;
        l.content = content;
        s.logs.add(l);
    }

    private void log(Req r, String function, String type, String content) {
        log(r, team(r), function, type, content);
    }

    private static <T> List<T> newestFirst(Stream<T> items, Function<T, String> id) {
        return items.sorted(Comparator.comparing((T t) -> Long.parseLong(id.apply(t))).reversed()).collect(Collectors.toList());
    }

    /** The paging envelope (PageHelper's PageInfo) of one page of the list; counters as strings for NotePage/MatterNotePage. */
    private static <T> Map<String, Object> page(Req r, List<T> all, Function<T, Object> view, boolean stringCounters) {
        int size = r.num("pageSize", 20);
        if (size <= 0) size = 20;
        int num = Math.max(1, r.num("pageNum", 1));
        int total = all.size();
        int pages = (int) ((total + (long) size - 1) / size);
        long from = (long) (num - 1) * size;
        List<Object> list = from >= total ? List.of() : all.subList((int) from, (int) Math.min(total, from + size))
                .stream().map(view).collect(Collectors.toList());
        List<Integer> nav = new ArrayList<>();
        for (int p = Math.max(1, num - 4); p <= pages && nav.size() < 8; p++) nav.add(p);
        Map<String, Object> m = map("firstPage", 1, "lastPage", pages, "list", list, "nextPage", num < pages ? num + 1 : 0,
                "pageNum", num, "pageSize", size, "pages", nav, "prePage", num - 1, "totalCount", total, "totalPage", pages);
        if (stringCounters) m.replaceAll((k, v) -> v instanceof Integer ? String.valueOf(v) : v);
        return m;
    }

    private List<Integer> kinds(Req r, String key) {
        return r.list(key).stream().map(Rules::parse).collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- accounts

    private Object version(Req r) {
        Store.Version v = s.version;
        return map("content", "新版本：" + v.name, "remark", "", "terminalOs", 1, "isMandatory", v.mandatory ? 1 : 0,
                "name", v.name, "code", v.code, "createDate", v.created,
                "downUrl", "http://" + r.host + "/apk/beetles-" + v.code + ".apk", "creator", "admin");
    }

    private static String phone(Req r) {
        String phone = r.need("cellphone", "请输入手机号");
        if (!phone.matches("1\\d{10}")) throw Req.fail("请输入正确的手机号");
        return phone;
    }

    private Object sendSms(Req r) {
        String phone = phone(r);
        String code = String.format("%06d", random.nextInt(1_000_000));
        s.smsPending.put(phone, code);
        s.smsLast.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return null;
    }

    private void checkCode(String phone, String code) {
        if (code == null || !code.equals(s.smsPending.get(phone))) throw Req.fail("验证码错误");
        s.smsPending.remove(phone);
    }

    private User userFor(String phone) {
        User u = s.userByPhone(phone);
        if (u != null) return u;
        u = new User();
        u.id = s.newId();
        u.phone = phone;
        u.name = "用户" + phone.substring(7);
        u.created = now();
        Store.Team t = new Store.Team();
        t.id = u.teamId = s.newId();
        t.ownerId = u.id;
        s.teams.put(t.id, t);
        s.users.put(u.id, u);
        return u;
    }

    /** A new 20-day token for the user, also set as the APP_TOKEN cookie. */
    private Map<String, Object> token(Req r, User u) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder t = new StringBuilder();
        for (byte v : b) t.append(String.format("%02x", v));
        Store.Session session = new Store.Session();
        session.userId = u.id;
        session.expires = now() + 20 * Store.DAY;
        s.sessions.put(t.toString(), session);
        r.setCookie = "APP_TOKEN=" + t + "; Path=/; Max-Age=1728000";
        return map("token", t.toString());
    }

    private Object login(Req r) {
        String phone = phone(r);
        checkCode(phone, r.str("code"));
        return token(r, userFor(phone));
    }

    private Object quickLogin(Req r) {
        String phone = phone(r);
        if (!("sim:" + phone).equals(r.str("token"))) throw Req.fail("一键登录失败，请使用验证码登录");
        return token(r, userFor(phone));
    }

    private Object wxLogin(Req r) {
        String wxId = "wx_" + r.need("code", "微信授权失败");
        User u = s.users.values().stream().filter(v -> v.wxId.equals(wxId)).findFirst().orElse(null);
        return map("ifMember", u != null, "token", u != null ? token(r, u).get("token") : "", "wxId", wxId);
    }

    private Object bindMember(Req r) {
        String phone = phone(r);
        String wxId = r.need("wxId", "微信授权失败");
        checkCode(phone, r.str("code"));
        User u = userFor(phone);
        s.users.values().stream().filter(v -> v.wxId.equals(wxId)).forEach(v -> v.wxId = "");
        u.wxId = wxId;
        return token(r, u);
    }

    private Object person(Req r) {
        User u = r.user;
        List<Map<String, Object>> teams = invitesTo(u, 2).stream().map(i -> {
            User owner = s.users.get(s.teams.get(i.teamId).ownerId);
            return map("id", i.teamId, "name", owner.phone + "的团队", "ownerId", owner.id, "ownerPhone", owner.phone);
        }).collect(Collectors.toList());
        return map("avatarUrl", u.avatarUrl, "createStamp", String.valueOf(u.created), "id", u.id, "name", u.name,
                "teamDataList", teams, "token", r.token, "tokenExpired", String.valueOf(s.sessions.get(r.token).expires),
                "wxId", u.wxId);
    }

    // ---------------------------------------------------------------- team

    private List<Invite> invitesTo(User u, int state) {
        return newestFirst(s.invites.stream().filter(i -> i.inviteePhone.equals(u.phone) && i.state == state), i -> i.id);
    }

    /** NoteInvite (with state, operatingTime a number) or Invited (no state, operatingTime a string). */
    private Map<String, Object> invite(Invite i, boolean withState) {
        User invitee = s.userByPhone(i.inviteePhone);
        Map<String, Object> m = map("beInviteId", invitee == null ? "" : invitee.id, "beInvitePhone", i.inviteePhone,
                "createStamp", i.created, "id", i.id, "inviteId", i.inviterId, "invitePhone", i.inviterPhone,
                "operatingTime", withState ? (Object) i.operated : String.valueOf(i.operated));
        if (withState) m.put("state", i.state);
        return m;
    }

    private Object teamInvite(Req r) {
        String phone = phone(r);
        User u = r.user;
        if (phone.equals(u.phone)) throw Req.fail("不能邀请自己");
        for (Invite i : s.invites)
            if (i.teamId.equals(u.teamId) && i.inviteePhone.equals(phone) && (i.state == 1 || i.state == 2))
                throw Req.fail(i.state == 1 ? "已邀请过该用户，请等待对方同意" : "该用户已在团队中");
        Invite i = new Invite();
        i.id = s.newId();
        i.teamId = u.teamId;
        i.inviterId = u.id;
        i.inviterPhone = u.phone;
        i.inviteePhone = phone;
        i.created = now();
        s.invites.add(i);
        log(r, u.teamId, "团队管理", "邀请", phone);
        return null;
    }

    /** The invitee answers: 2 accept, 3 reject, 4 leave the team. */
    private Object teamAnswer(Req r) {
        String id = r.need("id", "缺少邀请");
        Invite i = s.invites.stream().filter(v -> v.id.equals(id) && v.inviteePhone.equals(r.user.phone))
                .findFirst().orElseThrow(() -> Req.fail("邀请不存在"));
        int state = r.num("state", 0);
        if (state == 2 && i.state == 1 && !invitesTo(r.user, 2).isEmpty()) throw Req.fail("您已加入其他团队，请先退出");
        if (!((state == 2 || state == 3) && i.state == 1) && !(state == 4 && i.state == 2)) throw Req.fail("该邀请已处理");
        i.state = state;
        i.operated = now();
        log(r, i.teamId, "团队管理", state == 2 ? "加入" : state == 3 ? "拒绝" : "退出", r.user.phone);
        return null;
    }

    private Object teamRemove(Req r) {
        for (String id : r.list("ids")) {
            Invite i = s.invites.stream().filter(v -> v.id.equals(id) && v.teamId.equals(r.user.teamId))
                    .findFirst().orElseThrow(() -> Req.fail("成员不存在"));
            i.state = 5;
            i.operated = now();
            log(r, i.teamId, "团队管理", "移除", i.inviteePhone);
        }
        return null;
    }

    // ---------------------------------------------------------------- classify and species

    private Object classifyAdd(Req r) {
        String name = r.need("name", "请输入分类名称");
        List<Classify> list = classifies(team(r));
        Classify c = newClassify(team(r), name, list.get(list.size() - 1).sort + 1);
        log(r, "分类管理", "新增", name);
        return c;
    }

    /** Checks every id first: a refusal deletes none of them. */
    private Object classifyDelete(Req r) {
        for (String id : r.list("ids")) {
            Classify c = s.classifies.get(id);
            if (c == null || !c.teamId.equals(team(r))) throw Req.fail("分类不存在");
            if (s.species.values().stream().anyMatch(sp -> sp.classifyId.equals(id)))
                throw Req.fail("分类「" + c.name + "」下还有物种，无法删除");
        }
        for (String id : r.list("ids")) log(r, "分类管理", "删除", s.classifies.remove(id).name);
        return null;
    }

    private Object speciesPage(Req r) {
        String classifyId = r.need("classifyId", "缺少分类");
        return page(r, newestFirst(s.speciesIn(team(r)).stream().filter(sp -> sp.classifyId.equals(classifyId)), sp -> sp.id),
                rules::species, false);
    }

    private Object speciesByRoomNumber(Req r) {
        String number = r.need("number", "缺少产房编号");
        Room room = s.rooms.values().stream().filter(v -> v.teamId.equals(team(r)) && v.number.equals(number))
                .findFirst().orElseThrow(() -> Req.fail("未找到产房 " + number));
        return rules.species(s.species.get(room.speciesId));
    }

    private Object speciesSave(Req r, boolean update) {
        Species sp = update ? species(r, r.str("id") != null ? r.str("id") : r.need("speciesId", "缺少物种")) : new Species();
        String classifyId = r.str("classifyId", sp.classifyId);
        Classify c = classifyId == null ? null : s.classifies.get(classifyId);
        if (c == null || !c.teamId.equals(team(r))) throw Req.fail("分类不存在");
        sp.classifyId = classifyId;
        sp.chineseName = r.str("chineseName", sp.chineseName).trim();
        if (sp.chineseName.isEmpty()) throw Req.fail("请输入中文名");
        sp.englishName = r.str("englishName", sp.englishName);
        sp.originPlace = r.str("originPlace", sp.originPlace);
        sp.imgUrl = r.str("imgUrl", sp.imgUrl);
        sp.planBreeding = r.num("planBreeding", sp.planBreeding);
        sp.plannedPopulation = r.str("plannedPopulation", sp.plannedPopulation);
        for (int k = 1; k <= 6; k++) sp.cycle[k] = r.num(Rules.CYCLE_KEY[k], sp.cycle[k]);
        if (!update) {
            sp.id = s.newId();
            sp.teamId = team(r);
            sp.operatorId = r.user.id;
            sp.created = now();
            s.species.put(sp.id, sp);
        }
        log(r, "物种管理", update ? "修改" : "新增", sp.chineseName);
        return null;
    }

    private Object speciesState(Req r) {
        Species sp = species(r, r.need("id", "缺少物种"));
        sp.state = Boolean.parseBoolean(r.need("state", "缺少状态"));
        log(r, "物种管理", sp.state ? "断种" : "饲育中", sp.chineseName);
        return null;
    }

    private Object speciesProcessing(Req r) {
        Species sp = species(r, r.need("id", "缺少物种"));
        List<Integer> kinds = kinds(r, "types");
        if (kinds.isEmpty()) throw Req.fail("请选择任务");
        for (int k : kinds) rules.completeKind(sp, k, r);
        log(r, "任务", "完成", sp.chineseName + " " + kinds.stream().map(k -> Rules.KIND_NAME[k]).collect(Collectors.joining("、")));
        return null;
    }

    private Object speciesReproduction(Req r) {
        List<Room> rooms = s.roomsOf(species(r, r.need("id", "缺少物种")).id);
        return map("breedingNum", rooms.stream().filter(v -> v.state == 1).count(),
                "endNum", rooms.stream().filter(v -> v.state == 3).count(),
                "excavatedNum", rooms.stream().filter(v -> v.state == 2).count());
    }

    private Object cycleUpdate(Req r) {
        Species sp = species(r, r.need("speciesId", "缺少物种"));
        for (int k = 1; k <= 6; k++) sp.cycle[k] = r.num(Rules.CYCLE_KEY[k], sp.cycle[k]);
        log(r, "物种管理", "修改周期", sp.chineseName);
        return null;
    }

    private Object speciesDelete(Req r) {
        for (String id : r.list("ids")) {
            Species sp = species(r, id);
            s.dropSpecies(id);
            log(r, "物种管理", "删除", sp.chineseName);
        }
        return null;
    }

    /** Sets a timer (2) or urgent (3) task, or completes (4), on a batch of species, rooms or matters. */
    private String flagOrComplete(Req r, Task t) {
        int type = r.num("type", 0);
        if (type == 2 || type == 3) rules.flag(t, type, r);
        else if (type == 4) rules.complete(t, r);
        else throw Req.fail("操作类型错误");
        return type == 2 ? "定时" : type == 3 ? "紧急" : "完成";
    }

    private Object speciesBatch(Req r) {
        for (String id : r.list("ids")) {
            Species sp = species(r, id);
            log(r, "物种管理", flagOrComplete(r, sp), sp.chineseName);
        }
        return null;
    }

    // ---------------------------------------------------------------- rooms

    private Object roomPage(Req r) {
        String number = r.str("number"), id = r.str("id"), speciesId = r.str("speciesId"), type = r.str("type"), yield = r.str("yield");
        Stream<Room> rooms = s.rooms.values().stream().filter(v -> v.teamId.equals(team(r)))
                .filter(v -> number != null ? v.number.equals(number) : id != null ? v.id.equals(id)
                        : speciesId == null || v.speciesId.equals(speciesId))
                .filter(v -> type == null || rules.type(v) == Rules.parse(type));
        Comparator<Room> bySeq = Comparator.comparingInt(v -> v.seq);
        Comparator<Room> byYield = Comparator.comparingInt(v -> v.made);
        Comparator<Room> order = yield == null ? bySeq
                : Boolean.parseBoolean(yield) ? byYield.thenComparing(bySeq) : byYield.reversed().thenComparing(bySeq);
        return page(r, rooms.sorted(order).collect(Collectors.toList()), rules::room, false);
    }

    private Object roomAdd(Req r) {
        Species sp = species(r, r.need("speciesId", "缺少物种"));
        String prefix = r.need("numberNumbered", "请输入编号");
        int start = r.num("numberDefault", 1), num = r.num("num", 1);
        if (start < 1 || num < 1 || start + num - 1 > 999) throw Req.fail("请输入合理的数值");
        for (int seq = start; seq < start + num; seq++) {
            String number = prefix + String.format("%02d", seq);
            if (s.rooms.values().stream().anyMatch(v -> v.teamId.equals(sp.teamId) && v.number.equals(number)))
                throw Req.fail("产房编号 " + number + " 已存在");
        }
        for (int seq = start; seq < start + num; seq++) {
            Room room = new Room();
            room.id = s.newId();
            room.teamId = sp.teamId;
            room.operatorId = r.user.id;
            room.created = room.stateSince = now();
            room.speciesId = sp.id;
            room.numberNumbered = prefix;
            room.seq = seq;
            room.number = prefix + String.format("%02d", seq);
            room.originPlace = r.str("originPlace", "");
            s.rooms.put(room.id, room);
        }
        log(r, "产房管理", "新增", sp.chineseName + " " + prefix + String.format("%02d", start) + "等" + num + "间");
        return null;
    }

    private void roomState(Room room, int state) {
        if (state < 1 || state > 3) throw Req.fail("状态错误");
        if (state == 1 && room.state != 1) room.stateSince = now();
        room.state = state;
    }

    private Object roomState(Req r) {
        Room room = room(r, r.need("id", "缺少产房"));
        roomState(room, r.num("state", 0));
        log(r, "产房管理", "状态", room.number);
        return null;
    }

    private Object parentSave(Req r) {
        Task owner = owner(r, r.need("id", "缺少产房"));
        saveParent(owner.id, r::str);
        log(r, owner instanceof Room ? "产房管理" : "个体管理", "亲代",
                owner instanceof Room ? ((Room) owner).number : ((Matter) owner).allNumber);
        return null;
    }

    /** Stores the BeetleParent of a room or matter from ParentSave / ParentalForm keys (absent ones as ""). */
    private void saveParent(String ownerId, Function<String, String> f) {
        Map<String, String> old = s.parents.get(ownerId);
        Map<String, String> p = new LinkedHashMap<>();
        p.put("createStamp", old != null ? old.get("createStamp") : String.valueOf(now()));
        p.put("id", old != null ? old.get("id") : s.newId());
        p.put("roomId", ownerId);
        for (String k : PARENT_KEYS) p.put(k, Rules.or(f.apply(k), ""));
        s.parents.put(ownerId, p);
    }

    private Object roomBatch(Req r) {
        int type = r.num("type", 0);
        for (String id : r.list("ids")) {
            Room room = room(r, id);
            String what;
            if (type == 5) {
                roomState(room, r.num("state", 0));
                what = "状态";
            } else if (type == 6) {
                rules.roomNote(room, r::str, "记录", r.user);
                what = "记录";
            } else what = flagOrComplete(r, room);
            log(r, "产房管理", what, room.number);
        }
        return null;
    }

    private Object roomNoteAdd(Req r) {
        Room room = room(r, r.need("id", "缺少产房"));
        rules.roomNote(room, r::str, "记录", r.user);
        log(r, "产房管理", "记录", room.number);
        return null;
    }

    private Object roomDelete(Req r) {
        for (String id : r.list("ids")) {
            Room room = room(r, id);
            s.dropRoom(id);
            log(r, "产房管理", "删除", room.number);
        }
        return null;
    }

    // ---------------------------------------------------------------- matters

    private Object matterPage(Req r) {
        String id = r.str("id"), matterId = r.str("matterId"), number = r.str("number");
        if (id != null) return matterPage(r, s.mattersInRoom(room(r, id).id));
        if (matterId != null) return matterPage(r, List.of(matter(r, matterId)));
        if (number != null) return matterPage(r, s.mattersIn(team(r)).stream()
                .filter(m -> m.allNumber.equals(number)).collect(Collectors.toList()));
        throw Req.fail("缺少查询条件");
    }

    /** Filters (state, sex, task type) and sorts (stateGrowth 1 weight, 2 length, else number) a page of matters. */
    private Object matterPage(Req r, List<Matter> matters) {
        String state = r.str("state"), sex = r.str("sex"), type = r.str("type");
        int growth = r.num("stateGrowth", 0);
        Comparator<Matter> order = growth == 1 ? Comparator.comparingInt((Matter m) -> m.weight).reversed()
                : growth == 2 ? Comparator.comparingInt((Matter m) -> m.adultLength).reversed()
                : Comparator.comparing((Matter m) -> m.allNumber);
        List<Matter> list = matters.stream()
                .filter(m -> state == null || m.state == Rules.parse(state))
                .filter(m -> sex == null || m.sex == Rules.parse(sex))
                .filter(m -> type == null || rules.type(m) == Rules.parse(type))
                .sorted(order.thenComparing(m -> Long.parseLong(m.id))).collect(Collectors.toList());
        return page(r, list, rules::matter, false);
    }

    private Object matterNextNumber(Req r) {
        String ownId = r.need("ownId", "缺少编号归属");
        List<Matter> owned = s.rooms.containsKey(ownId) ? s.mattersInRoom(room(r, ownId).id) : s.mattersInRoom("");
        if (!s.rooms.containsKey(ownId)) owned.removeIf(m -> !m.speciesId.equals(species(r, ownId).id));
        return owned.stream().mapToInt(m -> m.seq).max().orElse(0) + 1;
    }

    private Matter newMatter(Req r, Species sp, String prefix, int seq) {
        Matter m = new Matter();
        m.id = s.newId();
        m.teamId = sp.teamId;
        m.operatorId = r.user.id;
        m.created = m.stateSince = now();
        m.speciesId = sp.id;
        m.numberNumbered = prefix;
        m.seq = seq;
        m.state = 0;
        m.allNumber = prefix + String.format("%03d", seq);
        s.matters.put(m.id, m);
        return m;
    }

    /** Adds eggs to a room: numbered after the room, with its origin, species image and parents. */
    private Object matterAdd(Req r) {
        Room room = room(r, r.need("id", "缺少产房"));
        Species sp = s.species.get(room.speciesId);
        int start = r.num("number", 1), num = r.num("num", 1);
        if (start < 1 || num < 1) throw Req.fail("生成个数:请输入合理的数字");
        for (int seq = start; seq < start + num; seq++) {
            Matter m = newMatter(r, sp, room.number, seq);
            m.roomId = room.id;
            m.state = 1;
            m.originPlace = room.originPlace;
            m.imgUrl = sp.imgUrl;
            Map<String, String> parent = s.parents.get(room.id);
            if (parent != null) saveParent(m.id, parent::get);
        }
        room.made += num;
        log(r, "个体管理", "新增", room.number + String.format("%03d", start) + "等" + num + "只");
        return null;
    }

    private static Function<String, String> fields(JsonObject o) {
        return k -> {
            JsonElement e = o.get(k);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        };
    }

    /** MatterSpeciesSave fields shared by add and update. */
    private void matterFields(Req r, Matter m) {
        m.originPlace = r.str("originPlace", m.originPlace == null ? "" : m.originPlace);
        m.other = r.str("other", m.other);
        m.sex = r.num("sex", m.sex);
        m.imgUrl = r.str("imgUrl", m.imgUrl);
        m.lineage = r.str("lineage", m.lineage);
        rules.changeState(m, r.num("state", m.state == 0 ? 1 : m.state));
        JsonObject parent = r.obj("parentalForm");
        if (parent != null) saveParent(m.id, fields(parent));
    }

    private Object matterAddSpecies(Req r) {
        Species sp = species(r, r.need("id", "缺少物种"));
        String prefix = r.need("numberNumbered", "编号:请输入编号");
        int start = r.num("number", 1), num = r.num("num", 1);
        if (start < 1 || num < 1) throw Req.fail("请输入合理的数值");
        for (int seq = start; seq < start + num; seq++) {
            Matter m = newMatter(r, sp, prefix, seq);
            matterFields(r, m);
        }
        log(r, "个体管理", "新增", prefix + String.format("%03d", start) + "等" + num + "只");
        return null;
    }

    private Object matterUpdate(Req r) {
        Matter m = matter(r, r.need("matterId", "缺少个体"));
        matterFields(r, m);
        log(r, "个体管理", "修改", m.allNumber);
        return null;
    }

    private Object otherName(Req r) {
        s.teams.get(team(r)).otherName = r.need("name", "请输入名称");
        log(r, "个体管理", "修改", "其他状态名称");
        return 15;
    }

    private Object matterState(Req r) {
        Matter m = matter(r, r.need("id", "缺少个体"));
        rules.changeState(m, r.num("state", 0));
        log(r, "个体管理", "状态", m.allNumber);
        return null;
    }

    private Object matterBatch(Req r) {
        for (String id : r.list("ids")) {
            Matter m = matter(r, id);
            log(r, "个体管理", flagOrComplete(r, m), m.allNumber);
        }
        return null;
    }

    private Object matterDelete(Req r) {
        for (String id : r.list("ids")) {
            Matter m = matter(r, id);
            s.dropMatter(id);
            log(r, "个体管理", "删除", m.allNumber);
        }
        return null;
    }

    private static int sex(int sex) {
        if (sex < 1 || sex > 3) throw Req.fail("性别错误");
        return sex;
    }

    private Object matterSex(Req r) {
        Matter m = matter(r, r.need("id", "缺少个体"));
        m.sex = sex(r.num("sex", 0));
        log(r, "个体管理", "性别", m.allNumber);
        return null;
    }

    /** MatterBatchOperate: 1 breeding note, 2 state, 3 sex, 4 parents, on every id. */
    private Object matterBatchOperating(Req r) {
        int type = r.num("type", 0);
        JsonObject note = r.obj("breedingNotesForm"), parent = r.obj("parentalForm");
        if (type < 1 || type > 4 || (type == 1 && note == null) || (type == 4 && parent == null)) throw Req.fail("操作类型错误");
        for (String id : r.list("ids")) {
            Matter m = matter(r, id);
            if (type == 1) rules.matterNote(m, fields(note), "记录", r.user);
            if (type == 2) rules.changeState(m, r.num("state", 0));
            if (type == 3) m.sex = sex(r.num("sex", 0));
            if (type == 4) saveParent(m.id, fields(parent));
            log(r, "个体管理", new String[]{"", "记录", "状态", "性别", "亲代"}[type], m.allNumber);
        }
        return null;
    }

    private Object matterNoteAdd(Req r) {
        Matter m = matter(r, r.str("id") != null ? r.str("id") : r.need("matterId", "缺少个体"));
        rules.matterNote(m, r::str, "记录", r.user);
        log(r, "个体管理", "记录", m.allNumber);
        return null;
    }

    // ---------------------------------------------------------------- tasks

    private Object taskNumber(Req r) {
        int total = 0, done = 0;
        for (Species sp : s.speciesIn(team(r)))
            for (int k = 1; k <= 6; k++) {
                int[] p = rules.progress(sp, k);
                total += p[0];
                done += p[1];
            }
        return map("completedNumber", done, "monthlyNumber", total);
    }

    /** Mission kinds of a pie / sheet type: "1" adults, "2" larvae, "3" rooms, a classify id all six. */
    private static int[] kindsOf(String type) {
        switch (type) {
            case "1": return new int[]{4, 5};
            case "2": return new int[]{1, 2, 3};
            case "3": return new int[]{6};
            default: return new int[]{1, 2, 3, 4, 5, 6};
        }
    }

    private List<Species> speciesOfType(Req r, String type) {
        boolean classify = s.classifies.containsKey(type);
        return s.speciesIn(team(r)).stream().filter(sp -> !classify || sp.classifyId.equals(type)).collect(Collectors.toList());
    }

    private Map<String, Object> pie(Req r, String type, String name) {
        int done = 0, undone = 0;
        for (Species sp : speciesOfType(r, type))
            for (int k : kindsOf(type)) {
                int[] p = rules.progress(sp, k);
                done += p[1];
                undone += p[0] - p[1];
            }
        return map("doneNum", done, "name", name, "type", type, "undoneNum", undone);
    }

    private Object taskPie(Req r) {
        List<Map<String, Object>> pies = new ArrayList<>(List.of(pie(r, "1", "成虫"), pie(r, "2", "幼虫"), pie(r, "3", "产房")));
        for (Classify c : classifies(team(r))) pies.add(pie(r, c.id, c.name));
        return pies;
    }

    private Object taskMore(Req r) {
        String type = r.need("type", "缺少任务类型");
        List<Species> species = speciesOfType(r, type);
        List<Map<String, Object>> options = new ArrayList<>();
        for (int k : kindsOf(type))
            options.add(map("dataCounts", species.stream().map(sp -> rules.dataCount(sp, k)).collect(Collectors.toList()),
                    "missionName", Rules.KIND_NAME[k], "missionType", k));
        return options;
    }

    private Object taskUrgent(Req r) {
        int level = r.num("typeLevel", 5);
        List<Task> list = rules.flagged(team(r), 3).stream().filter(t -> level == 5 || t.flag.level == level)
                .sorted(Comparator.comparingLong((Task t) -> t.flag.created).reversed()).collect(Collectors.toList());
        return page(r, list, rules::taskRow, false);
    }

    private Object taskTimer(Req r) {
        List<Task> list = rules.flagged(team(r), 2).stream()
                .sorted(Comparator.comparingLong((Task t) -> t.flag.timing)).collect(Collectors.toList());
        return page(r, list, rules::taskRow, false);
    }

    /** TaskBatch: completes mission kind `type` in every listed species. */
    private Object taskBatch(Req r) {
        int kind = r.num("type", 0);
        for (String id : r.list("ids")) {
            Species sp = species(r, id);
            rules.completeKind(sp, kind, r);
            log(r, "任务", "完成", sp.chineseName + " " + Rules.KIND_NAME[kind]);
        }
        return null;
    }
}
