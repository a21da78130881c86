/*
 * Stand-in for the news API that the app reads (Utils.URL_LISTZONES, URL_ARTICLES and
 * URL_CONTENTDETAIL), which can't be had here: a small server on the JDK's own HTTP server that
 * answers from a data file (news.tsv beside this file) in the JSON shapes that the app parses, and
 * serves every thumbnail from thumb.png beside it.
 * Run alone from the project's root: java stubs/newsapi/NewsServer.java [data file]
 */
package newsapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class NewsServer
{
	public static void main(String[] args) throws IOException
	{
		start(80, Paths.get(args.length > 0 ? args[0] : "stubs/newsapi/news.tsv"));
	}

	/**
	 * Serves the rows of the data file (website, category and article lines, tab separated) on the
	 * port until the returned server is stopped.
	 */
	public static HttpServer start(int port, Path data) throws IOException
	{
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8))
		{
			if (!line.isEmpty() && !line.startsWith("#"))
			{
				rows.add(line.split("\t"));
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", exchange -> answer(exchange, rows, data.resolveSibling("thumb.png")));
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, List<String[]> rows, Path thumb) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = new HashMap<>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&"))
		{
			String[] keyValue = pair.split("=", 2);
			query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
		}
		String thumbUrl = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/thumbs/";
		int status = 200;
		byte[] body;
		try
		{
			if (path.equals("/news/v0.1/websites"))
			{
				body = websites(rows).getBytes(StandardCharsets.UTF_8);
			}
			else if (path.equals("/news/v0.1/articles"))
			{
				body = articles(rows, query, thumbUrl).getBytes(StandardCharsets.UTF_8);
			}
			else if (path.equals("/news/v0.1/article"))
			{
				body = article(rows, query).getBytes(StandardCharsets.UTF_8);
			}
			else if (path.startsWith("/thumbs/"))
			{
				body = Files.readAllBytes(thumb);
			}
			else
			{
				status = 404;
				body = "not found".getBytes(StandardCharsets.UTF_8);
			}
		}
		catch (NumberFormatException e)
		{
			status = 400;
			body = ("bad request: " + e.getMessage()).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", path.startsWith("/thumbs/") ? "image/png" : "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/** {"websites":[...]}: each website with id, name and url, and its categories where it has some. */
	private static String websites(List<String[]> rows)
	{
		List<String> websites = new ArrayList<>();
		for (String[] website : rows)
		{
			if (website[0].equals("website"))
			{
				String categories = rows.stream()
					.filter(row -> row[0].equals("category") && row[1].equals(website[1]))
					.map(row -> "{\"id\":" + row[2] + ",\"name\":" + text(row[3]) + "}")
					.collect(Collectors.joining(","));
				websites.add("{\"id\":" + website[1] + ",\"name\":" + text(website[2]) + ",\"url\":" + text(website[3])
					+ (categories.isEmpty() ? "" : ",\"categories\":[" + categories + "]") + "}");
			}
		}
		return "{\"websites\":[" + String.join(",", websites) + "]}";
	}

	/**
	 * {"data":{"linfos":[...]}}: the articles of category cid, highest lid first, below a numeric lid
	 * cursor when one is given, at most count of them.
	 */
	private static String articles(List<String[]> rows, Map<String, String> query, String thumbUrl)
	{
		int cid = Integer.parseInt(query.get("cid"));
		int count = Integer.parseInt(query.get("count"));
		String cursor = query.getOrDefault("lid", "");
		int below = cursor.matches("\\d+") ? Integer.parseInt(cursor) : Integer.MAX_VALUE;
		String linfos = rows.stream()
			.filter(row -> row[0].equals("article") && Integer.parseInt(row[2]) == cid && Integer.parseInt(row[1]) < below)
			.sorted(Comparator.comparingInt((String[] row) -> Integer.parseInt(row[1])).reversed())
			.limit(count)
			.map(row ->
			{
				String sid = find(rows, "category", 2, row[2])[1];
				String url = find(rows, "website", 1, sid)[3] + "/" + row[1];
				String image = text(thumbUrl + row[1] + ".png");
				return "{\"lid\":" + row[1] + ",\"cid\":" + row[2] + ",\"sid\":" + sid + ",\"url\":" + text(url)
					+ ",\"title\":" + text(row[4]) + ",\"desc\":" + text(row[5]) + ",\"posttime\":" + row[3]
					+ ",\"image\":" + image + ",\"small_thumbnail\":" + image + "}";
			})
			.collect(Collectors.joining(","));
		return "{\"data\":{\"linfos\":[" + linfos + "]}}";
	}

	/** {"data":{"linfo":{...}}}: one article; for a lid that the data lacks, empty texts and posttime 0. */
	private static String article(List<String[]> rows, Map<String, String> query)
	{
		String lid = String.valueOf(Integer.parseInt(query.get("lid")));
		String[] row = find(rows, "article", 1, lid);
		if (row == null)
		{
			row = new String[] {"article", lid, "", "0", "", "", ""};
		}
		return "{\"data\":{\"linfo\":{\"lid\":" + lid + ",\"title\":" + text(row[4]) + ",\"desc\":" + text(row[5])
			+ ",\"content\":" + text(row[6]) + ",\"posttime\":" + row[3] + "}}}";
	}

	private static String[] find(List<String[]> rows, String kind, int column, String value)
	{
		return rows.stream().filter(row -> row[0].equals(kind) && row[column].equals(value)).findFirst().orElse(null);
	}

	private static String text(String value)
	{
		return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
