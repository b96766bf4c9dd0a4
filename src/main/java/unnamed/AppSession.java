/*
 * Keeps app-wide session state in one instance from getInstance, created on its first call: the
 * logged-in user and its bearer token, two VOD credentials, liked-video paging, UI flags and a
 * Retrofit client. initialize must run first, because the HTTP client, the watch-time tracker and
 * both Random fields are set only there, and the refresh, timer and random helpers use them.
 * getUser, setUser and setToken keep the user object and the token field in step, while saveUser
 * and logout write or delete the copy stored under "login_user".
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.request.RequestOptions;
import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.application.NxApp;
import com.talvoro.nxlearn.databean.NxHotWordItem;
import com.talvoro.nxlearn.databean.NxLikeVideoDataBean;
import com.talvoro.nxlearn.databean.NxShortVideo;
import com.talvoro.nxlearn.databean.NxUser;
import com.talvoro.nxlearn.databean.NxUserDto;
import com.talvoro.nxlearn.databean.NxVodCredential;
import com.talvoro.nxlearn.utility.NxHttp;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AppSession {
	private static AppSession instance;
	private static Random textSizeRandom;
	private static Random colorRandom;
	private static String searchKeyword;
	private static long commentVideoId;
	private static int hotWordHalfWidth;
	private List<NxLikeVideoDataBean.ListBean> likeVideos;
	private String token;
	private int likePage;
	private NxVodCredential playCredential;
	private WatchTimeTracker timer;
	private String baiduToken;
	private NxUser user;

	private NxUserDto userDto;
	private boolean videoPlaying;
	private int likePosition;
	private int searchMode;
	private boolean navigationEnabled;
	private int unreadCount;

	private NxVodCredential vodCredential;

	private boolean feedLoaded;
	private boolean versionChecked;
	private NxHttp http;
	private String payResult;

	/**
	 * synchronizedMap locks each single call, but iterating over either map still needs a
	 * synchronized block on that map.
	 */
	private Map<Integer, List<NxHotWordItem>> hotWordCache;
	private Map<Integer, List<NxShortVideo>> shortVideoCache;

	public AppSession() {
		this.user = null;
		this.http = null;
		this.token = null;
		this.feedLoaded = false;
		this.versionChecked = false;
		this.navigationEnabled = true;
		this.videoPlaying = false;
		this.playCredential = null;
		this.vodCredential = null;
		this.userDto = null;
		this.hotWordCache = Collections.synchronizedMap(new HashMap<>());
		this.shortVideoCache = Collections.synchronizedMap(new HashMap<>());
	}

	public static AppSession getInstance() {
		if (instance == null) {
			instance = new AppSession();
		}

		return instance;
	}

	/**
	 * Maps a Unix timestamp in seconds to one of four labels by the seconds elapsed: over 604800
	 * (seven days), 86400 to 604800, 300 to 86400 (five minutes to a day), and anything smaller,
	 * including a future timestamp whose elapsed value is negative. A boundary value goes to the
	 * larger bucket, so exactly 86400 seconds takes the second label. Example: a timestamp 3600
	 * seconds old falls in the 300 to 86400 range.
	 */
	public static String timeAgo(long timestampSeconds) {
		long nowSeconds = System.currentTimeMillis() / 1000L;
		long elapsed = nowSeconds - timestampSeconds;
		String label;
		if (elapsed > 604800L) {
			label = "很久之前";
		} else if (elapsed >= 86400L && elapsed <= 604800L) {
			label = "本周";
		} else if (elapsed >= 300L && elapsed <= 86400L) {
			label = "今天";
		} else {
			label = "刚刚";
		}

		return label;
	}

	/**
	 * Shows a placeholder while loading and an error image on failure, and crops the loaded image
	 * to a circle.
	 */
	public static RequestOptions defaultImageOptions() {
		RequestOptions options = new RequestOptions();
		options.placeholder(R.drawable.loading_head_image);
		options.error(R.drawable.error_head_image).circleCrop();
		return options;
	}

	/**
	 * Loads the stored user on first use, then on every call re-applies its token through setToken
	 * so the token field carries the "Bearer " prefix; returns null when nothing is stored.
	 */
	public NxUser getUser() {
		if (this.user == null) {
			this.user = LocalStorageUtils.readUser("login_user", NxUser.class);
		}

		if (this.user != null) {
			this.setToken(this.user.getToken());
		}

		return this.user;
	}

	/**
	 * A non-null user gets the session token written into it when one is set, so a freshly fetched
	 * user object keeps the current bearer token; null clears the user.
	 */
	public void setUser(NxUser newUser) {
		if (newUser != null) {
			this.user = newUser;
			if (this.token != null && !this.token.isEmpty()) {
				this.user.setToken(this.token);
			}
		} else {
			this.user = null;
		}

	}

	public void saveUser() {
		LocalStorageUtils.saveUser("login_user", this.user);
	}

	public String getToken() {
		return this.token;
	}

	/**
	 * Adds the "Bearer " prefix unless the value already starts with "Bearer": "abc" becomes
	 * "Bearer abc", while "Bearer abc" is stored unchanged.
	 */
	public void setToken(String newToken) {
		if (newToken.startsWith("Bearer")) {
			this.token = newToken;
		} else {
			this.token = "Bearer " + newToken;
		}

	}

	public int getLikePosition() {
		return this.likePosition;
	}

	public void setLikePosition(int likePosition) {
		this.likePosition = likePosition;
	}

	public int getLikePage() {
		return this.likePage;
	}

	public void setLikePage(int likePage) {
		this.likePage = likePage;
	}

	public List<NxLikeVideoDataBean.ListBean> getLikeVideos() {
		return this.likeVideos;
	}

	public void setLikeVideos(List<NxLikeVideoDataBean.ListBean> likeVideos) {
		this.likeVideos = likeVideos;
	}

	public boolean isVideoPlaying() {
		return this.videoPlaying;
	}

	public void setVideoPlaying(boolean videoPlaying) {
		this.videoPlaying = videoPlaying;
	}

	public boolean isNavigationEnabled() {
		return this.navigationEnabled;
	}

	public void setNavigationEnabled(boolean navigationEnabled) {
		this.navigationEnabled = navigationEnabled;
	}

	public int getUnreadCount() {
		return this.unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public boolean isVersionChecked() {
		return this.versionChecked;
	}

	public boolean isFeedLoaded() {
		return this.feedLoaded;
	}

	public void setFeedLoaded(boolean feedLoaded) {
		this.feedLoaded = feedLoaded;
	}

	public int getSearchMode() {
		return this.searchMode;
	}

	public void setSearchMode(int searchMode) {
		this.searchMode = searchMode;
	}

	public WatchTimeTracker getTimer() {
		return this.timer;
	}

	public String getBaiduToken() {
		return this.baiduToken;
	}

	public void setBaiduToken(String baiduToken) {
		this.baiduToken = baiduToken;
	}

	public static long getCommentVideoId() {
		return commentVideoId;
	}

	public static void setCommentVideoId(long videoId) {
		commentVideoId = videoId;
	}

	public NxUserDto getUserDto() {
		return this.userDto;
	}

	public void setUserDto(NxUserDto userDto) {
		this.userDto = userDto;
	}

	public static int getHotWordHalfWidth() {
		return hotWordHalfWidth;
	}

	public static void setHotWordHalfWidth(int halfWidth) {
		hotWordHalfWidth = halfWidth;
	}

	public static String getSearchKeyword() {
		return searchKeyword;
	}

	public static void setSearchKeyword(String keyword) {
		searchKeyword = keyword;
	}

	public NxVodCredential getPlayCredential() {
		return this.playCredential;
	}

	public void setPlayCredential(NxVodCredential credential) {
		this.playCredential = credential;
	}

	public NxVodCredential getVodCredential() {
		return this.vodCredential;
	}

	public void setVodCredential(NxVodCredential credential) {
		this.vodCredential = credential;
	}

	public NxHttp getHttp() {
		return this.http;
	}

	public String getPayResult() {
		return this.payResult;
	}

	public void initialize() {
		// Retrofit requires the base URL to end with "/"; a system property can override the
		// built-in default.
		this.http = new Retrofit.Builder().baseUrl(System.getProperty("nxlearn.server", "https://www.app-server.example/")).addConverterFactory(GsonConverterFactory.create()).build().create(NxHttp.class);
		textSizeRandom = new Random();
		colorRandom = new Random();
		// Reads the stored user directly, so the token field stays unset until getUser or setToken
		// is called.
		this.user = LocalStorageUtils.readUser("login_user", NxUser.class);
		this.timer = new WatchTimeTracker();
	}

	public void logout() {
		LocalStorageUtils.deleteFilesIn(NxApp.getInstance().getDir("objects", Context.MODE_PRIVATE).getAbsolutePath(), "login_user");
		getInstance().setUser(null);
	}

	/**
	 * execute runs the request on the calling thread, and Android forbids network access on the
	 * main thread, so call this from a background thread. Only HTTP 200 replaces the credential;
	 * other codes and IOExceptions keep the previous value.
	 */
	public void refreshPlayCredential() {
		Call<NxVodCredential> call = this.http.getPlayCredential(this.getToken());

		try {
			Response<NxVodCredential> response = call.execute();
			if (response.code() == HttpURLConnection.HTTP_OK) {
				this.setPlayCredential(response.body());
			}
		} catch (IOException ignored) {
		}

	}

	/**
	 * Same blocking call and 200-only rule as refreshPlayCredential, but it fills vodCredential.
	 */
	public void refreshVodCredential() {
		Call<NxVodCredential> call = this.http.getVodCredential(this.getToken());

		try {
			Response<NxVodCredential> response = call.execute();
			if (response.code() == HttpURLConnection.HTTP_OK) {
				this.setVodCredential(response.body());
			}
		} catch (IOException ignored) {
		}
	}

	public void recordDuration(Long duration) {
		this.timer.addPlayTime(duration);
	}

	public void startTimer() {
		this.timer.start();
	}

	public long getElapsedTime() {
		return this.timer.getTotalTime();
	}

	public static int randomTextSize() {
		// nextInt(7) returns 0 to 6, so sizes range from 18 to 24 inclusive.
		return textSizeRandom.nextInt(7) + 18;
	}

	/**
	 * Returns 0 to 4, an index into the five entries of ColorPalette.COLORS.
	 */
	public static int randomColorIndex() {
		return colorRandom.nextInt(ColorPalette.COLORS.length);
	}

	public static boolean isValidPhone(String phone) {
		if (TextUtils.isEmpty(phone)) {
			return false;
		} else {
			// Matches exactly 11 digits: a 1, then one of 3 to 9, then nine more digits.
			return phone.matches("[1][3-9]\\d{9}");
		}
	}

	/**
	 * Accepts 200 through 206 inclusive, so 204 is true and 207 is false; the credential refreshes
	 * above accept only 200.
	 */
	public static boolean isHttpSuccess(int code) {
		return code >= 200 && code <= 206;
	}
}
