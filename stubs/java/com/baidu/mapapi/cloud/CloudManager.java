// Stand-in for the Baidu LBS cloud search SDK's CloudManager.
package com.baidu.mapapi.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Searches an in-memory table and answers the listener on the main thread. The table's rows come
 * from the data file res/raw/baidu_cloud_pois.json (stubs/res), read on the first init (the
 * caller, an Activity, gives the Context), unless a test set its own rows with setTestPois.
 */
public class CloudManager {

	private static final CloudManager instance = new CloudManager();
	private static final List<CloudPoiInfo> table = new ArrayList<CloudPoiInfo>();
	private static boolean loaded;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private CloudListener listener;

	private CloudManager() {
	}

	public static CloudManager getInstance() {
		return instance;
	}

	/** The rows of the cloud table; called only by tests (null: the data file's rows again). */
	public static void setTestPois(List<CloudPoiInfo> pois) {
		table.clear();
		loaded = pois != null;
		if (pois != null) {
			table.addAll(pois);
		}
	}

	public void init(CloudListener listener) {
		this.listener = listener;
		if (!loaded && listener instanceof Context) {
			load((Context) listener);
		}
	}

	/** Reads the rows of the data file: uid, title, address, city, latitude, longitude, extras. */
	private static void load(Context context) {
		int id = context.getResources().getIdentifier("baidu_cloud_pois", "raw", context.getPackageName());
		try (InputStream in = context.getResources().openRawResource(id)) {
			JSONArray rows = new JSONArray(new String(in.readAllBytes(), "UTF-8"));
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				CloudPoiInfo poi = new CloudPoiInfo();
				poi.uid = row.getInt("uid");
				poi.title = row.getString("title");
				poi.address = row.getString("address");
				poi.city = row.getString("city");
				poi.latitude = row.getDouble("latitude");
				poi.longitude = row.getDouble("longitude");
				JSONObject extras = row.getJSONObject("extras");
				for (Iterator<String> k = extras.keys(); k.hasNext();) {
					String key = k.next();
					poi.extras.put(key, extras.get(key));
				}
				table.add(poi);
			}
			loaded = true;
		} catch (Exception e) {
			throw new IllegalStateException("res/raw/baidu_cloud_pois.json", e);
		}
	}

	public void destroy() {
		listener = null;
	}

	/**
	 * The ak, geoTableId and tags fields are never read, unlike the SDK, which sends them to the
	 * LBS cloud service; every match comes back in one answer, with no paging.
	 */
	public boolean nearbySearch(NearbySearchInfo info) {
		if (info == null || TextUtils.isEmpty(info.location)) {
			return false;
		}
		String[] lngLat = info.location.split(",");
		final LatLng center = new LatLng(Double.parseDouble(lngLat[1].trim()),
				Double.parseDouble(lngLat[0].trim()));
		List<CloudPoiInfo> found = new ArrayList<CloudPoiInfo>();
		for (CloudPoiInfo poi : table) {
			double d = DistanceUtil.getDistance(center, new LatLng(poi.latitude, poi.longitude));
			if (d <= info.radius && matches(poi, info.q)) {
				found.add(poi);
			}
		}
		// 由近及远
		Collections.sort(found, new Comparator<CloudPoiInfo>() {
			@Override
			public int compare(CloudPoiInfo a, CloudPoiInfo b) {
				return Double.compare(
						DistanceUtil.getDistance(center, new LatLng(a.latitude, a.longitude)),
						DistanceUtil.getDistance(center, new LatLng(b.latitude, b.longitude)));
			}
		});
		answer(found);
		return true;
	}

	public boolean localSearch(LocalSearchInfo info) {
		if (info == null || TextUtils.isEmpty(info.region)) {
			return false;
		}
		List<CloudPoiInfo> found = new ArrayList<CloudPoiInfo>();
		for (CloudPoiInfo poi : table) {
			boolean inRegion = info.region.equals(poi.city)
					|| (poi.address != null && poi.address.contains(info.region));
			if (inRegion && matches(poi, info.q)) {
				found.add(poi);
			}
		}
		answer(found);
		return true;
	}

	public boolean detailSearch(DetailSearchInfo info) {
		if (info == null) {
			return false;
		}
		final DetailSearchResult result = new DetailSearchResult();
		for (CloudPoiInfo poi : table) {
			if (poi.uid == info.uid) {
				result.poiInfo = poi;
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetDetailSearchResult(result, 0);
				}
			}
		});
		return true;
	}

	private static boolean matches(CloudPoiInfo poi, String q) {
		if (TextUtils.isEmpty(q)) {
			return true;
		}
		return (poi.title != null && poi.title.contains(q))
				|| (poi.address != null && poi.address.contains(q));
	}

	private void answer(List<CloudPoiInfo> found) {
		final CloudSearchResult result = new CloudSearchResult();
		result.poiList.addAll(found);
		result.total = found.size();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetSearchResult(result, 0);
				}
			}
		});
	}
}
