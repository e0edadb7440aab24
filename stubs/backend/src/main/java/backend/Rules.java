package backend;

import backend.Store.CycleOp;
import backend.Store.Flag;
import backend.Store.Matter;
import backend.Store.Room;
import backend.Store.Species;
import backend.Store.Task;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stand-in for the real backend's business rules: the check cycles (which species, room or matter
 * is due, done or late), the task flags, the statistics, the side effects of completing tasks and
 * writing notes, and the JSON shapes of Species, DeliveryRoom, Matter and the task rows.
 *
 * Mission kinds: 1 egg, 2 larva check, 3 pupa, 4 dormant adult, 5 feeding adult, 6 delivery room.
 * A matter is a subject of the kind its state belongs to, a room in state 1 of kind 6, as long as
 * its species has a cycle of more than 0 days for that kind. A subject is done while its last
 * completion of that kind is less than one cycle old; it is next due one cycle after that
 * completion (or after it entered the stage).
 */
final class Rules {

    static final String[] KIND_NAME = {"", "卵检查", "幼虫检查", "蛹检查", "成虫休眠", "成虫换食", "产房开挖"};
    static final String[] KIND_OP = {"", "检查", "处理", "检查", "检查", "换食", "开挖"};
    /** Cycle-day keys of Species/SpeciesAdd/TaskCycle, and the TaskStatus operation prefixes, by kind. */
    static final String[] CYCLE_KEY = {"", "egg", "larvaCheck", "pupa", "adultSleep", "adultFood", "deliveryRoom"};
    static final String[] OP_KEY = {"", "egg", "check", "pupa", "sleep", "food", "room"};
    /** Count key, alive JSON key, dead JSON key: the six larva stages, then the four adult groups. */
    static final String[][] STAGES = {
            {"egg", "eggNumber", "deadEggNumber"}, {"l1", "l1Number", "deadL1Number"},
            {"l2", "l2Number", "deadL2Number"}, {"l3", "l3Number", "deadL3Number"},
            {"front", "frontNumber", "deadFrontNumber"}, {"pupa", "pupaNumber", "deadPupaNumber"},
            {"fc", "fcrouchingNumber", "deadFCrouchingNumber"}, {"mc", "mcrouchingNumber", "deadMCrouchingNumber"},
            {"fe", "featingNumber", "deadFEatingNumber"}, {"me", "meatingNumber", "deadMEatingNumber"}};

    private final Store s;

