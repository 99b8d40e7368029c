// Stand-in for the app's backend (its server can't be had): the endpoints and the data they keep,
// in memory for one run. Each method answers one URL name with the keys the app's screens parse;
// request fields are those DataConstant (and the screens) send. Backend.java does the HTTP part.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class Api {

	static final String SEED = "stubs/gifts.json";
	static final String HOST = "http://www.photoapp.example";
	static final String DEFAULT_PIC = HOST + "/images/default-user.png";

	static final int START_COINS = 10;
	static final int REFERRAL_BONUS = 10;
	static final int RISE_UP_PRICE = 15;
	static final int MAX_PICS = 5;

	static class Pic {
		int id;
		String url;
		String upload; // name under /uploads/, or null for an outside URL (Facebook picture)
	}

	static class User {
		int id;
		String email = "", password = "", fullname = "", gender = "", dob = "", age = "", city = "",
				country = "", status = "", ethnicity = "", languages = "", intrestedIn = "",
				socialId = "", deviceToken = "", referralCode = "";
		Double lat, lon;
		int coins = START_COINS;
		boolean vip, online;
		long riseTime;
		List<Pic> pics = new ArrayList<>();
		// search filter; no filter until the user applies one
		boolean filtered;
		int ageFrom, ageTo, distance, lookingFor = 3, onlineStatus = 3;
	}

	static class Hangout {
		int id, userId;
		String description = "", tagId = "", mediaUrl = "";
		int mediaType;
		long created;
		Set<Integer> likes = new HashSet<>();
		Set<Integer> reportedBy = new HashSet<>();
		List<Comment> comments = new ArrayList<>();
	}

	static class Comment {
		int userId;
		String text;
		long created;
	}

	static class Tag {
		int id, userId;
		String name;
	}

	static class Notice {
		int toId, fromId;
		String text;
		long created;
	}

	static class Gift {
		String id, categoryId, coins, image;
	}

	static class SentGift {
		int id, fromId, toId;
		Gift gift;
		long created;
	}

	// catalogue (seed)
	final Map<String, String> categories = new LinkedHashMap<>();
	final Map<String, Gift> gifts = new LinkedHashMap<>();
	final Map<String, String> giftColors = new HashMap<>();

	// state
	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<Integer, Map<Integer, Long>> likes = new HashMap<>(); // liker -> liked -> time
	final Set<String> blocks = new HashSet<>(); // "a>b": a blocked b
	final Map<Integer, Map<Integer, Long>> visits = new HashMap<>(); // visitor -> visited -> last time
	final Map<Integer, Map<Integer, Long>> chatAdds = new HashMap<>(); // user -> friend -> time
	final List<Notice> notices = new ArrayList<>();
	final List<SentGift> sentGifts = new ArrayList<>();
	final List<Tag> tags = new ArrayList<>();
	final List<Hangout> hangouts = new ArrayList<>();
	final List<String[]> userReports = new ArrayList<>();
	final Set<String> paid = new HashSet<>(); // "userId/item" marked paid by the stand-in-only URL
	final Map<String, byte[]> uploads = new HashMap<>();
	int nextId = 1;
	long lastTime;

	Api() throws IOException {
		JsonObject seed = JsonParser.parseString(
				new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8)).getAsJsonObject();
		for (JsonElement c : seed.getAsJsonArray("categories")) {
			JsonObject category = c.getAsJsonObject();
			String categoryId = category.get("id").getAsString();
			categories.put(categoryId, category.get("name").getAsString());
			for (JsonElement g : category.getAsJsonArray("gifts")) {
				JsonObject o = g.getAsJsonObject();
				Gift gift = new Gift();
				gift.id = o.get("id").getAsString();
				gift.categoryId = categoryId;
				gift.coins = o.get("coins").getAsString();
				gift.image = HOST + "/images/gift-" + gift.id + ".png";
				gifts.put(gift.id, gift);
				giftColors.put("gift-" + gift.id + ".png", o.get("color").getAsString());
			}
		}
	}

	/** Answers one URL name; null when the name is not one of the backend's. */
	JsonObject call(String name, Map<String, String> f, Map<String, Backend.Upload> files) {
		switch (name) {
		case "user-signup": return signUp(f);
		case "user-login": return login(f);
		case "user-social-login": return socialLogin(f);
		case "forget-user-password": return forgotPassword(f);
		case "apply-refferal-code": return applyReferralCode(f);
		case "user-logout": return logout(f);
		case "view-friends-profile": return viewProfile(f);
		case "update-user-profile": return updateProfile(f);
		case "update-user-pics": return updatePics(f, files);
		case "delete-user-pic": return deletePic(f);
		case "near-by-users": return nearBy(f);
		case "user-apply-filter": return applyFilter(f);
		case "like-or-block-user": return likeOrBlock(f);
		case "add-visitor": return addVisitor(f);
		case "visitors-list": return visitorsList(f);
		case "like-list": return likeList(f);
		case "my-friends-list": return friendsList(f);
		case "my-chat-list": return chatList(f);
		case "add-to-chat-list": return addToChatList(f);
		case "notification-list": return notificationList(f);
		case "report-user": return reportUser(f);
		case "getUserCoins": return userCoins(f);
		case "rise-up-request": return riseUpRequest(f);
		case "rise-up-user": return riseUpUser(f);
		case "make-user-vip": return makeUserVip(f);
		case "buy-coins": return buyCoins(f);
		case "gift-store": return giftStore(f);
		case "send-gift": return sendGift(f);
		case "get-tag-list": return tagList(f);
		case "add-new-tag": return addTag(f);
		case "create-hangout": return createHangout(f, files);
		case "show-hangout": return showHangouts(f, null);
		case "show-hangout-by-tag": return showHangouts(f, get(f, "tag_id"));
		case "like-hangout": return likeHangout(f);
		case "report-hangout": return reportHangout(f);
		case "hangout-comment-list": return commentList(f);
		case "comment-hangout": return commentHangout(f);
		case "stub-mark-paid": return markPaid(f);
		default: return null;
		}
	}

	// ---------------------------------------------------------------- accounts

	JsonObject signUp(Map<String, String> f) {
		String email = get(f, "user_email").trim();
		if (email.isEmpty() || get(f, "user_password").isEmpty() || get(f, "user_fullname").trim().isEmpty()) {
			return fail("Please fill in all the details.");
		}
		if (byEmail(email) != null) {
			return fail("An account with this e-mail address already exists.");
		}
		User referrer = null;
		String code = get(f, "referral_code").trim();
		if (!code.isEmpty()) {
			referrer = byReferralCode(code);
			if (referrer == null) {
				return fail("This promo code is not valid.");
			}
		}
		User u = newUser(get(f, "user_fullname").trim());
		u.email = email;
		u.password = get(f, "user_password");
		u.gender = get(f, "user_gender");
		u.dob = get(f, "user_dob");
		u.city = get(f, "user_city");
		u.deviceToken = get(f, "device_token");
		setLocation(u, f);
		if (referrer != null) {
			u.coins += REFERRAL_BONUS;
			referrer.coins += REFERRAL_BONUS;
		}
		return ok("Your account has been created. Please sign in.");
	}

	JsonObject login(Map<String, String> f) {
		User u = byEmail(get(f, "user_email").trim());
		if (u == null) {
			return fail("No account is registered with this e-mail address.");
		}
		if (!u.password.equals(get(f, "user_password"))) {
			return fail("The password is not correct.");
		}
		u.online = true;
		if (!get(f, "device_token").isEmpty()) {
			u.deviceToken = get(f, "device_token");
		}
		setLocation(u, f);
		return account(u, "Signed in.");
	}

	JsonObject socialLogin(Map<String, String> f) {
		String socialId = get(f, "social_id");
		if (socialId.isEmpty()) {
			return fail("The Facebook account could not be read.");
		}
		User u = null;
		for (User x : users.values()) {
			if (x.socialId.equals(socialId)) {
				u = x;
			}
		}
		if (u == null) {
			u = newUser(get(f, "user_fullname"));
			u.socialId = socialId;
			u.email = get(f, "user_email");
			u.gender = get(f, "user_gender");
			if (!get(f, "user_profile_pic").isEmpty()) {
				Pic pic = new Pic();
				pic.id = nextId++;
				pic.url = get(f, "user_profile_pic");
				u.pics.add(pic);
			}
		}
		u.online = true;
		if (!get(f, "device_token").isEmpty()) {
			u.deviceToken = get(f, "device_token");
		}
		setLocation(u, f);
		return account(u, "Signed in with Facebook.");
	}

	JsonObject forgotPassword(Map<String, String> f) {
		String email = get(f, "user_email").trim();
		if (byEmail(email) == null) {
			return fail("No account is registered with this e-mail address.");
		}
		return ok("Instructions to reset your password have been sent to " + email + ".");
	}

	JsonObject applyReferralCode(Map<String, String> f) {
		String code = get(f, "referral_code").trim();
		if (code.isEmpty()) {
			return fail("Please enter a promo code.");
		}
		User referrer = byReferralCode(code);
		if (referrer == null) {
			return fail("This promo code is not valid.");
		}
		JsonObject o = ok("Promo code applied: you get " + REFERRAL_BONUS + " coins when you sign up.");
		o.addProperty("refer_by", referrer.fullname);
		o.addProperty("coins", String.valueOf(REFERRAL_BONUS));
		return o;
	}

	JsonObject logout(Map<String, String> f) {
		User u = user(f, "user_id");
		if (u == null) {
			return fail("User not found.");
		}
		u.online = false;
		return ok("Signed out.");
	}

	// ---------------------------------------------------------------- profile and photos

	JsonObject viewProfile(Map<String, String> f) {
		User viewer = user(f, "current_user_id");
		User u = user(f, "user_id");
		if (u == null) {
			return fail("User not found.");
		}
		JsonObject o = ok("");
		o.addProperty("user_id", str(u.id));
		o.addProperty("user_fullname", u.fullname);
		o.addProperty("user_email", u.email);
		o.addProperty("dob", u.dob);
		o.addProperty("status", u.status);
		o.addProperty("user_age", age(u));
		o.addProperty("user_gender", u.gender);
		o.addProperty("user_city", u.city);
		o.addProperty("user_country", u.country);
		o.addProperty("ethnicity", u.ethnicity);
		o.addProperty("languages", u.languages);
		o.addProperty("intrested_in", u.intrestedIn);
		o.addProperty("miles", viewer == null ? "0" : miles(viewer, u));
		o.addProperty("is_online", flag(u.online));
		o.addProperty("like_status", flag(viewer != null && liked(viewer.id, u.id)));
		o.addProperty("is_mutual", flag(viewer != null && mutual(viewer.id, u.id)));
		o.addProperty("is_vip", flag(viewer != null ? viewer.vip : u.vip));
		o.add("user_profile_pic", pics(u));
		return o;
	}

	JsonObject updateProfile(Map<String, String> f) {
		User u = user(f, "user_id");
		if (u == null) {
			return fail("User not found.");
		}
		if (f.containsKey("user_fullname")) u.fullname = get(f, "user_fullname");
		if (f.containsKey("user_gender")) u.gender = get(f, "user_gender");
		if (f.containsKey("status")) u.status = get(f, "status");
		if (f.containsKey("dob")) u.dob = get(f, "dob");
		if (f.containsKey("user_age")) u.age = get(f, "user_age");
		if (f.containsKey("ethnicity")) u.ethnicity = get(f, "ethnicity");
		if (f.containsKey("languages")) u.languages = get(f, "languages");
		if (f.containsKey("intrested_in")) u.intrestedIn = get(f, "intrested_in");
		if (f.containsKey("user_city")) u.city = get(f, "user_city");
		return ok("Your profile has been updated.");
	}

	JsonObject updatePics(Map<String, String> f, Map<String, Backend.Upload> files) {
		User u = user(f, "user_id");
		if (u == null) {
			return fail("User not found.");
		}
		List<String> names = new ArrayList<>(files.keySet());
		names.sort(Comparator.naturalOrder());
		if (names.isEmpty()) {
			return fail("Please choose a photo.");
		}
		if (u.pics.size() + names.size() > MAX_PICS) {
			return fail("You can keep up to " + MAX_PICS + " photos.");
		}
		for (String name : names) {
			u.pics.add(store(files.get(name)));
		}
		return ok(names.size() == 1 ? "Your photo has been uploaded." : "Your photos have been uploaded.");
	}

	JsonObject deletePic(Map<String, String> f) {
		User u = user(f, "user_id");
		if (u == null) {
			return fail("User not found.");
		}
		String picId = get(f, "pic_id");
		Pic pic = null;
		if (picId.equals("defaultPic")) {
			pic = u.pics.isEmpty() ? null : u.pics.get(0);
		} else {
			for (Pic p : u.pics) {
				if (str(p.id).equals(picId)) {
					pic = p;
				}
			}
		}
		if (pic == null) {
			return fail("This photo was not found.");
		}
		u.pics.remove(pic);
		if (pic.upload != null) {
			uploads.remove(pic.upload);
		}
		return ok("Your photo has been deleted.");
	}

	// ---------------------------------------------------------------- search

	JsonObject nearBy(Map<String, String> f) {
		User me = user(f, "user_id");
		if (me == null) {
			return fail("User not found.");
		}
		setLocation(me, f);
		JsonArray list = new JsonArray();
		for (User u : searchOrder()) {
			if (u == me || blocked(me.id, u.id) || !passesFilter(me, u)) {
				continue;
			}
			JsonObject o = entry(me, u);
			o.add("UserPics", pics(u));
			list.add(o);
		}
		JsonObject o = ok("");
		o.addProperty("is_vip", flag(me.vip));
		o.add("user_list", list);
		return o;
	}

	/** Everyone in search order: the users who rose up, latest first, then the rest by sign-up. */
	List<User> searchOrder() {
		List<User> order = new ArrayList<>(users.values());
		order.sort((a, b) -> a.riseTime != b.riseTime ? Long.compare(b.riseTime, a.riseTime) : Integer.compare(a.id, b.id));
		return order;
	}

	boolean passesFilter(User me, User u) {
		if (!me.filtered) {
			return true;
		}
		Integer age = ageYears(u);
		if (age != null && (age < me.ageFrom || age > me.ageTo)) {
			return false;
		}
		Double d = distance(me, u);
		if (d != null && d > me.distance) {
			return false;
		}
		if (me.lookingFor == 1 && !u.gender.equals("1") || me.lookingFor == 2 && !u.gender.equals("2")) {
			return false;
		}
		return !(me.onlineStatus == 1 && !u.online || me.onlineStatus == 2 && u.online);
	}

	JsonObject applyFilter(Map<String, String> f) {
		User u = user(f, "user_id");
		if (u == null) {
			return fail("User not found.");
		}
		try {
			u.ageFrom = (int) Double.parseDouble(get(f, "age_from"));
			u.ageTo = (int) Double.parseDouble(get(f, "age_to"));
			u.distance = (int) Double.parseDouble(get(f, "distance"));
			u.lookingFor = Integer.parseInt(get(f, "looking_for"));
			u.onlineStatus = Integer.parseInt(get(f, "online_status"));
		} catch (NumberFormatException e) {
			return fail("The filter values are not valid.");
		}
		u.filtered = !get(f, "apply_filter").equals("0");
		return ok("Your filter has been applied.");
	}

	JsonObject riseUpRequest(Map<String, String> f) {
		User u = user(f, "user_id");
		if (u == null) {
			return fail("User not found.");
		}
		JsonObject o = ok("You are at " + position(u) + " place in search result.");
		o.addProperty("require_coins", str(RISE_UP_PRICE));
		o.addProperty("my_position", str(position(u)));
		o.addProperty("myCoins", str(u.coins));
		return o;
	}

	JsonObject riseUpUser(Map<String, String> f) {
		User u = user(f, "user_id");
		if (u == null) {
			return fail("User not found.");
		}
		if (u.coins < RISE_UP_PRICE) {
			return fail("You need " + RISE_UP_PRICE + " coins to rise up in the search.");
		}
		u.coins -= RISE_UP_PRICE;
		u.riseTime = now();
		JsonObject o = ok("You are now at " + position(u) + " place in search result.");
		o.addProperty("my_position", str(position(u)));
		o.addProperty("myCoins", str(u.coins));
		return o;
	}

	int position(User u) {
		return searchOrder().indexOf(u) + 1;
	}

	// ---------------------------------------------------------------- likes, blocks, visits

	JsonObject likeOrBlock(Map<String, String> f) {
		User me = user(f, "user_id");
		User u = user(f, "user_to_id");
		if (me == null || u == null) {
			return fail("User not found.");
		}
		if (me == u) {
			return fail("This is your own profile.");
		}
		if (get(f, "type").equals("2")) {
			blocks.add(me.id + ">" + u.id);
			return ok(u.fullname + " has been blocked.");
		}
		boolean first = !liked(me.id, u.id);
		if (first) {
			likes.computeIfAbsent(me.id, k -> new HashMap<>()).put(u.id, now());
		}
		boolean mutual = mutual(me.id, u.id);
		if (first) {
			notify(u, me, mutual ? me.fullname + " liked you back. It's a match!" : me.fullname + " liked your profile.");
		}
		JsonObject o = ok(mutual ? "It's a match! You and " + u.fullname + " like each other." : "You liked " + u.fullname + ".");
		o.addProperty("isMutual", flag(mutual));
		return o;
	}

	JsonObject addVisitor(Map<String, String> f) {
		User me = user(f, "user_id");
		User u = user(f, "user_to_id");
		if (me == null || u == null) {
			return fail("User not found.");
		}
		if (me != u) {
			Map<Integer, Long> mine = visits.computeIfAbsent(me.id, k -> new HashMap<>());
			if (!mine.containsKey(u.id)) {
				notify(u, me, me.fullname + " visited your profile.");
			}
			mine.put(u.id, now());
		}
		JsonArray list = new JsonArray();
		for (int i = sentGifts.size() - 1; i >= 0; i--) {
			SentGift s = sentGifts.get(i);
			if (s.toId != u.id) {
				continue;
			}
			JsonObject o = new JsonObject();
			o.addProperty("send_gift_id", str(s.id));
			o.addProperty("gift_id", s.gift.id);
			o.addProperty("user_id", str(s.fromId));
			o.addProperty("to_user_id", str(s.toId));
			o.addProperty("coins", s.gift.coins);
			o.addProperty("gift_category_id", s.gift.categoryId);
			o.addProperty("gift_image", s.gift.image);
			o.addProperty("gift_status", "1");
			o.addProperty("created_on", date(s.created));
			o.addProperty("createdOn", date(s.created));
			list.add(o);
		}
		JsonObject o = ok("Visit recorded.");
		o.add("gifts", list);
		return o;
	}

	JsonObject visitorsList(Map<String, String> f) {
		User me = user(f, "user_id");
		if (me == null) {
			return fail("User not found.");
		}
		Map<Integer, Long> times = new HashMap<>();
		if (get(f, "list_type").equals("2")) {
			times.putAll(visits.getOrDefault(me.id, new HashMap<>()));
		} else {
			for (Map.Entry<Integer, Map<Integer, Long>> e : visits.entrySet()) {
				Long t = e.getValue().get(me.id);
				if (t != null) {
					times.put(e.getKey(), t);
				}
			}
		}
		JsonArray list = new JsonArray();
		for (User u : newestFirst(times)) {
			if (!blocked(me.id, u.id)) {
				list.add(entry(me, u));
			}
		}
		JsonObject o = ok("");
		o.addProperty("is_vip", flag(me.vip));
		o.add("user_list", list);
		return o;
	}

	JsonObject likeList(Map<String, String> f) {
		User me = user(f, "user_id");
		if (me == null) {
			return fail("User not found.");
		}
		String type = get(f, "list_type");
		Map<Integer, Long> times = new HashMap<>();
		for (User u : users.values()) {
			Long mine = likes.getOrDefault(me.id, new HashMap<>()).get(u.id);
			Long theirs = likes.getOrDefault(u.id, new HashMap<>()).get(me.id);
			if (type.equals("1") && theirs != null) {
				times.put(u.id, theirs);
			} else if (type.equals("2") && mine != null) {
				times.put(u.id, mine);
			} else if (type.equals("3") && mine != null && theirs != null) {
				times.put(u.id, Math.max(mine, theirs));
			}
		}
		JsonArray list = new JsonArray();
		for (User u : newestFirst(times)) {
			if (!blocked(me.id, u.id)) {
				JsonObject o = entry(me, u);
				o.addProperty("likeTime", date(times.get(u.id)));
				list.add(o);
			}
		}
		JsonObject o = ok("");
		o.addProperty("is_vip", flag(me.vip));
		o.add("user_list", list);
		return o;
	}

	/** Friends are the mutual matches. */
	JsonObject friendsList(Map<String, String> f) {
		User me = user(f, "user_id");
		if (me == null) {
			return fail("User not found.");
		}
		JsonArray list = new JsonArray();
		for (User u : users.values()) {
			if (u != me && mutual(me.id, u.id) && !blocked(me.id, u.id)) {
				JsonObject o = entry(me, u);
				o.add("UserPics", pics(u));
				list.add(o);
			}
		}
		JsonObject o = ok("");
		o.add("user_list", list);
		return o;
	}

	// ---------------------------------------------------------------- chat list and notifications

	/** list_type "1": the mutual matches; "2": those plus the users added to the chat list either way. */
	JsonObject chatList(Map<String, String> f) {
		User me = user(f, "user_id");
		if (me == null) {
			return fail("User not found.");
		}
		boolean all = get(f, "list_type").equals("2");
		JsonArray list = new JsonArray();
		for (User u : users.values()) {
			if (u == me || blocked(me.id, u.id)) {
				continue;
			}
			boolean added = chatAdds.getOrDefault(me.id, new HashMap<>()).containsKey(u.id)
					|| chatAdds.getOrDefault(u.id, new HashMap<>()).containsKey(me.id);
			boolean mutual = mutual(me.id, u.id);
			if (mutual || all && added) {
				JsonObject o = new JsonObject();
				o.addProperty("user_list_id", str(u.id));
				o.addProperty("user_fullname", u.fullname);
				o.addProperty("user_email", u.email);
				o.addProperty("user_profile_pic", profilePic(u));
				o.addProperty("is_online", flag(u.online));
				o.addProperty("is_mutual", flag(mutual));
				list.add(o);
			}
		}
		JsonObject o = ok("");
		o.add("user_list", list);
		return o;
	}

	JsonObject addToChatList(Map<String, String> f) {
		User me = user(f, "user_id");
		User u = user(f, "friend_id");
		if (me == null || u == null) {
			return fail("User not found.");
		}
		chatAdds.computeIfAbsent(me.id, k -> new HashMap<>()).putIfAbsent(u.id, now());
		return ok(u.fullname + " has been added to your chat list.");
	}

	JsonObject notificationList(Map<String, String> f) {
		User me = user(f, "user_id");
		if (me == null) {
			return fail("User not found.");
		}
		JsonArray list = new JsonArray();
		for (int i = notices.size() - 1; i >= 0; i--) {
			Notice n = notices.get(i);
			User u = users.get(n.fromId);
			if (n.toId != me.id || u == null || blocked(me.id, u.id)) {
				continue;
			}
			JsonObject o = entry(me, u);
			o.addProperty("user_country", u.country);
			o.addProperty("noti_txt", n.text);
			o.addProperty("noti_date", date(n.created));
			list.add(o);
		}
		JsonObject o = ok("");
		o.addProperty("is_vip", flag(me.vip));
		o.add("user_list", list);
		return o;
	}

	JsonObject reportUser(Map<String, String> f) {
		User me = user(f, "user_id");
		User u = user(f, "user_to_id");
		if (me == null || u == null) {
			return fail("User not found.");
		}
		if (get(f, "report_reason").trim().isEmpty()) {
			return fail("Please enter a reason.");
		}
		userReports.add(new String[] {str(me.id), str(u.id), get(f, "report_reason")});
		return ok("Thank you. " + u.fullname + " has been reported.");
	}

	// ---------------------------------------------------------------- coins, purchases, gifts

	JsonObject userCoins(Map<String, String> f) {
		User u = user(f, "user_id");
		if (u == null) {
			return fail("User not found.");
		}
		JsonObject o = ok("");
		o.addProperty("coins", u.coins);
		return o;
	}

	JsonObject makeUserVip(Map<String, String> f) {
		User u = user(f, "user_id");
		if (u == null) {
			return fail("User not found.");
		}
		String item = "vip-" + get(f, "plan_type");
		if (!paid.remove(u.id + "/" + item)) {
			return fail("The payment was not made, so the VIP plan was not bought.");
		}
		u.vip = true;
		return ok("You are now a VIP member.");
	}

	JsonObject buyCoins(Map<String, String> f) {
		User u = user(f, "user_id");
		if (u == null) {
			return fail("User not found.");
		}
		String pack = get(f, "coins");
		JsonObject o;
		if (!pack.matches("100|500|1000")) {
			o = fail("This coin pack does not exist.");
		} else if (!paid.remove(u.id + "/coins-" + pack)) {
			o = fail("The payment was not made, so no coins were added.");
		} else {
			u.coins += Integer.parseInt(pack);
			o = ok(pack + " coins have been added to your account.");
		}
		o.addProperty("my_coins", str(u.coins));
		return o;
	}

	/** Stand-in-only: a test marks one purchase paid (item "vip-1".."vip-3" or "coins-100|500|1000"). */
	JsonObject markPaid(Map<String, String> f) {
		User u = user(f, "user_id");
		String item = get(f, "item");
		if (u == null || !item.matches("vip-[123]|coins-(100|500|1000)")) {
			return fail("Unknown user or item.");
		}
		paid.add(u.id + "/" + item);
		return ok("Marked paid: " + item + " for user " + u.id + ".");
	}

	JsonObject giftStore(Map<String, String> f) {
		JsonArray list = new JsonArray();
		for (Map.Entry<String, String> c : categories.entrySet()) {
			JsonArray block = new JsonArray();
			for (Gift g : gifts.values()) {
				if (g.categoryId.equals(c.getKey())) {
					JsonObject o = new JsonObject();
					o.addProperty("gift_id", g.id);
					o.addProperty("gift_image", g.image);
					o.addProperty("coins", g.coins);
					o.addProperty("gift_category_id", g.categoryId);
					o.addProperty("gift_status", "1");
					block.add(o);
				}
			}
			JsonObject o = new JsonObject();
			o.addProperty("gift_category_id", c.getKey());
			o.addProperty("gift_category_name", c.getValue());
			o.add("block", block);
			list.add(o);
		}
		JsonObject o = ok("");
		o.add("gift_list", list);
		return o;
	}

	JsonObject sendGift(Map<String, String> f) {
		User me = user(f, "user_id");
		User u = user(f, "user_to_id");
		Gift gift = gifts.get(get(f, "gift_id"));
		if (me == null || u == null) {
			return fail("User not found.");
		}
		if (gift == null) {
			return fail("This gift does not exist.");
		}
		int price = Integer.parseInt(gift.coins);
		if (me.coins < price) {
			return fail("You need " + price + " coins to send this gift.");
		}
		me.coins -= price;
		SentGift s = new SentGift();
		s.id = nextId++;
		s.fromId = me.id;
		s.toId = u.id;
		s.gift = gift;
		s.created = now();
		sentGifts.add(s);
		notify(u, me, me.fullname + " sent you a gift.");
		JsonObject o = ok("Your gift has been sent to " + u.fullname + ".");
		o.addProperty("my_coins", str(me.coins));
		return o;
	}

	// ---------------------------------------------------------------- tags and hangouts

	JsonObject tagList(Map<String, String> f) {
		JsonArray list = new JsonArray();
		for (Tag t : tags) {
			list.add(tag(t));
		}
		JsonObject o = ok("");
		o.add("tagList", list);
		return o;
	}

	JsonObject addTag(Map<String, String> f) {
		User me = user(f, "user_id");
		String name = get(f, "tag_name").trim().replaceFirst("^#+", "");
		if (me == null) {
			return fail("User not found.");
		}
		if (name.isEmpty()) {
			return fail("Please enter a tag.");
		}
		for (Tag t : tags) {
			if (t.name.equalsIgnoreCase(name)) {
				JsonObject o = ok("This tag already exists.");
				o.addProperty("tag_id", str(t.id));
				return o;
			}
		}
		Tag t = new Tag();
		t.id = nextId++;
		t.userId = me.id;
		t.name = name;
		tags.add(t);
		JsonObject o = ok("The tag #" + name + " has been added.");
		o.addProperty("tag_id", str(t.id));
		return o;
	}

	JsonObject createHangout(Map<String, String> f, Map<String, Backend.Upload> files) {
		User me = user(f, "user_id");
		if (me == null) {
			return fail("User not found.");
		}
		Hangout h = new Hangout();
		h.mediaType = get(f, "media_type").equals("1") ? 1 : 4;
		Backend.Upload media = files.get("media");
		if (h.mediaType == 1 && media == null) {
			return fail("Please choose a photo.");
		}
		if (h.mediaType == 4 && get(f, "hangout_description").trim().isEmpty()) {
			return fail("Please write something to post.");
		}
		h.id = nextId++;
		h.userId = me.id;
		h.description = get(f, "hangout_description");
		h.tagId = tagById(get(f, "tag_id")) == null ? "" : get(f, "tag_id");
		h.mediaUrl = h.mediaType == 1 ? store(media).url : "";
		h.created = now();
		hangouts.add(h);
		return ok("Your hangout has been posted.");
	}

	/** Newest first, without those the user reported; only one tag's when tagId is given. */
	JsonObject showHangouts(Map<String, String> f, String tagId) {
		User me = user(f, "user_id");
		if (me == null) {
			return fail("User not found.");
		}
		JsonArray list = new JsonArray();
		for (int i = hangouts.size() - 1; i >= 0; i--) {
			Hangout h = hangouts.get(i);
			User u = users.get(h.userId);
			if (h.reportedBy.contains(me.id) || tagId != null && !h.tagId.equals(tagId)) {
				continue;
			}
			Tag tag = tagById(h.tagId);
			JsonObject o = new JsonObject();
			o.addProperty("hangout_id", str(h.id));
			o.addProperty("hangout_title", "");
			o.addProperty("hangout_description", h.description);
			o.addProperty("user_to_id", str(u.id));
			o.addProperty("user_fullname", u.fullname);
			o.addProperty("user_city", u.city);
			o.addProperty("user_profile_pic", profilePic(u));
			o.addProperty("hangout_status", "1");
			o.addProperty("media_url", h.mediaUrl);
			o.addProperty("media_type", h.mediaType);
			o.addProperty("check_in", "");
			o.addProperty("hangout_likes", str(h.likes.size()));
			o.addProperty("hangout_comments", str(h.comments.size()));
			o.addProperty("hangout_i_liked", flag(h.likes.contains(me.id)));
			o.addProperty("created_on", date(h.created));
			o.addProperty("created_hangout_time", ago(h.created));
			o.addProperty("tag_id", h.tagId);
			o.addProperty("tag_name", tag == null ? "" : tag.name);
			list.add(o);
		}
		JsonObject o = ok("");
		o.add("hangout_list", list);
		return o;
	}

	JsonObject likeHangout(Map<String, String> f) {
		User me = user(f, "user_id");
		Hangout h = hangout(f);
		if (me == null || h == null) {
			return fail("This hangout was not found.");
		}
		if (!h.likes.add(me.id)) {
			return fail("You already liked this hangout.");
		}
		return ok("You liked this hangout.");
	}

	JsonObject reportHangout(Map<String, String> f) {
		User me = user(f, "user_id");
		Hangout h = hangout(f);
		if (me == null || h == null) {
			return fail("This hangout was not found.");
		}
		h.reportedBy.add(me.id);
		return ok("The hangout has been reported.");
	}

	JsonObject commentList(Map<String, String> f) {
		Hangout h = hangout(f);
		if (h == null) {
			return fail("This hangout was not found.");
		}
		JsonArray list = new JsonArray();
		for (Comment c : h.comments) {
			User u = users.get(c.userId);
			JsonObject o = new JsonObject();
			o.addProperty("user_fullname", u.fullname);
			o.addProperty("user_profile_pic", profilePic(u));
			o.addProperty("comment", c.text);
			o.addProperty("created_on", date(c.created));
			list.add(o);
		}
		JsonObject o = ok("");
		o.add("hangout_comment_list", list);
		return o;
	}

	JsonObject commentHangout(Map<String, String> f) {
		User me = user(f, "user_id");
		Hangout h = hangout(f);
		if (me == null || h == null) {
			return fail("This hangout was not found.");
		}
		if (get(f, "comment").trim().isEmpty()) {
			return fail("Please write a comment.");
		}
		Comment c = new Comment();
		c.userId = me.id;
		c.text = get(f, "comment");
		c.created = now();
		h.comments.add(c);
		return ok("Your comment has been posted.");
	}

	// ---------------------------------------------------------------- helpers

	User newUser(String fullname) {
		User u = new User();
		u.id = nextId++;
		u.fullname = fullname;
		String letters = fullname.toUpperCase(Locale.ROOT).replaceAll("[^A-Z]", "");
		u.referralCode = (letters.length() > 4 ? letters.substring(0, 4) : letters) + u.id;
		users.put(u.id, u);
		return u;
	}

	/** The sign-in reply: the account fields SignIn and Welcome store. */
	JsonObject account(User u, String message) {
		JsonObject o = ok(message);
		o.addProperty("user_id", str(u.id));
		o.addProperty("user_fullname", u.fullname);
		o.addProperty("user_email", u.email);
		o.addProperty("user_age", age(u));
		o.addProperty("user_gender", u.gender);
		o.addProperty("user_city", u.city);
		o.addProperty("user_country", u.country);
		o.addProperty("referral_code", u.referralCode);
		o.addProperty("my_coins", str(u.coins));
		o.addProperty("user_lat", u.lat == null ? "" : u.lat.toString());
		o.addProperty("user_long", u.lon == null ? "" : u.lon.toString());
		o.addProperty("languages", u.languages);
		o.addProperty("is_vip", flag(u.vip));
		o.add("user_profile_pic", pics(u));
		return o;
	}

	/** One user as the lists show them to me. */
	JsonObject entry(User me, User u) {
		JsonObject o = new JsonObject();
		o.addProperty("user_list_id", str(u.id));
		o.addProperty("user_fullname", u.fullname);
		o.addProperty("user_age", age(u));
		o.addProperty("user_city", u.city);
		o.addProperty("status", u.status);
		o.addProperty("miles", miles(me, u));
		o.addProperty("user_profile_pic", profilePic(u));
		o.addProperty("is_online", flag(u.online));
		o.addProperty("is_vip", flag(u.vip));
		o.addProperty("likeStatus", flag(liked(me.id, u.id)));
		o.addProperty("isMutual", flag(mutual(me.id, u.id)));
		return o;
	}

	/** The user's photos, first one "defaultPic"; a placeholder picture when there is none. */
	JsonArray pics(User u) {
		JsonArray list = new JsonArray();
		for (Pic p : u.pics) {
			JsonObject o = new JsonObject();
			o.addProperty("picId", list.size() == 0 ? "defaultPic" : str(p.id));
			o.addProperty("pic_url", p.url);
			list.add(o);
		}
		if (list.size() == 0) {
			JsonObject o = new JsonObject();
			o.addProperty("picId", "defaultPic");
			o.addProperty("pic_url", DEFAULT_PIC);
			list.add(o);
		}
		return list;
	}

	String profilePic(User u) {
		return u.pics.isEmpty() ? DEFAULT_PIC : u.pics.get(0).url;
	}

	Pic store(Backend.Upload upload) {
		Pic pic = new Pic();
		pic.id = nextId++;
		String ext = upload.filename.matches(".*\\.[A-Za-z0-9]{1,5}")
				? upload.filename.substring(upload.filename.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "jpg";
		pic.upload = "p" + pic.id + "." + ext;
		pic.url = HOST + "/uploads/" + pic.upload;
		uploads.put(pic.upload, upload.bytes);
		return pic;
	}

	void notify(User to, User from, String text) {
		Notice n = new Notice();
		n.toId = to.id;
		n.fromId = from.id;
		n.text = text;
		n.created = now();
		notices.add(n);
	}

	boolean liked(int a, int b) {
		return likes.getOrDefault(a, new HashMap<>()).containsKey(b);
	}

	boolean mutual(int a, int b) {
		return liked(a, b) && liked(b, a);
	}

	boolean blocked(int a, int b) {
		return blocks.contains(a + ">" + b) || blocks.contains(b + ">" + a);
	}

	List<User> newestFirst(Map<Integer, Long> times) {
		List<User> list = new ArrayList<>();
		for (Integer id : times.keySet()) {
			list.add(users.get(id));
		}
		list.sort((a, b) -> Long.compare(times.get(b.id), times.get(a.id)));
		return list;
	}

	void setLocation(User u, Map<String, String> f) {
		try {
			double lat = Double.parseDouble(get(f, "user_lat"));
			double lon = Double.parseDouble(get(f, "user_long"));
			u.lat = lat;
			u.lon = lon;
		} catch (NumberFormatException e) {
			// no location sent: the stored one stays
		}
	}

	/** Great-circle distance in miles, or null when either location is unknown. */
	Double distance(User a, User b) {
		if (a.lat == null || b.lat == null) {
			return null;
		}
		double p1 = Math.toRadians(a.lat), p2 = Math.toRadians(b.lat);
		double dp = p2 - p1, dl = Math.toRadians(b.lon - a.lon);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * 3958.8 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	String miles(User a, User b) {
		Double d = distance(a, b);
		return d == null ? "0" : String.format(Locale.US, "%.1f", d);
	}

	Integer ageYears(User u) {
		String[] p = u.dob.trim().split("-");
		if (p.length == 3) {
			try {
				LocalDate dob = LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
				return Period.between(dob, LocalDate.now()).getYears();
			} catch (RuntimeException e) {
				// not a date: fall back to the age sent
			}
		}
		try {
			return Integer.parseInt(u.age.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	String age(User u) {
		Integer age = ageYears(u);
		return age == null ? "" : age.toString();
	}

	User byEmail(String email) {
		for (User u : users.values()) {
			if (!email.isEmpty() && u.email.equalsIgnoreCase(email)) {
				return u;
			}
		}
		return null;
	}

	User byReferralCode(String code) {
		for (User u : users.values()) {
			if (u.referralCode.equalsIgnoreCase(code)) {
				return u;
			}
		}
		return null;
	}

	User user(Map<String, String> f, String field) {
		try {
			return users.get(Integer.parseInt(get(f, field).trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	Hangout hangout(Map<String, String> f) {
		for (Hangout h : hangouts) {
			if (str(h.id).equals(get(f, "hangout_id").trim())) {
				return h;
			}
		}
		return null;
	}

	Tag tagById(String id) {
		for (Tag t : tags) {
			if (str(t.id).equals(id)) {
				return t;
			}
		}
		return null;
	}

	JsonObject tag(Tag t) {
		JsonObject o = new JsonObject();
		o.addProperty("tag_id", str(t.id));
		o.addProperty("tag_name", t.name);
		o.addProperty("tag_status", "1");
		o.addProperty("user_id", str(t.userId));
		return o;
	}

	/** Strictly increasing, so items made in the same millisecond still sort by age. */
	long now() {
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		return lastTime;
	}

	static String date(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
	}

	static String ago(long time) {
		long minutes = (System.currentTimeMillis() - time) / 60000;
		if (minutes < 1) return "just now";
		if (minutes < 60) return minutes + (minutes == 1 ? " minute ago" : " minutes ago");
		if (minutes < 24 * 60) return minutes / 60 + (minutes / 60 == 1 ? " hour ago" : " hours ago");
		return minutes / (24 * 60) + (minutes / (24 * 60) == 1 ? " day ago" : " days ago");
	}

	static String get(Map<String, String> f, String name) {
		String v = f.get(name);
		return v == null ? "" : v;
	}

	static String str(int i) {
		return String.valueOf(i);
	}

	static String flag(boolean b) {
		return b ? "1" : "0";
	}

	static JsonObject ok(String message) {
		JsonObject o = new JsonObject();
		o.addProperty("response", true);
		o.addProperty("message", message);
		return o;
	}

	static JsonObject fail(String message) {
		JsonObject o = new JsonObject();
		o.addProperty("response", false);
		o.addProperty("message", message);
		return o;
	}
}
