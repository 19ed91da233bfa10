// Stand-in for the app's REST API server, which can't be had: serves the endpoints under /plakaat/1_1/ in-process.
package de.velmevel.plakaat.stub;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import de.velmevel.plakaat.stub.StubData.Device;
import de.velmevel.plakaat.stub.StubData.Image;
import de.velmevel.plakaat.stub.StubData.Notification;
import de.velmevel.plakaat.stub.StubData.User;
import de.velmevel.plakaat.stub.StubData.UserContent;
import de.velmevel.util.StringHelper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * The app's REST API on 127.0.0.1: users and devices with tokens, poster recognition by an average hash of
 * the uploaded JPEG against each content's reference poster, bookmarks, refresh and notification states.
 * Errors go out as the JSON that the app's ServerException reads. The app reaches it through its base URL
 * setting: {@link #baseUrl()} (ApiConfig adds the prefix /plakaat/1_1/).
 */
public class ApiStubServer {

    static final String PREFIX = "/plakaat/1_1/";
    /** The salt the app's DeviceSessionService hashes the device id with for its login passwort. */
    static final String LOGIN_SALT = "LOGIN_SALT_PLACEHOLDER";
    /** At most this many of the 64 hash bits may differ for an upload to match a reference poster. */
    static final int MAX_HASH_DISTANCE = 10;
    static final String EXCEPTION_PACKAGE = "de.velmevel.iware.service.exception.";
    static final String NOT_FOUND = "NotFoundServiceException", ALREADY_REGISTERED = "UserAlreadyRegisteredServiceException",
            NOT_AUTHORIZED = "NotAuthorizedServiceException", BAD_REQUEST = "ServiceException";
    static final List<String> NOTIFICATION_STATES = Arrays.asList("SENT", "DELIVERED", "READ", "CLICKED", "COMPLAINT");

    /** An answer with an error status and the exception class the app looks for. */
    static final class ApiError extends RuntimeException {
        final int status;
        final String exceptionClass;

        ApiError(int status, String exceptionClass, String message) {
            super(message);
            this.status = status;
            this.exceptionClass = EXCEPTION_PACKAGE + exceptionClass;
        }
    }

    private final HttpServer http;
    private final StubData data = new StubData();
    private long nextUid = 1000;

    private ApiStubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on 127.0.0.1 at the given port, or at a free one for 0. */
    public static ApiStubServer start(int port) throws IOException {
        return new ApiStubServer(port);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The value for the app's base URL setting, e.g. http://127.0.0.1:8080. */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Starts the server alone on the port given (default 8080) and runs until the process is stopped. */
    public static void main(String[] args) throws Exception {
        ApiStubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stand-in at " + server.baseUrl() + PREFIX);
        Thread.currentThread().join();
    }

    // ---- state for tests ---------------------------------------------------------------------------------

    /** The push token that updateProfile stored for the device, or null. */
    public synchronized String deviceToken(String deviceId) {
        Device device = data.devices.get(deviceId);
        return device == null ? null : device.deviceToken;
    }

    /** The event uids that the device's user has bookmarked. */
    public synchronized List<Long> bookmarkedEventUids(String deviceId) {
        List<Long> result = new ArrayList<>();
        Device device = data.devices.get(deviceId);
        for (UserContent uc : data.userContents) {
            if (device != null && uc.user == device.user && uc.bookmarkEventUid != null) {
                result.add(uc.bookmarkEventUid);
            }
        }
        return result;
    }

    /** Every state that updateNotificationState recorded for the notification, in order. */
    public synchronized List<String> notificationStates(String trackableToken) {
        for (Notification n : data.notifications) {
            if (trackableToken.equals(n.trackableToken)) {
                return new ArrayList<>(n.states);
            }
        }
        return Collections.emptyList();
    }

    /**
     * Sends the device's user a message, as the operators do: a notification of the given name (e.g. ShowLink)
     * whose custom message is the given JSON object, trackable or not. Returns its trackable token (or null).
     */
    public synchronized String sendMessage(String deviceId, String name, Map<String, Object> customMsg, boolean trackable)
            throws JsonProcessingException {
        return notify(data.devices.get(deviceId).user, trackable ? UUID.randomUUID().toString() : null, name, null, null,
                null, customMsg).trackableToken;
    }

    /** The notifications made for the device's user, oldest first, as the refresh sends them. */
    @SuppressWarnings("unchecked")
    public synchronized List<Map<String, Object>> notifications(String deviceId) {
        Device device = data.devices.get(deviceId);
        return device == null ? Collections.<Map<String, Object>>emptyList()
                : (List<Map<String, Object>>) refresh(device.user, 0).get("notifications");
    }

    /** The reference poster of the content as JPEG: an upload of it is recognized as that content. */
    public byte[] referenceJpeg(long contentUid) {
        return data.images.get("poster-" + contentUid).jpeg;
    }

    // ---- HTTP --------------------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object result;
        try {
            synchronized (this) {
                result = route(exchange);
            }
        } catch (ApiError e) {
            status = e.status;
            result = error(e);
        } catch (JsonProcessingException e) {
            status = 400;
            result = error(new ApiError(400, BAD_REQUEST, "no JSON body: " + e.getOriginalMessage()));
        } catch (Exception e) {
            status = 500;
            result = error(new ApiError(500, BAD_REQUEST, String.valueOf(e)));
        }
        byte[] out = result instanceof byte[] ? (byte[]) result : data.json.writeValueAsBytes(result);
        exchange.getResponseHeaders().set("Content-Type", result instanceof byte[] ? "image/jpeg" : "application/json");
        exchange.sendResponseHeaders(status, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private static Map<String, Object> error(ApiError e) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("message", e.getMessage());
        body.put("code", e.status);
        body.put("exceptionClass", e.exceptionClass);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("statusCode", String.valueOf(e.status));
        m.put("body", body);
        return m;
    }

    private Object route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        if (!path.startsWith(PREFIX)) {
            throw new ApiError(404, NOT_FOUND, "not found " + path);
        }
        String route = exchange.getRequestMethod() + " " + path.substring(PREFIX.length());
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        required(q, "deviceId");
        required(q, "appv");
        byte[] body = readAll(exchange.getRequestBody());
        switch (route) {
            case "POST user/registerViaDeviceId":
                return register(data.json.readValue(body, Map.class), q);
            case "GET user/login":
                return login(q);
            case "GET user/logout":
                auth(q).token = null;
                return true;
            case "POST user/updateProfile":
                return updateProfile(auth(q), data.json.readValue(body, Map.class));
            case "GET userContent/bookmarkEvent":
                return bookmark(auth(q).user, longParam(q, "eventUid"), true);
            case "GET userContent/deleteBookmarkEvent":
                return bookmark(auth(q).user, longParam(q, "eventUid"), false);
            case "GET userContent/deleteUserContent":
                return deleteUserContent(auth(q).user, longParam(q, "userContentUid"));
            case "GET userContent/getRefreshWithNotifications":
                return refresh(auth(q).user, q.containsKey("since") ? longParam(q, "since") : 0);
            case "GET notification/updateNotificationState":
                return updateNotificationState(auth(q).user, required(q, "tt"), required(q, "state"));
            case "GET image/deleteImage":
                return deleteImage(auth(q).user, longParam(q, "imageUid"));
            case "POST image/recognizeImageViaImage":
                return recognize(auth(q).user, q, body);
            default:
                if (route.startsWith("GET image/get/") && route.endsWith(".jpg")) {
                    auth(q);
                    return imageFile(route.substring("GET image/get/".length(), route.length() - 4), "1".equals(q.get("thumbnail")));
                }
                throw new ApiError(404, NOT_FOUND, "not found " + route);
        }
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            if (!q.containsKey(key)) {
                q.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static String required(Map<?, ?> params, String name) {
        Object value = params.get(name);
        if (value == null || "".equals(value)) {
            throw new ApiError(400, BAD_REQUEST, "missing parameter " + name);
        }
        return value.toString();
    }

    private static long longParam(Map<String, String> q, String name) {
        try {
            return Long.parseLong(required(q, name));
        } catch (NumberFormatException e) {
            throw new ApiError(400, BAD_REQUEST, "not a number: " + name);
        }
    }

    private static Double doubleParam(Map<String, String> q, String name) {
        try {
            return q.containsKey(name) ? Double.valueOf(q.get(name)) : null;
        } catch (NumberFormatException e) {
            throw new ApiError(400, BAD_REQUEST, "not a number: " + name);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---- users -------------------------------------------------------------------------------------------

    /** The device whose token the request carries, for the user named by userid. */
    private Device auth(Map<String, String> q) {
        if (q.get("userid") == null || q.get("token") == null) {
            throw new ApiError(403, NOT_AUTHORIZED, "not logged in");
        }
        User user = data.users.get(longParam(q, "userid"));
        if (user == null) {
            throw new ApiError(404, NOT_FOUND, "not found User " + q.get("userid"));
        }
        for (Device device : user.devices) {
            if (q.get("token").equals(device.token)) {
                return device;
            }
        }
        throw new ApiError(403, NOT_AUTHORIZED, "wrong token for User " + user.uid);
    }

    private Map<String, Object> register(Map<?, ?> body, Map<String, String> q) {
        String deviceId = required(body, "deviceIdRequiredParam");
        if (data.devices.containsKey(deviceId)) {
            throw new ApiError(409, ALREADY_REGISTERED, "already registered Device " + deviceId);
        }
        User user = new User(nextUid++, nextUid++);
        user.language = (String) body.get("language");
        Device device = new Device(nextUid++, user, deviceId);
        device.token = UUID.randomUUID().toString();
        device.deviceTypeStr = q.get("deviceType");
        device.deviceVersion = q.get("systemVersion");
        device.name = q.get("deviceModel");
        user.devices.add(device);
        data.users.put(user.uid, user);
        data.devices.put(deviceId, device);
        return data.userJson(user);
    }

    private Map<String, Object> login(Map<String, String> q) {
        String deviceId = required(q, "emailOrPhoneOrDeviceId");
        Device device = data.devices.get(deviceId);
        if (device == null) {
            throw new ApiError(404, NOT_FOUND, "not found Device " + deviceId);
        }
        if (!StringHelper.sha1Hash(deviceId, LOGIN_SALT).equals(required(q, "passwort"))) {
            throw new ApiError(403, NOT_AUTHORIZED, "wrong passwort for Device " + deviceId);
        }
        if (device.token == null) {
            device.token = UUID.randomUUID().toString();
            device.lastChanged = System.currentTimeMillis();
        }
        return data.userJson(device.user);
    }

    /** Stores each value sent that is not null; the push token goes to the requesting device. */
    private Map<String, Object> updateProfile(Device device, Map<?, ?> body) {
        User u = device.user;
        device.deviceToken = valueOr(body, "deviceToken", device.deviceToken);
        u.firstName = valueOr(body, "firstName", u.firstName);
        u.lastName = valueOr(body, "lastName", u.lastName);
        u.mail = valueOr(body, "mail", u.mail);
        u.phone = valueOr(body, "phone", u.phone);
        u.language = valueOr(body, "language", u.language);
        u.lastChanged = device.lastChanged = System.currentTimeMillis();
        return data.userJson(u);
    }

    private static String valueOr(Map<?, ?> body, String key, String old) {
        return body.get(key) != null ? body.get(key).toString() : old;
    }

    // ---- user contents and notifications -----------------------------------------------------------------

    private UserContent userContentOrNew(User user, long contentUid) {
        UserContent uc = data.userContent(user, contentUid);
        if (uc == null) {
            uc = new UserContent(nextUid++, user, contentUid);
            data.userContents.add(uc);
        }
        uc.lastChanged = System.currentTimeMillis();
        return uc;
    }

    /** Sets (or clears) the event as the bookmarked one of the user's user content of the event's content. */
    private Map<String, Object> bookmark(User user, long eventUid, boolean set) {
        Long contentUid = data.eventContent.get(eventUid);
        if (contentUid == null) {
            throw new ApiError(404, NOT_FOUND, "not found Event " + eventUid);
        }
        if (!set && data.userContent(user, contentUid) == null) {
            throw new ApiError(404, NOT_FOUND, "no UserContent for Event " + eventUid);
        }
        UserContent uc = userContentOrNew(user, contentUid);
        if (set || Long.valueOf(eventUid).equals(uc.bookmarkEventUid)) {
            uc.bookmarkEventUid = set ? eventUid : null;
        }
        return data.userContentJson(uc, true);
    }

    private Map<String, Object> deleteUserContent(User user, long userContentUid) {
        for (UserContent uc : data.userContents) {
            if (uc.uid == userContentUid && uc.user == user) {
                data.userContents.remove(uc);
                uc.stage = "DELETED";
                uc.lastChanged = System.currentTimeMillis();
                return data.userContentJson(uc, true);
            }
        }
        throw new ApiError(404, NOT_FOUND, "no UserContent " + userContentUid);
    }

    /** What changed for the user since the given time (epoch ms). */
    private Map<String, Object> refresh(User user, long since) {
        List<Object> notifications = new ArrayList<>(), images = new ArrayList<>(), userContents = new ArrayList<>();
        for (Notification n : data.notifications) {
            if (n.recipient == user && n.lastChanged >= since) {
                notifications.add(data.notificationJson(n));
            }
        }
        for (Image i : data.images.values()) {
            if (i.uploadedUser == user && i.contentUid == null && i.lastChanged >= since) {
                images.add(data.imageJson(i, true));
            }
        }
        for (UserContent uc : data.userContents) {
            if (uc.user == user && uc.lastChanged >= since) {
                userContents.add(data.userContentJson(uc, true));
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("notifications", notifications);
        m.put("uploadedImagesWithoutContent", images);
        m.put("userContents", userContents);
        return m;
    }

    private boolean updateNotificationState(User user, String trackableToken, String state) {
        if (!NOTIFICATION_STATES.contains(state)) {
            throw new ApiError(400, BAD_REQUEST, "unknown state " + state);
        }
        for (Notification n : data.notifications) {
            if (n.recipient == user && trackableToken.equals(n.trackableToken)) {
                n.state = state;
                n.states.add(state);
                n.lastChanged = System.currentTimeMillis();
                return true;
            }
        }
        throw new ApiError(404, NOT_FOUND, "not found Notification " + trackableToken);
    }

    /** Records a notification (state SENT) for the user, as the refresh hands it on. */
    private Notification notify(User user, String trackableToken, String name, String contentClass, Long contentUid,
                                String alertMsg, Map<String, Object> customMsg) throws JsonProcessingException {
        Notification n = new Notification(nextUid++, user, trackableToken);
        n.name = name;
        n.contentClass = contentClass;
        n.contentUid = contentUid;
        n.alertMsg = alertMsg;
        n.customMsg = data.json.writeValueAsString(customMsg);
        n.state = "SENT";
        n.states.add(n.state);
        data.notifications.add(n);
        return n;
    }

    // ---- images ------------------------------------------------------------------------------------------

    /** Stores the upload and links it to the content whose reference poster it matches, if any. */
    private List<Object> recognize(User user, Map<String, String> q, byte[] body) throws IOException {
        BufferedImage picture = ImageIO.read(new ByteArrayInputStream(body));
        if (picture == null) {
            throw new ApiError(400, BAD_REQUEST, "the body is no image");
        }
        String uuid = q.get("imageUuid");
        Image known = uuid == null ? null : data.images.get(uuid);
        if (uuid == null || known != null && known.uploadedUser != user) {
            uuid = UUID.randomUUID().toString();
        }
        Image image = new Image(nextUid++, uuid);
        image.jpeg = body;
        image.hash = StubData.averageHash(picture);
        image.stage = "USER_UPLOAD";
        image.uploadedUser = user;
        image.altitude = doubleParam(q, "altitude");
        image.latitude = doubleParam(q, "latitude");
        image.longitude = doubleParam(q, "longitude");
        image.horizontalAccuracy = doubleParam(q, "horizontalAccuracy");
        image.verticalAccuracy = doubleParam(q, "verticalAccuracy");
        image.timestamp = q.containsKey("timestamp") ? longParam(q, "timestamp") : null;
        Image poster = null;
        int distance = MAX_HASH_DISTANCE + 1;
        for (Image reference : data.images.values()) {
            if (reference.uploadedUser == null && Long.bitCount(reference.hash ^ image.hash) < distance) {
                poster = reference;
                distance = Long.bitCount(reference.hash ^ image.hash);
            }
        }
        if (poster != null) {
            image.contentUid = poster.contentUid;
            image.name = poster.name;
            image.recognizeId = poster.imageUuid;
            UserContent uc = userContentOrNew(user, poster.contentUid);
            notify(user, UUID.randomUUID().toString(), "ShowUserContent", "UserContent", uc.uid, poster.name,
                    Collections.<String, Object>singletonMap("alertTitle", "Poster recognized"));
        } else {
            notify(user, UUID.randomUUID().toString(), "ShowUserImageUpdate", "Image", image.uid, "We will look at your photo",
                    Collections.<String, Object>singletonMap("alertTitle", "Poster not recognized"));
        }
        data.images.put(uuid, image);
        return Collections.<Object>singletonList(data.imageJson(image, true));
    }

    private Map<String, Object> deleteImage(User user, long imageUid) {
        for (Image image : data.images.values()) {
            if (image.uid == imageUid && image.uploadedUser == user) {
                data.images.remove(image.imageUuid);
                image.stage = "DELETED";
                image.lastChanged = System.currentTimeMillis();
                return data.imageJson(image, false);
            }
        }
        // A content's poster leaves the user's list: the user's scans of it and the user content go.
        for (Image poster : data.images.values()) {
            UserContent uc = poster.uid == imageUid && poster.uploadedUser == null ? data.userContent(user, poster.contentUid) : null;
            if (uc != null) {
                data.userContents.remove(uc);
                Map<String, Object> deleted = null;
                for (Image scan : new ArrayList<>(data.images.values())) {
                    if (scan.uploadedUser == user && poster.contentUid.equals(scan.contentUid)) {
                        data.images.remove(scan.imageUuid);
                        scan.stage = "DELETED";
                        deleted = data.imageJson(scan, false);
                    }
                }
                return deleted != null ? deleted : data.imageJson(poster, false);
            }
        }
        throw new ApiError(404, NOT_FOUND, "not found Image " + imageUid);
    }

    private byte[] imageFile(String imageUuid, boolean thumbnail) throws IOException {
        Image image = data.images.get(imageUuid);
        if (image == null) {
            throw new ApiError(404, NOT_FOUND, "not found Image " + imageUuid);
        }
        return thumbnail ? StubData.jpeg(ImageIO.read(new ByteArrayInputStream(image.jpeg)), 120) : image.jpeg;
    }
}
