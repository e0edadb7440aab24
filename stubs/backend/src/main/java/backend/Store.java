package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Stand-in for the real backend's database: every record the app's server keeps, held in memory.
 * Records that the app reads as they are (classify, room note, matter note, log) use the app's JSON
 * property names as field names, so Gson writes them directly; the others are turned into the
 * app's shapes by {@link Rules}. Not thread-safe by itself: callers synchronize on the store.
 */
final class Store {

    static final long DAY = 24L * 3600 * 1000;

    private long lastId = 1000;

    String newId() {
        return String.valueOf(++lastId);
    }

    static final class User {
        String id, phone, name, avatarUrl = "", wxId = "", teamId;
        long created;
    }

    static final class Session {
        String userId;
        long expires;
    }

    /** Every user owns one team; its id scopes the user's personal data. */
    static final class Team {
        String id, ownerId, otherName = "出售";
    }

    static final class Invite {
        String id, teamId, inviterId, inviterPhone, inviteePhone;
        int state = 1;
        long created, operated;
    }

    /** Serialized as NoteLog. */
    static final class LogRec {
        String id, teamId, operatorId, operatorName, function, type, content;
        long createStamp;
    }

    /** Serialized as ClassifyInvite. */
    static final class Classify {
        String id, teamId, name;
        int sort;
        long createStamp;
    }

    /** An urgent (type 3) or timer (type 2) task raised on a species, room or matter. */
    static final class Flag {
        int type, level;
        String content;
        long timing, created;
    }

    /** What species, rooms and matters share: scope, task flag, completion and last note. */
    static class Task {
        String id, teamId, operatorId, completed = "", notesOperation = "";
        long created, completedAt, notesDate;
        Flag flag;
    }

    static final class Species extends Task {
        String classifyId, chineseName = "", englishName = "", originPlace = "", imgUrl = "", plannedPopulation = "";
        int planBreeding = -1;
        boolean state;
        /** Check cycle in days per mission kind 1..6 (index 0 unused). */
        int[] cycle = new int[7];
    }

    static final class Room extends Task {
        String speciesId, numberNumbered, number, originPlace, place;
        int seq, state = 1, made;
        long stateSince;
    }

    static final class Matter extends Task {
        String speciesId, roomId = "", numberNumbered, allNumber, originPlace, other = "", lineage,
                customize = "", place, imgUrl = "";
        int seq, sex = 3, state = 1, deadState, excessiveState, weight, adultLength;
        long stateSince, excessiveTime;
    }

    /** Serialized as RoomNote. */
    static final class RoomNote {
        String id, ownId, teamId, operatorId, operateType, container, medium, reproduction, place = "", remark;
        long createStamp;
    }

    /** Serialized as MatterNote. */
    static final class MatterNote {
        String id, ownId, teamId, operatorId, cellphone, howHandle = "", customize, ingredients,
                ingredientsNum, containerSize, place, imgUrl;
        int state, weight, adultLength;
        long createStamp;
    }

    /** One completion of a check cycle (mission kind) on one subject (matter or room). */
    static final class CycleOp {
        String teamId, speciesId, subjectId, operating, operatorId;
        int kind;
        long time;
    }

    static final class Version {
        int code;
        String name;
        boolean mandatory;
        long created;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, String> smsPending = new HashMap<>(), smsLast = new HashMap<>();
    final Map<String, Team> teams = new HashMap<>();
    final List<Invite> invites = new ArrayList<>();
    final List<LogRec> logs = new ArrayList<>();
    final Map<String, Classify> classifies = new LinkedHashMap<>();
    final Map<String, Species> species = new LinkedHashMap<>();
    final Map<String, Room> rooms = new LinkedHashMap<>();
    final Map<String, Matter> matters = new LinkedHashMap<>();
    final List<RoomNote> roomNotes = new ArrayList<>();
    final List<MatterNote> matterNotes = new ArrayList<>();
    /** Parent pair of a room or matter, keyed by its owner id, in BeetleParent's JSON shape. */
    final Map<String, Map<String, String>> parents = new HashMap<>();
    final List<CycleOp> ops = new ArrayList<>();
    /** OSS objects by request path. */
    final Map<String, byte[]> files = new HashMap<>();
    Version version;

    User userByPhone(String phone) {
        return users.values().stream().filter(u -> u.phone.equals(phone)).findFirst().orElse(null);
    }

    List<Species> speciesIn(String team) {
        return species.values().stream().filter(x -> x.teamId.equals(team)).collect(Collectors.toList());
    }

    List<Room> roomsOf(String speciesId) {
        return rooms.values().stream().filter(x -> x.speciesId.equals(speciesId)).collect(Collectors.toList());
    }

    List<Matter> mattersIn(String team) {
        return matters.values().stream().filter(x -> x.teamId.equals(team)).collect(Collectors.toList());
    }

    List<Matter> mattersOf(String speciesId) {
        return matters.values().stream().filter(x -> x.speciesId.equals(speciesId)).collect(Collectors.toList());
    }

    List<Matter> mattersInRoom(String roomId) {
        return matters.values().stream().filter(x -> x.roomId.equals(roomId)).collect(Collectors.toList());
    }

    /** The latest completion of mission kind k on a subject, or of any subject of a species. */
    CycleOp lastOp(String subjectId, String speciesId, int kind) {
        for (int i = ops.size() - 1; i >= 0; i--) {
            CycleOp op = ops.get(i);
            if (op.kind == kind && (subjectId == null || op.subjectId.equals(subjectId))
                    && (speciesId == null || op.speciesId.equals(speciesId))) return op;
        }
        return null;
    }

    /** Removes a room or matter with its notes, parent and cycle history. */
    void dropRoom(String id) {
        rooms.remove(id);
        roomNotes.removeIf(n -> n.ownId.equals(id));
        parents.remove(id);
        ops.removeIf(o -> o.subjectId.equals(id));
        matters.values().stream().filter(m -> m.roomId.equals(id)).forEach(m -> m.roomId = "");
    }

    void dropMatter(String id) {
        matters.remove(id);
        matterNotes.removeIf(n -> n.ownId.equals(id));
        parents.remove(id);
        ops.removeIf(o -> o.subjectId.equals(id));
    }

    void dropSpecies(String id) {
        roomsOf(id).forEach(r -> dropRoom(r.id));
        mattersOf(id).forEach(m -> dropMatter(m.id));
        ops.removeIf(o -> o.speciesId.equals(id));
        species.remove(id);
    }
}
