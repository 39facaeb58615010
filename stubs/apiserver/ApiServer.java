// Stand-in for the app's REST backend (users, translations, translation requests), written from
// the Retrofit interface PhraseMatesService. In memory, listens on 127.0.0.1 only.
//
// The signed-in user is the header "X-User-Id: <user id>". A user's communityRating is the value
// stored from the seed or creation (0) and never changes; a translation's communityRating is the
// number of users who favourited it. A translation request is open while it has no
// destinationPhrase; answering it stores the answer's destination phrase on it.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class ApiServer {

    private static final int PAGE_SIZE = 25;
    private static final Gson GSON = new Gson();

    // JSON shapes, field names as the app's models.
    static class User {
        int id;
        long facebookId;
        String firstName;
        String lastName;
        String nativeLanguage;
        String learningLanguage;
        String description;
        String email;
        int communityRating;
        boolean favorited;
    }

    static class Phrase {
        int id;
        String language;
        String text;
        int author;
    }

    static class Translation {
        int id;
        Phrase sourcePhrase;
        Phrase destinationPhrase;
        int communityRating;
        boolean favorited;
        int author;
        boolean flagged;
    }

    static class TranslationRequest {
        int id;
        Phrase sourcePhrase;
        Phrase destinationPhrase;
        String destinationLanguage;
        int requester;
        int communityRating;
        boolean favorited;
        boolean flagged;
    }

    static class SyncRequest {
        List<Integer> alreadySyncedIds;
        List<Integer> createIds;
        List<Integer> destroyIds;
    }

    static class Seed {
        List<User> users;
        List<Translation> translations;
        List<TranslationRequest> translationRequests;
        Map<String, List<Integer>> favorites;
    }

    private static class Reply {
        final int status;
        final Object body;

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    private static class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final TreeMap<Integer, User> users = new TreeMap<>();
    private final TreeMap<Integer, Translation> translations = new TreeMap<>();
    private final TreeMap<Integer, TranslationRequest> requests = new TreeMap<>();
    private final Map<Integer, Set<Integer>> favoriteTranslations = new HashMap<>();
    private final Map<Integer, Set<Integer>> flaggedTranslations = new HashMap<>();
    private final Map<Integer, Set<Integer>> favoriteUsers = new HashMap<>();
    private int nextUserId = 1;
    private int nextTranslationId = 1;
    private int nextPhraseId = 1;
    private int nextRequestId = 1;
    private HttpServer server;

    public static ApiServer start(int port) {
        ApiServer api = new ApiServer();
        try {
            api.server = HttpServer.create(
                    new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
        }
        api.server.createContext("/", api::handle);
        api.server.start();
        return api;
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void clear() {
        users.clear();
        translations.clear();
        requests.clear();
        favoriteTranslations.clear();
        flaggedTranslations.clear();
        favoriteUsers.clear();
        nextUserId = 1;
        nextTranslationId = 1;
        nextPhraseId = 1;
        nextRequestId = 1;
    }

    /** Adds {"users":[..], "translations":[..], "translationRequests":[..], "favorites":{"<userId>":[ids]}}. */
    public synchronized void load(String json) {
        Seed seed = GSON.fromJson(json, Seed.class);
        List<User> us = seed.users == null ? new ArrayList<>() : seed.users;
        List<Translation> ts = seed.translations == null ? new ArrayList<>() : seed.translations;
        List<TranslationRequest> rs = seed.translationRequests == null
                ? new ArrayList<>() : seed.translationRequests;
        // Given ids are kept, so first move the counters past them, then number the rest.
        for (User u : us) {
            nextUserId = Math.max(nextUserId, u.id + 1);
        }
        for (Translation t : ts) {
            nextTranslationId = Math.max(nextTranslationId, t.id + 1);
            seePhraseId(t.sourcePhrase);
            seePhraseId(t.destinationPhrase);
        }
        for (TranslationRequest r : rs) {
            nextRequestId = Math.max(nextRequestId, r.id + 1);
            seePhraseId(r.sourcePhrase);
            seePhraseId(r.destinationPhrase);
        }
        for (User u : us) {
            u.id = u.id > 0 ? u.id : nextUserId++;
            u.favorited = false;
            users.put(u.id, u);
        }
        for (Translation t : ts) {
            t.id = t.id > 0 ? t.id : nextTranslationId++;
            seedPhrase(t.sourcePhrase, t.author);
            seedPhrase(t.destinationPhrase, t.author);
            translations.put(t.id, t);
        }
        for (TranslationRequest r : rs) {
            r.id = r.id > 0 ? r.id : nextRequestId++;
            seedPhrase(r.sourcePhrase, r.requester);
            seedPhrase(r.destinationPhrase, r.requester);
            requests.put(r.id, r);
        }
        if (seed.favorites != null) {
            for (Map.Entry<String, List<Integer>> e : seed.favorites.entrySet()) {
                set(favoriteTranslations, Integer.parseInt(e.getKey().trim())).addAll(e.getValue());
            }
        }
    }

    private void seePhraseId(Phrase p) {
        if (p != null) {
            nextPhraseId = Math.max(nextPhraseId, p.id + 1);
        }
    }

    private void seedPhrase(Phrase p, int author) {
        if (p != null) {
            p.id = p.id > 0 ? p.id : nextPhraseId++;
            p.author = p.author > 0 ? p.author : author;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
        ApiServer api = start(port);
        if (args.length > 1) {
            api.load(Files.readString(Path.of(args[1])));
        }
        System.out.println("ApiServer listening on http://127.0.0.1:" + port);
    }

    // HTTP

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            List<String> path = new ArrayList<>();
            for (String s : ex.getRequestURI().getPath().split("/")) {
                if (!s.isEmpty()) {
                    path.add(s);
                }
            }
            reply = route(ex.getRequestMethod(), path, query(ex.getRequestURI().getRawQuery()),
                    ex.getRequestHeaders().getFirst("X-User-Id"), body);
        } catch (HttpError e) {
            reply = error(e.status, e.getMessage());
        } catch (JsonParseException | NumberFormatException e) {
            reply = error(400, "bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            reply = error(500, e.toString());
        }
        if (reply.body == null) {
            ex.sendResponseHeaders(reply.status, -1);
        } else {
            byte[] bytes = GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            ex.sendResponseHeaders(reply.status, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    private static Reply error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return new Reply(status, o);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                q.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private synchronized Reply route(String method, List<String> p, Map<String, String> q,
                                     String userHeader, String body) {
        Integer me = null;
        try {
            me = userHeader == null ? null : Integer.valueOf(userHeader.trim());
        } catch (NumberFormatException e) {
            // an unreadable id counts as no user
        }
        if (me != null && !users.containsKey(me)) {
            me = null;
        }
        String head = p.isEmpty() ? "" : p.get(0);
        if (head.equals("users")) {
            return usersRoute(method, p, q, me, body);
        } else if (head.equals("translations")) {
            return translationsRoute(method, p, q, me, body);
        } else if (head.equals("translation_requests")) {
            return requestsRoute(method, p, q, me, body);
        }
        throw new HttpError(404, "no route " + method + " /" + String.join("/", p));
    }

    private Reply usersRoute(String m, List<String> p, Map<String, String> q, Integer me, String body) {
        int n = p.size();
        if (n == 1 && m.equals("GET")) {
            return ok(findUsers(new ArrayList<>(users.values()), q, me));
        } else if (n == 1 && m.equals("POST")) {
            User b = parse(body, User.class);
            User u = new User();
            u.id = nextUserId++;
            u.facebookId = b.facebookId;
            u.email = b.email;
            copyProfile(b, u);
            users.put(u.id, u);
            return new Reply(201, view(u, me));
        } else if (n == 2 && p.get(1).equals("favorites") && m.equals("GET")) {
            Set<Integer> favs = set(favoriteUsers, need(me));
            List<User> pool = new ArrayList<>();
            for (User u : users.values()) {
                if (favs.contains(u.id)) {
                    pool.add(u);
                }
            }
            return ok(findUsers(pool, q, me));
        } else if (n == 3 && p.get(1).equals("facebook") && m.equals("GET")) {
            long fb = parseId(p.get(2));
            for (User u : users.values()) {
                if (u.facebookId == fb) {
                    return ok(view(u, me));
                }
            }
            throw new HttpError(404, "no user with facebook id " + fb);
        } else if (n == 2 && m.equals("GET")) {
            return ok(view(user(p.get(1)), me));
        } else if (n == 2 && m.equals("PUT")) {
            User u = user(p.get(1));
            copyProfile(parse(body, User.class), u);
            return ok(view(u, me));
        } else if (n == 3 && p.get(2).equals("favorite") && (m.equals("POST") || m.equals("DELETE"))) {
            Set<Integer> favs = set(favoriteUsers, need(me));
            User u = user(p.get(1));
            if (m.equals("POST")) {
                favs.add(u.id);
            } else {
                favs.remove(u.id);
            }
            return new Reply(204, null);
        } else if (n == 3 && p.get(2).equals("translations") && m.equals("GET")) {
            int author = user(p.get(1)).id;
            List<Translation> out = new ArrayList<>();
            for (Translation t : translations.values()) {
                if (t.author == author) {
                    out.add(view(t, me));
                }
            }
            return ok(out);
        } else if (n == 3 && p.get(2).equals("translation_requests") && m.equals("GET")) {
            int requester = user(p.get(1)).id;
            List<TranslationRequest> out = new ArrayList<>();
            for (TranslationRequest r : requests.values()) {
                if (r.requester == requester) {
                    out.add(r);
                }
            }
            return ok(out);
        }
        throw new HttpError(404, "no route " + m + " /" + String.join("/", p));
    }

    private Reply translationsRoute(String m, List<String> p, Map<String, String> q, Integer me,
                                    String body) {
        int n = p.size();
        if ((n == 1 || n == 2 && p.get(1).equals("favorites")) && m.equals("GET")) {
            // All translations, or the signed-in user's favourites
            Set<Integer> favs = n == 2 ? set(favoriteTranslations, need(me)) : null;
            List<Translation> out = new ArrayList<>();
            for (Translation t : translations.values()) {
                if ((favs == null || favs.contains(t.id)) && matches(q, t.sourcePhrase, lang(t.destinationPhrase))) {
                    out.add(view(t, me));
                }
            }
            return ok(page(out, q));
        } else if (n == 3 && p.get(1).equals("favorites") && p.get(2).equals("sync") && m.equals("POST")) {
            Set<Integer> favs = set(favoriteTranslations, need(me));
            SyncRequest s = parse(body, SyncRequest.class);
            if (s.createIds != null) {
                for (Integer id : s.createIds) {
                    if (id != null && translations.containsKey(id)) {
                        favs.add(id);
                    }
                }
            }
            if (s.destroyIds != null) {
                favs.removeAll(s.destroyIds);
            }
            List<Translation> out = new ArrayList<>();
            for (int id : favs) {
                out.add(view(translations.get(id), me));
            }
            return ok(out);
        } else if (n == 1 && m.equals("POST")) {
            int author = need(me);
            Translation b = parse(body, Translation.class);
            Translation t = new Translation();
            t.id = nextTranslationId++;
            t.author = author;
            t.sourcePhrase = newPhrase(b.sourcePhrase, null, author);
            t.destinationPhrase = newPhrase(b.destinationPhrase, null, author);
            translations.put(t.id, t);
            return new Reply(201, view(t, me));
        } else if (n == 2 && m.equals("PUT")) {
            need(me);
            Translation t = translation(p.get(1));
            Translation b = parse(body, Translation.class);
            copyText(b.sourcePhrase, t.sourcePhrase);
            copyText(b.destinationPhrase, t.destinationPhrase);
            return ok(view(t, me));
        } else if (n == 2 && m.equals("DELETE")) {
            need(me);
            int id = translation(p.get(1)).id;
            translations.remove(id);
            for (Set<Integer> s : favoriteTranslations.values()) {
                s.remove(id);
            }
            for (Set<Integer> s : flaggedTranslations.values()) {
                s.remove(id);
            }
            return new Reply(204, null);
        } else if (n == 3 && (p.get(2).equals("favorite") || p.get(2).equals("flag"))
                && (m.equals("POST") || m.equals("DELETE"))) {
            Map<Integer, Set<Integer>> which = p.get(2).equals("favorite")
                    ? favoriteTranslations : flaggedTranslations;
            Set<Integer> s = set(which, need(me));
            int id = translation(p.get(1)).id;
            if (m.equals("POST")) {
                s.add(id);
            } else {
                s.remove(id);
            }
            return new Reply(204, null);
        }
        throw new HttpError(404, "no route " + m + " /" + String.join("/", p));
    }

    private Reply requestsRoute(String m, List<String> p, Map<String, String> q, Integer me,
                                String body) {
        int n = p.size();
        if (n == 1 && m.equals("GET")) {
            List<TranslationRequest> out = new ArrayList<>();
            for (TranslationRequest r : requests.values()) {
                if (r.destinationPhrase == null && matches(q, r.sourcePhrase, r.destinationLanguage)) {
                    out.add(r);
                }
            }
            return ok(page(out, q));
        } else if (n == 1 && m.equals("POST")) {
            int requester = need(me);
            TranslationRequest b = parse(body, TranslationRequest.class);
            TranslationRequest r = new TranslationRequest();
            r.id = nextRequestId++;
            r.requester = requester;
            r.sourcePhrase = newPhrase(b.sourcePhrase, null, requester);
            r.destinationLanguage = b.destinationLanguage;
            requests.put(r.id, r);
            return new Reply(201, r);
        } else if (n == 3 && p.get(2).equals("answer") && m.equals("POST")) {
            int author = need(me);
            TranslationRequest r = requests.get((int) parseId(p.get(1)));
            if (r == null) {
                throw new HttpError(404, "no translation request " + p.get(1));
            } else if (r.destinationPhrase != null) {
                throw new HttpError(409, "translation request " + r.id + " is already answered");
            }
            TranslationRequest b = parse(body, TranslationRequest.class);
            Translation t = new Translation();
            t.id = nextTranslationId++;
            t.author = author;
            t.sourcePhrase = GSON.fromJson(GSON.toJson(r.sourcePhrase), Phrase.class);
            t.destinationPhrase = newPhrase(b.destinationPhrase, r.destinationLanguage, author);
            translations.put(t.id, t);
            r.destinationPhrase = GSON.fromJson(GSON.toJson(t.destinationPhrase), Phrase.class);
            return new Reply(201, view(t, me));
        }
        throw new HttpError(404, "no route " + m + " /" + String.join("/", p));
    }

    // Helpers

    private static Reply ok(Object body) {
        return new Reply(200, body);
    }

    private static <T> T parse(String body, Class<T> type) {
        T value = GSON.fromJson(body, type);
        if (value == null) {
            throw new HttpError(400, "missing JSON body");
        }
        return value;
    }

    private static int need(Integer me) {
        if (me == null) {
            throw new HttpError(401, "sign in: X-User-Id header with a known user id");
        }
        return me;
    }

    private static long parseId(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            throw new HttpError(404, "not an id: " + s);
        }
    }

    private User user(String id) {
        User u = users.get((int) parseId(id));
        if (u == null) {
            throw new HttpError(404, "no user " + id);
        }
        return u;
    }

    private Translation translation(String id) {
        Translation t = translations.get((int) parseId(id));
        if (t == null) {
            throw new HttpError(404, "no translation " + id);
        }
        return t;
    }

    private static Set<Integer> set(Map<Integer, Set<Integer>> map, int userId) {
        return map.computeIfAbsent(userId, k -> new TreeSet<>());
    }

    private Phrase newPhrase(Phrase from, String defaultLanguage, int author) {
        if (from == null) {
            throw new HttpError(400, "missing phrase");
        }
        Phrase p = new Phrase();
        p.id = nextPhraseId++;
        p.language = from.language != null ? from.language : defaultLanguage;
        p.text = from.text;
        p.author = author;
        return p;
    }

    private static void copyProfile(User from, User to) {
        to.firstName = from.firstName;
        to.lastName = from.lastName;
        to.nativeLanguage = from.nativeLanguage;
        to.learningLanguage = from.learningLanguage;
        to.description = from.description;
    }

    private static void copyText(Phrase from, Phrase to) {
        if (from != null && to != null) {
            to.language = from.language;
            to.text = from.text;
        }
    }

    private static String lang(Phrase p) {
        return p == null ? null : p.language;
    }

    private User view(User u, Integer me) {
        User v = GSON.fromJson(GSON.toJson(u), User.class);
        v.favorited = me != null && set(favoriteUsers, me).contains(u.id);
        return v;
    }

    private Translation view(Translation t, Integer me) {
        Translation v = GSON.fromJson(GSON.toJson(t), Translation.class);
        v.communityRating = 0;
        for (Set<Integer> favs : favoriteTranslations.values()) {
            if (favs.contains(t.id)) {
                v.communityRating++;
            }
        }
        v.favorited = me != null && set(favoriteTranslations, me).contains(t.id);
        v.flagged = me != null && set(flaggedTranslations, me).contains(t.id);
        return v;
    }

    private static String blank(String s) {
        return s == null || s.trim().isEmpty() ? null : s.trim();
    }

    /** Users: native language = destination, learning language = source, term in name or description. */
    private List<User> findUsers(List<User> pool, Map<String, String> q, Integer me) {
        String source = blank(q.get("source_language"));
        String destination = blank(q.get("destination_language"));
        String term = blank(q.get("term"));
        List<User> out = new ArrayList<>();
        for (User u : pool) {
            if ((destination == null || destination.equalsIgnoreCase(u.nativeLanguage))
                    && (source == null || source.equalsIgnoreCase(u.learningLanguage))
                    && (term == null || contains(u.firstName, term) || contains(u.lastName, term)
                        || contains(u.description, term))) {
                out.add(view(u, me));
            }
        }
        if (source == null && destination == null && term == null) {
            // best mates first; the sort is stable, so equal ratings stay in id order
            out.sort((a, b) -> Integer.compare(b.communityRating, a.communityRating));
        }
        return page(out, q);
    }

    private static boolean contains(String text, String term) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(term.toLowerCase(Locale.ROOT));
    }

    /** Source language, destination language and every term keyword at a word start of the source text. */
    private static boolean matches(Map<String, String> q, Phrase source, String destinationLanguage) {
        String sl = blank(q.get("source_language"));
        String dl = blank(q.get("destination_language"));
        String term = blank(q.get("term"));
        if (sl != null && !sl.equalsIgnoreCase(lang(source))) {
            return false;
        }
        if (dl != null && !dl.equalsIgnoreCase(destinationLanguage)) {
            return false;
        }
        if (term == null) {
            return true;
        }
        String text = source == null || source.text == null ? "" : source.text.toLowerCase(Locale.ROOT);
        for (String keyword : term.toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!atWordStart(text, keyword)) {
                return false;
            }
        }
        return true;
    }

    private static boolean atWordStart(String text, String keyword) {
        for (int i = text.indexOf(keyword); i >= 0; i = text.indexOf(keyword, i + 1)) {
            if (i == 0 || !Character.isLetterOrDigit(text.charAt(i - 1))) {
                return true;
            }
        }
        return false;
    }

    /** Pages of 25 counted from 1; page 0 (or none) gives all. */
    private static <T> List<T> page(List<T> all, Map<String, String> q) {
        String raw = blank(q.get("page"));
        int page = raw == null ? 0 : Integer.parseInt(raw);
        if (page <= 0) {
            return all;
        }
        int from = (int) Math.min((long) (page - 1) * PAGE_SIZE, all.size());
        int to = Math.min(from + PAGE_SIZE, all.size());
        return new ArrayList<>(all.subList(from, to));
    }
}
