// Stand-in for the app's REST API server (see ApiStubServer): its data set, its state and the JSON it sends.
package de.velmevel.plakaat.stub;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The organizers, content types, contents, events, locations and billing platforms of stub-data.json, each
 * content with its reference poster, plus the users, devices, uploads, user contents and notifications that
 * requests create. The *Json methods build the maps in the shape the app's model factories read: a uid on
 * every object, back references on children, dates in epoch milliseconds.
 */
class StubData {

    static final class User {
        final long uid, profileUid, created = System.currentTimeMillis();
        long lastChanged = created;
        String language, mail, phone, firstName, lastName;
        final List<Device> devices = new ArrayList<>();

        User(long uid, long profileUid) {
            this.uid = uid;
            this.profileUid = profileUid;
        }
    }

    static final class Device {
        final long uid, created = System.currentTimeMillis();
        long lastChanged = created;
        final User user;
        final String deviceId;
        String token, deviceToken, deviceTypeStr, deviceVersion, name;

        Device(long uid, User user, String deviceId) {
            this.uid = uid;
            this.user = user;
            this.deviceId = deviceId;
        }
    }

    static final class Image {
        final long uid, created = System.currentTimeMillis();
        long lastChanged = created;
        final String imageUuid;
        String name, stage, recognizeId;
        Long contentUid, timestamp;
        User uploadedUser;
        Double altitude, latitude, longitude, horizontalAccuracy, verticalAccuracy;
        byte[] jpeg;
        long hash;

        Image(long uid, String imageUuid) {
            this.uid = uid;
            this.imageUuid = imageUuid;
        }
    }

    static final class UserContent {
        final long uid, created = System.currentTimeMillis();
        long lastChanged = created;
        final User user;
        final long contentUid;
        String stage = "NORMAL";
        Long bookmarkEventUid;

        UserContent(long uid, User user, long contentUid) {
            this.uid = uid;
            this.user = user;
            this.contentUid = contentUid;
        }
    }

    static final class Notification {
        final long uid, created = System.currentTimeMillis();
        long lastChanged = created;
        final User recipient;
        final String trackableToken;
        String name, contentClass, alertMsg, customMsg, state;
        Long contentUid;
        final List<String> states = new ArrayList<>();

        Notification(long uid, User recipient, String trackableToken) {
            this.uid = uid;
            this.recipient = recipient;
            this.trackableToken = trackableToken;
        }
    }

    final long loaded = System.currentTimeMillis();
    final ObjectMapper json = new ObjectMapper();
    /** Content uid -> the content's JSON without its images and user contents, which depend on the user. */
    final Map<Long, Map<String, Object>> contents = new HashMap<>();
    final Map<Long, Long> eventContent = new HashMap<>();
    final Map<String, Image> images = new LinkedHashMap<>();
    final Map<Long, User> users = new HashMap<>();
    final Map<String, Device> devices = new HashMap<>();
    final List<UserContent> userContents = new ArrayList<>();
    final List<Notification> notifications = new ArrayList<>();
    final Map<String, Object> role = row(null, 1, "name", "USER");
    final Map<String, Object> client = row(null, 1, "name", "default", "stage", "NORMAL");

