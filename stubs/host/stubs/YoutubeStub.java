// Stand-in for YouTube, answered from stubs/catalog.json: the Data API v3 and the search
// suggestions (youtube-api.example), the watch page with its stream list, the age sign-in and
// the media files (youtube-web.example). Searches match the query against titles and
// descriptions; lists are paged by maxResults with pageToken / nextPageToken. A playlist may still
// name a video the catalog no longer has: it is listed as "Deleted video" and has no details.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Answers YouTube requests from catalog data that is loaded once into three maps keyed by id.
 * handle sends the web host to web and routes the Data API paths to search, details, playlistItems
 * or the comment pages; these build their JSON with snippet and the builder for each kind. Every
 * list reply goes through page, so search, playlist items and comment threads are all paged in the
 * same way.
 */
class YoutubeStub {
	final Map<String, JsonObject> videos = new LinkedHashMap<>();
	final Map<String, JsonObject> channels = new LinkedHashMap<>();
	final Map<String, JsonObject> playlists = new LinkedHashMap<>();

	YoutubeStub(File catalog) throws IOException {
		try (FileReader reader = new FileReader(catalog)) {
			JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
			index(root, "videos", videos);
			index(root, "channels", channels);
			index(root, "playlists", playlists);
		}
	}

	static void index(JsonObject root, String name, Map<String, JsonObject> map) {
		for (JsonElement e : root.getAsJsonArray(name))
			map.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
	}

	static String str(JsonObject o, String name) {
		return o.has(name) ? o.get(name).getAsString() : "";
	}

	/**
	 * The part parameter is never read, so every reply carries all the parts the builders add. The
	 * YouTube Data API returns only the parts named in part.
	 */
	void handle(HttpExchange ex, String host, String path, Map<String, String> q) throws IOException {
		String json = null;
		if (host.equals("youtube-web.example")) {
			web(ex, path, q);
			return;
		} else if (path.equals("/youtube/v3/search")) {
			json = search(q);
		} else if (path.equals("/youtube/v3/videos")) {
			json = details(videos, q, this::video);
		} else if (path.equals("/youtube/v3/playlists")) {
			json = details(playlists, q, this::playlist);
		} else if (path.equals("/youtube/v3/channels")) {
			json = details(channels, q, this::channel);
		} else if (path.equals("/youtube/v3/playlistItems")) {
			json = playlistItems(q);
		} else if (path.equals("/youtube/v3/commentThreads") && videos.containsKey(q.get("videoId"))) {
			List<JsonObject> comments = new ArrayList<>();
			for (JsonElement e : videos.get(q.get("videoId")).getAsJsonArray("comments"))
				comments.add(e.getAsJsonObject());
			json = page(comments, q, c -> comment(q.get("videoId"), c));
		} else if (path.equals("/complete/search")) {
			StubServer.send(ex, 200, "text/javascript", suggestions(q));
			return;
		}
		if (json == null)
			StubServer.send(ex, 404, "application/json", "{\"error\":{\"code\":404,\"message\":\"Not found\"}}");
		else
			StubServer.send(ex, 200, "application/json", json);
	}

	// region Data API

	/** type video, playlist or channel; relatedToVideoId lists the other videos, same channel first. */
	String search(Map<String, String> q) {
		String type = q.getOrDefault("type", "video");
		Map<String, JsonObject> source = type.equals("playlist") ? playlists : type.equals("channel") ? channels : videos;
		List<JsonObject> found = new ArrayList<>();
		String related = q.get("relatedToVideoId");
		if (related != null) {
			String channel = videos.containsKey(related) ? str(videos.get(related), "channel") : "";
			for (JsonObject v : videos.values())
				if (!str(v, "id").equals(related) && str(v, "channel").equals(channel))
					found.add(v);
			for (JsonObject v : videos.values())
				if (!str(v, "id").equals(related) && !str(v, "channel").equals(channel))
					found.add(v);
		} else {
			String text = q.getOrDefault("q", "").toLowerCase();
			for (JsonObject o : source.values())
				if ((str(o, "title") + " " + str(o, "description")).toLowerCase().contains(text))
					found.add(o);
		}
		return page(found, q, o -> {
			JsonObject id = new JsonObject();
			id.addProperty("kind", "youtube#" + type);
			id.addProperty(type + "Id", str(o, "id"));
			JsonObject item = item("youtube#searchResult", null);
			item.add("id", id);
			item.add("snippet", snippet(o));
			return item;
		});
	}

