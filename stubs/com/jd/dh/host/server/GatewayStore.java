/*
 * Stand-in for the gateway's back end: the store behind GatewayServer, seeded from /seed.json (stubs/data),
 * with one method per function id. Each takes the request's parameters and answers from the store; writes
 * change it. A refused request throws Failure with the gateway's code and message. The actions after which the
 * service posts a card into the inquiry's session do so through ImServer.post.
 */
package com.jd.dh.host.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GatewayStore {
    public static class Failure extends RuntimeException {
        final String code;

        Failure(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final JsonObject root;
    private long nextId = 900000;

    public GatewayStore() {
        try (Reader r = new InputStreamReader(GatewayStore.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(r).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("cannot read /seed.json", e);
        }
    }

    JsonObject data() {
        return root;
    }

    // ---- inquiries

    synchronized JsonElement enterDiagBaseInfo(JsonObject p) {
        long diagId = num(p, "diagId");
        long patientId = num(p, "patientId");
        String sid = str(p, "sid");
        for (JsonObject inquiry : list("inquiries")) {
            boolean hit = diagId > 0 ? num(inquiry, "diagId") == diagId : sid != null && sid.equals(str(inquiry, "sid"));
            if (hit && (patientId <= 0 || num(inquiry.getAsJsonObject("patient"), "patientId") == patientId)) {
                return view(inquiry);
            }
        }
        throw new Failure("2001", "问诊单不存在");
    }

    private JsonObject view(JsonObject inquiry) {
        JsonObject copy = inquiry.deepCopy();
        int unread = 0;
        List<String> seen = new ArrayList<>();
        for (JsonObject task : list("remindTasks")) {
            if (str(task, "sid").equals(str(inquiry, "sid")) && num(task, "subscribeStatus") == 10
                    && !seen.contains(str(task, "categoryId"))) {
                seen.add(str(task, "categoryId"));
                unread++;
            }
        }
        copy.addProperty("chronicTaskReminderUnReadCategoryNum", unread);
        copy.addProperty("chronicTaskReminderUnReadCategoryStatus", unread > 0 ? 1 : 0);
        return copy;
    }

    private JsonObject inquiry(String key, long value) {
        for (JsonObject inquiry : list("inquiries")) {
            if (value > 0 && num(inquiry, key) == value) {
                return inquiry;
            }
        }
        throw new Failure("2001", "问诊单不存在");
    }

    private JsonObject inquiryBySid(String sid) {
        for (JsonObject inquiry : list("inquiries")) {
            if (str(inquiry, "sid").equals(sid)) {
                return inquiry;
            }
        }
        throw new Failure("2001", "问诊单不存在");
    }

    private static boolean finished(JsonObject inquiry) {
        long stu = num(inquiry, "diagStu");
        return stu >= 11 && stu <= 14;
    }

    private static JsonObject open(JsonObject inquiry) {
        if (finished(inquiry)) {
            throw new Failure("2002", "问诊已结束");
        }
        return inquiry;
    }

    synchronized JsonElement mobileCallBack(JsonObject p) {
        JsonObject inquiry = open(inquiry("diagId", num(p, "diagId")));
        if (num(inquiry, "diagStu") == 1) {
            throw new Failure("2003", "问诊单未开始");
        }
        inquiry.addProperty("phoneCallbackStatus", 1);
        return new JsonPrimitive(true);
    }

    synchronized JsonElement doctorStartVideo(JsonObject p) {
        JsonObject inquiry = open(inquiry("diagId", num(p, "diagId")));
        if (!str(inquiry.getAsJsonObject("patient"), "pin").equalsIgnoreCase(str(p, "userPin"))) {
            throw new Failure("2004", "患者信息不匹配");
        }
        inquiry.addProperty("videoCallbackStatus", 1);
        return new JsonPrimitive(true);
    }

    synchronized JsonElement getCanServiceDepartments(JsonObject p) {
        return root.get("departments").deepCopy();
    }

    synchronized JsonElement transferDiagHandle(JsonObject p) {
        JsonObject inquiry = open(inquiry("orderId", num(p, "orderId")));
        long deptId = num(p, "secondDepartmentCode");
        for (JsonObject dept : list("departments")) {
            if (num(dept, "secondDepartmentId") == deptId) {
                if (deptId == num(root.getAsJsonObject("doctor"), "secondDepartmentId")) {
                    throw new Failure("2005", "不能转诊至本科室");
                }
                endWith(inquiry, 13, "已转诊至" + str(dept, "secondDepartmentName"));
                inquiry.addProperty("transferDepartmentId", deptId);
                JsonObject info = new JsonObject();
                info.addProperty("referDiagType", 1); // the doctor's request, waiting for the patient (2: the system's own)
                postCard(inquiry, false, "00010020", str(dept, "secondDepartmentName"), info);
                return new JsonPrimitive(true);
            }
        }
        throw new Failure("2006", "科室不存在");
    }

    private static void endWith(JsonObject inquiry, int diagStu, String desc) {
        inquiry.addProperty("diagStu", diagStu);
        inquiry.addProperty("diagStuDesc", desc);
        inquiry.addProperty("interrogationReferral", 0);
        inquiry.addProperty("enableDiagEnd", 0);
        if (inquiry.has("timeLimitRestInfo")) {
            inquiry.getAsJsonObject("timeLimitRestInfo").addProperty("restTime", 0);
        }
        JsonObject label = new JsonObject();
        label.addProperty("style", 0);
        label.addProperty("labelContent", desc);
        label.addProperty("timeOut", -1);
        JsonArray labels = new JsonArray();
        labels.add(label);
        inquiry.add("imScrollList", labels);
    }

    synchronized JsonElement transformDiag(JsonObject p) {
        JsonObject inquiry = open(inquiry("orderId", num(p, "orderId")));
        String target = str(p, "sourceDoctorPin");
        if (target == null || target.isEmpty() || target.equals(str(inquiry.getAsJsonObject("doctor"), "pin"))) {
            throw new Failure("2007", "请选择其他医生");
        }
        endWith(inquiry, 13, "已转诊");
        inquiry.addProperty("transferDoctorPin", target);
        inquiry.addProperty("transferMsg", str(p, "msg"));
        return new JsonPrimitive(true);
    }

    synchronized JsonElement delayDiag(JsonObject p) {
        JsonObject inquiry = open(inquiry("diagId", num(p, "diagId")));
        if (!str(inquiry.getAsJsonObject("patient"), "pin").equals(str(p, "patientPin"))) {
            throw new Failure("2004", "患者信息不匹配");
        }
        if (num(inquiry, "hasDelayDiag") != 1) {
            throw new Failure("2008", "该问诊已续诊");
        }
        int extra = root.getAsJsonObject("rules").get("delaySeconds").getAsInt();
        inquiry.addProperty("hasDelayDiag", 0);
        inquiry.addProperty("timeoutSecond", num(inquiry, "timeoutSecond") + extra);
        return new JsonPrimitive(true);
    }

    synchronized JsonElement pushDiagCard(JsonObject p) {
        JsonObject inquiry = open(inquiry("diagId", num(p, "diagId")));
        String desc = str(p, "diseaseDesc");
        if (desc == null || desc.trim().isEmpty()) {
            throw new Failure("3001", "请填写病情描述");
        }
        if (!str(inquiry, "sid").equals(str(p, "sid"))) {
            throw new Failure("2001", "问诊单不存在");
        }
        array(inquiry, "diagCards").add(p.deepCopy());
        JsonObject card = new JsonObject();
        card.addProperty("diseaseDesc", desc);
        postCard(inquiry, true, "00010075", desc, customData(card));
        return new JsonPrimitive(true);
    }

    /** Pages run from the newest message back, each page in time order: the history sheet puts older pages above. */
    synchronized JsonElement queryChatMessage(JsonObject p) {
        inquiry("diagId", num(p, "diagId"));
        JsonArray all = root.getAsJsonObject("chatHistory").has(str(p, "sid"))
                ? root.getAsJsonObject("chatHistory").getAsJsonArray(str(p, "sid")) : new JsonArray();
        JsonArray newestFirst = new JsonArray();
        for (int i = all.size() - 1; i >= 0; i--) {
            newestFirst.add(all.get(i));
        }
        JsonObject page = page(newestFirst, (int) Math.max(1, num(p, "pageNo")), (int) Math.max(1, num(p, "pageSize")));
        JsonArray data = new JsonArray();
        for (int i = page.getAsJsonArray("data").size() - 1; i >= 0; i--) {
            data.add(page.getAsJsonArray("data").get(i));
        }
        page.add("data", data);
        return page;
    }

    private static JsonObject page(JsonArray all, int pageNo, int pageSize) {
        int totalPage = (all.size() + pageSize - 1) / pageSize;
        JsonArray data = new JsonArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(all.size(), pageNo * pageSize); i++) {
            data.add(all.get(i).deepCopy());
        }
        JsonObject page = new JsonObject();
        page.addProperty("pageNo", pageNo);
        page.addProperty("pageSize", pageSize);
        page.addProperty("totalPage", totalPage);
        page.addProperty("totalCount", all.size());
        page.addProperty("nextPage", pageNo < totalPage ? pageNo + 1 : pageNo);
        page.add("data", data);
        return page;
    }

    synchronized JsonElement queryHistorySessions(JsonObject p) {
        long patientId = num(p, "patientId");
        JsonObject result = new JsonObject();
        JsonArray sids = new JsonArray();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject inquiry : list("inquiries")) {
            if (num(inquiry.getAsJsonObject("patient"), "patientId") == patientId) {
                mine.add(inquiry);
            }
        }
        if (mine.isEmpty()) {
            return JsonNull.INSTANCE;
        }
        mine.sort((a, b) -> Long.compare(num(a, "diagId"), num(b, "diagId")));
        for (JsonObject inquiry : mine) {
            sids.add(str(inquiry, "sid"));
        }
        result.addProperty("doctorPin", str(root.getAsJsonObject("doctor"), "pin"));
        result.addProperty("patientUserPin", str(mine.get(0).getAsJsonObject("patient"), "pin"));
        result.addProperty("patientId", String.valueOf(patientId));
        result.add("sids", sids);
        return result;
    }

    // ---- reply candidates: replyFlows maps an action code to its step; a marked step is not offered again

    synchronized JsonElement getReply(JsonObject p) {
        JsonObject inquiry = inquiry("diagId", num(p, "diagId"));
        String code = str(p, "actionCode") == null ? "" : str(p, "actionCode");
        JsonObject flows = root.getAsJsonObject("replyFlows");
        JsonObject step = flows.has(code) ? flows.getAsJsonObject(code) : null;
        if (step == null || contains(array(inquiry, "markedReplies"), str(step, "nextActionCode"))) {
            return JsonNull.INSTANCE;
        }
        JsonObject reply = step.deepCopy();
        reply.addProperty("currentActionCode", code);
        return reply;
    }

    synchronized JsonElement markReply(JsonObject p) {
        JsonObject inquiry = inquiry("diagId", num(p, "diagId"));
        String code = str(p, "actionCode");
        for (Map.Entry<String, JsonElement> flow : root.getAsJsonObject("replyFlows").entrySet()) {
            if (str(flow.getValue().getAsJsonObject(), "nextActionCode").equals(code)) {
                array(inquiry, "markedReplies").add(code);
                return new JsonPrimitive(true);
            }
        }
        return new JsonPrimitive(false);
    }

    // ---- prescriptions

    private JsonObject prescription(long rxId) {
        for (JsonObject rx : list("prescriptions")) {
            if (num(rx, "rxId") == rxId) {
                return rx;
            }
        }
        throw new Failure("6402", "处方不存在");
    }

    synchronized JsonElement queryDiagRxDetailByRxId(JsonObject p) {
        return prescription(num(p, "rxId")).deepCopy();
    }

    synchronized JsonElement saveRx(JsonObject p) {
        JsonObject inquiry = inquiry("diagId", num(p, "diagId"));
        for (JsonObject rx : list("prescriptions")) {
            if (num(rx, "diagId") == num(inquiry, "diagId") && !rx.get("withdrawStatus").getAsBoolean()) {
                if (rx.has("bought") && rx.get("bought").getAsBoolean()) {
                    throw new Failure("6421", "患者已购药");
                }
                inquiry.addProperty("hasRx", 1);
                JsonObject info = new JsonObject();
                info.addProperty("rxId", String.valueOf(num(rx, "rxId")));
                info.add("diagCase", rx.get("diagnosisName"));
                postCard(inquiry, true, "00010002", str(rx, "diagnosisName"), info); // the IM core's RX_CARD
                return new JsonPrimitive(num(rx, "rxId"));
            }
        }
        throw new Failure("6402", "处方不存在");
    }

    synchronized JsonElement recallPrescription(JsonObject p) {
        JsonObject rx = prescription(num(p, "rxId"));
        if (rx.get("withdrawStatus").getAsBoolean()) {
            throw new Failure("6403", "处方已撤回");
        }
        if (rx.has("bought") && rx.get("bought").getAsBoolean()) {
            throw new Failure("6421", "患者已购药，无法撤回");
        }
        rx.addProperty("withdrawStatus", true);
        rx.addProperty("rxStatus", 5);
        return new JsonPrimitive(true);
    }

    synchronized JsonElement queryRxWithdrawStatus(JsonObject p) {
        JsonArray result = new JsonArray();
        for (JsonElement id : p.has("rxIds") ? p.getAsJsonArray("rxIds") : new JsonArray()) {
            for (JsonObject rx : list("prescriptions")) {
                if (num(rx, "rxId") == id.getAsLong()) {
                    JsonObject status = new JsonObject();
                    status.addProperty("rxId", id.getAsLong());
                    status.add("withdrawStatus", rx.get("withdrawStatus"));
                    result.add(status);
                }
            }
        }
        return result;
    }

    // ---- comprehensive prescriptions (guidance drafts)

    private JsonObject chsRx(long id) {
        for (JsonObject rx : list("chsRx")) {
            if (num(rx, "comprehensiveRxId") == id) {
                return rx;
            }
        }
        throw new Failure("6402", "处方不存在");
    }

    synchronized JsonElement saveChsRx(JsonObject p) {
        JsonObject inquiry = open(inquiry("diagId", num(p, "diagId")));
        for (JsonObject rx : list("chsRx")) {
            if (num(rx, "diagId") == num(inquiry, "diagId") && !rx.get("submitted").getAsBoolean()) {
                return rx.get("comprehensiveRxId");
            }
        }
        JsonObject patient = inquiry.getAsJsonObject("patient");
        JsonObject pet = JsonParser.parseString(str(inquiry, "businessData")).getAsJsonObject();
        JsonObject doctor = root.getAsJsonObject("doctor");
        JsonObject rx = new JsonObject();
        long id = ++nextId;
        rx.addProperty("comprehensiveRxId", id);
        rx.addProperty("rxId", id);
        rx.addProperty("diagId", num(inquiry, "diagId"));
        rx.addProperty("rxType", num(p, "rxType"));
        rx.addProperty("doctorId", num(doctor, "id"));
        rx.addProperty("doctorName", str(doctor, "name"));
        rx.addProperty("doctorPin", str(doctor, "pin"));
        rx.addProperty("patientId", num(patient, "patientId"));
        rx.addProperty("patientName", str(patient, "name"));
        rx.addProperty("patientPic", str(patient, "avatar"));
        rx.addProperty("patientAge", str(patient, "ageString"));
        rx.addProperty("patientSex", num(patient, "gender"));
        rx.addProperty("userPin", str(patient, "pin"));
        String[][] petKeys = {{"kindName", "petKind"}, {"patientWeight", "petWeight"}, {"petSex", "petSexName"},
                {"petSterilization", "petSterilization"}, {"hasPetVaccines", "hasPetVaccines"}};
        for (String[] key : petKeys) {
            rx.addProperty(key[0], str(pet, key[1]) == null ? "" : str(pet, key[1]));
        }
        rx.addProperty("rxCreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        rx.addProperty("createdAt", System.currentTimeMillis());
        rx.addProperty("isAddDrug", false);
        rx.addProperty("submitted", false);
        rx.add("pomDrugVOList", new JsonArray());
        rx.add("otcDrugVOList", new JsonArray());
        root.getAsJsonArray("chsRx").add(rx);
        return new JsonPrimitive(id);
    }

    synchronized JsonElement queryComprehensiveRxDetailById(JsonObject p) {
        return chsRx(num(p, "comprehensiveRxId")).deepCopy();
    }

    synchronized JsonElement tempSaveChsRx(JsonObject p) {
        JsonObject rx = chsRx(num(p, "comprehensiveRxId"));
        if (rx.get("submitted").getAsBoolean()) {
            throw new Failure("6404", "处方已提交");
        }
        for (String key : new String[]{"diagResult", "syndromeIdentifying", "noticeInfo", "patientWeight"}) {
            if (p.has(key) && !p.get(key).isJsonNull()) {
                rx.add(key, p.get(key));
            }
        }
        return new JsonPrimitive(true);
    }

    synchronized JsonElement submitChs(JsonObject p) {
        JsonObject rx = chsRx(num(p, "comprehensiveRxId"));
        if (rx.get("submitted").getAsBoolean()) {
            throw new Failure("6404", "处方已提交");
        }
        if (empty(rx, "diagResult") && empty(rx, "syndromeIdentifying") && empty(rx, "noticeInfo")) {
            throw new Failure("6405", "请填写疑似疾病");
        }
        JsonObject inquiry = inquiry("diagId", num(rx, "diagId"));
        rx.addProperty("submitted", true);
        rx.addProperty("submitTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        JsonObject pet = JsonParser.parseString(str(inquiry, "businessData")).getAsJsonObject();
        JsonObject card = new JsonObject();
        card.add("nickName", pet.get("petName"));
        for (String key : new String[]{"petKind", "petSex", "petAge"}) {
            card.add(key, pet.get(key));
        }
        card.addProperty("diagResult", empty(rx, "diagResult") ? "" : str(rx, "diagResult"));
        JsonArray drugs = new JsonArray();
        for (String listKey : new String[]{"pomDrugVOList", "otcDrugVOList"}) {
            rx.getAsJsonArray(listKey).forEach(d -> drugs.add(d.getAsJsonObject().get("skuName")));
        }
        card.add("drugNameList", drugs);
        card.addProperty("drugNum", drugs.size());
        card.add("comprehensiveRxId", rx.get("comprehensiveRxId"));
        JsonArray cards = new JsonArray();
        cards.add(card);
        postCard(inquiry, false, "00010060", card.get("diagResult").getAsString(), customData(cards));
        return new JsonPrimitive(true);
    }

    private static boolean empty(JsonObject o, String key) {
        return str(o, key) == null || str(o, key).isEmpty();
    }

    /** operateType 1 adds the catalogue drugs named by drugBusinessId (drugType 3: prescription drug), 3 removes them. */
    synchronized JsonElement operateChsRxDrug(JsonObject p) {
        JsonObject rx = chsRx(num(p, "comprehensiveRxId"));
        long type = num(p, "operateType");
        boolean changed = false;
        for (JsonElement e : p.has("rxDrugSkuParamList") ? p.getAsJsonArray("rxDrugSkuParamList") : new JsonArray()) {
            long drug = num(e.getAsJsonObject(), "drugBusinessId");
            if (type == 3) {
                for (String listKey : new String[]{"pomDrugVOList", "otcDrugVOList"}) {
                    JsonArray drugs = rx.getAsJsonArray(listKey);
                    for (int i = drugs.size() - 1; i >= 0; i--) {
                        if (num(drugs.get(i).getAsJsonObject(), "drugBusinessId") == drug) {
                            drugs.remove(i);
                            changed = true;
                        }
                    }
                }
            } else if (type == 1) {
                for (JsonObject item : list("petDrugs")) {
                    if (num(item, "drugBusinessId") == drug) {
                        rx.getAsJsonArray(num(item, "drugType") == 3 ? "pomDrugVOList" : "otcDrugVOList").add(item.deepCopy());
                        changed = true;
                    }
                }
            }
        }
        return new JsonPrimitive(changed);
    }

    synchronized JsonElement queryChsRxPage(JsonObject p) {
        List<JsonObject> rxs = list("chsRx");
        rxs.removeIf(rx -> !rx.get("submitted").getAsBoolean());
        rxs.sort((a, b) -> num(b, "createdAt") != num(a, "createdAt") ? Long.compare(num(b, "createdAt"), num(a, "createdAt"))
                : Long.compare(num(b, "comprehensiveRxId"), num(a, "comprehensiveRxId")));
        JsonArray items = new JsonArray();
        for (JsonObject rx : rxs) {
            JsonObject item = new JsonObject();
            for (String key : new String[]{"comprehensiveRxId", "patientPic", "patientName", "kindName",
                    "syndromeIdentifying", "diagResult", "noticeInfo"}) {
                if (rx.has(key)) {
                    item.add(key, rx.get(key));
                }
            }
            item.add("rxCreateTime", rx.get("createdAt"));
            JsonArray drugs = new JsonArray();
            for (String listKey : new String[]{"pomDrugVOList", "otcDrugVOList"}) {
                for (JsonElement d : rx.getAsJsonArray(listKey)) {
                    JsonObject drug = new JsonObject();
                    drug.add("skuName", d.getAsJsonObject().get("skuName"));
                    drugs.add(drug);
                }
            }
            item.add("rxDrugDetail", drugs);
            items.add(item);
        }
        return page(items, (int) Math.max(1, num(p, "index")), (int) Math.max(1, num(p, "pageSize")));
    }

    synchronized JsonElement search(String listKey, JsonObject p) {
        String key = str(p, "searchKey");
        JsonArray result = new JsonArray();
        for (JsonObject item : list(listKey)) {
            if (key == null || key.isEmpty() || str(item, "name").contains(key)) {
                result.add(item.deepCopy());
            }
        }
        return result;
    }

    // ---- text links: a message matches every keyword its content contains

    synchronized JsonElement getMatchInfoByKeyWord(JsonObject p) {
        JsonArray result = new JsonArray();
        JsonArray msgs = JsonParser.parseString(str(p, "msgList")).getAsJsonArray();
        for (JsonElement m : msgs) {
            String content = str(m.getAsJsonObject(), "content");
            JsonObject match = null;
            for (JsonObject word : list("keywords")) {
                if (content != null && content.contains(str(word, "word"))) {
                    if (match == null) {
                        match = new JsonObject();
                        match.add("messageId", m.getAsJsonObject().get("messageId"));
                        match.add("tipsType", word.get("tipsType"));
                        match.add("matchInfoDTOList", new JsonArray());
                        result.add(match);
                    }
                    JsonObject info = word.deepCopy();
                    info.remove("tipsType");
                    match.getAsJsonArray("matchInfoDTOList").add(info);
                }
            }
        }
        return result;
    }

    synchronized JsonElement excuteFassScript(JsonObject p) {
        String scene = str(p, "scriptScene");
        JsonObject inquiry = inquiry("diagId", num(p, "diagId"));
        if ("RecommendPetDoctorCard".equals(scene)) {
            array(inquiry, "recommendedHospitals").add(inquiry.get("recommendPetHospitalTipsInfo"));
            JsonObject card = new JsonObject();
            card.add("title", inquiry.get("recommendPetHospitalTipsInfo"));
            card.add("subtitle", inquiry.get("recommendPetHospitalPatientAddressInfo"));
            card.add("jumpUrl", inquiry.get("recommendPetHospitalUrl"));
            postCard(inquiry, true, "00010186", str(inquiry, "recommendPetHospitalTipsInfo"), customData(card));
        } else if ("RecommendDoctorCard".equals(scene)) {
            JsonObject doctor = open(inquiry).getAsJsonObject("recommendDoctor");
            if (doctor == null) {
                throw new Failure("4002", "暂无可推荐的医生");
            }
            array(inquiry, "recommendedDoctors").add(p.deepCopy());
            JsonObject card = doctor.deepCopy();
            for (JsonObject dept : list("departments")) {
                if (num(dept, "secondDepartmentId") == num(doctor, "secondDepartmentId")) {
                    card.add("departmentName", dept.get("secondDepartmentName"));
                }
            }
            postCard(inquiry, true, "00010073", str(doctor, "doctorName"), customData(card));
        } else if ("CollectPetArchivesCard".equals(scene)) {
            array(open(inquiry), "archiveRequests").add(p.deepCopy());
            JsonObject info = new JsonObject();
            info.addProperty("diagId", String.valueOf(num(inquiry, "diagId")));
            info.add("patientId", inquiry.getAsJsonObject("patient").get("patientId"));
            postCard(inquiry, true, "10010127", str(inquiry.getAsJsonObject("patient"), "name"), info);
        } else {
            throw new Failure("4001", "未知脚本场景");
        }
        JsonObject result = new JsonObject();
        result.add("diagId", inquiry.get("diagId"));
        result.addProperty("sent", true);
        return result;
    }

    // ---- quick replies, departments, config

    synchronized JsonElement findGroupByDoctorPin(JsonObject p) {
        String pin = str(p, "doctorPin") != null ? str(p, "doctorPin") : str(root.getAsJsonObject("doctor"), "pin");
        List<JsonObject> groups = new ArrayList<>();
        for (JsonObject g : list("quickReplyGroups")) {
            if (pin.equals(str(g, "doctorPin"))) {
                groups.add(g);
            }
        }
        groups.sort((a, b) -> Long.compare(num(a, "weight"), num(b, "weight")));
        JsonArray result = new JsonArray();
        groups.forEach(g -> result.add(g.deepCopy()));
        return result;
    }

    synchronized JsonElement queryHitDepartments(JsonObject p) {
        return root.get("hitDepartments").deepCopy();
    }

    synchronized JsonElement serverConfig(JsonObject p) {
        JsonObject group = root.getAsJsonObject("serverConfig").getAsJsonObject(str(p, "group"));
        JsonElement value = group == null ? null : group.get(str(p, "key"));
        return value == null ? JsonNull.INSTANCE : value.deepCopy();
    }

    synchronized JsonElement config(String key) {
        return root.get(key).deepCopy();
    }

    // ---- remind tasks and follow-up credits

    synchronized JsonElement queryDoctorRemindList(JsonObject p) {
        Map<String, JsonObject> byCategory = new LinkedHashMap<>();
        for (JsonObject task : list("remindTasks")) {
            if (str(task, "sid").equals(str(p, "groupId")) && num(task, "subscribeStatus") == num(p, "subscribeStatus")) {
                JsonObject category = byCategory.computeIfAbsent(str(task, "categoryId"), id -> {
                    JsonObject c = new JsonObject();
                    c.addProperty("categoryId", id);
                    c.add("title", task.get("categoryTitle"));
                    c.add("data", new JsonArray());
                    return c;
                });
                category.getAsJsonArray("data").add(task.deepCopy());
            }
        }
        JsonArray result = new JsonArray();
        byCategory.values().forEach(result::add);
        return result;
    }

    synchronized JsonElement processRemindTask(JsonObject p) {
        boolean changed = false;
        for (JsonElement id : p.has("taskSubscribeIds") ? p.getAsJsonArray("taskSubscribeIds") : new JsonArray()) {
            for (JsonObject task : list("remindTasks")) {
                if (String.valueOf(num(task, "subscribeId")).equals(id.getAsString()) && num(task, "subscribeStatus") == 10) {
                    task.addProperty("subscribeStatus", 20);
                    changed = true;
                }
            }
        }
        return new JsonPrimitive(changed);
    }

    synchronized JsonElement remindDoctorHelper(JsonObject p) {
        open(inquiry("diagId", num(p, "diagId")));
        if (str(p, "taskContent") == null || str(p, "taskContent").trim().isEmpty()) {
            throw new Failure("3001", "请填写提醒内容");
        }
        array(root, "helperReminds").add(p.deepCopy());
        return new JsonPrimitive(true);
    }

    synchronized JsonElement sendInquiryPackage(JsonObject p) {
        JsonObject inquiry = inquiryBySid(str(p, "sid"));
        if (num(inquiry.getAsJsonObject("patient"), "patientId") != num(p, "patientId")) {
            throw new Failure("2004", "患者信息不匹配");
        }
        if (freeBagsLeft(inquiry) <= 0) {
            throw new Failure("3003", "赠送次数已用完");
        }
        for (JsonElement item : root.getAsJsonObject("inquiryCountConfig").getAsJsonArray("infoDtoList")) {
            if (str(item.getAsJsonObject(), "val").equals(str(p, "rights"))) {
                int count = Integer.parseInt(str(p, "rights"));
                inquiry.addProperty("replyLimitNumbers", num(inquiry, "replyLimitNumbers") + count);
                array(inquiry, "freePackages").add(count);
                postFreePackageCard(inquiry, count);
                return new JsonPrimitive(true);
            }
        }
        throw new Failure("3002", "赠送次数不正确");
    }

    /**
     * The free-package card, one form for both chat pages: the ListView page reads packageNum and expiredTime (millis),
     * the SDK page's holder reads customJsonData {number, expiredTime (date)}. Valid for rules.freePackageDays.
     */
    private void postFreePackageCard(JsonObject inquiry, int count) {
        long expired = System.currentTimeMillis() + root.getAsJsonObject("rules").get("freePackageDays").getAsLong() * 86_400_000L;
        JsonObject bag = new JsonObject();
        bag.addProperty("number", count);
        bag.addProperty("expiredTime", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(expired)));
        JsonObject info = customData(bag);
        info.addProperty("packageNum", count);
        info.addProperty("expiredTime", expired);
        String title = str(root.getAsJsonObject("inquiryCountConfig").getAsJsonObject("floors"), "title");
        postCard(inquiry, true, "00010070", title, info);
    }

    /** Free follow-up packages the doctor may still give in this inquiry (rightsPackageNum per inquiry). */
    synchronized JsonElement queryFreeBagNumber(JsonObject p) {
        return new JsonPrimitive(freeBagsLeft(inquiryBySid(str(p, "sid"))));
    }

    private long freeBagsLeft(JsonObject inquiry) {
        return Math.max(0, num(root.getAsJsonObject("doctor"), "rightsPackageNum") - array(inquiry, "freePackages").size());
    }

    // ---- helpers

    /**
     * Posts a card (custom message: templateId, content, chatinfo) into the inquiry's session to the patient, from the
     * doctor, or from the service's pin for the kinds that the SDK page puts on the doctor's side when another sends them.
     */
    private void postCard(JsonObject inquiry, boolean fromDoctor, String templateId, String content, JsonObject chatinfo) {
        JsonObject body = new JsonObject();
        body.addProperty("type", "custom");
        body.addProperty("templateId", templateId);
        body.addProperty("content", content);
        body.add("chatinfo", chatinfo);
        ImServer.post(str(inquiry, "sid"), fromDoctor ? str(inquiry.getAsJsonObject("doctor"), "pin") : str(root, "servicePin"),
                str(inquiry.getAsJsonObject("patient"), "pin"), body);
    }

    /** Card data as the holders read it: chatinfo's customJsonData, a JSON text. */
    private static JsonObject customData(JsonElement data) {
        JsonObject info = new JsonObject();
        info.addProperty("customJsonData", data.toString());
        return info;
    }

    private List<JsonObject> list(String key) {
        List<JsonObject> result = new ArrayList<>();
        if (root.has(key)) {
            root.getAsJsonArray(key).forEach(e -> result.add(e.getAsJsonObject()));
        }
        return result;
    }

    private static JsonArray array(JsonObject o, String key) {
        if (!o.has(key)) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    static long num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return 0;
        }
        try {
            return e.getAsLong();
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
