/*
 * Fetches the wallpaper list each time the fragment's view is created, posting user_id, and shows
 * each entry's picture and title in a list. onCreateView builds one ImageLoader on the shared
 * request queue, with its own small memory cache, before starting the request. parseJSONResponse
 * turns each "content" element into a title/image map and installs a new WallpaperAdapter over
 * them, replacing any earlier one. The adapter's rows load their pictures through that same
 * loader, so a picture already fetched on this screen is served from memory.
 */
package com.belvilia.wallpaper;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.belvilia.APIC;
import com.belvilia.Constant;
import com.belvilia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The home screen: the wallpapers from APIC.API_WALLPAPER, each one's picture (loaded with Volley) and title. */
public class WallpaperFragment extends Fragment {

    private ListView listView;
    private ImageLoader imageLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wallpaper, container, false);

        listView = (ListView) rootView.findViewById(R.id.listView);

        // One loader for the screen; its small memory cache keeps the pictures already fetched.
        imageLoader = new ImageLoader(Constant.getRequestQueue(getActivity()), new ImageLoader.ImageCache() {
            // LruCache's default sizeOf counts entries, so this holds at most 20 bitmaps whatever
            // their size, dropping the least recently used first.
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

            @Override
            public Bitmap getBitmap(String url) {
                // A null miss makes ImageLoader fetch the picture over the network.
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                // The key is the string ImageLoader passes in; a later getBitmap with the same key
                // finds this bitmap until it is evicted.
                cache.put(url, bitmap);
            }
        });

        // Checked each time the view is created, so coming back to the fragment reloads the list.
        if (Constant.isNetworkAvailable(getActivity())) {
            getWallpaper(APIC.API_WALLPAPER);
        } else {
            Constant.showErrorDialog(getActivity(), Constant.internetErrorTitle, Constant.internetErrorMessage);
        }

        return rootView;
    }

    private void parseJSONResponse(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A success without "content" still installs an empty adapter, clearing the list.
            if (jsonObject.getString("status").equals("success")) {
                ArrayList<HashMap<String, String>> wallpapers = new ArrayList<HashMap<String, String>>();
                if (jsonObject.has("content")) {
                    JSONArray content = jsonObject.getJSONArray("content");
                    for (int i = 0; i < content.length(); i++) {
                        JSONObject wallpaper = content.getJSONObject(i);
                        HashMap<String, String> row = new HashMap<String, String>();
                        // Both keys are required; one missing throws, and the catch shows the
                        // generic error instead of a partial list.
                        row.put("title", wallpaper.getString("title"));
                        row.put("image", wallpaper.getString("image"));
                        wallpapers.add(row);
                    }
                }
                // Set before the toast, so the list appears even when a message comes with it.
                listView.setAdapter(new WallpaperAdapter(wallpapers));

                // On success a server message is only a toast; on failure the same key is shown in
                // an error dialog.
                if (jsonObject.has("message")) {
                    Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (jsonObject.has("message")) {
                    Constant.showErrorDialog(getActivity(), "Response From Server", jsonObject.getString("message"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Constant.showErrorDialog(getActivity(), Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }

    private void getWallpaper(String requestUrl) {
        // A translucent dialog with a transparent window background shows only the custom progress
        // layout; both listeners dismiss it first.
        final Dialog progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.setCancelable(Constant.isDialogCancelable);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.show();

        TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Constant.font, Typeface.BOLD);

        StringRequest strReq = new StringRequest(Request.Method.POST, requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                parseJSONResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Constant.showErrorDialog(getActivity(), Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", Constant.userId);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // Default timeout and one retry; a multiplier of 1 doubles the timeout for the retry.
        strReq.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, 1f));
        RequestQueue requestQueue = Constant.getRequestQueue(getActivity());
        requestQueue.add(strReq);
    }

    /** Rows of row_wallpaper: the picture from its URL and the title. */
    private class WallpaperAdapter extends BaseAdapter {

        private final ArrayList<HashMap<String, String>> wallpapers;

        /**
         * Keeps the list given rather than a copy; the parser builds a fresh list for each
         * response.
         */
        WallpaperAdapter(ArrayList<HashMap<String, String>> wallpapers) {
            this.wallpapers = wallpapers;
        }

        @Override
        public int getCount() {
            return wallpapers.size();
        }

        @Override
        public Object getItem(int position) {
            return wallpapers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; no stable ids are declared.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled row is reused and only a null convertView inflates a new one, so every
            // field must be set below on each call.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_wallpaper, parent, false);
            }
            NetworkImageView imgWallpaper = (NetworkImageView) view.findViewById(R.id.imgWallpaper);
            // Setting the URL on a recycled row replaces the picture it showed for its earlier
            // position.
            imgWallpaper.setImageUrl(wallpapers.get(position).get("image"), imageLoader);

            TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            // The typeface is set on every bind because recycled rows go through the same path as
            // new ones.
            txtTitle.setTypeface(Constant.font, Typeface.BOLD);
            txtTitle.setText(wallpapers.get(position).get("title"));
            return view;
        }
    }
}
