// Part of the Facebook SDK stand-in, not of the SDK: the in-memory Graph that GraphRequest and
// the dialogs answer from. The caller (a test, the start example) puts in what the real Graph
// would hold for the signed-in user: friends ("me/friends"), invitable friends
// ("me/invitable_friends"), app requests ("me/apprequests"), scores ("<id>/scores").
package com.facebook;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class StandInGraph {
    private static final Map<String, JSONObject> objects = new HashMap<String, JSONObject>();
    private static int nextRequestId = 1000;

    public static synchronized void put(String path, JSONObject value) {
        objects.put(normalize(path), value);
    }

    public static synchronized void clear() {
        objects.clear();
    }

    public static synchronized String newRequestId() {
        return String.valueOf(++nextRequestId);
    }

    static synchronized GraphResponse answer(AccessToken token, String graphPath, HttpMethod method) {
        if (token == null) {
            return new GraphResponse(null, new FacebookRequestError(2500, "An active access token must be used"));
        }
        String path = normalize(graphPath);
        try {
            if (method == HttpMethod.DELETE) {
                return delete(path);
            }
            if (path.equals("me")) {
                JSONObject me = objects.containsKey("me") ? new JSONObject(objects.get("me").toString()) : new JSONObject();
                me.put("id", token.getUserId());
                Profile profile = Profile.getCurrentProfile();
                if (!me.has("name")) {
                    me.put("name", profile != null ? profile.getName() : "");
                }
                return new GraphResponse(me, null);
            }
            JSONObject value = objects.get(path);
            if (value == null) {
                return new GraphResponse(null, new FacebookRequestError(803, "Unknown path: " + path));
            }
            return new GraphResponse(new JSONObject(value.toString()), null);
        } catch (Exception e) {
            return new GraphResponse(null, new FacebookRequestError(1, e.toString()));
        }
    }

    // Deletes the object with this id from every list ("data" array) that holds it.
    private static GraphResponse delete(String id) throws Exception {
        boolean found = objects.remove(id) != null;
        for (JSONObject object : objects.values()) {
            JSONArray data = object.optJSONArray("data");
            if (data == null) {
                continue;
            }
            for (int i = data.length() - 1; i >= 0; i--) {
                JSONObject item = data.optJSONObject(i);
                if (item != null && id.equals(item.optString("id"))) {
                    data.remove(i);
                    found = true;
                }
            }
        }
        if (!found) {
            return new GraphResponse(null, new FacebookRequestError(100, "Unknown object: " + id));
        }
        return new GraphResponse(new JSONObject().put("success", true), null);
    }

    private static String normalize(String path) {
        String p = path == null ? "" : path.trim();
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        return p;
    }
}
