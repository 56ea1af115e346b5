/*
 * Serves the purchase routes: the constructor registers each path under its HTTP method on the
 * server, and handle then switches on req.path, turning any unmatched path into a 404 ApiError.
 * All changing state is kept per student in the JSON object store.mine(sid, "shop"), which holds
 * the cart, the orders, the leaves and lazily built copies of the coupons and the A-coin log;
 * activation, weekday changes and leave edit the student's own "cards" and "combo" in place. Calls
 * depend on order: acoinCart must fill the cart before cartInfo, couponUse or a cart-based
 * orderPay can use it, and cancelLeave returns the days that setStuLeave took from the combo's
 * leave counters. handle expects req.userId to name a student in store.students. acoinLog and
 * acoin are static and package-visible and take the Store directly, so they work without a
 * ShopArea instance.
 */
package com.tordezo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Part of the stand-in for the app's HTTP API server: purchases, as com.tordezo.http.ApiClient
 * calls them: the price lists (seed "coursePrices", "packages", "makeupCards"), the cart with
 * coupons (seed "coupons", per student), orders, the student's cards (seed student "cards",
 * activated by their number), A-coin records (seed student "acoin_log", then one for each change
 * of A-coins, see acoin), the student's package (seed student "combo": weekdays, leave days left)
 * and leave. Paying makes an unfinished order and answers a charge for the payment SDK's
 * stand-in; nothing here completes a payment, so no package, card or paid course comes of it:
 * the package-only requests are refused for a student with no package.
 */
class ShopArea implements Area {
    private final ApiServer server;
    private final Store store;

    ShopArea(ApiServer server) {
        this.server = server;
        this.store = server.store();
        for (String p : new String[]{"V2/Order/combos", "V1/priceList", "V1/Order/priceList", "V2/ExpensesBuy/priceBizList",
                "V2/ExpensesBuy/combosFilter", "V1/Order/cartInfo", "V2/ExpensesBuy/bizCardInfo", "V1/Coupon", "V2/Order/myOrderList",
                "V1/Cards", "V2/Cards/cardCoupons", "V2/Cards/makeupCards", "V1/Students/acoinRecord", "V1/Students/myCombos",
                "V1/Students/myStuLeave", "V1/Acoin/acoinExplain"}) {
            server.route("GET", p, true, this);
        }
        for (String p : new String[]{"V1/Order/acoinCart", "V2/Order/acoinCart", "V1/Order/orderPay", "V3/Order/orderPay",
                "V2/ExpensesBuy/bizCardPay"}) {
            server.route("POST", p, true, this);
        }
        for (String p : new String[]{"V1/Coupon/couponUse", "V1/Order/payNow", "V1/Cards/cardActive", "V2/Cards/useCardCoupons",
                "V1/Combo/chgComDate", "V1/Students/setStuLeave"}) {
            server.route("PUT", p, true, this);
        }
        for (String p : new String[]{"V1/Acoin/removeCart", "V1/Coupon/removeCartCoupon", "V1/Order/deleteOrder", "V1/Students/cancelLeave"}) {
            server.route("DELETE", p, true, this);
        }
    }

