// Stand-in for the marketplace backend: its in-memory state and the operations the app calls.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

/** All calls are synchronized on this object; times are epoch millis, shown as UTC "yyyy-MM-dd HH:mm:ss". */
final class State {
    static final class Fail extends RuntimeException {
        final int http, code;

        Fail(int http, int code, String msg) {
            super(msg);
            this.http = http;
            this.code = code;
        }
    }

    static final class Reply {
        int http = 200, code = 200;
        String msg = "Success", coins = "";
        Object result;
    }

    /** Sends a socket event to every client in a room (set by ChatSocket). */
    interface Emitter {
        void toRoom(String room, String event, Object data);
    }

    static final class User {
        String id, name = "", email = "", pass, mobile = "", cc = "", flag = "", location = "", gender = "", age = "",
                image = "", type = "normal", socialId = "", noti = "1", deviceType = "", deviceToken = "";
        boolean emailOk, mobileOk, added;
        int credits;
        long created = now();
    }

    static final class Otp {
        String code, purpose, mobile, cc, flag;
        long expires;
    }

    static final class Item {
        String id, seller, category, name, condition, price, negotiable, description, location, status = "1";
        boolean deleted;
        long added = now();
        List<String> images = new ArrayList<>();
    }

    static final class Conv {
        String id, item, buyer, seller, price = "", rPrice = "", status = "", available = "";
        long created = now(), modified = now();
    }

    static final class Msg {
        String id, conv, s, r, text, type, url, price, accept;
        long at = now();
        boolean read;
    }

    static final class Review {
        String from, to, item, text;
        double rating;
        long at = now();
    }

    static final class Note {
        String user, type, title, message;
        long at = now();
        boolean read;
    }

    static final class Boost {
        String id, item, user, pack, days, coins;
        long start, end;
        int clicks;
    }

    static final class Tx {
        String id, user, coins, item, itemName, pimage, paymentId, amount;
        long at = now();
    }

    static final class Intent {
        String id, secret, user, amount, status = "requires_payment_method";
        boolean used;
    }

