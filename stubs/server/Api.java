/*
 * Stand-in for the app's own server, which cannot be had: its data and endpoints (accounts, SMS
 * codes, WeChat login, profiles, positions, home recommendations, lessons, teachers, coupons,
 * balances, orders, text files, audio, version). Loaded from seed.json at start, kept in memory.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The app's endpoints over the seed data. Every reply is built here; the
 * methods run one at a time (handle is synchronized).
 */
class Api {
    static final String BASE_URL = "http://www.app-server.example:88/";
    /** Endpoints that need the user of a valid access_token. */
    private static final Set<String> USER_PATHS = Set.of("userCenter/me.action", "userCenter/editMe.action",
            "userCenter/editPortrait.action", "userCenter/addLearnSeconds.action", "userCenter/bugReport.action",
            "userCenter/lessons.action", "userCenter/collectList.action", "userCenter/accountDetail.action",
            "teacher/teacherDetail.action", "teacher/collect.action", "teacher/cancelCollect.action",
            "teacherLesson/lessonDetail.action", "teacherLesson/lessonTxts.action",
            "teacherLesson/downloadTxt.action", "teacherLesson/listen.action", "order/toConfirm.action",
            "order/usableCoupons.action", "order/orderAndPay.action");

    static class User {
        Long id;
        String phone;
        String password;
        String userName;
        String sex;
        String portrait;
        String personSignature;
        /** Seconds. */
        Long birthday;
        String address;
        String school;
        Long learnSeconds;
        BigDecimal balance;
        List<Long> collects;
        List<Long> lessons;
        /** The WeChat identity (the code the WeChat stand-in hands the app) bound to this user. */
        String wechat;
    }

    static class Coupon {
        String couponId;
        Long userId;
        BigDecimal money;
        String couponType;
        String couponName;
        /** Milliseconds. */
        Long endTime;
        String couponDesc;
        Boolean used;
    }

    static class Teacher {
        Long id;
        String userName;
        String logname;
        String phone;
        String sex;
        String portrait;
        String xuanchuanImg;
        String personSignature;
        String userDesc;
        /** "1".."8": 刑法, 刑诉, 行政, 理论, 民法, 民诉, 三国, 商经. */
        String categoryId;
        Integer studentsNum;
        Integer fansNum;
        Integer rateNum;
        BigDecimal overallRate;
        BigDecimal continueRate;
        Long registerTime;
        Integer statue;
    }

    static class Catalog {
        Long id;
        Long pId;
        String name;
    }

    static class Lesson {
        Long id;
        Long teacherId;
        String name;
        String lessonType;
        BigDecimal price;
        /** Seconds. */
        Long deadTime;
        Integer studyNum;
        String desc;
        String xuanchuanImg;
        List<Catalog> catalogs;
    }

    static class Text {
        Long fileId;
        Long lessonId;
        String fileName;
        String fileSuffix;
        /** Relative to static/. */
        String path;
    }

    static class City {
        String cityId;
        String city;
        List<String> areas;
    }

    static class Province {
        String provinceId;
        String province;
        List<City> cities;
    }

    static class Rotation {
        Long lessonId;
        String recommendPic;
    }

    static class Recommends {
        List<Rotation> rotation;
        List<Long> free;
        List<Long> lesson;
    }

    static class Version {
        Integer version;
        Boolean forceUpgrate;
        /** Relative to static/. */
        String file;
    }

    static class Seed {
        List<User> users;
        List<Coupon> coupons;
        List<Teacher> teachers;
        List<Lesson> lessons;
        List<Text> texts;
        List<Province> provinces;
        Recommends recommends;
        Version version;
    }

    static class Order {
        Long orderId;
        Long userId;
        Long lessonId;
        BigDecimal amount;
        String payTool;
        List<Coupon> coupons;
        boolean paid;
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Path staticDir;
    private final Seed seed;
    private final Map<String, Long> tokens = new HashMap<>();
    /** phone -> the code of the last SMS not yet used. */
    private final Map<String, String> smsCodes = new HashMap<>();
    /** WeChat state -> WeChat identity waiting to be bound to a phone. */
    private final Map<String, String> pendingWechat = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final byte[] audio = tone();