	/** One page of the list: maxResults items from the offset that pageToken names. */
	static String page(List<JsonObject> list, Map<String, String> q, Function<JsonObject, JsonObject> toItem) {
		// maxResults is used as given, with no upper bound. The YouTube Data API limits it, to 50
		// for search and playlist items.
		int max = Integer.parseInt(q.getOrDefault("maxResults", "5"));
		String token = q.getOrDefault("pageToken", "");
		int from = token.isEmpty() ? 0 : Integer.parseInt(token.substring(2));
		JsonArray items = new JsonArray();
		for (int i = from; i < Math.min(list.size(), from + max); i++)
			items.add(toItem.apply(list.get(i)));
		JsonObject info = new JsonObject();
		info.addProperty("totalResults", list.size());
		info.addProperty("resultsPerPage", max);
		JsonObject result = new JsonObject();
		if (from + max < list.size())
			result.addProperty("nextPageToken", "CP" + (from + max));
		result.add("pageInfo", info);
		result.add("items", items);
		return result.toString();
	}

	/** The items for the comma separated ids known to the catalog, in the order asked. */
	static String details(Map<String, JsonObject> map, Map<String, String> q, Function<JsonObject, JsonObject> toItem) {
		JsonArray items = new JsonArray();
		for (String id : q.getOrDefault("id", "").split(","))
			if (map.containsKey(id))
				items.add(toItem.apply(map.get(id)));
		JsonObject result = new JsonObject();
		result.add("items", items);
		return result.toString();
	}

	/** A playlist's videos; an uploads playlist (UU...) lists the channel's (UC...) videos. */
	String playlistItems(Map<String, String> q) {
		String id = q.getOrDefault("playlistId", "");
		List<JsonObject> list = new ArrayList<>();
		if (id.startsWith("UU") && channels.containsKey("UC" + id.substring(2))) {
			for (JsonObject v : videos.values())
				if (str(v, "channel").equals("UC" + id.substring(2)))
					list.add(v);
		} else if (playlists.containsKey(id)) {
			for (JsonElement e : playlists.get(id).getAsJsonArray("videos"))
				list.add(videos.containsKey(e.getAsString()) ? videos.get(e.getAsString()) : deleted(e.getAsString(), playlists.get(id)));
		} else {
			return null;
		}
		return page(list, q, v -> {
			JsonObject details = new JsonObject();
			details.addProperty("videoId", str(v, "id"));
			JsonObject item = item("youtube#playlistItem", null);
			item.add("snippet", snippet(v));
			item.add("contentDetails", details);
			return item;
		});
	}

	/** A playlist's entry for a video that is gone. */
	static JsonObject deleted(String videoId, JsonObject playlist) {
		JsonObject v = new JsonObject();
		v.addProperty("id", videoId);
		v.addProperty("title", "Deleted video");
		v.addProperty("description", "This video is unavailable.");
		v.addProperty("channel", str(playlist, "channel"));
		return v;
	}

	JsonObject video(JsonObject v) {
		JsonObject details = new JsonObject();
		details.addProperty("duration", str(v, "duration"));
		// Every video is reported as hd here, while the YouTube Data API gives hd or sd for each
		// video.
		details.addProperty("definition", "hd");
		JsonObject stats = new JsonObject();
		stats.addProperty("viewCount", str(v, "views"));
		stats.addProperty("likeCount", str(v, "likes"));
		stats.addProperty("dislikeCount", str(v, "dislikes"));
		stats.addProperty("commentCount", String.valueOf(v.getAsJsonArray("comments").size()));
		JsonObject item = item("youtube#video", str(v, "id"));
		item.add("snippet", snippet(v));
		item.add("contentDetails", details);
		item.add("statistics", stats);
		return item;
	}