    Rules(Store s) {
        this.s = s;
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static boolean blank(String v) {
        return v == null || v.isBlank();
    }

    static String or(String v, String def) {
        return blank(v) ? def : v;
    }

    // ---------------------------------------------------------------- states and cycles

    static int kindOfState(int st) {
        switch (st) {
            case 1: return 1;
            case 2: case 3: case 4: case 16: return 2;
            case 5: case 6: return 3;
            case 8: case 13: case 17: return 4;
            case 9: case 10: case 11: case 12: case 18: return 5;
            default: return 0;
        }
    }

    /** 1 larva, 2 adult, 3 other (state 15). */
    static int insectOf(int st) {
        return st == 15 ? 3 : (st >= 8 && st <= 14) || st == 17 || st == 18 ? 2 : 1;
    }

    /** Dead (7, 14) or gone elsewhere (15): never a subject, shown greyed. */
    static boolean gone(int st) {
        return st == 7 || st == 14 || st == 15;
    }

    /** The statistics group of a living stage: a larva stage, or an adult group by sex; null for unsexed adults. */
    static String stage(int st, int sex) {
        switch (st) {
            case 1: return "egg";
            case 2: case 16: return "l1";
            case 3: return "l2";
            case 4: return "l3";
            case 5: return "front";
            case 6: return "pupa";
        }
        if (sex != 1 && sex != 2) return null;
        int k = kindOfState(st);
        return k == 4 ? (sex == 1 ? "fc" : "mc") : k == 5 ? (sex == 1 ? "fe" : "me") : null;
    }

    Species speciesOf(Task x) {
        if (x instanceof Matter) return s.species.get(((Matter) x).speciesId);
        if (x instanceof Room) return s.species.get(((Room) x).speciesId);
        return (Species) x;
    }

    int kind(Task x) {
        if (x instanceof Matter) return kindOfState(((Matter) x).state);
        if (x instanceof Room) return ((Room) x).state == 1 ? 6 : 0;
        return 0;
    }

    private int cycleDays(Task x) {
        int k = kind(x);
        return k == 0 ? 0 : speciesOf(x).cycle[k];
    }

    boolean subject(Task x) {
        return cycleDays(x) > 0;
    }

    boolean done(Task x) {
        if (!subject(x)) return false;
        CycleOp op = s.lastOp(x.id, null, kind(x));
        return op != null && now() - op.time < cycleDays(x) * Store.DAY;
    }

    long nextTiming(Task x) {
        if (!subject(x)) return 0;
        CycleOp op = s.lastOp(x.id, null, kind(x));
        long since = x instanceof Matter ? ((Matter) x).stateSince : ((Room) x).stateSince;
        return (op != null ? op.time : since) + cycleDays(x) * Store.DAY;
    }

    /** Task type: 3 urgent, 2 timer, 4 done, 1 not done. */
    int type(Task x) {
        if (x.flag != null) return x.flag.type;
        if (subject(x)) return done(x) ? 4 : 1;
        return x.completedAt > 0 ? 4 : 1;
    }

    /** Row task text selector: 3 urgent, 2 timer, 1 next cycle date, 0 nothing. */
    int isTask(Task x) {
        return x.flag != null ? x.flag.type : subject(x) ? 1 : 0;
    }

    List<Task> subjects(Species sp, int k) {
        if (sp.cycle[k] <= 0) return List.of();
        Stream<? extends Task> all = k == 6 ? s.roomsOf(sp.id).stream() : s.mattersOf(sp.id).stream();
        return all.filter(x -> kind(x) == k).collect(Collectors.toList());
    }

    /** {subjects, done} of kind k in a species. */
    int[] progress(Species sp, int k) {
        List<Task> xs = subjects(sp, k);
        return new int[]{xs.size(), (int) xs.stream().filter(this::done).count()};
    }

    // ---------------------------------------------------------------- views

    Map<String, Object> species(Species sp) {
        int total = 0, finished = 0, late = 0;
        for (int k = 1; k <= 6; k++)
            for (Task x : subjects(sp, k)) {
                total++;
                if (done(x)) finished++;
                else if (nextTiming(x) < now()) late++;
            }
        long crash = Stream.concat(Stream.concat(Stream.of(sp), s.roomsOf(sp.id).stream()), s.mattersOf(sp.id).stream())
                .filter(x -> x.flag != null && x.flag.type == 3).count();
        Map<String, Object> m = map("chineseName", sp.chineseName, "content", content(sp), "createStamp", sp.created,
                "englishName", sp.englishName, "id", sp.id, "imgUrl", sp.imgUrl, "operatorId", sp.operatorId,
                "originPlace", sp.originPlace, "plannedPopulation", sp.plannedPopulation, "state", sp.state,
                "teamId", sp.teamId, "timing", timing(sp), "type", type(sp), "typeLevel", level(sp),
                "totalNumber", total, "planBreeding", sp.planBreeding, "finishedNumber", finished,
                "matterSum", s.mattersOf(sp.id).size(), "unfinishedNumber", total - finished, "timingNumber", late,
                "crashNumber", (int) crash, "classifyId", sp.classifyId);
        for (int k = 1; k <= 6; k++) m.put(CYCLE_KEY[k], sp.cycle[k]);
        return m;
    }

    Map<String, Object> room(Room r) {
        List<Task> xs = new ArrayList<>(s.mattersInRoom(r.id));
        xs.add(r);
        xs.removeIf(x -> !subject(x));
        int done = (int) xs.stream().filter(this::done).count();
        return map("isTask", isTask(r), "completed", r.completed, "content", content(r), "createStamp", String.valueOf(r.created),
                "id", r.id, "numberCumulative", String.valueOf(r.made), "numberDefault", String.valueOf(r.seq),
                "numberDigital", String.valueOf(r.seq), "numberNumbered", r.numberNumbered, "operatorId", r.operatorId,
                "originPlace", r.originPlace, "place", r.place, "speciesId", r.speciesId, "state", r.state,
                "teamId", r.teamId, "timing", timing(r), "type", type(r), "typeLevel", String.valueOf(level(r)),
                "number", r.number, "doneNum", done, "undoneNum", xs.size() - done, "notesDate", r.notesDate,
                "notesOperation", r.notesOperation, "roomSelect", false, "nextTiming", nextTiming(r));
    }

    Map<String, Object> matter(Matter m) {
        Species sp = speciesOf(m);
        Store.Classify c = s.classifies.get(sp.classifyId);
        long notes = s.matterNotes.stream().filter(n -> n.ownId.equals(m.id)).count();
        return map("allNumber", m.allNumber, "classifyId", sp.classifyId, "classifyName", c == null ? "" : c.name,
                "content", content(m), "createStamp", String.valueOf(m.created), "deadState", String.valueOf(m.deadState),
                "id", m.id, "insectState", insectOf(m.state), "lineage", m.lineage, "number", String.valueOf(m.seq),
                "numberCumulative", String.valueOf(notes), "numberDigital", String.valueOf(m.seq),
                "numberNumbered", m.numberNumbered, "operatorId", m.operatorId, "originPlace", m.originPlace,
                "customize", m.customize, "other", m.other, "roomId", m.roomId, "sex", m.sex, "speciesId", m.speciesId,
                "state", m.state, "teamId", m.teamId, "timing", timing(m), "type", type(m),
                "typeLevel", String.valueOf(level(m)), "imgUrl", m.imgUrl, "notesDate", m.notesDate,
                "notesOperation", m.notesOperation, "adultLength", m.adultLength, "weight", m.weight,
                "nextTiming", nextTiming(m), "place", m.place, "excessiveState", m.excessiveState,
                "excessiveTime", m.excessiveTime, "typeOperation", kind(m), "completed", m.completed, "isTask", isTask(m));
    }

    /** A TaskUrgent / TaskTimer row for a flagged species, room or matter. */
    Map<String, Object> taskRow(Task x) {
        Species sp = speciesOf(x);
        String roomId = x instanceof Matter ? ((Matter) x).roomId : x instanceof Room ? x.id : "";
        String number = x instanceof Matter ? ((Matter) x).allNumber : x instanceof Room ? ((Room) x).number : sp.englishName;
        return map("chineseName", sp.chineseName, "content", x.flag.content, "createStamp", String.valueOf(x.flag.created),
                "id", x.id, "roomId", blank(roomId) ? null : roomId, "speciesId", sp.id, "number", number,
                "operatorId", x.operatorId, "state", x instanceof Matter ? 1 : x instanceof Room ? 2 : 3,
                "teamId", x.teamId, "timing", x.flag.timing, "type", x.flag.type, "typeLevel", x.flag.level);
    }

    /** Species, rooms and matters of a team carrying a flag of the given type. */
    List<Task> flagged(String team, int type) {
        return Stream.of(s.species.values(), s.rooms.values(), s.matters.values()).flatMap(c -> c.stream())
                .filter(x -> x.teamId.equals(team) && x.flag != null && x.flag.type == type)
                .collect(Collectors.toList());
    }

    private static String content(Task x) {
        return x.flag == null ? "" : x.flag.content;
    }

    private static long timing(Task x) {
        return x.flag == null ? 0 : x.flag.timing;
    }

    private static int level(Task x) {
        return x.flag == null ? 0 : x.flag.level;
    }

    Map<String, Object> taskStatus(Species sp) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 1; k <= 6; k++) {
            int[] p = progress(sp, k);
            m.put(CYCLE_KEY[k] + "Times", p[1]);
            m.put(CYCLE_KEY[k] + "TimesNum", p[0]);
            CycleOp op = s.lastOp(null, sp.id, k);
            m.put(OP_KEY[k] + "Operating", op == null ? "" : op.operating);
            m.put(OP_KEY[k] + "OperatingTime", op == null ? 0L : op.time);
        }
        return m;
    }

    Map<String, Object> taskCycle(Species sp) {
        Store.Classify c = s.classifies.get(sp.classifyId);
        SimpleDateFormat month = new SimpleDateFormat("yyyy-MM");
        month.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        Map<String, Object> m = map("classifyId", sp.classifyId, "classifyName", c == null ? "" : c.name,
                "createStamp", String.valueOf(sp.created), "id", sp.id, "month", month.format(new Date(now())),
                "operatorId", sp.operatorId, "speciesId", sp.id, "speciesName", sp.chineseName, "teamId", sp.teamId,
                "timing", String.valueOf(timing(sp)));
        for (int k = 1; k <= 6; k++) {
            int[] p = progress(sp, k);
            m.put(CYCLE_KEY[k], sp.cycle[k]);
            m.put(CYCLE_KEY[k] + "Times", p[1]);
            m.put(CYCLE_KEY[k] + "TimesNum", p[0]);
        }
        return m;
    }

    /** A DataCount: one species' progress on one mission kind. */
    Map<String, Object> dataCount(Species sp, int k) {
        int[] p = progress(sp, k);
        CycleOp op = s.lastOp(null, sp.id, k);
        return map("operating", op == null ? "" : op.operating, "operationsNum", p[1], "speciesName", sp.chineseName,
                "totalNum", p[0], "operatingTime", op == null ? 0L : op.time, "speciesId", sp.id);
    }

    // ---------------------------------------------------------------- statistics

    /**
     * Counts over a set of matters: living larva stages and adult groups, "larva"/"adult" (all
     * living), "deadLarva" (7) / "deadAdult" (14) with "dead_<stage>" by the stage before death, and
     * "larvaOther"/"adultOther" (15) by the stage it left.
     */
    static Map<String, Integer> count(List<Matter> ms) {
        Map<String, Integer> c = new HashMap<>();
        for (Matter m : ms) {
            if (m.state == 7 || m.state == 14) {
                c.merge(m.state == 7 ? "deadLarva" : "deadAdult", 1, Integer::sum);
                String k = stage(m.deadState, m.sex);
                if (k != null) c.merge("dead_" + k, 1, Integer::sum);
            } else if (m.state == 15) {
                c.merge(m.deadState != 0 && insectOf(m.deadState) == 1 ? "larvaOther" : "adultOther", 1, Integer::sum);
            } else {
                c.merge(insectOf(m.state) == 1 ? "larva" : "adult", 1, Integer::sum);
                String k = stage(m.state, m.sex);
                if (k != null) c.merge(k, 1, Integer::sum);
            }
        }
        return c;
    }

    private static int get(Map<String, Integer> c, String k) {
        return c.getOrDefault(k, 0);
    }

    /** The stage counters shared by MainStatistical and StatisticalData, typed as those classes declare them. */
    private static void putStages(Map<String, Object> m, Map<String, Integer> c) {
        for (int i = 0; i < STAGES.length; i++) {
            int alive = get(c, STAGES[i][0]);
            m.put(STAGES[i][1], i < 6 ? String.valueOf(alive) : alive);
            m.put(STAGES[i][2], String.valueOf(get(c, "dead_" + STAGES[i][0])));
        }
    }

    Map<String, Object> overview(String team, List<Store.Classify> classifies) {
        List<Matter> ms = s.mattersIn(team);
        Map<String, Integer> c = count(ms);
        String otherName = s.teams.get(team).otherName;
        List<Map<String, Object>> dataList = new ArrayList<>();
        for (Store.Classify cl : classifies) {
            Map<String, Integer> cc = count(ms.stream()
                    .filter(m -> cl.id.equals(s.species.get(m.speciesId).classifyId)).collect(Collectors.toList()));
            Map<String, Object> d = map("classifyName", cl.name,
                    "totalNumber", String.valueOf(get(cc, "larva") + get(cc, "adult")),
                    "deadTotalNumber", get(cc, "deadLarva") + get(cc, "deadAdult"),
                    "otherNumber", get(cc, "larvaOther") + get(cc, "adultOther"), "otherName", otherName);
            putStages(d, cc);
            dataList.add(d);
        }
        Map<String, Object> m = map("speciesNum", s.speciesIn(team).size(), "matterNum", ms.size(),
                "larvaNumber", String.valueOf(get(c, "larva")), "adultNumber", get(c, "adult"),
                "deadLarvaNumber", get(c, "deadLarva"), "deadAdultNumber", get(c, "deadAdult"),
                "larvaOtherNumber", get(c, "larvaOther"), "adultOtherNumber", get(c, "adultOther"),
                "otherName", otherName, "dataList", dataList);
        putStages(m, c);
        return m;
    }

    /**
     * AdultData. Type 2 is the dead face (dead counters, dead total); the other types give the
     * living counters and total. adultLengths is the length histogram (5 mm bins) of the group the
     * type selects: 1 all living adults, 3 dormant males, 4 dormant females, 5 feeding males, 6
     * feeding females (the stage buttons' tags).
     */
    static Map<String, Object> adultData(List<Matter> ms, int type) {
        Map<String, Integer> c = count(ms);
        String group = type >= 3 && type <= 6 ? STAGES[3 + type][0] : null;
        List<Matter> sel = ms.stream().filter(m -> !gone(m.state) && insectOf(m.state) == 2
                && (group == null || group.equals(stage(m.state, m.sex)))).collect(Collectors.toList());
        Map<String, Object> m = map("adultLengths", bins(sel, x -> x.adultLength, 5));
        for (int i = 6; i < 10; i++) m.put(STAGES[i][1], get(c, (type == 2 ? "dead_" : "") + STAGES[i][0]));
        m.put("sellNumber", get(c, "adultOther"));
        m.put("totalNumber", get(c, type == 2 ? "deadAdult" : "adult"));
        return m;
    }

    /**
     * LarvaData, the same scheme: type 2 is the dead face; larvaWeights (1 g bins) covers 1 all
     * living larvae, 3 L2, 4 L3, 5 prepupae, 6 pupae.
     */
    static Map<String, Object> larvaData(List<Matter> ms, int type) {
        Map<String, Integer> c = count(ms);
        String group = type >= 3 && type <= 6 ? STAGES[type - 1][0] : null;
        List<Matter> sel = ms.stream().filter(m -> !gone(m.state) && insectOf(m.state) == 1
                && (group == null || group.equals(stage(m.state, m.sex)))).collect(Collectors.toList());
        Map<String, Object> m = map("larvaWeights", bins(sel, x -> x.weight, 1));
        for (int i = 0; i < 6; i++) m.put(STAGES[i][1], get(c, (type == 2 ? "dead_" : "") + STAGES[i][0]));
        m.put("sellNumber", get(c, "larvaOther"));
        m.put("totalNumber", get(c, type == 2 ? "deadLarva" : "larva"));
        return m;
    }

    /** Histogram of a thousandths value in bins of the given width (units), ascending, empty bins left out. */
    private static List<Map<String, Object>> bins(List<Matter> ms, ToIntFunction<Matter> value, int width) {
        TreeMap<Integer, Integer> bins = new TreeMap<>();
        for (Matter m : ms) {
            int v = value.applyAsInt(m);
            if (v > 0) bins.merge(v / 1000 / width * width, 1, Integer::sum);
        }
        return bins.entrySet().stream().map(e -> map("number", e.getValue(),
                "specificationName", e.getKey() + "-" + (e.getKey() + width))).collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- side effects

    void changeState(Matter m, int st) {
        if (st < 1 || st > 18) throw Req.fail("状态错误");
        if (st == m.state) return;
        if (gone(st) && !gone(m.state)) m.deadState = m.state;
        if (st >= 16) {
            m.excessiveState = st;
            m.excessiveTime = now();
        }
        m.state = st;
        m.stateSince = now();
        if (gone(st)) m.flag = null;
    }

    void flag(Task x, int type, Req r) {
        Flag f = new Flag();
        f.type = type;
        f.content = r.str("content", "");
        f.created = now();
        f.level = type == 3 ? r.num("typeLevel", 2) : 0;
        f.timing = type == 2 ? r.lng("timing", f.created) : f.created;
        x.flag = f;
    }

    private void cycleOp(Task x, int k, String operating, Store.User u) {
        CycleOp op = new CycleOp();
        op.teamId = x.teamId;
        op.speciesId = speciesOf(x).id;
        op.subjectId = x.id;
        op.kind = k;
        op.time = now();
        op.operating = operating;
        op.operatorId = u.id;
        s.ops.add(op);
    }

    private static void finish(Task x, String operation) {
        x.flag = null;
        x.notesDate = now();
        x.notesOperation = operation;
    }

    /**
     * Completes mission kind k for every subject of the species that is not done yet; with
     * judge=2 (matters) or roomJudge=2 (rooms) a note carrying the request's note fields is written
     * to each of them too.
     */
    void completeKind(Species sp, int k, Req r) {
        if (k < 1 || k > 6) throw Req.fail("任务类型错误");
        String op = or(r.str(k == 6 ? "operateType" : "howHandle"), KIND_OP[k]);
        for (Task x : subjects(sp, k)) {
            if (done(x)) continue;
            cycleOp(x, k, op, r.user);
            finish(x, op);
            if (k < 6 && r.num("judge", 1) == 2) matterNote((Matter) x, r::str, op, r.user);
            if (k == 6 && r.num("roomJudge", 1) == 2) roomNote((Room) x, r::str, op, r.user);
        }
    }

    /** Completes the task of one species, room or matter (batch type 4), with an optional note (judge=2). */
    void complete(Task x, Req r) {
        String text = r.str("completed", "");
        String op = or(text, "完成");
        if (subject(x)) cycleOp(x, kind(x), op, r.user);
        x.completed = text;
        x.completedAt = now();
        finish(x, op);
        if (r.num("judge", 1) == 2) {
            if (x instanceof Matter) matterNote((Matter) x, r::str, op, r.user);
            if (x instanceof Room) roomNote((Room) x, r::str, op, r.user);
        }
    }

    /**
     * Adds a breeding note to a matter from the note fields (NoteAdd / BreedingNotesForm /
     * batch keys) and applies what it carries: a state change, weight, length, place, customize, image.
     */
    void matterNote(Matter m, Function<String, String> f, String defaultHandle, Store.User u) {
        Store.MatterNote n = new Store.MatterNote();
        n.id = s.newId();
        n.ownId = m.id;
        n.teamId = m.teamId;
        n.operatorId = u.id;
        n.cellphone = u.phone;
        n.createStamp = now();
        int st = parse(f.apply("state"));
        if (st != 0) changeState(m, st);
        n.state = m.state;
        n.howHandle = or(f.apply("howHandle"), defaultHandle);
        n.weight = parse(f.apply("weight"));
        n.adultLength = parse(f.apply("adultLength"));
        n.customize = f.apply("customize");
        n.ingredients = f.apply("ingredients");
        n.ingredientsNum = f.apply("ingredientsNum");
        n.containerSize = f.apply("containerSize");
        n.place = f.apply("place");
        n.imgUrl = f.apply("imgUrl");
        s.matterNotes.add(n);
        if (n.weight > 0) m.weight = n.weight;
        if (n.adultLength > 0) m.adultLength = n.adultLength;
        if (!blank(n.place)) m.place = n.place;
        if (!blank(n.customize)) m.customize = n.customize;
        if (!blank(n.imgUrl)) m.imgUrl = n.imgUrl;
        m.notesDate = n.createStamp;
        m.notesOperation = n.howHandle;
    }

    /** Adds a room note from RoomNoteInfo-style keys; its place becomes the room's place. */
    void roomNote(Room room, Function<String, String> f, String defaultOperation, Store.User u) {
        Store.RoomNote n = new Store.RoomNote();
        n.id = s.newId();
        n.ownId = room.id;
        n.teamId = room.teamId;
        n.operatorId = u.id;
        n.createStamp = now();
        n.operateType = or(f.apply("operateType"), defaultOperation);
        n.container = f.apply("container");
        n.medium = f.apply("medium");
        n.reproduction = f.apply("reproduction");
        n.place = or(f.apply("roomPlace"), "");
        n.remark = f.apply("roomRemark");
        s.roomNotes.add(n);
        if (!n.place.isBlank()) room.place = n.place;
        room.notesDate = n.createStamp;
        room.notesOperation = n.operateType;
    }

    static int parse(String v) {
        try {
            return blank(v) ? 0 : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw Req.fail("参数格式错误：" + v);
        }
    }
}
