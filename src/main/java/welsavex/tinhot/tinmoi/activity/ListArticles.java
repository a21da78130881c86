/*
 * Shows the articles of one news zone as a list fragment, fetches pages of JSON over HTTP and
 * opens a detail screen when a row is tapped. The position argument is an index into
 * Data.zoneArrayListAdded, and onCreate reads it before the first fetch. getListArticles parses
 * each response into articlesArrayList, which the adapter reads directly: lid 0 rebuilds the list,
 * and a non-zero lid asks for the page after that article. Pull-to-refresh and reaching the end of
 * the list both call getListArticles, and the isLoading flag lets only one request run at a time.
 */
package welsavex.tinhot.tinmoi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import welsavex.tinhot.tinmoi.Utils;
import welsavex.tinhot.tinmoi.common.Articles;
import welsavex.tinhot.tinmoi.common.Data;
import welsavex.tinhot.tinmoi.tinnhanh.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListArticles extends Fragment {
    private static final String ARG_POSITION = "position";

    /**
     * The zone index goes into the arguments bundle rather than a field because the framework
     * keeps fragment arguments when it recreates the fragment, and onCreate reads the index back
     * from there.
     */
    public static ListArticles newInstance(int position) {
        Utils.log("position = " + position);
        ListArticles f = new ListArticles();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        Utils.log("newInstance position = " + position);
        return f;
    }

    /**
     * Shared by the adapter, the click and scroll listeners and the response handler, so row i
     * always shows articlesArrayList.get(i); after any change the adapter must be notified.
     */
    final ArrayList<Articles> articlesArrayList = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    ListView listView;
    private AdapterArticles adapterArticles = new AdapterArticles();
    LinearLayout listFooterView;
    /**
     * countRequest counts every request started since creation, and onFailure retries only while
     * it is below 2. A failed first fetch (1) is retried once (2); a failed pull-to-refresh later
     * (3) is not retried.
     */
    private int countRequest = 0, position;
    private String strZoneName = "";

    /**
     * Returning false lets the Handler's own handleMessage run after this callback; the spinner
     * and row updates are posted to the UI thread.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(false);
                    adapterArticles.notifyDataSetChanged();
                }
            });
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        context = getContext();
        // The fragment must come from newInstance, otherwise there are no arguments to read the
        // index from.
        position = getArguments().getInt(ARG_POSITION);
        // position must be a valid index into Data.zoneArrayListAdded when the fragment is
        // created.
        strZoneName = Data.zoneArrayListAdded.get(position).name;
        // The first page (lid 0) is requested as soon as the fragment is created, before its view
        // is built.
        getListArticles(Data.zoneArrayListAdded.get(position).id, 0);
        Utils.log("onCreate position = " + position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout
        View root = inflater.inflate(R.layout.layout_articles, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passes lid 0 so that a successful response clears the list and rebuilds it; if a
                // request is already running, the call does nothing and that request's onFinish
                // stops the spinner.
                getListArticles(Data.zoneArrayListAdded.get(position).id, 0);
            }
        });
        listView = (ListView) root.findViewById(R.id.listViewArticles);
        // The footer shows a loading row only while a next page is being fetched; it is added
        // before setAdapter, which older Android list views require.
        listFooterView = (LinearLayout) inflater.inflate(R.layout.item_bottom_listview, null);
        listFooterView.setVisibility(View.GONE);
        listView.addFooterView(listFooterView);
        final ImageButton button_movetop = (ImageButton) root.findViewById(R.id.button_movetop);
        button_movetop.setVisibility(View.INVISIBLE);
        button_movetop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                button_movetop.setVisibility(View.INVISIBLE);
                listView.smoothScrollToPosition(0);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer view has no article behind it
                if (position >= articlesArrayList.size())
                    return;
                // Row indices match list indices because the list has no header and the adapter
                // maps row i to articlesArrayList.get(i).
                Articles articles = articlesArrayList.get(position);
                startActivityContent(articles);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Compares the first visible row that onScroll recorded with the one saved at the
                // last state change: old 10 and new 4 means the user moved up, so the button
                // shows.
                if(firstVisibleItemNew < firstVisibleItemOld) // check which direction
                {
                    // scrolling up: offer the move-to-top button
                    button_movetop.setVisibility(View.VISIBLE);
                }
                else
                {
                    button_movetop.setVisibility(View.INVISIBLE);
                }
                // Saved only on state changes, so the next comparison spans the whole gesture.
                firstVisibleItemOld = firstVisibleItemNew;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firstVisibleItemNew = firstVisibleItem;
                // Reached the end of the list: load the next page after the last article
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
                    // The next page is keyed by the last article's lid, so this needs at least one
                    // article; the first page comes from onCreate or a refresh instead.
                    if (isLoading == false && !articlesArrayList.isEmpty()) {
                        int contentIDEnd = articlesArrayList.get(articlesArrayList.size() - 1).lid;
                        getListArticles(Data.zoneArrayListAdded.get(position).id, contentIDEnd);
                        // Hidden again by onSuccess or onFinish once the response arrives.
                        listFooterView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        listView.setAdapter(adapterArticles);
        return root;
    }
    public void onClickLoadMore(View v) {
    }

    private void startActivityContent(Articles articles) {
        // Uses the context saved in onCreate, and passes the article id, title, description and
        // the zone name as extras.
        Intent intent = new Intent(context, DetailContent.class);
        intent.putExtra("CONTENTID", articles.lid);
        intent.putExtra("CONTENTTITLE", articles.title);
        intent.putExtra("CONTENTDES", articles.desc);
        intent.putExtra("CONTENTZONENAME", strZoneName);
        startActivity(intent);
        // The custom transition must follow startActivity to apply to this change of screen.
        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.stack_push);
    }

    /**
     * Only one request runs at a time. isLoading is set here and cleared in onFinish, or in
     * onFailure before its retry; calls made while it is set do nothing. For zone "12", lid 0
     * gives "...sid=999&cid=12&count=20", and lid 345 gives "...sid=999&cid=12&lid=345&count=20".
     */
    public void getListArticles(String zoneID, final int lid){
        if (isLoading == false) {
            // Counted before the request is sent, so onFailure sees the total including this one.
            countRequest++;
            isLoading = true;
            String url = Utils.URL_ARTICLES.replace("zoneID", zoneID);
            // The "&lid=contentID" fragment is dropped for the first page, so that page has no lid
            // parameter.
            if (lid != 0) {
                url = url.replace("contentID", ""+lid);
            }else{
                url = url.replace("&lid=contentID", "");
            }
            Utils.log("url = " + url);
            Utils.client.get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // The bytes are decoded with the platform default charset.
                    String data = new String(response);
                    try {
                        if (data != null) {
                            // The list is cleared before parsing, so if the JSON turns out invalid
                            // after a refresh, the list stays empty.
                            if (lid == 0) articlesArrayList.clear();
                            JSONObject jsonObject = new JSONObject(data);
                            // Expects {"data":{"linfos":[...]}}; a missing key throws, and
                            // articles added before the throw stay in the list.
                            JSONArray jsonArrayLinfos = jsonObject.getJSONObject("data").getJSONArray("linfos");
                            for (int i = 0; i < jsonArrayLinfos.length(); i++) {
                                JSONObject cArticles = jsonArrayLinfos.getJSONObject(i);
                                Articles articles = new Articles();
                                // Each getInt, getLong and getString throws if its key is missing
                                // or can't be converted, which ends the loop for the rest of the
                                // page.
                                articles.lid = cArticles.getInt("lid");
                                articles.cid = cArticles.getInt("cid");
                                articles.sid = cArticles.getInt("sid");
                                articles.url = cArticles.getString("url");
                                articles.title = cArticles.getString("title");
                                articles.desc = cArticles.getString("desc");
                                articles.posttime = cArticles.getLong("posttime");
                                articles.image = cArticles.getString("image");
                                articles.small_thumbnail = cArticles.getString("small_thumbnail");
                                // Scans the whole list for each incoming article. With lids 5, 4,
                                // 3 already shown and a page of 3, 2, only 2 is appended, and the
                                // first copy of 3 is kept.
                                boolean isAddArticles = true;
                                for (int j = 0; j < articlesArrayList.size(); j++) {
                                    if (articles.lid == articlesArrayList.get(j).lid)
                                        isAddArticles = false;
                                }
                                if (isAddArticles)
                                    articlesArrayList.add(articles);
                            }
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listFooterView.setVisibility(View.GONE);
                                mSwipeRefreshLayout.setRefreshing(false);
                                adapterArticles.notifyDataSetChanged();
                            }
                        });
                    } catch (Exception e) {
                        // Parse errors are only printed; onFinish still resets isLoading, the
                        // footer and the spinner.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    // onFinish runs after both success and failure, so the next request is allowed
                    // either way, and the footer, the spinner and the rows are reset even when the
                    // request failed or its response could not be read.
                    isLoading = false;
                    listFooterView.setVisibility(View.GONE);
                    mSwipeRefreshLayout.setRefreshing(false);
                    adapterArticles.notifyDataSetChanged();
                    super.onFinish();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    // A retry happens only when nothing has loaded yet. A failed next page is
                    // dropped, and scrolling to the end again asks for it again.
                    if(articlesArrayList.size() == 0){
                        if(countRequest < 2) {
                            // isLoading is cleared first because the guard in getListArticles
                            // would otherwise ignore the retry.
                            isLoading = false;
                            getListArticles(zoneID, lid);
                        }
                    }
                }
            });
        }
    }

    /**
     * firstVisibleItemNew changes on every onScroll, but firstVisibleItemOld changes only when the
     * scroll state changes.
     */
    private int firstVisibleItemOld, firstVisibleItemNew;
    private boolean isLoading = false;
    /**
     * Set in onCreate and used by startActivityContent and by the adapter to get its inflater.
     */
    private Context context;

    /**
     * Kept in each row's tag, so a recycled row reuses its image and title views without looking
     * them up again.
     */
    class HolderView {
        ImageView imageViewAvatar;
        TextView textView;
    }

    private class AdapterArticles extends BaseAdapter {
        public AdapterArticles() {
        }

        public int getCount() {
            return articlesArrayList.size();
        }

        /**
         * Returns the row index rather than the article; callers read articlesArrayList
         * themselves.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            HolderView holderView;
            // A row is inflated only when the ListView has none to recycle; otherwise the tag
            // holds the views.
            if (v == null) {
                holderView = new HolderView();
                LayoutInflater vi = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.item_articles, null);
                holderView.imageViewAvatar = (ImageView) v.findViewById(R.id.avatar);
                holderView.textView = (TextView) v.findViewById(R.id.textView_title);
                v.setTag(holderView);
            } else {
                holderView = (HolderView) v.getTag();
            }

            // The ListView asks only for positions below getCount, which is the list size.
            Articles articles = articlesArrayList.get(position);
            // Universal Image Loader fetches the small thumbnail into the row's image view using
            // Utils.optionsAvatar.
            ImageLoader.getInstance().displayImage(articles.small_thumbnail, holderView.imageViewAvatar, Utils.optionsAvatar);
            holderView.textView.setText(articles.title);
            return v;
        }
    }
}