    @SuppressWarnings("unchecked")
    StubData() throws IOException {
        Map<String, Object> data;
        try (InputStream in = StubData.class.getResourceAsStream("stub-data.json")) {
            data = json.readValue(in, Map.class);
        }
        Map<Long, Map<String, Object>> types = table(data, "contentTypes"), subTypes = table(data, "contentSubTypes"),
                organizers = table(data, "organizers"), locations = table(data, "locations"),
                platforms = table(data, "billingPlatforms");
        for (Map<String, Object> c : (List<Map<String, Object>>) data.get("contents")) {
            long uid = uidOf(c);
            Map<String, Object> content = row(null, uid, "name", c.get("name"), "subTitle", c.get("subTitle"),
                    "website", c.get("website"), "stage", c.get("stage"));
            content.put("contentType", types.get(uidOf(c.get("contentType"))));
            content.put("contentSubType", subTypes.get(uidOf(c.get("contentSubType"))));
            content.put("organizer", organizers.get(uidOf(c.get("organizer"))));
            List<Object> events = new ArrayList<>(), billing = new ArrayList<>();
            for (Map<String, Object> e : (List<Map<String, Object>>) c.get("events")) {
                eventContent.put(uidOf(e), uid);
                events.add(row(null, uidOf(e), "dateStart", millis(e.get("dateStart")), "dateEnd", millis(e.get("dateEnd")),
                        "content", ref(uid), "location", locations.get(uidOf(e.get("location")))));
            }
            for (Map<String, Object> b : (List<Map<String, Object>>) c.get("billingPlatforms")) {
                billing.add(row(null, uidOf(b), "affiliateLink", b.get("affiliateLink"), "content", ref(uid),
                        "billingPlatform", platforms.get(uidOf(b.get("billingPlatform")))));
            }
            content.put("events", events);
            content.put("billingPlatforms", billing);
            contents.put(uid, content);

            Map<String, Object> poster = (Map<String, Object>) c.get("poster");
            Image image = new Image(uidOf(poster), "poster-" + uid);
            try (InputStream in = StubData.class.getResourceAsStream((String) poster.get("file"))) {
                BufferedImage picture = ImageIO.read(in);
                image.jpeg = jpeg(picture, Integer.MAX_VALUE);
                image.hash = averageHash(picture);
            }
            image.name = (String) c.get("name");
            image.stage = "NORMAL";
            image.contentUid = uid;
            images.put(image.imageUuid, image);
        }
    }

    @SuppressWarnings("unchecked")
    private Map<Long, Map<String, Object>> table(Map<String, Object> data, String name) {
        Map<Long, Map<String, Object>> table = new HashMap<>();
        for (Map<String, Object> source : (List<Map<String, Object>>) data.get(name)) {
            table.put(uidOf(source), row(source, uidOf(source)));
        }
        return table;
    }

    /** A copy of source (or a new map) with uid, created and lastChanged of the data set, then the given pairs. */
    private Map<String, Object> row(Map<String, Object> source, long uid, Object... pairs) {
        Map<String, Object> row = base(uid, loaded, loaded);
        if (source != null) {
            row.putAll(source);
        }
        for (int i = 0; i < pairs.length; i += 2) {
            row.put((String) pairs[i], pairs[i + 1]);
        }
        return row;
    }

    private static long uidOf(Object o) {
        return ((Number) (o instanceof Map ? ((Map<?, ?>) o).get("uid") : o)).longValue();
    }

    private static long millis(Object isoDate) {
        return Instant.parse((String) isoDate).toEpochMilli();
    }

    static Map<String, Object> ref(Object uid) {
        return Collections.<String, Object>singletonMap("uid", uid);
    }