    private static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter JOINED = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH).withZone(ZoneOffset.UTC);
    private static final long MIN = 60_000, DAY = 86_400_000;
    private static final Set<String> SIGNUP = new HashSet<>(Arrays.asList("signup", "register", "usersignup"));
    private static final Set<String> PUBLIC = new HashSet<>(Arrays.asList("signup", "signin", "social_user_check", "getcountry", "getstate", "forgotpassword"));
    private static final Set<String> OPTIONAL = new HashSet<>(Arrays.asList("verify_otp", "resend_otp", "reset_password"));
    private static final Set<String> OPS = new HashSet<>(Arrays.asList("signup", "signin", "social_user_check", "verify_otp",
            "resend_otp", "forgotpassword", "reset_password", "change_password", "resend_email", "update_profile", "update_mobile",
            "device_info", "notiOnnOff", "getcountry", "getstate", "getAllcategory", "gethome", "ads_noOfClickView", "getAllproduct",
            "search_product", "recent_search", "product_detail", "additemflagged", "sendquote", "delete_product", "addproduct",
            "edit_product", "wishlist", "getwishlist", "getprofile", "getseller_items", "getreview_list", "addreview", "get_chatlist",
            "get_pruduct_quotelist", "getquote", "acceptquote", "chat_image", "notification_list", "readNotification",
            "deleteNotification", "getboost_list", "send_boost", "getBoostDetails", "transaction_list", "getcredit_list",
            "stripeClientSecret", "get_credit_pay"));

    private final SecureRandom random = new SecureRandom();
    private final File dir;
    private final Consumer<String> log;
    String base = "";
    Emitter emitter = (room, event, data) -> { };

    private final JsonArray countries, categories, creditPacks, boostPacks;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Otp> otps = new HashMap<>();
    private final Map<String, Long> resetUntil = new HashMap<>();
    private final Map<String, String[]> links = new HashMap<>();
    private final Map<String, Item> items = new LinkedHashMap<>();
    private final Map<String, Long> wishes = new LinkedHashMap<>();
    private final Map<String, String> flags = new HashMap<>();
    private final Map<String, LinkedList<String>> searches = new HashMap<>();
    private final List<Conv> convs = new ArrayList<>();
    private final List<Msg> msgs = new ArrayList<>();
    private final List<Review> reviews = new ArrayList<>();
    private final List<Note> notes = new ArrayList<>();
    private final List<Boost> boosts = new ArrayList<>();
    private final List<Tx> txs = new ArrayList<>();
    private final Map<String, Intent> intents = new HashMap<>();
    private final Set<String> chatImages = new HashSet<>();
    private int seq;
    private final long started = now();

    State(File dataFile, File dir, Consumer<String> log) throws IOException {
        this.dir = dir;
        this.log = log;
        JsonObject d = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        countries = d.getAsJsonArray("countries");
        categories = d.getAsJsonArray("categories");
        creditPacks = d.getAsJsonArray("credit_packs");
        boostPacks = d.getAsJsonArray("boost_packs");
    }

    /** Category pictures: one filled circle each, in the colour the data file gives. */
    void drawCategories() throws IOException {
        for (int i = 0; i < categories.size(); i++) {
            int rgb = Integer.parseInt(categories.get(i).getAsJsonObject().get("color").getAsString().substring(1), 16), n = 96;
            BufferedImage img = new BufferedImage(n, n, BufferedImage.TYPE_INT_ARGB);
            for (int y = 0; y < n; y++)
                for (int x = 0; x < n; x++)
                    if ((x - 47.5) * (x - 47.5) + (y - 47.5) * (y - 47.5) <= 44 * 44) img.setRGB(x, y, 0xff000000 | rgb);
            ImageIO.write(img, "png", new File(dir, "category_" + (i + 1) + ".png"));
        }
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static String fmt(long t) {
        return UTC.format(Instant.ofEpochMilli(t));
    }

    private static String daysAgo(long t) {
        return String.valueOf(ChronoUnit.DAYS.between(Instant.ofEpochMilli(t).atZone(ZoneOffset.UTC).toLocalDate(),
                Instant.now().atZone(ZoneOffset.UTC).toLocalDate()));
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Fail fail(String msg) {
        return new Fail(200, 400, msg);
    }

    private static Fail fail202(String msg) {
        return new Fail(202, 400, msg);
    }

    private String next() {
        return String.valueOf(++seq);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String s(Map<String, String> f, String k) {
        String v = f.get(k);
        return v == null ? "" : v.trim();
    }

    private String hash(String salt, String password) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(salt).append(':');
            for (byte x : h) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean checkPass(User u, String password) {
        return u.pass != null && u.pass.equals(hash(u.pass.substring(0, u.pass.indexOf(':')), password));
    }

    private static void checkLength(String password) {
        if (password.length() < 6 || password.length() > 30) throw fail202("Password must be 6 to 30 characters");
    }

    String url(String file) {
        return base + "/marketplace/uploads/" + file;
    }

    // ---------------------------------------------------------------- dispatch

    synchronized Reply call(String method, Map<String, String> f, List<Multipart.Part> files, String token) {
        Reply r = new Reply();
        try {
            if (method == null || method.isEmpty()) throw fail("method missing");
            String op = SIGNUP.contains(method.toLowerCase(Locale.ROOT)) ? "signup" : method;
            if (!OPS.contains(op)) throw fail("Unknown method " + method);
            String uid = s(f, "user_id");
            boolean has = token != null && !token.isEmpty() && !token.equals("null");
            String owner = has ? sessions.get(token) : null;
            if (OPTIONAL.contains(op) ? has && !uid.equals(owner)
                    : !PUBLIC.contains(op) && (owner == null || !owner.equals(uid) || !users.containsKey(uid)))
                throw new Fail(401, 402, "Session expired, please login again");
            r.result = run(op, f, files, token, users.get(uid), r);
        } catch (Fail e) {
            r.http = e.http;
            r.code = e.code;
            r.msg = e.getMessage();
            r.result = null;
        }
        return r;
    }

    private Object run(String op, Map<String, String> f, List<Multipart.Part> files, String token, User me, Reply r) {
        switch (op) {
            case "signup": return signup(f, r);
            case "signin": {
                String name = s(f, "username");
                User u = users.values().stream().filter(x -> x.type.equals("normal") && (x.email.equalsIgnoreCase(name)
                        || x.mobile.equals(name) || (x.cc + x.mobile).equals(name))).findFirst().orElse(null);
                if (name.isEmpty() || u == null || !checkPass(u, s(f, "password"))) throw fail("Invalid email/mobile or password");
                r.msg = "Login successfully";
                return userObj(u, session(u), "", "");
            }
            case "social_user_check": {
                String type = s(f, "account_type"), id = s(f, "social_id");
                User u = users.values().stream().filter(x -> x.type.equals(type) && !id.isEmpty() && x.socialId.equals(id)).findFirst().orElse(null);
                if (u == null) {
                    r.msg = "New User";
                    return null;
                }
                r.msg = "Old User";
                return userObj(u, session(u), "", "");
            }
            case "verify_otp": return verifyOtp(f, token, r);
            case "resend_otp": {
                User u = users.get(s(f, "user_id"));
                Otp o = u == null ? null : otps.get(u.id);
                if (o == null) throw fail("No OTP is pending");
                r.msg = "OTP has been sent to your mobile number";
                return userObj(u, u.id.equals(sessions.get(token)) ? token : "", sendOtp(u, o.purpose, o.mobile, o.cc, o.flag), "");
            }
            case "forgotpassword": return forgot(f, r);
            case "reset_password": {
                User u = users.get(s(f, "user_id"));
                Long until = u == null ? null : resetUntil.get(u.id);
                if (until == null || until < now()) throw fail("Password reset is not allowed, please verify first");
                String p = s(f, "password");
                if (p.length() < 6 || p.length() > 30) throw fail("Password must be 6 to 30 characters");
                u.pass = hash(hex(8), p);
                resetUntil.remove(u.id);
                sessions.values().removeIf(id -> id.equals(u.id));
                r.msg = "Password reset successfully";
                return map("password", "", "confirm_password", "", "user_id", u.id, "auth_token", "");
            }
            case "change_password": {
                if (!checkPass(me, s(f, "old_password"))) throw fail202("Old password is incorrect");
                checkLength(s(f, "new_password"));
                me.pass = hash(hex(8), s(f, "new_password"));
                r.msg = "Password changed successfully";
                return map("password", "", "confirm_password", "", "user_id", me.id, "auth_token", token);
            }
            case "resend_email": {
                if (me.email.isEmpty()) throw fail202("No email address on this account");
                if (me.emailOk) throw fail202("Email is already verified");
                sendVerify(me);
                r.msg = "A verification link has been sent to your email";
                return userObj(me, token, "", "");
            }
            case "update_profile": return updateProfile(f, files, token, me, r);
            case "update_mobile": {
                String mobile = s(f, "mobile_number"), cc = s(f, "country_code");
                if (!mobile.matches("\\d{6,15}")) throw fail("Please enter a valid mobile number");
                if (cc.isEmpty()) throw fail("Please select a country code");
                if (mobileTaken(mobile, me)) throw fail("Your Mobile Number Already Registered");
                String flag = s(f, "flag_countrycode").isEmpty() ? cc : s(f, "flag_countrycode");
                r.msg = "OTP has been sent to your mobile number";
                return userObj(me, token, sendOtp(me, "mobile_change", mobile, cc, flag), "");
            }
            case "device_info": {
                me.deviceType = s(f, "device_type");
                me.deviceToken = s(f, "device_token");
                return map("user_id", me.id);
            }
            case "notiOnnOff": {
                if (!s(f, "noti_set").matches("[01]")) throw fail("noti_set must be 0 or 1");
                me.noti = s(f, "noti_set");
                r.msg = me.noti.equals("1") ? "Notifications on" : "Notifications off";
                return map("user_id", me.id);
            }
            case "getcountry": {
                List<Map<String, Object>> out = new ArrayList<>();
                for (JsonElement e : countries) {
                    JsonObject c = e.getAsJsonObject();
                    out.add(map("country", c.get("country").getAsString(), "country_code", c.get("country_code").getAsString()));
                }
                out.sort(Comparator.comparing(m -> (String) m.get("country")));
                return out;
            }
            case "getstate": {
                List<Map<String, Object>> out = new ArrayList<>();
                for (JsonElement e : countries)
                    if (e.getAsJsonObject().get("country").getAsString().equalsIgnoreCase(s(f, "country")))
                        for (JsonElement st : e.getAsJsonObject().getAsJsonArray("states")) out.add(map("state", st.getAsString()));
                return out;
            }
            case "getAllcategory": return categoryRows();
            case "gethome": return home(f, me);
            case "ads_noOfClickView": {
                Boost b = boosts.stream().filter(x -> x.id.equals(s(f, "ads_id"))).findFirst().orElseThrow(() -> fail("Unknown ad"));
                if (s(f, "type").equals("click")) log.accept("AD " + b.id + " click by " + me.id + ": " + ++b.clicks);
                return null;
            }
            case "getAllproduct": return products(f, me);
            case "search_product": return search(f, me);
            case "recent_search": {
                List<Map<String, Object>> out = new ArrayList<>();
                for (String q : searches.getOrDefault(me.id, new LinkedList<>())) out.add(map("search_text", q));
                return out;
            }
            case "product_detail": return detail(f, me);
            case "additemflagged": {
                Item it = item(f, 202);
                if (it.seller.equals(me.id)) throw fail202("You cannot flag your own item");
                if (flags.containsKey(me.id + "|" + it.id)) throw fail202("You have already flagged this item");
                if (s(f, "reason").isEmpty()) throw fail202("Please choose a reason");
                flags.put(me.id + "|" + it.id, s(f, "reason"));
                r.msg = "Thank you for reporting this item";
                return null;
            }
            case "sendquote": return sendQuote(f, me, r);
            case "delete_product": {
                Item it = items.get(s(f, "item_id"));
                if (it == null || it.deleted) throw new Fail(404, 400, "Item not found");
                if (!it.seller.equals(me.id)) throw new Fail(403, 400, "Only the seller can delete this item");
                it.deleted = true;
                wishes.keySet().removeIf(k -> k.endsWith("|" + it.id));
                for (Boost b : boosts) if (b.item.equals(it.id) && b.end > now()) b.end = now();
                r.msg = "Product deleted successfully";
                return null;
            }
            case "addproduct": return saveItem(f, files, me, null, r);
            case "edit_product": {
                Item it = item(f, 200);
                if (!it.seller.equals(me.id)) throw fail("Only the seller can edit this item");
                return saveItem(f, files, me, it, r);
            }
            case "wishlist": {
                Item it = item(f, 200);
                String key = me.id + "|" + it.id;
                if (s(f, "status").equals("1")) {
                    wishes.putIfAbsent(key, now());
                    r.msg = "Added to wishlist";
                } else {
                    wishes.remove(key);
                    r.msg = "Removed from wishlist";
                }
                return null;
            }
            case "getwishlist": {
                List<Map.Entry<String, Long>> mine = wishes.entrySet().stream().filter(e -> e.getKey().startsWith(me.id + "|"))
                        .sorted((a, b) -> Long.compare(b.getValue(), a.getValue())).collect(Collectors.toList());
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map.Entry<String, Long> e : mine) out.add(row(items.get(e.getKey().substring(me.id.length() + 1)), me.id));
                return out;
            }
            case "getprofile": return profile(me);
            case "getseller_items": return sellerItems(f, me);
            case "getreview_list": {
                List<Map<String, Object>> out = new ArrayList<>();
                for (int i = reviews.size() - 1; i >= 0; i--) {
                    Review v = reviews.get(i);
                    if (!v.to.equals(s(f, "seller_id"))) continue;
                    User w = users.get(v.from);
                    out.add(map("name", w.name, "image", w.image, "profile_image", w.image, "rating", String.valueOf(v.rating),
                            "review", v.text, "description", v.text, "day_ago", daysAgo(v.at), "added_on", fmt(v.at)));
                }
                return out;
            }
            case "addreview": return addReview(f, me, r);
            case "get_chatlist":
                return chatRows(c -> c.buyer.equals(me.id) || c.seller.equals(me.id), me);
            case "get_pruduct_quotelist":
                return chatRows(c -> c.item.equals(s(f, "item_id")) && c.seller.equals(me.id), me);
            case "getquote": {
                if (!me.id.equals(s(f, "buyer_id")) && !me.id.equals(s(f, "seller_id"))) throw fail("Not a party of this chat");
                Conv c = conv(s(f, "item_id"), s(f, "buyer_id"));
                Item it = items.get(s(f, "item_id"));
                return c == null ? map("price", "", "r_price", "", "quote_status", "", "id", "", "is_negotiable", "")
                        : map("price", c.price, "r_price", c.rPrice, "quote_status", c.status, "id", c.id,
                        "is_negotiable", it == null ? "" : it.negotiable);
            }
            case "acceptquote": return acceptQuote(f, me, r);
            case "chat_image": {
                if (files.isEmpty()) throw fail202("Please choose an image");
                String name = store(files.get(0), "chat");
                chatImages.add(url(name));
                return map("chat_image", name, "image_url", url(name));
            }
            case "notification_list": {
                List<Map<String, Object>> out = new ArrayList<>();
                for (int i = notes.size() - 1; i >= 0; i--) {
                    Note n = notes.get(i);
                    if (n.user.equals(me.id))
                        out.add(map("title", n.title, "message", n.message, "added_on", fmt(n.at), "firstchar", n.title.substring(0, 1)));
                }
                return out;
            }
            case "readNotification":
                for (Note n : notes) if (n.user.equals(me.id)) n.read = true;
                return new ArrayList<>();
            case "deleteNotification":
                notes.removeIf(n -> n.user.equals(me.id));
                r.msg = "Notifications deleted";
                return new ArrayList<>();
            case "getboost_list": {
                List<Map<String, Object>> out = new ArrayList<>();
                for (JsonElement e : boostPacks) {
                    JsonObject b = e.getAsJsonObject();
                    out.add(map("bump_id", b.get("bump_id").getAsString(), "bump_name", b.get("bump_name").getAsString(),
                            "bump_days", b.get("bump_days").getAsString(), "bump_coin", b.get("bump_coin").getAsString(),
                            "added_on", fmt(started)));
                }
                return out;
            }
            case "send_boost": return sendBoost(f, me, r);
            case "getBoostDetails": {
                Item it = item(f, 200);
                List<Boost> bs = boosts.stream().filter(b -> b.item.equals(it.id))
                        .sorted((a, b) -> Long.compare(b.start, a.start)).collect(Collectors.toList());
                List<Map<String, Object>> out = new ArrayList<>();
                for (Boost b : bs)
                    out.add(map("item_id", b.item, "bump_start", fmt(b.start), "bump_end", fmt(b.end), "boostpack_name", b.pack,
                            "transaction_coins", b.coins));
                return out;
            }
            case "transaction_list": {
                List<Map<String, Object>> out = new ArrayList<>();
                for (int i = txs.size() - 1; i >= 0; i--) {
                    Tx t = txs.get(i);
                    if (t.user.equals(me.id))
                        out.add(map("transaction_id", t.id, "transaction_coins", t.coins, "item_id", t.item, "item_name", t.itemName,
                                "added_on", fmt(t.at), "buyer_id", t.user, "pimage", t.pimage));
                }
                r.coins = String.valueOf(me.credits);
                return out;
            }
            case "getcredit_list": {
                List<Map<String, Object>> out = new ArrayList<>();
                for (JsonElement e : creditPacks) {
                    JsonObject c = e.getAsJsonObject();
                    out.add(map("credits_id", c.get("credits_id").getAsString(), "no_of_coins", c.get("no_of_coins").getAsString(),
                            "amount", c.get("amount").getAsString(), "status", "1", "added_on", fmt(started)));
                }
                return out;
            }
            case "stripeClientSecret": {
                if (!s(f, "currency").equalsIgnoreCase("sgd") || creditPack("", s(f, "amount")) == null)
                    throw new Fail(400, 400, "No credit pack costs that amount");
                // The intent is made here with random ids in the pi_..._secret_... form and starts
                // as requires_payment_method; no request goes to Stripe, which would create the
                // PaymentIntent itself and issue its id and client secret.
                Intent in = new Intent();
                in.id = "pi_" + hex(12);
                in.secret = in.id + "_secret_" + hex(12);
                in.user = me.id;
                in.amount = s(f, "amount");
                intents.put(in.id, in);
                return map("client_secret", in.secret);
            }
            case "get_credit_pay": {
                Intent in = intents.get(s(f, "payment_id"));
                if (in == null || !in.user.equals(me.id)) throw fail("Unknown payment");
                if (in.used) throw fail("This payment has already been used");
                JsonObject pack = creditPack(s(f, "credits_coins"), s(f, "amount"));
                if (pack == null || !in.amount.equals(s(f, "amount"))) throw fail("Payment does not match a credit pack");
                in.used = true;
                me.credits += pack.get("no_of_coins").getAsInt();
                Tx t = tx(me, pack.get("no_of_coins").getAsString(), null, pack.get("no_of_coins").getAsString() + " coins purchased", "");
                t.paymentId = in.id;
                t.amount = in.amount;
                r.msg = "Payment was done successfully";
                return map("credits_coins", String.valueOf(me.credits));
            }
            default: throw fail("Unknown method " + op);
        }
    }

    // ---------------------------------------------------------------- accounts

    private String session(User u) {
        String t = hex(16);
        sessions.put(t, u.id);
        return t;
    }

    private boolean mobileTaken(String mobile, User except) {
        return users.values().stream().anyMatch(u -> u != except && u.mobile.equals(mobile));
    }

    private static String plus(String cc) {
        return cc.isEmpty() || cc.startsWith("+") ? cc : "+" + cc;
    }

    private String sendOtp(User u, String purpose, String mobile, String cc, String flag) {
        Otp o = new Otp();
        o.code = String.format("%04d", random.nextInt(10000));
        o.purpose = purpose;
        o.mobile = mobile;
        o.cc = cc;
        o.flag = flag;
        o.expires = now() + 10 * MIN;
        otps.put(u.id, o);
        log.accept("OTP " + plus(cc) + " " + mobile + ": " + o.code);
        return o.code;
    }

    private void sendVerify(User u) {
        String t = hex(16);
        links.put(t, new String[]{"verify", u.id, u.email});
        log.accept("EMAIL verify " + u.email + ": " + base + "/verify-email?token=" + t);
    }

    /** E-mail link pages: null = invalid link; "" = show the reset form; else the text to show. */
    synchronized String link(String kind, String token, String password) {
        String[] l = links.get(token);
        User u = l == null || !l[0].equals(kind) ? null : users.get(l[1]);
        if (u == null || !u.email.equalsIgnoreCase(l[2])) return null;
        if (kind.equals("reset") && password == null) return "";
        if (kind.equals("reset") && (password.length() < 6 || password.length() > 30)) return "Password must be 6 to 30 characters.";
        links.remove(token);
        if (kind.equals("verify")) {
            u.emailOk = true;
            return "Your email address has been verified.";
        }
        u.pass = hash(hex(8), password);
        return "Your password has been changed. You can now log in with it.";
    }

    private Map<String, Object> userObj(User u, String token, String otp, String type) {
        return map("user_id", u.id, "name", u.name, "email", u.email, "password", "", "country_code", u.cc,
                "flag_countrycode", u.flag, "mobile_number", u.mobile, "email_verified", u.emailOk ? "1" : "0",
                "mobile_verified", u.mobileOk ? "1" : "0", "auth_token", token, "image", u.image, "currency", "S$", "otp", otp,
                "age", u.age, "gender", u.gender, "type", type, "location", u.location);
    }

    private Object signup(Map<String, String> f, Reply r) {
        String type = s(f, "account_type").isEmpty() ? "normal" : s(f, "account_type").toLowerCase(Locale.ROOT);
        String email = s(f, "email"), mobile = s(f, "mobile_number"), cc = s(f, "country_code"), pass = s(f, "password");
        if (!Arrays.asList("normal", "google", "facebook").contains(type)) throw fail("Unknown account type");
        if (s(f, "name").isEmpty()) throw fail("Please enter your full name");
        if (type.equals("normal") ? !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") : !email.isEmpty() && !email.contains("@"))
            throw fail("Please enter a valid email");
        if (!mobile.matches("\\d{6,15}")) throw fail("Please enter a valid mobile number");
        if (cc.isEmpty()) throw fail("Please select a country code");
        if (type.equals("normal")) {
            if (pass.length() < 6 || pass.length() > 30) throw fail("Password must be 6 to 30 characters");
            if (f.containsKey("confirm_password") && !pass.equals(s(f, "confirm_password"))) throw fail("Passwords do not match");
        } else if (s(f, "social_id").isEmpty()) throw fail("social_id is required");
        if (!email.isEmpty() && users.values().stream().anyMatch(u -> u.email.equalsIgnoreCase(email))) throw fail("Email already exists");
        if (mobileTaken(mobile, null)) throw fail("Your Mobile Number Already Registered");
        if (!type.equals("normal") && users.values().stream().anyMatch(u -> u.type.equals(type) && u.socialId.equals(s(f, "social_id"))))
            throw fail("This account is already registered");
        User u = new User();
        u.id = next();
        u.name = s(f, "name");
        u.email = email;
        u.mobile = mobile;
        u.cc = cc;
        u.flag = s(f, "flag_countrycode").isEmpty() ? cc : s(f, "flag_countrycode");
        u.gender = s(f, "gender");
        u.age = s(f, "age");
        u.location = s(f, "location");
        u.type = type;
        u.socialId = s(f, "social_id");
        u.image = s(f, "image");
        u.deviceType = s(f, "device_type");
        u.deviceToken = s(f, "device_token");
        if (type.equals("normal")) u.pass = hash(hex(8), pass);
        else u.emailOk = !email.isEmpty();
        users.put(u.id, u);
        String otp = sendOtp(u, "signup", mobile, cc, u.flag);
        if (!u.emailOk && !email.isEmpty()) sendVerify(u);
        r.msg = "OTP has been sent to your mobile number";
        Map<String, Object> m = userObj(u, session(u), otp, "");
        m.put("male", "");
        m.put("female", "");
        m.put("confirm_password", "");
        return m;
    }

    private Object verifyOtp(Map<String, String> f, String token, Reply r) {
        User u = users.get(s(f, "user_id"));
        Otp o = u == null ? null : otps.get(u.id);
        if (o == null || o.expires < now() || !o.code.equals(s(f, "otp"))) throw fail("Invalid OTP");
        otps.remove(u.id);
        if (o.purpose.equals("mobile_change")) {
            if (mobileTaken(o.mobile, u)) throw fail("Your Mobile Number Already Registered");
            u.mobile = o.mobile;
            u.cc = o.cc;
            u.flag = o.flag;
        }
        if (o.purpose.equals("reset")) resetUntil.put(u.id, now() + 15 * MIN);
        else u.mobileOk = true;
        r.msg = "OTP verified successfully";
        return userObj(u, token != null && u.id.equals(sessions.get(token)) ? token : session(u), "", "");
    }

    private Object forgot(Map<String, String> f, Reply r) {
        String name = s(f, "username");
        User u = users.values().stream().filter(x -> x.type.equals("normal") && (x.email.equalsIgnoreCase(name)
                || x.mobile.equals(name) || (x.cc + x.mobile).equals(name))).findFirst().orElse(null);
        if (name.isEmpty() || u == null) throw fail("Email does not exist");
        if (name.contains("@")) {
            String t = hex(16);
            links.put(t, new String[]{"reset", u.id, u.email});
            log.accept("EMAIL reset " + u.email + ": " + base + "/reset-password?token=" + t);
            r.msg = "A reset link has been sent to your email";
            return userObj(u, "", "", "email");
        }
        r.msg = "OTP has been sent to your mobile number";
        return userObj(u, session(u), sendOtp(u, "reset", u.mobile, u.cc, u.flag), "mobile");
    }

    private Object updateProfile(Map<String, String> f, List<Multipart.Part> files, String token, User me, Reply r) {
        String email = s(f, "email");
        if (s(f, "name").isEmpty()) throw fail202("Please enter your full name");
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail202("Please enter a valid email");
        if (email.isEmpty() && me.type.equals("normal")) throw fail202("Please enter a valid email");
        if (!email.isEmpty() && users.values().stream().anyMatch(u -> u != me && u.email.equalsIgnoreCase(email)))
            throw fail202("Email already exists");
        String image = files.isEmpty() ? null : url(store(files.get(0), "profile"));
        me.name = s(f, "name");
        if (!email.equalsIgnoreCase(me.email)) {
            me.email = email;
            me.emailOk = false;
            if (!email.isEmpty()) sendVerify(me);
        }
        if (f.containsKey("gender")) me.gender = s(f, "gender").equals("Select your gender") ? "" : s(f, "gender");
        if (f.containsKey("age")) me.age = s(f, "age");
        if (!s(f, "location").isEmpty()) me.location = s(f, "location");
        if (image != null) me.image = image;
        r.msg = "Profile updated successfully";
        return userObj(me, token, "", "");
    }

    // ---------------------------------------------------------------- items

    private Item item(Map<String, String> f, int http) {
        Item it = items.get(s(f, "item_id"));
        if (it == null || it.deleted) throw new Fail(http, 400, "Item is no more available");
        return it;
    }

    private Boost activeBoost(Item it) {
        long t = now();
        return boosts.stream().filter(b -> b.item.equals(it.id) && b.start <= t && t < b.end).findFirst().orElse(null);
    }

    private String cover(Item it) {
        return it.images.isEmpty() ? "" : url(it.images.get(0));
    }

    private double[] rating(String userId) {
        double sum = 0;
        int n = 0;
        for (Review v : reviews) if (v.to.equals(userId)) {
            sum += v.rating;
            n++;
        }
        return new double[]{n == 0 ? 0 : Math.round(sum / n * 10) / 10.0, n};
    }

    private Map<String, Object> row(Item it, String viewer) {
        User s = users.get(it.seller);
        Boost b = activeBoost(it);
        return map("item_id", it.id, "item_name", it.name, "item_category", it.category, "item_condition", it.condition,
                "price", it.price, "pimage", cover(it), "image", cover(it), "status", it.status, "is_negotiable", it.negotiable,
                "description", it.description, "location", it.location, "added_on", fmt(it.added), "day_ago", daysAgo(it.added),
                "wishlist", wishes.containsKey(viewer + "|" + it.id) ? "1" : "0", "user_id", s.id, "name", s.name,
                "seller_image", s.image, "profile_image", s.image, "user_image", s.image, "user_type", s.type,
                "boost_time", b == null ? "" : fmt(b.end), "boost_pack", b == null ? "" : b.pack);
    }

    private static boolean inLocation(Item it, String loc) {
        loc = loc.trim();
        if (loc.isEmpty()) return true;
        String[] want = loc.split(","), have = it.location.split(",");
        if (!want[want.length - 1].trim().equalsIgnoreCase(have[have.length - 1].trim())) return false;
        return want.length < 2 || have.length >= 2 && want[0].trim().equalsIgnoreCase(have[0].trim());
    }

    private static String country(String loc) {
        String[] p = loc.split(",");
        return p.length == 0 ? "" : p[p.length - 1].trim();
    }

    private List<Item> ranked(java.util.function.Predicate<Item> p) {
        return items.values().stream().filter(it -> !it.deleted && it.status.equals("1") && p.test(it))
                .sorted(Comparator.comparing((Item it) -> activeBoost(it) == null).thenComparing(it -> -it.added))
                .collect(Collectors.toList());
    }

    private List<Map<String, Object>> categoryRows() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = 0; i < categories.size(); i++)
            out.add(map("category_name", categories.get(i).getAsJsonObject().get("name").getAsString(),
                    "category_image", url("category_" + (i + 1) + ".png"), "item_condition", ""));
        return out;
    }

    private Object home(Map<String, String> f, User me) {
        String country = country(s(f, "location"));
        List<Item> list = ranked(it -> inLocation(it, country));
        List<Map<String, Object>> ads = new ArrayList<>(), products = new ArrayList<>();
        for (Item it : list) {
            Boost b = activeBoost(it);
            if (b != null) ads.add(map("ads_id", b.id, "ads_image", cover(it), "type", "product", "url", "", "item_id", it.id));
            if (products.size() < 20) products.add(row(it, me.id));
        }
        return map("is_product_added", me.added ? "1" : "0", "chat_message_status", unreadChat(me) ? "1" : "0",
                "unread_noti", notes.stream().anyMatch(n -> n.user.equals(me.id) && !n.read) ? "1" : "0",
                "ads", ads, "category", categoryRows(), "products", products);
    }

    private boolean unreadChat(User me) {
        return msgs.stream().anyMatch(m -> m.r.equals(me.id) && !m.read);
    }

    private static BigDecimal num(String v) {
        try {
            return new BigDecimal(v.trim());
        } catch (Exception e) {
            return null;
        }
    }

    private Object products(Map<String, String> f, User me) {
        String cat = s(f, "category"), cond = s(f, "condition"), loc = s(f, "location");
        // a category name filters by category; other text (a sorted or filtered search) matches as in search_product
        boolean byText = category(cat) == null;
        List<Item> list = ranked(it -> (cat.isEmpty() || it.category.equalsIgnoreCase(cat) || byText && mentions(it, cat))
                && (cond.isEmpty() || it.condition.equalsIgnoreCase(cond)) && inLocation(it, loc));
        BigDecimal max = list.stream().map(it -> num(it.price)).max(Comparator.naturalOrder()).orElse(BigDecimal.ZERO);
        BigDecimal lo = num(s(f, "price_min")), hi = num(s(f, "price_max"));
        list.removeIf(it -> lo != null && num(it.price).compareTo(lo) < 0 || hi != null && num(it.price).compareTo(hi) > 0);
        if (s(f, "price_sort").equals("lth")) list.sort(Comparator.comparing(it -> num(it.price)));
        if (s(f, "price_sort").equals("htl")) list.sort(Comparator.comparing((Item it) -> num(it.price)).reversed());
        return listRows(list, max, me);
    }

    private Object search(Map<String, String> f, User me) {
        String q = s(f, "search_text");
        if (q.isEmpty()) throw fail("Please enter something to search");
        LinkedList<String> recent = searches.computeIfAbsent(me.id, k -> new LinkedList<>());
        recent.removeIf(x -> x.equalsIgnoreCase(q));
        recent.addFirst(q);
        while (recent.size() > 10) recent.removeLast();
        List<Item> list = items.values().stream().filter(it -> !it.deleted && it.status.equals("1") && mentions(it, q))
                .sorted(Comparator.comparing((Item it) -> -it.added)).collect(Collectors.toList());
        return listRows(list, list.stream().map(it -> num(it.price)).max(Comparator.naturalOrder()).orElse(BigDecimal.ZERO), me);
    }

    private static boolean mentions(Item it, String text) {
        return (it.name + "\n" + it.description + "\n" + it.category).toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT));
    }

    private JsonElement category(String name) {
        for (JsonElement e : categories) if (e.getAsJsonObject().get("name").getAsString().equalsIgnoreCase(name)) return e;
        return null;
    }

    private List<Map<String, Object>> listRows(List<Item> list, BigDecimal max, User me) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Item it : list) {
            Map<String, Object> m = row(it, me.id);
            m.put("maxprice", max.toPlainString());
            out.add(m);
        }
        return out;
    }

    private Object detail(Map<String, String> f, User me) {
        Item it = items.get(s(f, "item_id"));
        if (it == null || it.deleted) return null;
        User s = users.get(it.seller);
        double[] rt = rating(s.id);
        Conv c = conv(it.id, me.id);
        List<String> images = new ArrayList<>();
        for (String n : it.images) images.add(url(n));
        return map("images", images, "user_type", s.type, "price", it.price, "wishlist", wishes.containsKey(me.id + "|" + it.id) ? "1" : "0",
                "name", s.name, "location", it.location, "is_negotiable", it.negotiable, "profile_image", s.image,
                "email_verified", s.emailOk ? "1" : "0", "description", it.description, "productadd_ago", daysAgo(it.added),
                "item_category", it.category, "user_joining_date", JOINED.format(Instant.ofEpochMilli(s.created)),
                "count_review", String.valueOf((int) rt[1]), "avr_rating", rt[1] == 0 ? null : rt[0],
                "flagged_status", flags.containsKey(me.id + "|" + it.id) ? "1" : "0", "item_name", it.name,
                "check_boost", activeBoost(it) == null ? "0" : "1", "item_id", it.id, "quote_status", c == null ? "" : c.status,
                "status", it.status, "user_id", s.id, "seller_id", s.id, "buyer_id", me.id, "item_condition", it.condition);
    }

    private static String condition(String c) {
        if (c.equalsIgnoreCase("new")) return "New";
        if (c.equalsIgnoreCase("pre-owned")) return "Pre-Owned";
        throw fail("Please choose the item condition");
    }

    private Object saveItem(Map<String, String> f, List<Multipart.Part> files, User me, Item old, Reply r) {
        String cat = s(f, "item_category");
        JsonElement known = category(cat);
        if (known == null) throw fail("Please select a category");
        if (s(f, "item_name").isEmpty()) throw fail("Please enter the item name");
        BigDecimal price = num(s(f, "price"));
        if (price == null || price.signum() <= 0) throw fail("Please enter a valid price");
        String cond = condition(s(f, "item_condition"));
        List<String> kept = new ArrayList<>();
        if (old != null) for (String n : s(f, "post_images").split(",")) if (old.images.contains(n.trim()) && !kept.contains(n.trim())) kept.add(n.trim());
        if (kept.size() + files.size() == 0) throw fail("Please add at least one image");
        if (kept.size() + files.size() > 5) throw fail("At most 5 images");
        for (Multipart.Part p : files) kept.add(store(p, "item"));
        Item it = old != null ? old : new Item();
        if (old != null) for (String n : old.images) if (!kept.contains(n)) new File(dir, n).delete();
        BigDecimal cv = num(s(f, old == null ? "cover_image" : "post_cover"));
        int coverAt = cv == null ? 0 : cv.intValue();
        if (coverAt > 0 && coverAt < kept.size()) kept.add(0, kept.remove(coverAt));
        it.images = kept;
        it.category = known.getAsJsonObject().get("name").getAsString();
        it.name = s(f, "item_name");
        it.condition = cond;
        it.price = s(f, "price");
        it.negotiable = s(f, "negotiable").equals("1") ? "1" : "0";
        it.description = s(f, "description");
        if (old == null) {
            it.id = next();
            it.seller = me.id;
            it.location = s(f, "location");
            items.put(it.id, it);
            me.added = true;
        }
        r.msg = old == null ? "Item added successfully" : "Item updated successfully";
        return it.id;
    }

    private String store(Multipart.Part p, String kind) {
        byte[] d = p.data;
        if (d.length == 0) throw fail202("Empty file");
        if (d.length > 10 << 20) throw fail202("File is larger than 10 MB");
        String ext = d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P' ? "png" : d.length > 2 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8 ? "jpg"
                : d.length > 11 && d[0] == 'R' && d[8] == 'W' ? "webp" : d.length > 3 && d[0] == 'G' && d[1] == 'I' ? "gif" : null;
        if (ext == null) throw fail202("Only images can be uploaded");
        String name = kind + "_" + next() + "_" + hex(4) + "." + ext;
        try {
            Files.write(new File(dir, name).toPath(), d);
        } catch (IOException e) {
            throw new Fail(500, 400, "Could not store the file");
        }
        return name;
    }

    private Object profile(User me) {
        double[] rt = rating(me.id);
        List<Map<String, Object>> mine = new ArrayList<>();
        items.values().stream().filter(it -> it.seller.equals(me.id) && !it.deleted).sorted(Comparator.comparing((Item it) -> -it.added))
                .forEach(it -> mine.add(row(it, me.id)));
        String e = me.emailOk ? "1" : "0", m = me.mobileOk ? "1" : "0", added = me.added ? "1" : "0";
        return map("is_product_added", added, "email_verified", e, "mobile_verified", m,
                "profile", map("user_id", me.id, "email", me.email, "mobile_number", me.mobile, "location", me.location,
                        "account_type", me.type, "name", me.name, "rating", rt[1] == 0 ? "" : String.valueOf(rt[0]),
                        "credits", String.valueOf(me.credits), "country_code", me.cc, "currency", "S$", "noti_status", me.noti,
                        "image", me.image, "is_product_added", added, "chat_message_status", unreadChat(me) ? "1" : "0",
                        "email_verified", e, "mobile_verified", m),
                "items", mine, "result", new ArrayList<>());
    }

    private Object sellerItems(Map<String, String> f, User me) {
        User s = users.get(s(f, "seller_id"));
        List<Map<String, Object>> list = new ArrayList<>();
        if (s == null)
            return map("email_verified", "", "mobile_verified", "", "profile", map("user_id", "", "email", "", "name", "", "rating", null,
                    "country_code", "", "review_count", "0", "mobile_number", "", "location", "", "flag_countrycode", "", "gender", "",
                    "email_verified", "", "mobile_verified", "", "age", "", "account_type", "", "image", ""), "items", list, "result", list);
        double[] rt = rating(s.id);
        items.values().stream().filter(it -> it.seller.equals(s.id) && !it.deleted).sorted(Comparator.comparing((Item it) -> -it.added))
                .forEach(it -> list.add(row(it, me.id)));
        String e = s.emailOk ? "1" : "0", m = s.mobileOk ? "1" : "0";
        return map("email_verified", e, "mobile_verified", m, "profile", map("user_id", s.id, "email", s.email, "name", s.name,
                "rating", rt[1] == 0 ? null : rt[0], "country_code", s.cc, "review_count", String.valueOf((int) rt[1]),
                "mobile_number", s.mobile, "location", s.location, "flag_countrycode", s.flag, "gender", s.gender,
                "email_verified", e, "mobile_verified", m, "age", s.age, "account_type", s.type, "image", s.image),
                "items", list, "result", new ArrayList<>());
    }

    // ---------------------------------------------------------------- quotes, reviews, notifications

    private Conv conv(String item, String buyer) {
        return convs.stream().filter(c -> c.item.equals(item) && c.buyer.equals(buyer)).findFirst().orElse(null);
    }

    private void note(User to, String type, String title, String message) {
        Note n = new Note();
        n.user = to.id;
        n.type = type;
        n.title = title;
        n.message = message;
        notes.add(n);
        push(to, type, title, message);
    }

    private void push(User to, String type, String title, String body) {
        if (to.noti.equals("1") && !to.deviceToken.isEmpty()) log.accept("PUSH " + to.id + " " + type + ": " + title + " | " + body);
    }

    private void checkOffer(Item it, String priceText) {
        BigDecimal p = num(priceText), list = num(it.price);
        if (p == null || p.signum() <= 0 || p.scale() > 2) throw fail202("Please enter a valid offer");
        if (p.compareTo(list) > 0) throw fail202("The offer cannot be more than the price");
        if (it.negotiable.equals("1") ? p.compareTo(list.multiply(new BigDecimal("0.8"))) < 0 : p.compareTo(list) != 0)
            throw fail202(it.negotiable.equals("1") ? "The offer must be at least 80% of the price" : "This item's price is not negotiable");
    }

    private Msg message(Conv c, String from, String to, String text, String type, String url) {
        Msg m = new Msg();
        m.id = next();
        m.conv = c.id;
        m.s = from;
        m.r = to;
        m.text = text;
        m.type = type;
        m.url = url;
        m.price = c.price;
        m.accept = type.equals("accept_quote") ? "1" : "";
        msgs.add(m);
        c.modified = now();
        return m;
    }

    static String room(Conv c) {
        return "chat:" + c.item + ":" + c.buyer;
    }

    Map<String, Object> msgObj(Msg m, Conv c) {
        return map("id", m.id, "s_id", m.s, "r_id", m.r, "message", m.text, "msg_type", m.type, "image_url", m.url,
                "price", m.price, "accept_quote", m.accept, "date_added", fmt(m.at), "item_id", c.item, "chat_id", c.id);
    }

    private Conv openConv(Item it, String buyer) {
        Conv c = conv(it.id, buyer);
        if (c == null) {
            c = new Conv();
            c.id = next();
            c.item = it.id;
            c.buyer = buyer;
            c.seller = it.seller;
            convs.add(c);
        }
        return c;
    }

    private Object sendQuote(Map<String, String> f, User me, Reply r) {
        Item it = item(f, 202);
        if (!it.status.equals("1")) throw fail202("This item is sold");
        if (it.seller.equals(me.id)) throw fail202("You cannot make an offer on your own item");
        Conv c = conv(it.id, me.id);
        if (c != null && c.status.equals("0")) throw fail202("You have already made an offer on this item");
        checkOffer(it, s(f, "price"));
        c = openConv(it, me.id);
        c.price = s(f, "price");
        c.rPrice = it.price;
        c.status = "0";
        Msg m = message(c, me.id, it.seller, "Offered Amount: S$" + c.price, "quote", "");
        emitter.toRoom(room(c), "receiveMessage", map("result", msgObj(m, c)));
        note(users.get(it.seller), "send_quote", "New offer", me.name + " offered S$" + c.price + " for " + it.name);
        r.msg = "Offer sent successfully";
        return null;
    }

    private Object acceptQuote(Map<String, String> f, User me, Reply r) {
        String qid = s(f, "quote_id"), status = s(f, "quote_status");
        if (!status.equals("1") && !status.equals("2")) throw fail202("quote_status must be 1 or 2");
        Conv c;
        if (qid.isEmpty()) {
            List<Conv> pending = convs.stream().filter(x -> x.item.equals(s(f, "item_id")) && x.seller.equals(me.id)
                    && x.status.equals("0")).collect(Collectors.toList());
            if (pending.size() != 1) throw fail202("Please open this offer from your chat list");
            c = pending.get(0);
        } else c = convs.stream().filter(x -> x.id.equals(qid)).findFirst().orElse(null);
        if (c == null || !c.item.equals(s(f, "item_id")) || !c.seller.equals(me.id)) throw fail202("Offer not found");
        if (!c.status.equals("0")) throw fail202("This offer is no longer pending");
        Item it = items.get(c.item);
        if (it.deleted) throw fail202("Item is no more available");
        c.status = status;
        c.available = s(f, "is_available");
        c.modified = now();
        boolean accept = status.equals("2");
        if (accept && !c.available.equals("1")) it.status = "3";
        note(users.get(c.buyer), accept ? "accept_quote" : "reject_quote", accept ? "Offer accepted" : "Offer declined",
                me.name + (accept ? " accepted" : " declined") + " your offer of S$" + c.price + " for " + it.name);
        r.msg = accept ? "Offer accepted successfully" : "Offer declined";
        return map("price", c.price, "r_price", c.rPrice, "quote_status", c.status, "id", c.id, "is_negotiable", it.negotiable);
    }

    private Object addReview(Map<String, String> f, User me, Reply r) {
        String to = s(f, "seller_id"), item = s(f, "item_id");
        boolean dealt = convs.stream().anyMatch(c -> c.item.equals(item) && c.status.equals("2")
                && (c.buyer.equals(me.id) && c.seller.equals(to) || c.seller.equals(me.id) && c.buyer.equals(to)));
        if (!dealt) throw fail202("You can only review after an accepted offer");
        if (reviews.stream().anyMatch(v -> v.from.equals(me.id) && v.to.equals(to) && v.item.equals(item)))
            throw fail202("You have already reviewed this deal");
        BigDecimal rating = num(s(f, "rating"));
        if (rating == null || rating.doubleValue() < 1 || rating.doubleValue() > 5) throw fail202("Rating must be 1 to 5");
        Review v = new Review();
        v.from = me.id;
        v.to = to;
        v.item = item;
        v.rating = rating.doubleValue();
        v.text = s(f, "review");
        reviews.add(v);
        note(users.get(to), "send_review", "New review", me.name + " rated you " + v.rating);
        r.msg = "Review added successfully";
        return null;
    }

    private Object chatRows(java.util.function.Predicate<Conv> p, User me) {
        List<Map<String, Object>> out = new ArrayList<>();
        convs.stream().filter(p).sorted((a, b) -> Long.compare(b.modified, a.modified)).forEach(c -> {
            Item it = items.get(c.item);
            User b = users.get(c.buyer), s = users.get(c.seller), other = me.id.equals(b.id) ? s : b;
            out.add(map("id", c.id, "quote_id", c.id, "item_id", c.item, "item_name", it.name, "pimage", cover(it),
                    "buyer_id", b.id, "buyer_name", b.name, "buyer_image", b.image, "seller_id", s.id, "seller_name", s.name,
                    "seller_image", s.image, "name", other.name, "location", it.location, "created", fmt(c.created),
                    "modified", fmt(c.modified), "sold_status", it.status.equals("3") ? "1" : "0"));
        });
        return out;
    }

    // ---------------------------------------------------------------- credits and boosts

    private JsonObject creditPack(String coins, String amount) {
        for (JsonElement e : creditPacks) {
            JsonObject c = e.getAsJsonObject();
            if ((coins.isEmpty() || c.get("no_of_coins").getAsString().equals(coins)) && c.get("amount").getAsString().equals(amount)) return c;
        }
        return null;
    }

    private Tx tx(User u, String coins, String item, String name, String pimage) {
        Tx t = new Tx();
        t.id = next();
        t.user = u.id;
        t.coins = coins;
        t.item = item;
        t.itemName = name;
        t.pimage = pimage;
        txs.add(t);
        return t;
    }

    private Object sendBoost(Map<String, String> f, User me, Reply r) {
        Item it = item(f, 200);
        if (!it.seller.equals(me.id) || !it.status.equals("1")) throw fail("Only your active items can be boosted");
        if (activeBoost(it) != null) throw fail("This item is already boosted");
        JsonObject pack = null;
        for (JsonElement e : boostPacks) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("bump_name").getAsString().equalsIgnoreCase(s(f, "boost_name")) || pack == null && b.get("bump_days").getAsString().equals(s(f, "boost_days")))
                pack = b;
        }
        if (pack == null) throw fail("Please choose a boost pack");
        int cost = pack.get("bump_coin").getAsInt(), days = pack.get("bump_days").getAsInt();
        if (me.credits < cost) throw new Fail(200, 201, "Insufficient coins, please buy credits");
        me.credits -= cost;
        Boost b = new Boost();
        b.id = next();
        b.item = it.id;
        b.user = me.id;
        b.pack = pack.get("bump_name").getAsString();
        b.days = String.valueOf(days);
        b.coins = String.valueOf(cost);
        b.start = now();
        b.end = b.start + days * DAY;
        boosts.add(b);
        tx(me, b.coins, it.id, it.name, cover(it));
        note(me, "boost", "Item boosted", it.name + " is boosted for " + days + (days == 1 ? " day" : " days"));
        r.msg = "Item bump Successfully";
        return new ArrayList<>();
    }

    /** POST /api/user/stripeSecret: confirms a payment intent this server issued; null if unknown. */
    synchronized Map<String, Object> confirmIntent(String id) {
        Intent in = intents.get(id);
        if (in == null) return null;
        // Any intent this server issued is set to succeeded at once, with no card or payment
        // method checked, unlike Stripe, where a PaymentIntent reaches succeeded only after it is
        // confirmed with a payment method that is charged.
        in.status = "succeeded";
        return map("clientSecret", in.secret, "status", in.status);
    }

    // ---------------------------------------------------------------- chat (socket)

    /** The conversation's (item, buyer, seller) for sender s and receiver r; throws if they are not its two parties. */
    private String[] parties(String s, String r, String itemId) {
        Item it = items.get(itemId);
        if (it == null || s.equals(r) || !(s.equals(it.seller) ^ r.equals(it.seller))) throw fail("Not a party of this chat");
        String buyer = s.equals(it.seller) ? r : s;
        if (!users.containsKey(buyer)) throw fail("Unknown user");
        return new String[]{it.id, buyer, it.seller};
    }

    private void markRead(Conv c, String reader) {
        if (c != null) for (Msg m : msgs) if (m.conv.equals(c.id) && m.r.equals(reader)) m.read = true;
    }

    /** initChat: returns the room to join. */
    synchronized String chatInit(String s, String r, String itemId) {
        String[] p = parties(s, r, itemId);
        markRead(conv(p[0], p[1]), s);
        return "chat:" + p[0] + ":" + p[1];
    }

    /** getChatList: one page, newest first. */
    synchronized Map<String, Object> chatPage(String s, String r, String itemId, int limit, int offset) {
        String[] p = parties(s, r, itemId);
        Conv c = conv(p[0], p[1]);
        List<Map<String, Object>> out = new ArrayList<>();
        if (c != null) {
            List<Msg> mine = msgs.stream().filter(m -> m.conv.equals(c.id)).collect(Collectors.toList());
            Collections.reverse(mine);
            for (Msg m : mine.subList(Math.min(Math.max(offset, 0), mine.size()), Math.min(Math.max(offset, 0) + Math.max(limit, 0), mine.size())))
                out.add(msgObj(m, c));
            markRead(c, s);
        }
        return map("result", out);
    }

    /** sendMessage / updateQuote: stores the message; returns {room, receiver id, receiveMessage payload}. */
    synchronized Object[] chatSend(Map<String, Object> d, boolean quote) {
        String s = str(d, "s_id"), r = str(d, "r_id"), type = quote ? "quote" : str(d, "msg_type"), text = str(d, "message");
        String[] p = parties(s, r, str(d, "item_id"));
        Item it = items.get(p[0]);
        Conv c = conv(p[0], p[1]);
        if (quote) {
            if (c == null || !c.id.equals(str(d, "chat_id")) || !s.equals(c.buyer)) throw fail("Unknown offer");
            if (it.deleted || !it.status.equals("1")) throw fail("This item is no more available");
            checkOffer(it, str(d, "price"));
            c.price = str(d, "price");
            c.status = "0";
            if (text.isEmpty()) text = "Edited Offer: S$" + c.price;
        } else if (!Arrays.asList("text", "image", "accept_quote", "reject_quote").contains(type)) throw fail("Unknown msg_type");
        else if (type.equals("text") && text.isEmpty()) throw fail("Empty message");
        else if (type.equals("image") && !chatImages.contains(str(d, "image_url"))) throw fail("Unknown image");
        if (c == null) c = openConv(it, p[1]);
        Msg m = message(c, s, r, text, type, type.equals("image") ? str(d, "image_url") : "");
        return new Object[]{room(c), r, map("result", msgObj(m, c))};
    }

    /** Logs the push of a chat message whose receiver is not in the room. */
    synchronized void chatPush(String to, String from, String text) {
        push(users.get(to), "Message", users.get(from).name, text);
    }

    private static String str(Map<String, Object> d, String k) {
        Object v = d.get(k);
        return v == null ? "" : String.valueOf(v).trim();
    }
}