    @Override
    public Object handle(Request req) throws ApiError {
        String sid = req.userId;
        JsonObject me = store.students.get(sid);
        JsonObject combo = me.getAsJsonObject("combo");
        JsonObject shop = store.mine(sid, "shop");
        JsonObject cart = shop.getAsJsonObject("cart");
        JsonArray orders = list(shop, "orders");
        switch (req.path) {
            case "V2/Order/combos":
                return server.withUrls(store.array("coursePrices"));
            case "V1/priceList":
            case "V1/Order/priceList": {
                JsonArray list = new JsonArray();
                for (JsonElement e : store.array("packages")) {
                    if (req.param("catalog", "").equals(Store.str(e.getAsJsonObject(), "catalog"))) {
                        list.add(e);
                    }
                }
                if (req.path.equals("V1/priceList")) {
                    JsonArray outer = new JsonArray();
                    outer.add(list);
                    return outer;
                }
                return list;
            }
            case "V2/ExpensesBuy/priceBizList":
            case "V2/ExpensesBuy/combosFilter": {
                JsonArray prices = new JsonArray();
                for (JsonElement e : store.array("packages")) {
                    JsonObject p = e.getAsJsonObject();
                    if (p.has("course_id")) {
                        JsonObject price = new JsonObject();
                        price.add("id", p.get("id"));
                        price.add("name", p.get("combo_name"));
                        price.add("price", p.get("total_money"));
                        price.add("amount", p.get("total_lsns"));
                        price.addProperty("card_expire", String.valueOf(Store.num(p, "months") * 30));
                        price.addProperty("pic", "");
                        prices.add(price);
                    }
                }
                if (req.path.endsWith("combosFilter")) {
                    return prices;
                }
                JsonArray groups = new JsonArray();
                groups.add(group("1", "Business packages", prices));
                groups.add(group("2", "Make-up cards", store.array("makeupCards")));
                JsonObject data = new JsonObject();
                data.add("data", groups);
                data.add("content", store.array("purchaseInstructions"));
                return server.withUrls(data);
            }
            case "V1/Order/acoinCart":
            case "V2/Order/acoinCart": {
                JsonObject item = product(req.need("combo_id"));
                if (item == null) {
                    throw new ApiError(400, "no such package");
                }
                JsonObject c = new JsonObject();
                c.add("combo_id", item.get("id"));
                c.addProperty("combo_count", Math.max(1, req.intParam("combo_count", 1)));
                c.addProperty("begin_date", req.param("begin_date", ""));
                c.add("coupons", new JsonArray());
                shop.add("cart", c);
                return null;
            }
            case "V1/Acoin/removeCart":
                shop.remove("cart");
                return null;
            case "V1/Order/cartInfo":
            case "V2/ExpensesBuy/bizCardInfo": {
                JsonObject item = cart == null ? null : product(Store.str(cart, "combo_id"));
                if (item == null) {
                    throw new ApiError(400, "the cart is empty");
                }
                int count = Store.num(cart, "combo_count");
                if (req.path.endsWith("bizCardInfo")) {
                    JsonObject d = new JsonObject();
                    d.add("id", item.get("id"));
                    d.addProperty("amount", String.valueOf(count * Math.max(1, Store.num(item, "amount"))));
                    d.addProperty("card_expire", Store.str(item, "card_expire"));
                    d.addProperty("price", String.valueOf(count * price(item)));
                    d.addProperty("card_title", Store.str(item, item.has("name") ? "name" : "combo_name"));
                    return d;
                }
                JsonObject carts = new JsonObject();
                carts.add("id", item.get("id"));
                carts.add("combo_name", item.get("combo_name"));
                carts.addProperty("total_lsns", Store.num(item, "total_lsns") * count);
                carts.addProperty("lsns_per_day", Store.num(item, "lsns_per_day"));
                carts.addProperty("months", Store.num(item, "months") * count);
                carts.add("begin_date", cart.get("begin_date"));
                JsonArray used = new JsonArray();
                int off = 0;
                for (JsonElement id : cart.getAsJsonArray("coupons")) {
                    JsonObject cp = coupon(sid, id.getAsString());
                    JsonObject u = new JsonObject();
                    u.add("id", cp.get("id"));
                    u.addProperty("amount", Store.num(cp, "amount"));
                    used.add(u);
                    off += Store.num(cp, "amount");
                }
                int total = count * price(item);
                JsonObject info = new JsonObject();
                info.addProperty("origin_total_money", total);
                info.addProperty("total_money", Math.max(0, total - off));
                info.addProperty("floor_money", 0);
                info.addProperty("card_num", 0);
                info.addProperty("card_id", "");
                info.addProperty("use_card", 0);
                info.addProperty("total_acoin", Store.num(item, "acoin") * count);
                info.addProperty("acoin_expiry", Store.num(item, "months") * count * 30);
                JsonObject data = new JsonObject();
                data.add("carts", carts);
                data.add("cart_coupon", used);
                data.add("cart_info", info);
                return data;
            }
            case "V1/Coupon":
                return coupons(sid);
            case "V1/Coupon/couponUse": {
                JsonObject cp = coupon(sid, req.need("coupon_id"));
                if (cart == null) {
                    throw new ApiError(400, "the cart is empty");
                }
                if (cp == null || !"0".equals(Store.str(cp, "if_use")) || Store.lng(cp, "deadline") < Store.now()) {
                    throw new ApiError(400, "this coupon can't be used");
                }
                JsonObject item = product(Store.str(cart, "combo_id"));
                if (!"1".equals(Store.str(item, "can_use_coupon")) || cart.getAsJsonArray("coupons").size() > 0) {
                    throw new ApiError(400, "no more coupons can be used for this package");
                }
                cart.getAsJsonArray("coupons").add(cp.get("id"));
                return null;
            }
            case "V1/Coupon/removeCartCoupon":
                if (cart == null || !cart.getAsJsonArray("coupons").remove(new com.google.gson.JsonPrimitive(req.need("coupon_id")))) {
                    throw new ApiError(400, "this coupon is not in the cart");
                }
                return null;
            case "V1/Order/orderPay":
            case "V3/Order/orderPay":
            case "V2/ExpensesBuy/bizCardPay": {
                String id = req.path.startsWith("V2") ? req.need("makeup_card_id") : req.param("combo_id");
                if (id == null) {
                    // the cart, or else the business course package
                    id = cart != null ? Store.str(cart, "combo_id") : null;
                    for (JsonElement e : store.array("packages")) {
                        id = id == null && e.getAsJsonObject().has("course_id") ? Store.str(e.getAsJsonObject(), "id") : id;
                    }
                }
                JsonObject item = product(id);
                if (item == null) {
                    throw new ApiError(400, "no such package");
                }
                boolean inCart = cart != null && id.equals(Store.str(cart, "combo_id"));
                int count = inCart ? Store.num(cart, "combo_count") : 1;
                int off = 0;
                for (JsonElement c : inCart ? cart.getAsJsonArray("coupons") : new JsonArray()) {
                    off += Store.num(coupon(sid, c.getAsString()), "amount");
                }
                JsonObject order = new JsonObject();
                order.addProperty("order_id", String.valueOf(store.newId()));
                order.addProperty("type", item.has("combo_name") ? "1" : "3");
                order.addProperty("title", Store.str(item, item.has("combo_name") ? "combo_name" : "name"));
                order.addProperty("total_money", String.valueOf(Math.max(0, count * price(item) - off)));
                order.addProperty("acoin", String.valueOf(count * Store.num(item, "acoin")));
                order.addProperty("status", UNPAID);
                order.addProperty("c_time", String.valueOf(Store.now()));
                order.addProperty("begin_time", String.valueOf(seconds(req.param("begin_date", ""))));
                orders.add(order);
                return charge(order, req.need("channel"));
            }
            case "V1/Order/payNow": {
                JsonObject order = Store.find(orders, "order_id", req.need("order_id"));
                if (order == null || !UNPAID.equals(Store.str(order, "status"))) {
                    throw new ApiError(400, "no such unfinished order");
                }
                return charge(order, req.need("channel"));
            }
            case "V1/Order/deleteOrder": {
                JsonObject order = Store.find(orders, "order_id", req.need("id"));
                if (order == null) {
                    throw new ApiError(400, "no such order");
                }
                orders.remove(order);
                return null;
            }
            case "V2/Order/myOrderList": {
                java.util.List<JsonElement> all = new java.util.ArrayList<JsonElement>();
                for (JsonElement o : orders) {
                    all.add(0, o);
                }
                return Store.page(all, req.intParam("p", 1), 10);
            }
            case "V1/Cards": {
                JsonArray cards = cards(me, false);
                JsonArray ids = new JsonArray();
                for (JsonElement c : cards) {
                    ids.add(c.getAsJsonObject().get("id"));
                }
                JsonObject data = new JsonObject();
                data.add("card", ids);
                data.add("data", cards);
                return data;
            }
            case "V2/Cards/cardCoupons": {
                JsonArray types = new JsonArray();
                int[] nums = {0, 0, 0};
                for (JsonElement e : coupons(sid)) {
                    nums[0] += "0".equals(Store.str(e.getAsJsonObject(), "if_use")) ? 1 : 0;
                }
                nums[1] = cards(me, false).size();
                nums[2] = cards(me, true).size();
                for (int i = 0; i < 3; i++) {
                    JsonObject t = new JsonObject();
                    t.addProperty("type", i + 1);
                    t.addProperty("num", nums[i]);
                    types.add(t);
                }
                return types;
            }
            case "V2/Cards/makeupCards":
                return cards(me, true);
            case "V1/Cards/cardActive": {
                JsonObject card = me.has("cards") ? Store.find(me.getAsJsonArray("cards"), "id", req.need("card_id")) : null;
                if (card == null || !NOT_ACTIVE.equals(Store.str(card, "status"))) {
                    throw new ApiError(400, "no such card");
                }
                // its days of validity run from today
                card.addProperty("status", "已激活");
                card.addProperty("active", "1");
                card.addProperty("days_ago", 0);
                return null;
            }
            case "V2/Cards/useCardCoupons":
                throw new ApiError(400, "you have no make-up card");
            case "V1/Students/acoinRecord": {
                String month = req.param("year", "") + "-" + String.format("%02d", req.intParam("month", 0));
                JsonArray list = new JsonArray();
                for (JsonElement e : acoinLog(store, sid)) {
                    if (Store.str(e.getAsJsonObject(), "month").equals(month)) {
                        list.add(e);
                    }
                }
                return list;
            }
            case "V1/Students/myCombos": {
                JsonObject data = needCombo(combo).deepCopy();
                data.addProperty("weekdays", weekdays(data.getAsJsonArray("weekdays_num")));
                data.addProperty("weekdays_eu", weekdays(data.getAsJsonArray("weekdays_eu_num")));
                return data;
            }
            case "V1/Combo/chgComDate": {
                needCombo(combo);
                JsonArray days = new JsonArray();
                for (String d : req.list("weekdays")) {
                    if (!d.matches("[1-7]") || days.contains(new com.google.gson.JsonPrimitive(d))) {
                        throw new ApiError(400, "no such weekday: " + d);
                    }
                    days.add(d);
                }
                if (days.size() != Store.num(combo, "days_per_week_eu")) {
                    throw new ApiError(400, "choose " + Store.str(combo, "days_per_week_eu") + " days a week");
                }
                combo.add("weekdays_eu_num", days);
                return null;
            }
            case "V1/Students/setStuLeave": {
                if (combo == null) {
                    throw new ApiError(400, "leave is for students with a class package");
                }
                long from = seconds(req.need("from"));
                long to = seconds(req.need("to"));
                int days = (int) ((to - from) / 86400) + 1;
                List<String> catalogs = req.list("catalog");
                if (from <= Store.now() || days < 1 || catalogs.isEmpty()) {
                    throw new ApiError(400, "leave starts tomorrow at the earliest and ends after it starts");
                }
                for (String c : catalogs) {
                    if (days > Store.num(combo, leaveKey(c))) {
                        throw new ApiError(400, "only " + Store.num(combo, leaveKey(c)) + " days of leave left");
                    }
                }
                for (String c : catalogs) {
                    combo.addProperty(leaveKey(c), Store.num(combo, leaveKey(c)) - days);
                    JsonObject leave = new JsonObject();
                    leave.addProperty("id", String.valueOf(store.newId()));
                    leave.addProperty("catalog", c);
                    leave.addProperty("begin_time", String.valueOf(from));
                    leave.addProperty("end_time", String.valueOf(to));
                    leave.addProperty("days", String.valueOf(days));
                    list(shop, "leaves").add(leave);
                }
                return null;
            }
            case "V1/Students/myStuLeave": {
                JsonArray leaves = new JsonArray();
                for (JsonElement e : list(shop, "leaves")) {
                    JsonObject leave = e.getAsJsonObject().deepCopy();
                    leave.addProperty("effective", Store.lng(leave, "begin_time") > Store.now() ? -1 : 1);
                    leaves.add(leave);
                }
                JsonObject data = new JsonObject();
                data.add("text", store.array("leaveRules"));
                data.add("data", leaves);
                data.addProperty("ph", combo == null ? 0 : Store.num(combo, "leave_ph"));
                data.addProperty("eu", combo == null ? 0 : Store.num(combo, "leave_eu"));
                return data;
            }
            case "V1/Students/cancelLeave": {
                JsonObject leave = Store.find(list(shop, "leaves"), "id", req.need("id"));
                if (leave == null || Store.lng(leave, "begin_time") <= Store.now()) {
                    throw new ApiError(400, leave == null ? "no such leave" : "this leave has begun and can't be cancelled");
                }
                list(shop, "leaves").remove(leave);
                String key = leaveKey(Store.str(leave, "catalog"));
                combo.addProperty(key, Store.num(combo, key) + Store.num(leave, "days"));
                return null;
            }
            case "V1/Acoin/acoinExplain":
                return store.array("purchaseInstructions");
            default:
                throw new ApiError(404, "no such endpoint: " + req.path);
        }
    }