	JsonObject playlist(JsonObject p) {
		JsonObject details = new JsonObject();
		details.addProperty("itemCount", p.getAsJsonArray("videos").size());
		JsonObject item = item("youtube#playlist", str(p, "id"));
		item.add("snippet", snippet(p));
		item.add("contentDetails", details);
		return item;
	}

	JsonObject channel(JsonObject c) {
		int count = 0;
		for (JsonObject v : videos.values())
			if (str(v, "channel").equals(str(c, "id")))
				count++;
		JsonObject stats = new JsonObject();
		stats.addProperty("subscriberCount", str(c, "subscribers"));
		stats.addProperty("videoCount", String.valueOf(count));
		JsonObject related = new JsonObject();
		related.addProperty("uploads", "UU" + str(c, "id").substring(2));
		JsonObject details = new JsonObject();
		details.add("relatedPlaylists", related);
		JsonObject item = item("youtube#channel", str(c, "id"));
		item.add("snippet", snippet(c));
		item.add("statistics", stats);
		item.add("contentDetails", details);
		return item;
	}

	static JsonObject comment(String videoId, JsonObject c) {
		JsonObject snippet = new JsonObject();
		snippet.addProperty("videoId", videoId);
		snippet.addProperty("authorDisplayName", str(c, "author"));
		snippet.addProperty("textDisplay", str(c, "text"));
		snippet.addProperty("textOriginal", str(c, "text"));
		snippet.addProperty("likeCount", c.get("likes").getAsInt());
		snippet.addProperty("publishedAt", str(c, "published"));
		JsonObject top = item("youtube#comment", null);
		top.add("snippet", snippet);
		JsonObject threadSnippet = new JsonObject();
		threadSnippet.addProperty("videoId", videoId);
		threadSnippet.add("topLevelComment", top);
		// Replies are never counted here; the count is always zero. The YouTube Data API reports
		// how many replies the thread really has.
		threadSnippet.addProperty("totalReplyCount", 0);
		JsonObject item = item("youtube#commentThread", null);
		item.add("snippet", threadSnippet);
		return item;
	}

	static JsonObject item(String kind, String id) {
		JsonObject item = new JsonObject();
		item.addProperty("kind", kind);
		if (id != null)
			item.addProperty("id", id);
		return item;
	}

	/** The snippet of a video, playlist or channel; thumbnails are i.ytimg.com URLs. */
	JsonObject snippet(JsonObject o) {
		String id = str(o, "id");
		String folder = id.startsWith("UC") ? "ch/" + id : "vi/" + (o.has("videos") ? o.getAsJsonArray("videos").get(0).getAsString() : id);
		JsonObject thumbnails = new JsonObject();
		String[][] sizes = { { "default", "default", "120", "90" }, { "medium", "mqdefault", "320", "180" }, { "high", "hqdefault", "480", "360" } };
		for (String[] size : sizes) {
			JsonObject t = new JsonObject();
			t.addProperty("url", "http://i.ytimg.com/" + folder + "/" + size[1] + ".jpg");
			t.addProperty("width", Integer.parseInt(size[2]));
			t.addProperty("height", Integer.parseInt(size[3]));
			thumbnails.add(size[0], t);
		}
		JsonObject channel = id.startsWith("UC") ? o : channels.get(str(o, "channel"));
		JsonObject snippet = new JsonObject();
		snippet.addProperty("publishedAt", str(o, "published"));
		snippet.addProperty("channelId", str(channel, "id"));
		snippet.addProperty("title", str(o, "title"));
		snippet.addProperty("description", str(o, "description"));
		snippet.add("thumbnails", thumbnails);
		snippet.addProperty("channelTitle", str(channel, "title"));
		return snippet;
	}

	/** JSONP: callback(["query",[["text",0],...],{...}]) with up to ten artists and titles holding the query. */
	String suggestions(Map<String, String> q) {
		String text = q.getOrDefault("q", "");
		List<String> found = new ArrayList<>();
		for (JsonObject v : videos.values()) {
			String title = str(v, "title");
			for (String s : new String[] { title.substring(0, title.indexOf(" - ")), title })
				if (s.toLowerCase().contains(text.toLowerCase()) && !found.contains(s) && found.size() < 10)
					found.add(s);
		}
		JsonArray list = new JsonArray();
		for (String s : found) {
			JsonArray entry = new JsonArray();
			entry.add(s);
			entry.add(0);
			list.add(entry);
		}
		JsonArray result = new JsonArray();
		result.add(text);
		result.add(list);
		result.add(new JsonObject());
		return q.getOrDefault("callback", "suggestCallback") + "(" + result + ")";
	}

