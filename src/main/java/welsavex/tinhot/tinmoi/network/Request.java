/*
 * Fetches the zone list and a zone's articles with a static AsyncHttpClient and parses the JSON
 * into Zone and Articles objects. Each public method returns its list at once, while it is still
 * empty, and the HTTP callback adds to that same list when the response arrives, so callers see
 * the entries only later. Once getListZone has parsed its zones, it requests articles for the
 * first one. Failures are only logged or ignored, so no error reaches the caller.
 */
package welsavex.tinhot.tinmoi.network;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import welsavex.tinhot.tinmoi.Utils;
import welsavex.tinhot.tinmoi.common.Articles;
import welsavex.tinhot.tinmoi.common.Zone;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Request {
    /**
     * Static, so both methods share one client.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    public static ArrayList<Zone> getListZone(){
        final ArrayList<Zone> zoneArrayList = new ArrayList<>();
        String url = Utils.URL_LISTZONES;
        // getURL logs the URL and returns it unchanged.
        client.get(getURL(url), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String data = new String(response);
                Utils.log("data = " + data);
                if(data != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // Expects {"websites":[...]} at the top level; a missing key throws and is
                        // logged below.
                        JSONArray jsonArray = jsonObject.getJSONArray("websites");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Given websites [A with categories c1 and c2, B], the zones are c1
                            // and c2 (url from A, zoneAdd true), then B (zoneAdd false).
                            if(i == 0){
                                // The first website contributes one zone per category
                                JSONObject c = jsonArray.getJSONObject(i);
                                JSONArray jsonArrayCategories = c.getJSONArray("categories");
                                for(int j = 0; j < jsonArrayCategories.length(); j++){
                                    Zone zone = new Zone();
                                    JSONObject cCategories = jsonArrayCategories.getJSONObject(j);
                                    zone.id = cCategories.getString("id");
                                    zone.name = cCategories.getString("name");
                                    // A category zone takes its url from its parent website, not
                                    // from the category.
                                    zone.url = c.getString("url");
                                    zone.zoneAdd = true;
                                    zoneArrayList.add(zone);
                                    Utils.log(zone.name);
                                }
                            }else {
                                JSONObject c = jsonArray.getJSONObject(i);
                                Zone zone = new Zone();
                                zone.id = c.getString("id");
                                zone.name = c.getString("name");
                                zone.url = c.getString("url");
                                zone.zoneAdd = false;
                                zoneArrayList.add(zone);
                            }
                        }
                        // Requests articles for the first zone. With no zones, get(0) throws and
                        // the catch below logs it; the returned article list is not stored.
                        getListArticles(zoneArrayList.get(0).id);
                    } catch (Exception e) {
                        // Zones added before the error stay in the list that was returned.
                        Log.e("tinnhanh", "e = " + e);
                    }
                }
            }

            @Override
            public void onFinish() {
                Utils.log("onFinish");
                super.onFinish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // checkResponse turns a null body into null, so the log then shows "null".
                Utils.log("onFailure = " + checkResponse(errorResponse));
            }
        });
        return zoneArrayList;
    }

    public static ArrayList<Articles> getListArticles(String zoneID){
        final ArrayList<Articles> articlesArrayList = new ArrayList<>();
        // Only the zoneID placeholder is filled in here.
        String url = Utils.URL_ARTICLES.replace("zoneID", zoneID);
        client.get(getURL(url), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String data = new String(response);
                if(data != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        JSONArray jsonArrayLinfos = jsonObject.getJSONObject("data").getJSONArray("linfos");
                        for (int i = 0; i < jsonArrayLinfos.length(); i++) {
                            JSONObject cArticles = jsonArrayLinfos.getJSONObject(i);
                            Articles articles = new Articles();
                            articles.lid = cArticles.getInt("lid");
                            articles.cid = cArticles.getInt("cid");
                            articles.sid = cArticles.getInt("sid");
                            articles.url = cArticles.getString("url");
                            articles.title = cArticles.getString("title");
                            articles.posttime = cArticles.getLong("posttime");
                            articles.image = cArticles.getString("image");
                            articles.small_thumbnail = cArticles.getString("small_thumbnail");
                            // Articles are appended in response order, with no check for
                            // duplicates.
                            articlesArrayList.add(articles);
                        }
                    } catch (Exception e) {
                        Log.e("tinnhanh", "e = " + e);
                    }
                }
            }

            // On failure the returned list simply stays empty.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

            }
        });
        return articlesArrayList;
    }

    /**
     * Returns null for a null body; otherwise it decodes the bytes with the default charset.
     */
    private static String checkResponse(byte[] response) {
        String data = null;
        if (response != null)
            data = new String(response);
        return data;
    }

    /**
     * Logs every URL at error level under the "tinnhanh" tag before it is used.
     */
    private static String getURL(String url) {
        Log.e("tinnhanh", url);
        return url;
    }
}