    /** A card's status as the app reads it before activation. */
    private static final String NOT_ACTIVE = "未激活";

    private static JsonObject needCombo(JsonObject combo) throws ApiError {
        if (combo == null) {
            throw new ApiError(400, "you have no class package yet");
        }
        return combo;
    }

    /** The package's key of leave days left for a catalog: 1 the Philippine part, 2 the European. */
    private static String leaveKey(String catalog) {
        return "1".equals(catalog) ? "leave_ph" : "leave_eu";
    }

    private static String weekdays(JsonArray days) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement d : days) {
            sb.append(sb.length() > 0 ? ", " : "").append(WEEKDAYS[Integer.parseInt(d.getAsString()) - 1]);
        }
        return sb.toString();
    }

    private static final String[] WEEKDAYS = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};

    /** The student's discount cards or make-up cards (type 3), with their times in epoch seconds. */
    private static JsonArray cards(JsonObject me, boolean makeup) {
        JsonArray list = new JsonArray();
        for (JsonElement e : me.has("cards") ? me.getAsJsonArray("cards") : new JsonArray()) {
            JsonObject card = e.getAsJsonObject().deepCopy();
            if ("3".equals(Store.str(card, "type")) == makeup) {
                long begin = Store.day(-Store.num(card, "days_ago"));
                card.add("sid", me.get("id"));
                card.addProperty("use_times", "0");
                card.addProperty("begin_time", String.valueOf(begin));
                card.addProperty("end_time", String.valueOf(begin + Store.num(card, "valid_days") * 86400L));
                card.addProperty("create_time", String.valueOf(begin));
                list.add(card);
            }
        }
        return list;
    }

    /** The student's A-coin records, first made from the seed student's "acoin_log" (days_ago, at, type, acoin). */
    static JsonArray acoinLog(Store store, String sid) {
        JsonObject shop = store.mine(sid, "shop");
        if (!shop.has("acoinLog")) {
            JsonObject me = store.students.get(sid);
            JsonArray seed = me.has("acoin_log") ? me.getAsJsonArray("acoin_log") : new JsonArray();
            int left = Store.num(me, "acoin");
            for (JsonElement e : seed) {
                left -= Store.num(e.getAsJsonObject(), "acoin");
            }
            JsonArray log = new JsonArray();
            for (JsonElement e : seed) {
                JsonObject r = e.getAsJsonObject();
                left += Store.num(r, "acoin");
                log.add(record(Store.when(r), Store.num(r, "acoin"), Store.str(r, "type"), left));
            }
            shop.add("acoinLog", log);
        }
        return shop.getAsJsonArray("acoinLog");
    }

    /** Changes the student's A-coins by delta and writes the record that the history reads. */
    static void acoin(Store store, String sid, int delta, String type) {
        JsonArray log = acoinLog(store, sid);
        JsonObject me = store.students.get(sid);
        me.addProperty("acoin", Store.num(me, "acoin") + delta);
        if (delta != 0) {
            log.add(record(Store.now(), delta, type, Store.num(me, "acoin")));
        }
    }

    private static JsonObject record(long time, int delta, String type, int left) {
        java.text.SimpleDateFormat month = new java.text.SimpleDateFormat("yyyy-MM");
        month.setTimeZone(Store.ZONE);
        JsonObject r = new JsonObject();
        r.addProperty("month", month.format(new java.util.Date(time * 1000)));
        r.addProperty("type", type);
        r.addProperty("acoin", String.valueOf(delta));
        r.addProperty("acoin_io_type", delta > 0 ? "1" : "2");
        r.addProperty("acoin_left", String.valueOf(left));
        r.addProperty("create_time", String.valueOf(time));
        return r;
    }

    /** An order's status as the app reads it: "1" is paid (never set here), anything else unpaid. */
    private static final String UNPAID = "2";

    /** A "yyyy-MM-dd" start date (GMT+8) in epoch seconds, as the app shows order times; now if none. */
    private static long seconds(String date) {
        try {
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd");
            f.setTimeZone(Store.ZONE);
            return f.parse(date).getTime() / 1000;
        } catch (java.text.ParseException e) {
            return Store.now();
        }
    }

    private static JsonArray list(JsonObject o, String key) {
        if (!o.has(key)) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    private static JsonObject group(String id, String name, JsonArray prices) {
        JsonObject g = new JsonObject();
        g.addProperty("id", id);
        g.addProperty("type", id);
        g.addProperty("name", name);
        g.add("data", prices);
        return g;
    }

    /** A package or a make-up card by id, or null. */
    private JsonObject product(String id) {
        JsonObject p = Store.find(store.array("packages"), "id", id);
        return p != null ? p : Store.find(store.array("makeupCards"), "id", id);
    }

    private static int price(JsonObject item) {
        return Store.num(item, item.has("total_money") ? "total_money" : "price");
    }

    /** The seed's coupons, each student's own copy, with a deadline in epoch seconds. */
    private JsonArray coupons(String sid) {
        JsonObject shop = store.mine(sid, "shop");
        if (!shop.has("coupons")) {
            JsonArray mine = new JsonArray();
            for (JsonElement e : store.array("coupons")) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                c.addProperty("sid", sid);
                c.addProperty("deadline", String.valueOf(Store.day(Store.num(c, "valid_days"))));
                c.remove("valid_days");
                mine.add(c);
            }
            shop.add("coupons", mine);
        }
        return shop.getAsJsonArray("coupons");
    }

    private JsonObject coupon(String sid, String id) {
        return Store.find(coupons(sid), "id", id);
    }

    /** The charge that the payment SDK's stand-in takes; the order stays unpaid. */
    private static JsonObject charge(JsonObject order, String channel) {
        JsonObject c = new JsonObject();
        c.addProperty("id", "ch_" + Store.str(order, "order_id"));
        c.addProperty("object", "charge");
        c.addProperty("order_no", Store.str(order, "order_id"));
        c.addProperty("amount", Store.num(order, "total_money") * 100);
        c.addProperty("currency", "cny");
        c.addProperty("channel", channel);
        c.addProperty("subject", Store.str(order, "title"));
        c.addProperty("paid", false);
        return c;
    }
}
