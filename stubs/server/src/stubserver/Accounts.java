/*
 * Part of the stub server (stands in for the app's backend): what the account endpoints of the My tab keep
 * (MyApi): the login codes sent to phones, which user a phone is bound to, the feedback users sent, the
 * products each user used, and the customer service (its staff and the files its chat page links to) seeded from stubs/server/data/customer.json.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Accounts {
    /** Seconds a login code stays valid. */
    static final long CODE_TTL = 300;

    private final State state;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Long> codeTimes = new HashMap<>();
    private final Map<String, String> mobiles = new HashMap<>();
    private final List<Feedback> feedbacks = new ArrayList<>();
    private final Map<String, List<Integer>> uses = new HashMap<>();
    private final JsonObject customer;

    Accounts(State state) throws IOException {
        this.state = state;
        customer = state.data("customer.json").getAsJsonObject();
    }

    /** A new six-digit login code for a phone, replacing one sent before. */
    public synchronized String newCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        codeTimes.put(mobile, State.now());
        return code;
    }

    /** The unexpired login code last sent to a phone, else null. */
    public synchronized String code(String mobile) {
        Long time = codeTimes.get(mobile);
        return time != null && State.now() - time < CODE_TTL ? codes.get(mobile) : null;
    }

    /** A code is used once. */
    public synchronized void useCode(String mobile) {
        codes.remove(mobile);
        codeTimes.remove(mobile);
    }

    /** The user a phone is bound to, else null. */
    public synchronized State.User userByMobile(String mobile) {
        String unionid = mobiles.get(mobile);
        return unionid != null ? state.user(unionid) : null;
    }

    public synchronized void bind(State.User user, String mobile) {
        user.binding = new State.Binding();
        user.binding.mobile = mobile;
        mobiles.put(mobile, user.unionid);
    }

    public synchronized void unbind(State.User user) {
        if (user.binding != null) {
            mobiles.remove(user.binding.mobile);
        }
    }

    public synchronized void addFeedback(Feedback feedback) {
        feedbacks.add(feedback);
    }

    public synchronized List<Feedback> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /** A user used a product (a template): it goes to the top of the user's uses. */
    public synchronized void addUse(String unionid, int productId) {
        List<Integer> list = uses.get(unionid);
        if (list == null) {
            list = new ArrayList<>();
            uses.put(unionid, list);
        }
        list.remove(Integer.valueOf(productId));
        list.add(0, productId);
    }

    /** The products a user used, latest first. */
    public synchronized List<Integer> uses(String unionid) {
        List<Integer> list = uses.get(unionid);
        return list != null ? new ArrayList<>(list) : new ArrayList<Integer>();
    }

    /** The customer service staff, each with its status (1 online). */
    public synchronized JsonArray staff() {
        return customer.getAsJsonArray("staff");
    }

    /** The files the customer service chat page links to. */
    public synchronized JsonArray files() {
        return customer.getAsJsonArray("files");
    }

    /** One feedback as a user sent it. */
    public static class Feedback {
        public String unionid;
        public String content;
        public String contact;
        public String appVer;
        public long time;
    }
}