    Api(Path seedFile) throws IOException {
        staticDir = seedFile.resolveSibling("static");
        seed = gson.fromJson(Files.readString(seedFile, StandardCharsets.UTF_8), Seed.class);
    }

    /** The JSON reply (a JsonElement), a Bytes reply, or null when the path is no endpoint. */
    synchronized Object handle(AppServer.Request req) {
        Map<String, String> p = req.params;
        switch (req.path) {
            case "oauth/token": return login(p);
            case "userCenter/validToken.action": return validToken(p.get("token"));
            case "index/version.action": return version();
            case "index/getIndex.action": return index();
            case "userCenter/regisSendPhoneCode.action": return sendRegisterCode(p.get("phoneNo"));
            case "userCenter/phoneRegister.action": return register(p);
            case "userCenter/chagePassSendPCode.action": return sendPasswordCode(p.get("phoneNo"));
            case "userCenter/phoneChangePass.action": return changePassword(p);
            case "userCenter/thirdPartLoginMsg.action": return wechatLoginInfo();
            case "userCenter/thirdPartLogin.action": return wechatLogin(p.get("code"), p.get("state"));
            case "userCenter/thirdLoginSendPhone.action": return wechatSendCode(p.get("state"), p.get("phoneNo"));
            case "userCenter/thirdLoginSetPhone.action": return wechatBindPhone(p);
            case "position/getProvince.action": return provinces();
            case "position/getCities.action": return cities(p.get("provinceid"));
            case "position/getAreas.action": return areas(p.get("cityid"));
            case "teacherLesson/lessonSearch.action": return search(p.get("searchKeyWord"), p.get("priceRange"));
            case "teacher/teacherSearch.action": return teacherSearch(p);
            default: break;
        }
        String token = p.get("access_token");
        User user = tokens.containsKey(token) ? find(seed.users, u -> u.id.equals(tokens.get(token))) : null;
        if (req.path.equals("teacherLesson/lessonDetail.action") && (token == null || token.isEmpty())) {
            return lessonDetail(p.get("lessonId"), null);
        }
        if (!USER_PATHS.contains(req.path)) {
            return null;
        }
        if (user == null) {
            // me.action's callers read data as a list of users and cannot parse a message, so a
            // refused token is answered 401 there, which they show as a network error.
            if (req.path.equals("userCenter/me.action")) {
                return new AppServer.Bytes(401, "text/plain", "invalid_token".getBytes(StandardCharsets.UTF_8));
            }
            return AppServer.common(false, "登录已失效，请重新登录");
        }
        switch (req.path) {
            case "userCenter/me.action": return me(user);
            case "userCenter/editMe.action": return editMe(user, p.get("field"), p.get("value"));
            case "userCenter/editPortrait.action": return editPortrait(user, req.file);
            case "userCenter/addLearnSeconds.action": return addLearnSeconds(user, p.get("learnSeconds"));
            case "userCenter/bugReport.action": return bugReport(user, p.get("content"));
            case "userCenter/lessons.action": return myLessons(user);
            case "userCenter/collectList.action": return collectList(user);
            case "userCenter/accountDetail.action": return accountDetail(user);
            case "teacher/teacherDetail.action": return teacherDetail(user, p.get("teacherId"));
            case "teacher/collect.action": return collect(user, p.get("teacherId"), true);
            case "teacher/cancelCollect.action": return collect(user, p.get("teacherId"), false);
            case "teacherLesson/lessonDetail.action": return lessonDetail(p.get("lessonId"), user);
            case "teacherLesson/lessonTxts.action": return lessonTexts(p.get("lessonId"));
            case "teacherLesson/downloadTxt.action": return downloadText(p.get("fileId"));
            case "teacherLesson/listen.action": return listen(user, p.get("catelogId"));
            case "order/toConfirm.action": return toConfirm(user, p.get("lessonId"));
            case "order/usableCoupons.action": return usableCoupons(user);
            case "order/orderAndPay.action": return orderAndPay(user, p);
            default: return null;
        }
    }

    byte[] upload(String path) {
        synchronized (this) {
            return uploads.get(path);
        }
    }

    // ---- accounts ----