    private static Map<String, Object> base(long uid, long created, long lastChanged) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uid", uid);
        m.put("created", created);
        m.put("lastChanged", lastChanged);
        return m;
    }

    UserContent userContent(User user, long contentUid) {
        for (UserContent uc : userContents) {
            if (uc.user == user && uc.contentUid == contentUid) {
                return uc;
            }
        }
        return null;
    }

    // ---- JSON shapes -------------------------------------------------------------------------------------

    Map<String, Object> userJson(User u) {
        Map<String, Object> m = base(u.uid, u.created, u.lastChanged);
        m.put("active", true);
        m.put("admin", false);
        m.put("language", u.language);
        m.put("mail", u.mail);
        m.put("phone", u.phone);
        m.put("password", null);
        m.put("role", role);
        m.put("client", client);
        Map<String, Object> profile = base(u.profileUid, u.created, u.lastChanged);
        profile.put("firstName", u.firstName);
        profile.put("lastName", u.lastName);
        profile.put("descText", null);
        profile.put("user", ref(u.uid));
        m.put("profile", profile);
        List<Object> devices = new ArrayList<>();
        for (Device d : u.devices) {
            Map<String, Object> dm = base(d.uid, d.created, d.lastChanged);
            dm.put("deviceId", d.deviceId);
            dm.put("deviceToken", d.deviceToken);
            dm.put("deviceTypeStr", d.deviceTypeStr);
            dm.put("deviceVersion", d.deviceVersion);
            dm.put("name", d.name);
            dm.put("token", d.token);
            dm.put("user", ref(u.uid));
            devices.add(dm);
        }
        m.put("devices", devices);
        return m;
    }

    /** The content with the reference poster and the user's uploads of it, and the user's own user content. */
    Map<String, Object> contentJson(long contentUid, User user) {
        Map<String, Object> m = new LinkedHashMap<>(contents.get(contentUid));
        List<Object> contentImages = new ArrayList<>();
        for (Image i : images.values()) {
            if (Long.valueOf(contentUid).equals(i.contentUid) && (i.uploadedUser == null || i.uploadedUser == user)) {
                contentImages.add(imageJson(i, false));
            }
        }
        m.put("images", contentImages);
        UserContent uc = userContent(user, contentUid);
        m.put("userContents", uc == null ? Collections.emptyList() : Collections.singletonList(userContentJson(uc, false)));
        return m;
    }

    /** With fullContent the content is nested whole, else as a back reference. */
    Map<String, Object> userContentJson(UserContent uc, boolean fullContent) {
        Map<String, Object> m = base(uc.uid, uc.created, uc.lastChanged);
        m.put("stage", uc.stage);
        m.put("user", ref(uc.user.uid));
        m.put("bookmarkEvent", uc.bookmarkEventUid == null ? null : ref(uc.bookmarkEventUid));
        m.put("content", fullContent ? contentJson(uc.contentUid, uc.user) : ref(uc.contentUid));
        return m;
    }

    Map<String, Object> imageJson(Image i, boolean fullContent) {
        Map<String, Object> m = base(i.uid, i.created, i.lastChanged);
        m.put("imageUuid", i.imageUuid);
        m.put("name", i.name);
        m.put("stage", i.stage);
        m.put("recognizeId", i.recognizeId);
        m.put("timestamp", i.timestamp);
        m.put("altitude", i.altitude);
        m.put("latitude", i.latitude);
        m.put("longitude", i.longitude);
        m.put("horizontalAccuracy", i.horizontalAccuracy);
        m.put("verticalAccuracy", i.verticalAccuracy);
        m.put("uploadedUser", i.uploadedUser == null ? null : ref(i.uploadedUser.uid));
        m.put("content", i.contentUid == null ? null : fullContent ? contentJson(i.contentUid, i.uploadedUser) : ref(i.contentUid));
        return m;
    }

    Map<String, Object> notificationJson(Notification n) {
        Map<String, Object> m = base(n.uid, n.created, n.lastChanged);
        m.put("name", n.name);
        m.put("state", n.state);
        m.put("trackableToken", n.trackableToken);
        m.put("alertMsg", n.alertMsg);
        m.put("customMsg", n.customMsg);
        m.put("contentClass", n.contentClass);
        m.put("contentUid", n.contentUid);
        m.put("recipientUid", n.recipient.uid);
        return m;
    }

    // ---- images ------------------------------------------------------------------------------------------

    /** 64 bits, one for each cell of an 8x8 grid: set where the cell's mean grey is above the mean of all cells. */
    static long averageHash(BufferedImage picture) {
        int w = picture.getWidth(), h = picture.getHeight();
        double[] grey = new double[64];
        int[] count = new int[64];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = picture.getRGB(x, y), cell = y * 8 / h * 8 + x * 8 / w;
                grey[cell] += 0.299 * (rgb >> 16 & 255) + 0.587 * (rgb >> 8 & 255) + 0.114 * (rgb & 255);
                count[cell]++;
            }
        }
        double mean = 0;
        for (int i = 0; i < 64; i++) {
            grey[i] /= count[i];
            mean += grey[i] / 64;
        }
        long hash = 0;
        for (int i = 0; i < 64; i++) {
            if (grey[i] > mean) {
                hash |= 1L << i;
            }
        }
        return hash;
    }

    /** The picture as JPEG, scaled down (nearest pixel) so that its longer side is at most maxSide. */
    static byte[] jpeg(BufferedImage picture, int maxSide) throws IOException {
        int w = picture.getWidth(), h = picture.getHeight();
        double scale = Math.min(1.0, maxSide / (double) Math.max(w, h));
        int sw = Math.max(1, (int) (w * scale)), sh = Math.max(1, (int) (h * scale));
        BufferedImage rgb = new BufferedImage(sw, sh, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < sh; y++) {
            for (int x = 0; x < sw; x++) {
                rgb.setRGB(x, y, picture.getRGB(x * w / sw, y * h / sh));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(rgb, "jpg", out);
        return out.toByteArray();
    }
}