	// endregion

	// region watch page, sign-in and media

	void web(HttpExchange ex, String path, Map<String, String> q) throws IOException {
		if (path.equals("/watch")) {
			StubServer.send(ex, 200, "text/html; charset=utf-8", watchPage(q.getOrDefault("v", ""), ex.getRequestHeaders().getFirst("Cookie")));
		} else if (path.equals("/signin")) {
			// The stand-in signs in at once: a cookie, then the redirect to the account page.
			ex.getResponseHeaders().add("Set-Cookie", "SID=signed-in; Path=/");
			ex.getResponseHeaders().add("Location", "http://youtube-web.example/account");
			StubServer.send(ex, 302, "text/html", new byte[0]);
		} else if (path.equals("/account")) {
			StubServer.send(ex, 200, "text/html", "<html><body>Signed in</body></html>");
		} else if (path.matches("/media/\\w+_\\d+\\.mp4") && videos.containsKey(path.substring(7, path.indexOf('_')))) {
			StubServer.send(ex, 200, "video/mp4", media(path));
		} else {
			StubServer.send(ex, 404, "text/html", "<html><body>Not found</body></html>");
		}
	}

	/**
	 * The player arguments sit in an inline script as ytplayer.config.args: url_encoded_fmt_stream_map
	 * holds 720 (itag 22) and 360 (itag 18) MP4 streams and a WebM one; an age-restricted video
	 * without the sign-in cookie has status "fail" and a reason instead.
	 */
	String watchPage(String id, String cookie) throws IOException {
		JsonObject v = videos.get(id);
		JsonObject args = new JsonObject();
		args.addProperty("video_id", id);
		if (v == null) {
			args.addProperty("status", "fail");
			args.addProperty("reason", "This video is unavailable.");
		} else if (v.has("ageRestricted") && (cookie == null || !cookie.contains("SID=signed-in"))) {
			args.addProperty("status", "fail");
			args.addProperty("reason", "Sign in to confirm your age. This video may be inappropriate for some users.");
		} else {
			String base = "http://youtube-web.example/media/" + id;
			args.addProperty("status", "ok");
			args.addProperty("title", str(v, "title"));
			args.addProperty("url_encoded_fmt_stream_map",
					"itag=22&quality=hd720&type=" + URLEncoder.encode("video/mp4; codecs=\"avc1.64001F, mp4a.40.2\"", "UTF-8") + "&url=" + URLEncoder.encode(base + "_720.mp4", "UTF-8")
					+ ",itag=43&quality=medium&type=" + URLEncoder.encode("video/webm; codecs=\"vp8.0, vorbis\"", "UTF-8") + "&url=" + URLEncoder.encode(base + "_360.webm", "UTF-8")
					+ ",itag=18&quality=medium&type=" + URLEncoder.encode("video/mp4; codecs=\"avc1.42001E, mp4a.40.2\"", "UTF-8") + "&url=" + URLEncoder.encode(base + "_360.mp4", "UTF-8"));
		}
		String title = v == null ? "YouTube" : str(v, "title") + " - YouTube";
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body>\n"
				+ "<div id=\"player\"></div>\n<h1>" + title + "</h1>\n"
				+ "<script>var ytplayer = ytplayer || {};\nytplayer.config = {\"args\": " + args + "};\n</script>\n"
				+ "</body></html>\n";
	}

	/** 16 KB that start like an MP4 file and otherwise repeat the file name. */
	static byte[] media(String path) {
		byte[] data = new byte[16 * 1024];
		byte[] head = "\0\0\0\u0018ftypmp42\0\0\0\0mp42isom".getBytes();
		byte[] name = path.getBytes();
		for (int i = 0; i < data.length; i++)
			data[i] = i < head.length ? head[i] : name[i % name.length];
		return data;
	}

	// endregion
}