    private JsonObject login(Map<String, String> p) {
        User user = find(seed.users, u -> u.phone.equals(p.get("username")));
        JsonObject o = new JsonObject();
        if (!"unity-client".equals(p.get("client_id")) || !"YOUR_CLIENT_SECRET".equals(p.get("client_secret"))) {
            o.addProperty("error", "invalid_client");
            o.addProperty("error_description", "Bad client credentials");
        } else if (!"password".equals(p.get("grant_type"))) {
            o.addProperty("error", "unsupported_grant_type");
            o.addProperty("error_description", "Unsupported grant type");
        } else if (user == null || !user.password.equals(p.get("password"))) {
            o.addProperty("error", "invalid_grant");
            o.addProperty("error_description", "Bad credentials");
        } else {
            o.addProperty("access_token", newToken(user));
            o.addProperty("token_type", "bearer");
            // Tokens in this stub stay valid for as long as the process runs, because nothing ever
            // removes them from tokens. Under OAuth 2.0, which this reply follows, expires_in
            // gives the token's lifetime in seconds (here 43199), and the token server refuses the
            // token once that time has passed.
            o.addProperty("expires_in", 43199);
            o.addProperty("scope", "read");
        }
        return o;
    }

    private JsonObject validToken(String token) {
        Long userId = tokens.get(token);
        if (userId == null) {
            return AppServer.common(false, "登录已失效，请重新登录");
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("encodeUserId", md5("user" + userId));
        o.addProperty("userId", userId);
        return o;
    }

    private String newToken(User user) {
        String token = randomHex(16);
        tokens.put(token, user.id);
        return token;
    }

    private JsonObject sendCode(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            return AppServer.common(false, "请输入正确的手机号");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        AppServer.sendSms(phone, code);
        return AppServer.common(true, "验证码已发送");
    }

    /** True and the code used up when it is the last code sent to this phone. */
    private boolean useCode(String phone, String code) {
        if (code == null || !code.equals(smsCodes.get(phone))) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    private JsonObject sendRegisterCode(String phone) {
        if (userByPhone(phone) != null) {
            return AppServer.common(false, "该手机号已注册");
        }
        return sendCode(phone);
    }

    private JsonObject register(Map<String, String> p) {
        String phone = p.get("phoneNo");
        if (userByPhone(phone) != null) {
            return AppServer.common(false, "该手机号已注册");
        }
        if (!useCode(phone, p.get("phoneCode"))) {
            return AppServer.common(false, "验证码错误");
        }
        User user = newUser(phone);
        user.password = p.get("userPass");
        return AppServer.common(true, "注册成功");
    }

    private JsonObject sendPasswordCode(String phone) {
        if (userByPhone(phone) == null) {
            return AppServer.common(false, "该手机号未注册");
        }
        return sendCode(phone);
    }

    private JsonObject changePassword(Map<String, String> p) {
        User user = userByPhone(p.get("phoneNo"));
        if (user == null) {
            return AppServer.common(false, "该手机号未注册");
        }
        if (!useCode(user.phone, p.get("phoneCode"))) {
            return AppServer.common(false, "验证码错误");
        }
        user.password = p.get("newPass");
        return AppServer.common(true, "密码修改成功");
    }

    private User userByPhone(String phone) {
        return find(seed.users, u -> u.phone.equals(phone));
    }

    private User newUser(String phone) {
        User user = new User();
        user.id = seed.users.stream().mapToLong(u -> u.id).max().orElse(0) + 1;
        user.phone = phone;
        user.password = randomHex(8);
        user.sex = "male";
        user.portrait = "img/portrait_default.png";
        user.learnSeconds = 0L;
        user.balance = BigDecimal.ZERO;
        user.collects = new ArrayList<>();
        user.lessons = new ArrayList<>();
        seed.users.add(user);
        return user;
    }

    // ---- WeChat login ----

    private JsonObject wechatLoginInfo() {
        JsonObject info = new JsonObject();
        info.addProperty("scope", "snsapi_userinfo");
        info.addProperty("state", randomHex(8));
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("data", info);
        return o;
    }

    private JsonObject wechatLogin(String code, String state) {
        JsonObject o = new JsonObject();
        // Here the code itself is kept as the lasting WeChat identity. In WeChat's own OAuth
        // login, a code can be used only once and only for a short time. A server exchanges it
        // through WeChat's API for the user's openid, and the openid is what stays the same across
        // logins.
        User user = code == null ? null : find(seed.users, u -> code.equals(u.wechat));
        if (user != null) {
            o.addProperty("success", true);
            o.addProperty("needSetPhone", false);
            o.addProperty("access_token", newToken(user));
        } else if (code == null || state == null) {
            o.addProperty("success", false);
            o.addProperty("needSetPhone", false);
            o.addProperty("data", "微信授权失败");
        } else {
            pendingWechat.put(state, code);
            o.addProperty("success", true);
            o.addProperty("needSetPhone", true);
        }
        return o;
    }

    private JsonObject wechatSendCode(String state, String phone) {
        if (!pendingWechat.containsKey(state)) {
            return AppServer.common(false, "微信授权已失效，请重新登录");
        }
        return sendCode(phone);
    }

    private JsonObject wechatBindPhone(Map<String, String> p) {
        String phone = p.get("phoneNo");
        String wechat = pendingWechat.get(p.get("state"));
        if (wechat == null) {
            return AppServer.common(false, "微信授权已失效，请重新登录");
        }
        if (!useCode(phone, p.get("phoneCode"))) {
            return AppServer.common(false, "验证码错误");
        }
        pendingWechat.remove(p.get("state"));
        User user = userByPhone(phone);
        if (user == null) {
            user = newUser(phone);
        }
        user.wechat = wechat;
        JsonObject o = AppServer.common(true, "绑定成功");
        o.addProperty("access_token", newToken(user));
        return o;
    }

    // ---- profile ----

    private JsonObject me(User user) {
        JsonObject detail = new JsonObject();
        detail.addProperty("birthday", user.birthday);
        detail.addProperty("address", user.address);
        detail.addProperty("school", user.school);
        detail.addProperty("learnSeconds", user.learnSeconds);
        JsonObject u = new JsonObject();
        u.addProperty("portrait", user.portrait);
        u.addProperty("userName", user.userName);
        u.addProperty("personSignature", user.personSignature);
        u.addProperty("sex", user.sex);
        u.addProperty("phone", user.phone);
        u.addProperty("attentionNum", String.valueOf(user.collects.size()));
        u.add("userDetail", detail);
        JsonArray data = new JsonArray();
        data.add(u);
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("data", data);
        return o;
    }

    private JsonObject editMe(User user, String field, String value) {
        if (value == null) {
            return AppServer.common(false, "修改内容不能为空");
        }
        switch (String.valueOf(field)) {
            case "username": user.userName = value; break;
            case "sex": user.sex = value; break;
            case "address": user.address = value; break;
            case "school": user.school = value; break;
            case "personSignature": user.personSignature = value; break;
            case "birthday":
                Long seconds = toLong(value);
                if (seconds == null) {
                    return AppServer.common(false, "生日格式错误");
                }
                user.birthday = seconds;
                break;
            default: return AppServer.common(false, "不支持修改该项");
        }
        return AppServer.common(true, "修改成功");
    }

    private JsonObject editPortrait(User user, byte[] file) {
        if (file == null || file.length == 0) {
            return AppServer.common(false, "没有收到图片");
        }
        String path = "upload/portrait" + user.id + "_" + (uploads.size() + 1) + ".png";
        uploads.put(path, file);
        user.portrait = path;
        return AppServer.common(true, path);
    }

    private JsonObject addLearnSeconds(User user, String learnSeconds) {
        Long seconds = toLong(learnSeconds);
        if (seconds == null || seconds < 0) {
            return AppServer.common(false, "学习时长错误");
        }
        user.learnSeconds += seconds;
        return AppServer.common(true, "已记录");
    }

    private JsonObject bugReport(User user, String content) {
        if (content == null || content.trim().isEmpty()) {
            return AppServer.common(false, "反馈内容不能为空");
        }
        AppServer.recordBugReport(content);
        System.out.println("[server] bug report from " + user.phone + ": " + content);
        return AppServer.common(true, "提交成功，感谢您的反馈");
    }

    // ---- positions ----

    private JsonArray provinces() {
        JsonArray list = new JsonArray();
        for (Province p : seed.provinces) {
            JsonObject o = new JsonObject();
            o.addProperty("provinceId", p.provinceId);
            o.addProperty("province", p.province);
            list.add(o);
        }
        return list;
    }

    private JsonArray cities(String provinceId) {
        JsonArray list = new JsonArray();
        Province province = find(seed.provinces, p -> p.provinceId.equals(provinceId));
        for (City c : province == null ? new ArrayList<City>() : province.cities) {
            JsonObject o = new JsonObject();
            o.addProperty("cityId", c.cityId);
            o.addProperty("city", c.city);
            list.add(o);
        }
        return list;
    }

    private JsonArray areas(String cityId) {
        JsonArray list = new JsonArray();
        for (Province p : seed.provinces) {
            for (City c : p.cities) {
                if (c.cityId.equals(cityId)) {
                    for (String area : c.areas) {
                        JsonObject o = new JsonObject();
                        o.addProperty("area", area);
                        list.add(o);
                    }
                }
            }
        }
        return list;
    }

    // ---- lessons ----

    private JsonObject lessonJson(Lesson l, User user, boolean withTeacher) {
        JsonObject o = new JsonObject();
        o.addProperty("id", l.id);
        o.addProperty("name", l.name);
        o.addProperty("lessonType", l.lessonType);
        o.addProperty("price", l.price);
        o.addProperty("deadTime", l.deadTime);
        o.addProperty("studyNum", l.studyNum);
        o.addProperty("desc", l.desc);
        o.addProperty("xuanchuanImg", l.xuanchuanImg);
        o.addProperty("canComment", user != null && user.lessons.contains(l.id));
        o.addProperty("expires", l.deadTime * 1000 < System.currentTimeMillis());
        o.add("lessonCatalogs", gson.toJsonTree(l.catalogs));
        if (withTeacher) {
            o.add("teacherDetail", teacherJson(teacher(l.teacherId), user, false));
        }
        return o;
    }

    private JsonArray lessonList(List<Lesson> lessons, User user) {
        JsonArray list = new JsonArray();
        for (Lesson l : lessons) {
            list.add(lessonJson(l, user, true));
        }
        return list;
    }

    private JsonObject index() {
        JsonObject rotation = recommend("recommend_rotation");
        for (Rotation r : seed.recommends.rotation) {
            rotation.getAsJsonArray("recDatas").add(recData(lesson(r.lessonId), r.recommendPic));
        }
        JsonObject free = recommend("recommend_free");
        for (Long id : seed.recommends.free) {
            free.getAsJsonArray("recDatas").add(recData(lesson(id), lesson(id).xuanchuanImg));
        }
        JsonObject recommended = recommend("recommend_lesson");
        for (Long id : seed.recommends.lesson) {
            recommended.getAsJsonArray("recDatas").add(recData(lesson(id), lesson(id).xuanchuanImg));
        }
        JsonArray list = new JsonArray();
        list.add(rotation);
        list.add(free);
        list.add(recommended);
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("list", list);
        return o;
    }

    private static JsonObject recommend(String key) {
        JsonObject o = new JsonObject();
        o.addProperty("recommendKey", key);
        o.add("recDatas", new JsonArray());
        return o;
    }

    private JsonObject recData(Lesson l, String picture) {
        JsonObject o = new JsonObject();
        o.addProperty("lessonId", l.id);
        o.addProperty("recommendPic", picture);
        o.add("lesson", lessonJson(l, null, true));
        return o;
    }

    private JsonObject search(String keyWord, String priceRange) {
        BigDecimal min = null;
        BigDecimal max = null;
        if (priceRange != null) {
            String[] range = priceRange.split("_");
            try {
                min = new BigDecimal(range[0]);
                max = new BigDecimal(range[1]);
            } catch (RuntimeException e) {
                return AppServer.common(false, "价格区间格式错误");
            }
        }
        List<Lesson> found = new ArrayList<>();
        for (Lesson l : seed.lessons) {
            boolean words = keyWord == null || l.name.contains(keyWord) || teacher(l.teacherId).userName.contains(keyWord);
            boolean price = min == null || (l.price.compareTo(min) >= 0 && l.price.compareTo(max) <= 0);
            if (words && price) {
                found.add(l);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("list", lessonList(found, null));
        return o;
    }

    private Object lessonDetail(String lessonId, User user) {
        Lesson l = lesson(toLong(lessonId));
        if (l == null) {
            return AppServer.common(false, "课程不存在");
        }
        JsonArray data = new JsonArray();
        data.add(lessonJson(l, user, true));
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("data", data);
        return o;
    }

    private JsonObject myLessons(User user) {
        List<Lesson> mine = new ArrayList<>();
        for (Long id : user.lessons) {
            mine.add(lesson(id));
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("list", lessonList(mine, user));
        return o;
    }

    private JsonObject lessonTexts(String lessonId) {
        Lesson l = lesson(toLong(lessonId));
        if (l == null) {
            return AppServer.common(false, "课程不存在");
        }
        JsonArray list = new JsonArray();
        for (Text t : seed.texts) {
            if (t.lessonId.equals(l.id)) {
                JsonObject o = new JsonObject();
                o.addProperty("fileId", t.fileId);
                o.addProperty("fileName", t.fileName);
                o.addProperty("fileSuffix", t.fileSuffix);
                list.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("list", list);
        return o;
    }

    private Object downloadText(String fileId) {
        Long id = toLong(fileId);
        Text text = find(seed.texts, t -> t.fileId.equals(id));
        if (text == null) {
            return AppServer.common(false, "文件不存在");
        }
        return AppServer.file(staticDir.resolve(text.path));
    }

    /**
     * The audio of a catalog entry: for users who joined or bought the lesson, and for anyone
     * logged in for the preview (the first entry of the first group, as the app allows).
     */
    private Object listen(User user, String catalogId) {
        Long id = toLong(catalogId);
        Lesson lesson = find(seed.lessons, l -> find(l.catalogs, c -> c.id.equals(id) && c.pId != 0) != null);
        if (lesson == null) {
            return AppServer.common(false, "章节不存在");
        }
        Catalog firstGroup = find(lesson.catalogs, c -> c.pId == 0);
        Catalog preview = find(lesson.catalogs, c -> c.pId.equals(firstGroup.id));
        if (!user.lessons.contains(lesson.id) && !preview.id.equals(id)) {
            return AppServer.common(false, "请先购买或参加该课程");
        }
        return new AppServer.Bytes(200, "audio/wav", audio);
    }

    /** One second of a 440 Hz tone, 8 kHz 16-bit mono WAV. */
    private static byte[] tone() {
        int rate = 8000;
        ByteBuffer b = ByteBuffer.allocate(44 + rate * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + rate * 2);
        b.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1);
        b.putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(rate * 2);
        for (int i = 0; i < rate; i++) {
            b.putShort((short) (Math.sin(2 * Math.PI * 440 * i / rate) * 8000));
        }
        return b.array();
    }

    // ---- teachers ----

    private JsonObject teacherJson(Teacher t, User user, boolean withLessons) {
        JsonObject o = gson.toJsonTree(t).getAsJsonObject();
        List<Lesson> lessons = lessonsOf(t);
        o.addProperty("lessonNum", lessons.size());
        o.addProperty("hasCollect", user != null && user.collects.contains(t.id));
        if (withLessons) {
            JsonArray list = new JsonArray();
            for (Lesson l : lessons) {
                list.add(lessonJson(l, user, false));
            }
            o.add("teacherLessons", list);
        }
        return o;
    }

    private List<Lesson> lessonsOf(Teacher t) {
        List<Lesson> lessons = new ArrayList<>();
        for (Lesson l : seed.lessons) {
            if (l.teacherId.equals(t.id)) {
                lessons.add(l);
            }
        }
        return lessons;
    }

    private JsonObject teacherSearch(Map<String, String> p) {
        String category = p.get("categoryId");
        String lessonType = p.get("lessonType");
        String sex = p.get("sex");
        List<Teacher> found = new ArrayList<>();
        for (Teacher t : seed.teachers) {
            if ((category == null || category.equals(t.categoryId)) && (sex == null || sex.equals(t.sex))
                    && (lessonType == null || lessonsOf(t).stream().anyMatch(l -> lessonType.equals(l.lessonType)))) {
                found.add(t);
            }
        }
        Comparator<Teacher> order;
        switch (String.valueOf(p.get("orderType"))) {
            case "overallRate": order = Comparator.comparing(t -> t.overallRate); break;
            case "fans": order = Comparator.comparing(t -> t.fansNum); break;
            case "lessonNum": order = Comparator.comparing(t -> lessonsOf(t).size()); break;
            case "students": order = Comparator.comparing(t -> t.studentsNum); break;
            default: order = Comparator.comparing(t -> t.id); break;
        }
        found.sort("ASC".equalsIgnoreCase(p.get("sortAD")) ? order : order.reversed());
        JsonArray list = new JsonArray();
        for (Teacher t : found) {
            list.add(teacherJson(t, null, true));
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("data", found.isEmpty() ? "没有符合条件的老师" : "共" + found.size() + "位老师");
        o.add("list", list);
        return o;
    }

    private JsonObject teacherDetail(User user, String teacherId) {
        Teacher t = teacher(toLong(teacherId));
        if (t == null) {
            return AppServer.common(false, "老师不存在");
        }
        JsonArray data = new JsonArray();
        data.add(teacherJson(t, user, true));
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("data", data);
        return o;
    }

    private JsonObject collect(User user, String teacherId, boolean follow) {
        Teacher t = teacher(toLong(teacherId));
        if (t == null) {
            return AppServer.common(false, "老师不存在");
        }
        if (follow == user.collects.contains(t.id)) {
            return AppServer.common(false, follow ? "已经关注了该老师" : "还没有关注该老师");
        }
        if (follow) {
            user.collects.add(t.id);
            t.fansNum++;
        } else {
            user.collects.remove(t.id);
            t.fansNum--;
        }
        return AppServer.common(true, follow ? "关注成功" : "已取消关注");
    }

    private JsonObject collectList(User user) {
        JsonArray list = new JsonArray();
        for (Long id : user.collects) {
            list.add(teacherJson(teacher(id), user, true));
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("list", list);
        return o;
    }

    // ---- orders ----

    private JsonObject toConfirm(User user, String lessonId) {
        Lesson l = lesson(toLong(lessonId));
        JsonObject o = new JsonObject();
        if (l == null) {
            o.addProperty("success", false);
            o.addProperty("needPay", false);
            o.addProperty("data", "课程不存在");
            return o;
        }
        boolean has = user.lessons.contains(l.id);
        boolean free = l.price.signum() == 0;
        if (!has && free) {
            grant(user, l);
        }
        o.addProperty("success", true);
        o.addProperty("needPay", !has && !free);
        o.addProperty("data", has ? "已参加该课程" : free ? "参与成功" : "请支付");
        o.add("lessonDetail", lessonJson(l, user, true));
        return o;
    }

    /** The user joins or buys the lesson. */
    private void grant(User user, Lesson l) {
        user.lessons.add(l.id);
        l.studyNum++;
        teacher(l.teacherId).studentsNum++;
    }

    private JsonObject usableCoupons(User user) {
        JsonArray list = new JsonArray();
        for (Coupon c : seed.coupons) {
            if (c.userId.equals(user.id) && !c.used && c.endTime > System.currentTimeMillis()) {
                JsonObject o = gson.toJsonTree(c).getAsJsonObject();
                o.remove("userId");
                o.remove("used");
                list.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("list", list);
        return o;
    }

    private JsonObject accountDetail(User user) {
        JsonObject account = new JsonObject();
        account.addProperty("accountMoney", user.balance);
        JsonArray data = new JsonArray();
        data.add(account);
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("data", data);
        return o;
    }

    private JsonObject orderAndPay(User user, Map<String, String> p) {
        Lesson l = lesson(toLong(p.get("lessonId")));
        if (l == null) {
            return AppServer.common(false, "课程不存在");
        }
        if (user.lessons.contains(l.id)) {
            return AppServer.common(false, "已购买该课程");
        }
        String payTool = String.valueOf(p.get("payTool"));
        if (!payTool.equals("account") && !payTool.equals("webchat") && !payTool.equals("alipay")) {
            return AppServer.common(false, "不支持的支付方式");
        }
        Order order = new Order();
        order.coupons = new ArrayList<>();
        BigDecimal amount = l.price;
        String couponIds = p.get("couponIds");
        if (couponIds != null && !couponIds.isEmpty()) {
            for (String id : couponIds.split(",")) {
                Coupon c = find(seed.coupons, x -> x.couponId.equals(id.trim()) && x.userId.equals(user.id) && !x.used);
                if (c == null || c.endTime <= System.currentTimeMillis()) {
                    return AppServer.common(false, "优惠券不可用");
                }
                order.coupons.add(c);
                amount = amount.subtract(c.money);
            }
        }
        order.orderId = 1000L + orders.size() + 1;
        order.userId = user.id;
        order.lessonId = l.id;
        order.amount = amount.max(BigDecimal.ZERO);
        order.payTool = payTool;
        JsonObject o;
        JsonObject payData = new JsonObject();
        if (payTool.equals("account")) {
            if (user.balance.compareTo(order.amount) < 0) {
                return AppServer.common(false, "余额不足");
            }
            user.balance = user.balance.subtract(order.amount);
            for (Coupon c : order.coupons) {
                c.used = true;
            }
            order.paid = true;
            grant(user, l);
            o = AppServer.common(true, "支付成功");
        } else if (payTool.equals("webchat")) {
            long timestamp = System.currentTimeMillis() / 1000;
            payData.addProperty("appid", "YOUR_WECHAT_APP_ID");
            payData.addProperty("partnerid", "1900000109");
            // This prepayid is built here from random hex. In WeChat Pay, the prepayid comes from
            // WeChat's unified order call, and the pay request the app sends on must carry an id
            // that WeChat issued.
            payData.addProperty("prepayid", "wx" + randomHex(14));
            payData.addProperty("packages", "Sign=WXPay");
            payData.addProperty("noncestr", randomHex(16));
            payData.addProperty("timestamp", timestamp);
            // This sign is an MD5 of the order id, amount and timestamp. WeChat Pay expects the
            // app pay parameters (appid, partnerid, prepayid, package, noncestr, timestamp) to be
            // sorted by name and signed together with the merchant key, and it checks the sign
            // against that.
            payData.addProperty("sign", md5(order.orderId + ":" + order.amount + ":" + timestamp).toUpperCase());
            o = AppServer.common(true, "请在微信中完成支付");
        } else {
            // The sign here is an MD5 over the order id alone. Alipay's alipay.trade.app.pay takes
            // an RSA or RSA2 signature over the sorted request parameters, made with the
            // merchant's private key.
            payData.addProperty("meLiAppReqData", "app_id=YOUR_ALIPAY_APP_ID&method=alipay.trade.app.pay&charset=utf-8"
                    + "&biz_content={\"out_trade_no\":\"" + order.orderId + "\",\"total_amount\":\"" + order.amount
                    + "\",\"subject\":\"" + l.name + "\"}&sign=" + md5("alipay" + order.orderId));
            o = AppServer.common(true, "请在支付宝中完成支付");
        }
        orders.add(order);
        JsonObject orderJson = new JsonObject();
        orderJson.addProperty("orderId", order.orderId);
        o.add("order", orderJson);
        if (payData.size() > 0) {
            o.add("payData", payData);
        }
        System.out.println("[server] order " + order.orderId + " " + payTool + " lesson " + l.id + " amount "
                + order.amount + (order.paid ? " paid" : " unpaid"));
        return o;
    }

    // ---- version and helpers ----

    private JsonObject version() {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("version", seed.version.version);
        o.addProperty("forceUpgrate", seed.version.forceUpgrate);
        o.addProperty("downloadUrl", BASE_URL + seed.version.file);
        return o;
    }

    private Lesson lesson(Long id) {
        return find(seed.lessons, l -> l.id.equals(id));
    }

    private Teacher teacher(Long id) {
        return find(seed.teachers, t -> t.id.equals(id));
    }

    private static <T> T find(List<T> list, java.util.function.Predicate<T> test) {
        for (T t : list) {
            if (test.test(t)) {
                return t;
            }
        }
        return null;
    }

    private static Long toLong(String s) {
        try {
            return s == null ? null : Long.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
