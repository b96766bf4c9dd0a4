package unnamed;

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
import com.talvoro.nxlearn.databean.TokenBean;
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
	private static Random ageRandom;
	private static Random spareRandomG;
	private static Random spareRandomH;
	private static int spareIntJ;
	private static int spareIntK;
	private static Random colorRandom;
	private static String deviceId;
	private static long lastSyncTime;
	private static int spareIntU;
	private static int launchCount;
	private static int spareIntW;
	private static int spareIntX;
	private List<NxLikeVideoDataBean.ListBean> likeVideos;
	private String token;
	private int pageSize;
	private NxVodCredential playCredential;
	private WatchTimeTracker timer;
	private String searchWord;
	private NxUser user;
	private int spareIntE;

	private NxUserDto userDto;
	private boolean refreshing;
	private int pageIndex;
	private int commentPage;
	private boolean hasMore;
	private int videoPage;

	private int spareIntY;


	private NxVodCredential vodCredential;

	private TokenBean spareTokenB;


	private boolean initialized;
	private boolean loadingMore;
	private NxHttp http;
	private String payResult;

	private Map<Integer, List<NxHotWordItem>> hotWordCache;
	private Map<Integer, List<NxShortVideo>> shortVideoCache;

	public AppSession() {
		this.user = null;
		this.http = null;
		this.token = null;
		this.spareIntE = 0;
		this.initialized = false;
		this.loadingMore = false;
		this.hasMore = true;
		this.refreshing = false;
		this.spareIntY = 0;
		this.playCredential = null;
		this.vodCredential = null;
		this.spareTokenB = null;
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
	 * Takes seconds, not milliseconds. Boundaries of exactly 86400 and 604800 fall into the second
	 * bucket. Negative elapsed values (future timestamps) and anything under 300 fall into the
	 * last bucket. For example, an elapsed time of 3600 gives the third label.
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

	public static RequestOptions defaultImageOptions() {
		RequestOptions options = new RequestOptions();
		options.placeholder(R.drawable.loading_head_image);
		options.error(R.drawable.error_head_image).circleCrop();
		return options;
	}

	public NxUser getUser() {
		// The user is loaded lazily from storage under "login_user". Every call also re-applies
		// the user's token through setToken.
		if (this.user == null) {
			this.user = LocalStorageUtils.readUser("login_user", NxUser.class);
		}

		NxUser currentUser = this.user;
		if (currentUser != null) {
			this.setToken(currentUser.getToken());
		}

		return this.user;
	}

	public void setUser(NxUser newUser) {
		if (newUser != null) {
			this.user = newUser;
			String currentToken = this.token;
			// A non-empty session token overrides the new user's token. Passing null clears only
			// the in-memory user; saveUser persists.
			if (currentToken != null && !currentToken.isEmpty()) {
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
	 * newToken must be non-null. A value already starting with "Bearer" is kept as it is; others
	 * get the prefix, so "abc" becomes "Bearer abc".
	 */
	public void setToken(String newToken) {
		if (newToken.startsWith("Bearer")) {
			this.token = newToken;
		} else {
			StringBuilder builder = new StringBuilder();
			builder.append("Bearer ");
			builder.append(newToken);
			this.token = builder.toString();
		}

	}

	public int getPageIndex() {
		return this.pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageSize() {
		return this.pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public List<NxLikeVideoDataBean.ListBean> getLikeVideos() {
		return this.likeVideos;
	}

	public void setLikeVideos(List<NxLikeVideoDataBean.ListBean> likeVideos) {
		this.likeVideos = likeVideos;
	}

	public boolean isRefreshing() {
		return this.refreshing;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}

	public boolean isHasMore() {
		return this.hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public int getVideoPage() {
		return this.videoPage;
	}

	public void setVideoPage(int videoPage) {
		this.videoPage = videoPage;
	}

	public boolean isLoadingMore() {
		return this.loadingMore;
	}

	public boolean isInitialized() {
		return this.initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public int getCommentPage() {
		return this.commentPage;
	}

	public void setCommentPage(int commentPage) {
		this.commentPage = commentPage;
	}

	public WatchTimeTracker getTimer() {
		return this.timer;
	}

	public String getSearchWord() {
		return this.searchWord;
	}

	public void setSearchWord(String searchWord) {
		this.searchWord = searchWord;
	}

	public static long getLastSyncTime() {
		return lastSyncTime;
	}

	public static void setLastSyncTime(long time) {
		lastSyncTime = time;
	}

	public NxUserDto getUserDto() {
		return this.userDto;
	}

	public void setUserDto(NxUserDto userDto) {
		this.userDto = userDto;
	}

	public static int getLaunchCount() {
		return launchCount;
	}

	public static void setLaunchCount(int count) {
		launchCount = count;
	}

	public static String getDeviceId() {
		return deviceId;
	}

	public static void setDeviceId(String id) {
		deviceId = id;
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

	/**
	 * This must run before getHttp, the refresh methods, the random helpers and the timer methods,
	 * because the client, the Random instances and the timer are created only here.
	 */
	public void initialize() {
		this.http = new Retrofit.Builder().baseUrl(System.getProperty("nxlearn.server", "https://www.app-server.example/")).addConverterFactory(GsonConverterFactory.create()).build().create(NxHttp.class);
		ageRandom = new Random();
		spareRandomH = new Random();
		spareRandomG = new Random();
		colorRandom = new Random();
		this.user = LocalStorageUtils.readUser("login_user", NxUser.class);
		this.timer = new WatchTimeTracker();
	}

	/**
	 * Deletes the stored user file and then clears the in-memory user. The token field keeps its
	 * value.
	 */
	public void logout() {
		LocalStorageUtils.deleteFilesIn(NxApp.getInstance().getDir("objects", 0).getAbsolutePath(), "login_user");
		getInstance().setUser((NxUser)null);
	}

	public void refreshPlayCredential() {
		Call<NxVodCredential> call = this.http.getPlayCredential(this.getToken());

		try {
			// execute() is synchronous, so this blocks the calling thread. On Android it must run
			// off the main thread. A non-200 response or an IOException leaves the previous
			// credential in place.
			Response<NxVodCredential> response = call.execute();
			if (response.code() == HttpURLConnection.HTTP_OK) {
				this.setPlayCredential(response.body());
			}
		} catch (IOException ignored) {
		}

	}

	public void refreshVodCredential() {
		Call<NxVodCredential> call = this.http.getVodCredential(this.getToken());

		try {
			// This follows the same rules as refreshPlayCredential, but it fills vodCredential
			// instead.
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

	public static int randomAge() {
		// nextInt(7) returns 0 to 6, so ages range from 18 to 24 inclusive.
		return ageRandom.nextInt(7) + 18;
	}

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

	public static boolean isHttpSuccess(int code) {
		// The range 200 to 206 is inclusive. Redirects and every other code count as failure.
		return code >= 200 && code <= 206;
	}
}
