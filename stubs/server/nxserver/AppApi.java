/*
 * Answers the app's api/ calls from maps and lists held in this object, so accounts, tokens,
 * videos, comments, messages and orders last only as long as the process. Nothing is sent outward:
 * verification codes are kept for lastCode instead of going out by SMS, WeChat and Alipay order
 * replies are signed with keys made in this process, and storage credentials are random text that
 * only isLiveCredential here can vouch for.
 */
package nxserver;

import com.talvoro.nxlearn.databean.BeCommentDataBean;
import com.talvoro.nxlearn.databean.ChangeInfoDataBean;
import com.talvoro.nxlearn.databean.CodeDataBean;
import com.talvoro.nxlearn.databean.CommentBody;
import com.talvoro.nxlearn.databean.CommentDto;
import com.talvoro.nxlearn.databean.CommentReportBody;
import com.talvoro.nxlearn.databean.ContectsDataBean;
import com.talvoro.nxlearn.databean.ContentDataBean;
import com.talvoro.nxlearn.databean.CreatorBean;
import com.talvoro.nxlearn.databean.FeedBackBody;
import com.talvoro.nxlearn.databean.HotWordsV2DataBean;
import com.talvoro.nxlearn.databean.LikeDataBean;
import com.talvoro.nxlearn.databean.MessageDetailListDataBean;
import com.talvoro.nxlearn.databean.NxLikeVideoDataBean;
import com.talvoro.nxlearn.databean.NxNewVideoDataBean;
import com.talvoro.nxlearn.databean.NxPhonePassword;
import com.talvoro.nxlearn.databean.NxShortVideo;
import com.talvoro.nxlearn.databean.NxUploadDataBean;
import com.talvoro.nxlearn.databean.NxUser;
import com.talvoro.nxlearn.databean.NxUserDto;
import com.talvoro.nxlearn.databean.NxVodCredential;
import com.talvoro.nxlearn.databean.OneTextCommentDataBean;
import com.talvoro.nxlearn.databean.OneVideoCommentDataBean;
import com.talvoro.nxlearn.databean.OrderBody;
import com.talvoro.nxlearn.databean.OrderDataBean;
import com.talvoro.nxlearn.databean.ParentCommentBean;
import com.talvoro.nxlearn.databean.ParentCommentVideoBean;
import com.talvoro.nxlearn.databean.ProductDataBean;
import com.talvoro.nxlearn.databean.PushMessageBody;
import com.talvoro.nxlearn.databean.PushMessageDataBean;
import com.talvoro.nxlearn.databean.ReferrerBody;
import com.talvoro.nxlearn.databean.ReferrerDataBean;
import com.talvoro.nxlearn.databean.RegisterBody;
import com.talvoro.nxlearn.databean.RegisterTokenDataBean;
import com.talvoro.nxlearn.databean.ReportBody;
import com.talvoro.nxlearn.databean.ReportDataBean;
import com.talvoro.nxlearn.databean.SendCodeBody;
import com.talvoro.nxlearn.databean.StageBean;
import com.talvoro.nxlearn.databean.StatisticsBody;
import com.talvoro.nxlearn.databean.StatisticsDataBean;
import com.talvoro.nxlearn.databean.SystemAndLikeMessageCountBean;
import com.talvoro.nxlearn.databean.TokenBean;
import com.talvoro.nxlearn.databean.TotalDataBean;
import com.talvoro.nxlearn.databean.TotalMessageDataBean;
import com.talvoro.nxlearn.databean.TwoVideoCommentDataBean;
import com.talvoro.nxlearn.databean.VCommentBody;
import com.talvoro.nxlearn.databean.VersionDataBean;
import com.talvoro.nxlearn.databean.VideoExamineBody;
import com.talvoro.nxlearn.databean.VideoInfoDataBean;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

import nxserver.Http.Halt;
import nxserver.Http.Reply;
import nxserver.Http.Request;
import nxserver.Http.Router;

/**
 * The app server of NxHttp (paths under api/): accounts, codes, tokens, profile, hot words,
 * videos, likes, comments, follows, messages, orders, credentials and statistics, all kept in
 * memory. Every handler runs under this object's lock.
 */
class AppApi {

    /** A verification code stays usable this long. */
    private static final long CODE_MILLIS = 10 * 60 * 1000L;
    /** STS credentials last this long. */
    private static final long CREDENTIAL_MILLIS = 60 * 60 * 1000L;
    /** Replies shown under a root comment before the client pages them. */
    private static final int FIRST_REPLIES = 2;

    private static final String REGISTER = "register";
    private static final String RESET = "reset";
    private static final String SHARE = "1";
    private static final String FRIEND_REQUEST = "2";
    private static final String VIDEO_REVIEW = "7";
    private static final String REPORT = "8";
    private static final String UNREAD = "UNREAD";
    private static final String READ = "READ";
    private static final String AGREE = "AGREE";

    /** The merchant the orders are made for; real ids are not known here. */
    private static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";
    private static final String WX_MCH_ID = "WX_MCH_ID_PLACEHOLDER";
    private static final String ALIPAY_APP_ID = "ALIPAY_APP_ID_PLACEHOLDER";

    static class User {
        long id;
        String login;
        String salt;
        String passwordHash;
        String name;
        String imageUrl;
        String email;
        String langKey = "zh-cn";
        String gender;
        String school;
        int stageId;
        int gradeId;
        String referrer;
        String phoneImei;
        long watchSeconds;
        Map<Long, Long> watched = new HashMap<>();
        /** Likes are numbered as given (likers maps each liker to that number); those up to this one are seen. */
        long likesSeen;
    }

    static class Code {
        long id;
        String phone;
        String code;
        String purpose;
        long expiresAt;
        boolean verified;
        boolean used;
    }

    static class Video {
        long id;
        String name;
        String storePath;
        String imageUrl;
        boolean isPublic;
        long creatorId;
        int subjectId;
        String subjectName;
        int stageId;
        String stageName;
        long createTime;
        Map<Long, Long> likers = new LinkedHashMap<>();
    }

    static class Comment {
        long id;
        String content;
        long creatorId;
        long videoId;
        long parentId;
        long commentVideoId;
        long createTime;
        Map<Long, Long> likers = new LinkedHashMap<>();
    }

    static class VideoComment {
        long id;
        long videoId;
        String name;
        String storePath;
        String imageUrl;
        boolean isPublic;
        long creatorId;
        long createTime;
        Map<Long, Long> likers = new LinkedHashMap<>();
    }

    static class Message {
        long id;
        String title;
        long fromId;
        long toId;
        String content;
        String status = UNREAD;
        long createTime;
    }

    static class Order {
        long id;
        long userId;
        int productId;
        String vender;
        String prepayId;
        String clientIp;
        String status = "UNPAID";
        long createTime;
    }

    static class Report {
        long id;
        long commentId;
        long whistleblowerId;
        String reason;
        long createTime;
    }

    static class Feedback {
        long userId;
        String content;
        String type;
        long createTime;
    }

    static class Credential {
        String kind;
        long userId;
        String accessKeyId;
        String accessKeySecret;
        String securityToken;
        long expiresAt;
    }

    private final StubServer server;
    private final Seed seed;
    private final String appVersion;
    private final SecureRandom random = new SecureRandom();
    /**
     * A random key made when the server starts, not a merchant key registered with WeChat Pay, so
     * the sign that wxSign makes from it can be checked only by this process.
     */
    private final String wxApiKey = randomText(32);
    private KeyPair alipayKeys;

    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final List<Code> codes = new ArrayList<>();
    private final Map<Long, Video> videos = new LinkedHashMap<>();
    private final Map<Long, Comment> comments = new LinkedHashMap<>();
    private final Map<Long, VideoComment> videoComments = new LinkedHashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private final Set<String> follows = new LinkedHashSet<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Report> reports = new ArrayList<>();
    private final List<Feedback> feedbacks = new ArrayList<>();
    private final List<Credential> credentials = new ArrayList<>();
    private long userSeq, codeSeq, videoSeq, commentSeq, videoCommentSeq, messageSeq, orderSeq, reportSeq, likeSeq;

    AppApi(StubServer server, Seed seed, String appVersion) {
        this.server = server;
        this.seed = seed;
        this.appVersion = appVersion;
    }

    void register(Router router) {
        add(router, "GET", "api/version", this::version);
        add(router, "POST", "api/authenticate", this::login);
        add(router, "GET", "api/account", this::account);
        add(router, "PUT", "api/account", this::changeInfo);
        add(router, "POST", "api/register/code", this::sendRegisterCode);
        add(router, "POST", "api/password/code", this::sendResetCode);
        add(router, "POST", "api/code/check", this::checkCode);
        add(router, "POST", "api/register", this::registerUser);
        add(router, "POST", "api/password/reset", this::resetPassword);
        add(router, "POST", "api/account/referrer", this::referrer);
        add(router, "GET", "api/credentials/play", r -> vodCredential(r, "play"));
        add(router, "GET", "api/credentials/upload", r -> vodCredential(r, "upload"));
        add(router, "GET", "api/credentials/file", this::fileCredential);
        add(router, "POST", "api/statistics", this::statistics);
        add(router, "POST", "api/feedback", this::feedback);
        add(router, "GET", "api/products", this::products);
        add(router, "POST", "api/orders", this::order);

        add(router, "GET", "api/users/{login}", this::friendInfo);
        add(router, "GET", "api/users/{userId}/videos", this::userVideos);
        add(router, "GET", "api/users/{userId}/contacts", this::contacts);
        add(router, "GET", "api/users/{userId}/fans", this::fans);
        add(router, "GET", "api/users/{userId}/received-comments", this::receivedComments);
        add(router, "GET", "api/users/{userId}/system-messages", this::systemMessages);
        add(router, "POST", "api/users/{userId}/follow", this::follow);
        add(router, "DELETE", "api/users/{userId}/follow", this::unfollow);

        add(router, "POST", "api/messages/friend-request", this::friendRequest);
        add(router, "POST", "api/messages/friend-agree", this::friendAgree);
        add(router, "POST", "api/messages/share", this::share);
        add(router, "GET", "api/messages/conversations", this::conversations);
        add(router, "GET", "api/messages/conversations/{login}", this::conversation);
        add(router, "GET", "api/messages/friend-requests/count", this::friendRequestCount);
        add(router, "GET", "api/messages/friend-requests", this::friendRequests);
        add(router, "GET", "api/messages/counts", this::messageCounts);

        add(router, "GET", "api/videos", this::feed);
        add(router, "POST", "api/videos", this::postVideo);
        add(router, "GET", "api/videos/{id}", this::videoInfo);
        add(router, "DELETE", "api/videos/{id}", this::deleteVideo);
        add(router, "POST", "api/videos/{id}/like", r -> likeVideo(r, true));
        add(router, "DELETE", "api/videos/{id}/like", r -> likeVideo(r, false));
        add(router, "GET", "api/account/videos", this::ownVideos);
        add(router, "GET", "api/account/liked-videos", this::likedVideos);

        add(router, "GET", "api/videos/{videoId}/comments", this::rootComments);
        add(router, "GET", "api/comments/{commentId}/replies", this::replies);
        add(router, "POST", "api/comments", this::comment);
        add(router, "POST", "api/comments/{id}/like", r -> likeComment(r, true));
        add(router, "DELETE", "api/comments/{id}/like", r -> likeComment(r, false));
        add(router, "POST", "api/reports", this::report);
        add(router, "GET", "api/videos/{videoId}/video-comments", this::videoCommentList);
        add(router, "GET", "api/video-comments/{id}/comments", this::videoCommentTexts);
        add(router, "POST", "api/video-comments", this::postVideoComment);
        add(router, "POST", "api/video-comments/{id}/like", r -> likeVideoComment(r, true));
        add(router, "DELETE", "api/video-comments/{id}/like", r -> likeVideoComment(r, false));

        add(router, "GET", "api/hot-words", this::hotWords);
        add(router, "GET", "api/hot-words/page", this::hotWordsPage);
    }

    private void add(Router router, String method, String pattern, Http.Handler handler) {
        router.add(method, pattern, request -> {
            synchronized (AppApi.this) {
                return handler.handle(request);
            }
        });
    }

    //-------------------------------- test hooks --------------------------------

    synchronized String lastCode(String phone) {
        for (int i = codes.size() - 1; i >= 0; i--) {
            if (codes.get(i).phone.equals(phone)) {
                return codes.get(i).code;
            }
        }
        return null;
    }

    synchronized List<String> orders(String phone) {
        List<String> found = new ArrayList<>();
        User user = userByLogin(phone);
        if (user != null) {
            for (Order order : orders) {
                if (order.userId == user.id) {
                    found.add(order.productId + " " + order.vender + " " + order.status);
                }
            }
        }
        return found;
    }

    synchronized long watchSeconds(String phone) {
        User user = userByLogin(phone);
        return user == null ? 0 : user.watchSeconds;
    }

    synchronized void publishHotWord(int stageId, int gradeId, String name, long beginTime) {
        Seed.HotWord word = new Seed.HotWord();
        word.stageId = stageId;
        word.gradeId = gradeId;
        word.name = name;
        word.beginTime = beginTime;
        seed.hotWords.add(word);
    }

    synchronized List<String> reportReasons(long commentId) {
        List<String> found = new ArrayList<>();
        for (Report report : reports) {
            if (report.commentId == commentId) {
                found.add(report.reason);
            }
        }
        return found;
    }

    /**
     * Whether a credential of this kind ("file" for the object store, "upload" for VOD uploads) with
     * these keys was issued and has not expired.
     */
    synchronized boolean isLiveCredential(String kind, String accessKeyId, String securityToken) {
        for (Credential credential : credentials) {
            if (credential.kind.equals(kind) && credential.accessKeyId.equals(accessKeyId)
                    && credential.securityToken.equals(securityToken)) {
                return credential.expiresAt > System.currentTimeMillis();
            }
        }
        return false;
    }

    //-------------------------------- review (the operators' side) --------------------------------

    /**
     * A video fails review: it leaves the public lists and its author gets a system message
     * (title 7) naming it under "video".
     */
    synchronized void rejectVideo(long videoId) {
        Video video = videos.get(videoId);
        if (video == null) {
            throw new IllegalArgumentException("no video " + videoId);
        }
        video.isPublic = false;
        VideoExamineBody content = new VideoExamineBody();
        content.setVideo(shortVideo(video, users.get(video.creatorId), null));
        newMessage(VIDEO_REVIEW, 0, video.creatorId, Http.GSON.toJson(content));
    }

    /**
     * A video comment fails review: it is hidden from others and its author gets a system message
     * (title 7) naming it under "commentVideo".
     */
    synchronized void rejectVideoComment(long videoCommentId) {
        VideoComment videoComment = videoComments.get(videoCommentId);
        if (videoComment == null) {
            throw new IllegalArgumentException("no video comment " + videoCommentId);
        }
        videoComment.isPublic = false;
        NxShortVideo bean = new NxShortVideo();
        bean.setId(videoComment.id);
        bean.setName(videoComment.name);
        bean.setStorePath(videoComment.storePath);
        bean.setImageUrl(videoComment.imageUrl);
        VideoExamineBody content = new VideoExamineBody();
        content.setCommentVideo(bean);
        newMessage(VIDEO_REVIEW, 0, videoComment.creatorId, Http.GSON.toJson(content));
    }

    /**
     * The reports on a comment are turned down: each one is closed and its whistleblower gets a
     * system message (title 8) naming the comment under "reportMessage".
     */
    synchronized void dismissReports(long commentId) {
        Comment comment = comments.get(commentId);
        if (comment == null) {
            throw new IllegalArgumentException("no comment " + commentId);
        }
        for (Report report : new ArrayList<>(reports)) {
            if (report.commentId == commentId) {
                reports.remove(report);
                CommentReportBody content = new CommentReportBody();
                CommentDto reported = new CommentDto();
                reported.setContent(comment.content);
                content.setReportMessage(reported);
                newMessage(REPORT, 0, report.whistleblowerId, Http.GSON.toJson(content));
            }
        }
    }

    //-------------------------------- 启动、登录、注册 --------------------------------

    private Reply version(Request r) {
        VersionDataBean body = new VersionDataBean();
        body.setVersion(appVersion);
        return Reply.json(body);
    }

    private Reply login(Request r) {
        NxPhonePassword body = r.json(NxPhonePassword.class);
        ChangeInfoDataBean reply = new ChangeInfoDataBean();
        User user = userByLogin(body.getUsername());
        if (user == null) {
            reply.setCode("-1");
            reply.setMsg("该手机号尚未注册");
        } else if (body.getPassword() == null || !hash(user.salt, body.getPassword()).equals(user.passwordHash)) {
            reply.setCode("-2");
            reply.setMsg("密码错误");
        } else {
            user.phoneImei = body.getPhoneImei();
            reply.setCode("0");
            reply.setMsg(issueToken(user));
        }
        return Reply.json(reply);
    }

    private Reply account(Request r) {
        User me = me(r);
        return Reply.json(dto(me, me));
    }

    private Reply sendRegisterCode(Request r) {
        NxUser body = r.json(NxUser.class);
        CodeDataBean reply = new CodeDataBean();
        String phone = body.getLogin();
        if (!isPhone(phone)) {
            reply.setStatus("BADPHONE");
        } else if (userByLogin(phone) != null) {
            reply.setStatus("EXISTS");
        } else {
            Code code = newCode(phone, REGISTER);
            reply.setId(code.id);
            reply.setStatus("OK");
        }
        return Reply.json(reply);
    }

    private Reply sendResetCode(Request r) {
        String phone = r.query("phone");
        CodeDataBean reply = new CodeDataBean();
        if (!isPhone(phone)) {
            reply.setStatus("BADPHONE");
        } else if (userByLogin(phone) == null) {
            reply.setStatus("NEWUSER");
        } else {
            Code code = newCode(phone, RESET);
            reply.setId(code.id);
            reply.setStatus("OK");
        }
        return Reply.json(reply);
    }

    /**
     * Answers a bare true or false. A number, when sent, must be the phone the code went to.
     */
    private Reply checkCode(Request r) {
        SendCodeBody body = r.json(SendCodeBody.class);
        Code code = codeById(body.get_Id());
        boolean right = code != null && !code.used && code.expiresAt > System.currentTimeMillis()
                && code.code.equals(body.get_Code())
                && (body.getNumber() == null || body.getNumber().equals(code.phone));
        if (right) {
            code.verified = true;
        }
        return Reply.json(right);
    }

    private Reply registerUser(Request r) {
        RegisterBody body = r.json(RegisterBody.class);
        Code code = codeById(body.get_Id());
        if (code == null || !code.purpose.equals(REGISTER) || !usable(code) || !code.phone.equals(body.get_Phone())) {
            throw new Halt(Reply.error(400, "验证码无效"));
        }
        if (userByLogin(body.get_Phone()) != null) {
            throw new Halt(Reply.error(400, "该手机号已注册"));
        }
        if (isEmpty(body.get_Password())) {
            throw new Halt(Reply.error(400, "密码不能为空"));
        }
        if (seed.gradeName(body.getStageId(), body.getGradeId()) == null) {
            throw new Halt(Reply.error(400, "学段或年级有误"));
        }
        code.used = true;
        User user = new User();
        user.id = ++userSeq;
        user.login = body.get_Phone();
        setPassword(user, body.get_Password());
        user.stageId = body.getStageId();
        user.gradeId = body.getGradeId();
        users.put(user.id, user);
        RegisterTokenDataBean reply = new RegisterTokenDataBean();
        reply.setId_token(issueToken(user));
        return Reply.json(reply);
    }

    /**
     * Needs a reset code for this phone that was checked and not used yet.
     */
    private Reply resetPassword(Request r) {
        RegisterBody body = r.json(RegisterBody.class);
        User user = userByLogin(body.get_Phone());
        if (user == null) {
            throw new Halt(Reply.error(400, "该手机号尚未注册"));
        }
        Code code = null;
        for (Code each : codes) {
            if (each.phone.equals(user.login) && each.purpose.equals(RESET) && usable(each)) {
                code = each;
            }
        }
        if (code == null) {
            throw new Halt(Reply.error(400, "验证码无效"));
        }
        if (isEmpty(body.get_Password())) {
            throw new Halt(Reply.error(400, "密码不能为空"));
        }
        code.used = true;
        setPassword(user, body.get_Password());
        RegisterTokenDataBean reply = new RegisterTokenDataBean();
        reply.setId_token(issueToken(user));
        return Reply.json(reply);
    }

    private Reply referrer(Request r) {
        User me = me(r);
        ReferrerBody body = r.json(ReferrerBody.class);
        User referrer = userByLogin(body.getReferrer());
        ReferrerDataBean reply = new ReferrerDataBean();
        if (referrer == null || referrer.id == me.id) {
            reply.setCode("-1");
        } else {
            me.referrer = referrer.login;
            reply.setCode("0");
        }
        return Reply.json(reply);
    }

    //-------------------------------- 凭证、统计 --------------------------------

    private Reply vodCredential(Request r, String kind) {
        Credential credential = newCredential(me(r), kind);
        NxVodCredential reply = new NxVodCredential();
        reply.setAccessKeyId(credential.accessKeyId);
        reply.setAccessKeySecret(credential.accessKeySecret);
        reply.setSecurityToken(credential.securityToken);
        reply.setExpiredTime(isoTime(credential.expiresAt));
        return Reply.json(reply);
    }

    private Reply fileCredential(Request r) {
        Credential credential = newCredential(me(r), "file");
        TokenBean reply = new TokenBean();
        reply.setAccessKeyId(credential.accessKeyId);
        reply.setAccessKeySecret(credential.accessKeySecret);
        reply.setSecurityToken(credential.securityToken);
        return Reply.json(reply);
    }

    private Reply statistics(Request r) {
        User me = me(r);
        StatisticsBody body = r.json(StatisticsBody.class);
        if (body.getWatchTime() != null) {
            me.watchSeconds += body.getWatchTime();
        }
        List<StatisticsDataBean> reply = new ArrayList<>();
        if (body.getUserWatchVideoMap() != null) {
            for (Map.Entry<Long, Long> entry : body.getUserWatchVideoMap().entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    Long before = me.watched.get(entry.getKey());
                    me.watched.put(entry.getKey(), (before == null ? 0 : before) + entry.getValue());
                    reply.add(new StatisticsDataBean());
                }
            }
        }
        return Reply.json(reply);
    }

    //-------------------------------- 个人信息、会员 --------------------------------

    /**
     * Fields left out of the body stay as they were; stageId and gradeId must name a seed grade.
     */
    private Reply changeInfo(Request r) {
        User me = me(r);
        NxUserDto body = r.json(NxUserDto.class);
        ChangeInfoDataBean reply = new ChangeInfoDataBean();
        if (seed.gradeName(body.getStageId(), body.getGradeId()) == null) {
            reply.setCode("-1");
            reply.setMsg("学段或年级有误");
            return Reply.json(reply);
        }
        if (body.getGender() != null && !body.getGender().equals("M") && !body.getGender().equals("F")) {
            reply.setCode("-1");
            reply.setMsg("性别有误");
            return Reply.json(reply);
        }
        if (body.getName() != null) {
            me.name = body.getName();
        }
        if (body.getGender() != null) {
            me.gender = body.getGender();
        }
        if (body.getSchool() != null) {
            me.school = body.getSchool();
        }
        if (body.getImageUrl() != null) {
            me.imageUrl = body.getImageUrl();
        }
        if (body.getEmail() != null) {
            me.email = body.getEmail();
        }
        if (body.getLangKey() != null) {
            me.langKey = body.getLangKey();
        }
        me.stageId = body.getStageId();
        me.gradeId = body.getGradeId();
        reply.setCode("0");
        reply.setMsg("修改成功");
        return Reply.json(reply);
    }

    private Reply feedback(Request r) {
        User me = me(r);
        FeedBackBody body = r.json(FeedBackBody.class);
        ChangeInfoDataBean reply = new ChangeInfoDataBean();
        if (isEmpty(body.getSuggestionsContent())) {
            reply.setCode("-1");
            reply.setMsg("反馈内容不能为空");
            return Reply.json(reply);
        }
        Feedback feedback = new Feedback();
        feedback.userId = me.id;
        feedback.content = body.getSuggestionsContent();
        feedback.type = body.getSuggestionsType();
        feedback.createTime = System.currentTimeMillis();
        feedbacks.add(feedback);
        reply.setCode("0");
        reply.setMsg("感谢您的反馈");
        return Reply.json(reply);
    }

    private Reply products(Request r) {
        me(r);
        List<ProductDataBean> reply = new ArrayList<>();
        for (Seed.Product product : seed.products) {
            ProductDataBean bean = new ProductDataBean();
            bean.setPrice(product.price);
            reply.add(bean);
        }
        return Reply.json(reply);
    }

    /**
     * Creates an unpaid order for product pId (1-based) and answers what the vender's app SDK
     * needs to start paying. Nothing here ever marks an order paid. A bad request answers an
     * empty prepayId.
     */
    private Reply order(Request r) {
        User me = me(r);
        OrderBody body = r.json(OrderBody.class);
        OrderDataBean reply = new OrderDataBean();
        int productIndex = body.getPId() - 1;
        boolean wx = "wx".equals(body.getVender());
        boolean ali = "ali".equals(body.getVender());
        if (productIndex < 0 || productIndex >= seed.products.size() || (!wx && !ali)
                || !"APP".equals(body.getPayType())) {
            reply.setPrepayId("");
            return Reply.json(reply);
        }
        Seed.Product product = seed.products.get(productIndex);
        Order order = new Order();
        order.id = ++orderSeq;
        order.userId = me.id;
        order.productId = body.getPId();
        order.vender = body.getVender();
        order.clientIp = body.getTIp();
        order.createTime = System.currentTimeMillis();
        String tradeNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(order.createTime)) + order.id;
        if (wx) {
            // WeChat Pay issues prepay ids from its unified-order call; this one is composed here
            // from "wx", the trade number and 10 random characters, so WeChat itself does not know
            // it.
            order.prepayId = "wx" + tradeNo + randomText(10);
            String nonce = randomText(32);
            String timeStamp = Long.toString(order.createTime / 1000);
            TreeMap<String, String> signed = new TreeMap<>();
            signed.put("appid", WX_APP_ID);
            signed.put("partnerid", WX_MCH_ID);
            signed.put("prepayid", order.prepayId);
            signed.put("package", "Sign=WXPay");
            signed.put("noncestr", nonce);
            signed.put("timestamp", timeStamp);
            reply.setAppId(WX_APP_ID);
            reply.setMchId(WX_MCH_ID);
            reply.setPrepayId(order.prepayId);
            reply.setNonceStr(nonce);
            reply.setTimeStamp(timeStamp);
            reply.setSign(wxSign(signed));
        } else {
            order.prepayId = alipayOrderString(tradeNo, product);
            reply.setPrepayId(order.prepayId);
        }
        orders.add(order);
        return Reply.json(reply);
    }

    //-------------------------------- 用户、关注 --------------------------------

    /**
     * An unknown login answers 200 with an empty user, whose login is null.
     */
    private Reply friendInfo(Request r) {
        me(r);
        User user = userByLogin(r.param("login"));
        if (user == null) {
            return Reply.json(new NxUserDto());
        }
        NxUserDto reply = dto(user, null);
        reply.setFocusOn(isFollowing(r.queryLong("viewerId", 0), user.id));
        return Reply.json(reply);
    }

    private Reply userVideos(Request r) {
        User me = me(r);
        User owner = user(r.paramLong("userId"));
        List<NxShortVideo> reply = new ArrayList<>();
        for (Video video : page(ordered(videosOf(owner, me), r), r, 20)) {
            reply.add(shortVideo(video, me, null));
        }
        return Reply.json(reply);
    }

    /**
     * The address book: every other user of the app, with follow telling whether userId follows
     * them.
     */
    private Reply contacts(Request r) {
        me(r);
        User owner = user(r.paramLong("userId"));
        List<User> others = new ArrayList<>();
        for (User user : users.values()) {
            if (user.id != owner.id) {
                others.add(user);
            }
        }
        return Reply.json(contactList(owner, page(ordered(others, r), r, 50)));
    }

    private Reply fans(Request r) {
        me(r);
        User owner = user(r.paramLong("userId"));
        List<User> fans = new ArrayList<>();
        for (User user : users.values()) {
            if (isFollowing(user.id, owner.id)) {
                fans.add(user);
            }
        }
        return Reply.json(contactList(owner, page(ordered(fans, r), r, 50)));
    }

    /**
     * Text comments others left on userId's videos; the owner's own listing marks the likes given so
     * far as seen.
     */
    private Reply receivedComments(Request r) {
        User me = me(r);
        User owner = user(r.paramLong("userId"));
        List<Comment> found = new ArrayList<>();
        for (Comment comment : comments.values()) {
            Video video = videos.get(comment.videoId);
            if (video != null && video.creatorId == owner.id && comment.creatorId != owner.id) {
                found.add(comment);
            }
        }
        List<TwoVideoCommentDataBean> content = new ArrayList<>();
        for (Comment comment : page(ordered(found, r), r, 20)) {
            User author = users.get(comment.creatorId);
            TwoVideoCommentDataBean bean = new TwoVideoCommentDataBean();
            bean.setContent(comment.content);
            TwoVideoCommentDataBean.CreatorBean creator = new TwoVideoCommentDataBean.CreatorBean();
            creator.setName(author.name);
            creator.setImageUrl(author.imageUrl);
            bean.setCreator(creator);
            bean.setVideo(shortVideo(videos.get(comment.videoId), me, null));
            content.add(bean);
        }
        if (owner.id == me.id) {
            me.likesSeen = likeSeq;
        }
        BeCommentDataBean reply = new BeCommentDataBean();
        reply.setContent(content);
        return Reply.json(reply);
    }

    /**
     * System messages of userId (no token is sent); listing them marks them read.
     */
    private Reply systemMessages(Request r) {
        User owner = user(r.paramLong("userId"));
        List<Message> found = new ArrayList<>();
        for (Message message : messages) {
            if (message.toId == owner.id && (message.title.equals(VIDEO_REVIEW) || message.title.equals(REPORT))) {
                found.add(message);
            }
        }
        List<Message> shown = page(ordered(found, r), r, 20);
        TotalDataBean<List<MessageDetailListDataBean>> reply = new TotalDataBean<>();
        reply.setCode(1);
        reply.setData(messageBeans(shown));
        markRead(shown);
        return Reply.json(reply);
    }

    private Reply follow(Request r) {
        User me = me(r);
        User target = user(r.paramLong("userId"));
        ChangeInfoDataBean reply = new ChangeInfoDataBean();
        if (target.id == me.id) {
            reply.setCode("-1");
            reply.setMsg("不能关注自己");
        } else if (isFollowing(me.id, target.id)) {
            reply.setCode("1");
            reply.setMsg("已经关注过了");
        } else {
            follows.add(me.id + ">" + target.id);
            reply.setCode("0");
            reply.setMsg("关注成功");
        }
        return Reply.json(reply);
    }

    private Reply unfollow(Request r) {
        User me = me(r);
        User target = user(r.paramLong("userId"));
        ChangeInfoDataBean reply = new ChangeInfoDataBean();
        if (follows.remove(me.id + ">" + target.id)) {
            reply.setCode("0");
            reply.setMsg("已取消关注");
        } else {
            reply.setCode("1");
            reply.setMsg("还没有关注");
        }
        return Reply.json(reply);
    }

    //-------------------------------- 消息 --------------------------------

    /**
     * targetValue is the login asked; the sender is the token's user.
     */
    private Reply friendRequest(Request r) {
        User me = me(r);
        PushMessageBody body = r.json(PushMessageBody.class);
        User target = userByLogin(body.getTargetValue());
        if (target == null) {
            throw new Halt(Reply.error(404, "用户不存在"));
        }
        if (target.id == me.id) {
            throw new Halt(Reply.error(400, "不能添加自己"));
        }
        newMessage(FRIEND_REQUEST, me.id, target.id, null);
        return Reply.json(new PushMessageDataBean());
    }

    /**
     * body is "myId-senderId-messageId"; the request is marked AGREE and the two follow each other.
     */
    private Reply friendAgree(Request r) {
        User me = me(r);
        PushMessageBody body = r.json(PushMessageBody.class);
        String[] parts = body.getBody() == null ? new String[0] : body.getBody().split("-");
        if (parts.length != 3) {
            throw new Halt(Reply.error(400, "bad body"));
        }
        long myId, senderId, messageId;
        try {
            myId = Long.parseLong(parts[0].trim());
            senderId = Long.parseLong(parts[1].trim());
            messageId = Long.parseLong(parts[2].trim());
        } catch (NumberFormatException e) {
            throw new Halt(Reply.error(400, "bad body"));
        }
        Message request = null;
        for (Message message : messages) {
            if (message.id == messageId) {
                request = message;
            }
        }
        if (myId != me.id || request == null || !request.title.equals(FRIEND_REQUEST)
                || request.toId != me.id || request.fromId != senderId || !users.containsKey(senderId)) {
            throw new Halt(Reply.error(400, "好友请求无效"));
        }
        request.status = AGREE;
        follows.add(me.id + ">" + senderId);
        follows.add(senderId + ">" + me.id);
        return Reply.json(new PushMessageDataBean());
    }

    /**
     * body is "myId-videoId", targetValue the logins to share with, comma separated.
     */
    private Reply share(Request r) {
        User me = me(r);
        PushMessageBody body = r.json(PushMessageBody.class);
        String[] parts = body.getBody() == null ? new String[0] : body.getBody().split("-");
        Video video = null;
        if (parts.length == 2) {
            try {
                video = videos.get(Long.parseLong(parts[1].trim()));
            } catch (NumberFormatException e) {
                video = null;
            }
        }
        if (video == null || !visible(video, me)) {
            throw new Halt(Reply.error(404, "视频不存在"));
        }
        List<User> targets = new ArrayList<>();
        for (String login : (body.getTargetValue() == null ? "" : body.getTargetValue()).split(",")) {
            User target = userByLogin(login.trim());
            if (target != null && target.id != me.id) {
                targets.add(target);
            }
        }
        if (targets.isEmpty()) {
            throw new Halt(Reply.error(404, "用户不存在"));
        }
        User author = users.get(video.creatorId);
        ContentDataBean content = new ContentDataBean();
        ContentDataBean.CreateUserBean sendUser = new ContentDataBean.CreateUserBean();
        sendUser.setName(author.name);
        sendUser.setImageUrl(author.imageUrl);
        content.setSendUser(sendUser);
        ContentDataBean.VideoInfoBean videoInfo = new ContentDataBean.VideoInfoBean();
        videoInfo.setId(video.id);
        videoInfo.setImageUrl(video.imageUrl);
        content.setVideoInfo(videoInfo);
        String json = Http.GSON.toJson(content);
        for (User target : targets) {
            newMessage(SHARE, me.id, target.id, json);
        }
        return Reply.json(new PushMessageDataBean());
    }

    /**
     * One row per user I exchanged shares with, newest conversation first.
     */
    private Reply conversations(Request r) {
        User me = me(r);
        Map<Long, Long> latest = new HashMap<>();
        Map<Long, Integer> unread = new HashMap<>();
        for (Message message : messages) {
            if (!message.title.equals(SHARE) || (message.fromId != me.id && message.toId != me.id)) {
                continue;
            }
            long partner = message.fromId == me.id ? message.toId : message.fromId;
            latest.put(partner, message.id);
            int count = unread.containsKey(partner) ? unread.get(partner) : 0;
            if (message.toId == me.id && message.status.equals(UNREAD)) {
                count++;
            }
            unread.put(partner, count);
        }
        List<Long> partners = new ArrayList<>(latest.keySet());
        partners.sort((a, b) -> Long.compare(latest.get(a), latest.get(b)));
        if (isDescending(r.query("sort"))) {
            Collections.reverse(partners);
        }
        List<TotalMessageDataBean> reply = new ArrayList<>();
        for (Long partnerId : page(partners, r, 50)) {
            User partner = users.get(partnerId);
            TotalMessageDataBean bean = new TotalMessageDataBean();
            bean.setLogin(partner.login);
            bean.setName(partner.name);
            bean.setImageUrl(partner.imageUrl);
            bean.setUnReadCount(unread.get(partnerId));
            reply.add(bean);
        }
        return Reply.json(reply);
    }

    /**
     * The shares between me and login; the ones sent to me are marked read once listed.
     */
    private Reply conversation(Request r) {
        User me = me(r);
        User partner = userByLogin(r.param("login"));
        if (partner == null) {
            throw new Halt(Reply.error(404, "用户不存在"));
        }
        List<Message> found = new ArrayList<>();
        for (Message message : messages) {
            if (message.title.equals(SHARE) && ((message.fromId == me.id && message.toId == partner.id)
                    || (message.fromId == partner.id && message.toId == me.id))) {
                found.add(message);
            }
        }
        List<Message> shown = page(ordered(found, r), r, 20);
        List<MessageDetailListDataBean> reply = messageBeans(shown);
        List<Message> mine = new ArrayList<>();
        for (Message message : shown) {
            if (message.toId == me.id) {
                mine.add(message);
            }
        }
        markRead(mine);
        return Reply.json(reply);
    }

    /**
     * msg is the number of friend requests to me not listed yet.
     */
    private Reply friendRequestCount(Request r) {
        User me = me(r);
        ChangeInfoDataBean reply = new ChangeInfoDataBean();
        reply.setCode("0");
        reply.setMsg(Integer.toString(countUnread(me, FRIEND_REQUEST)));
        return Reply.json(reply);
    }

    private Reply friendRequests(Request r) {
        User me = me(r);
        List<Message> found = new ArrayList<>();
        for (Message message : messages) {
            if (message.title.equals(FRIEND_REQUEST) && message.toId == me.id) {
                found.add(message);
            }
        }
        List<Message> shown = page(ordered(found, r), r, 20);
        List<MessageDetailListDataBean> reply = messageBeans(shown);
        markRead(shown);
        return Reply.json(reply);
    }

    /**
     * likeMessageCount counts the likes others gave my videos, comments and video comments since I
     * last listed my received comments.
     */
    private Reply messageCounts(Request r) {
        User me = me(r);
        SystemAndLikeMessageCountBean counts = new SystemAndLikeMessageCountBean();
        counts.setSystemMessageCount(countUnread(me, VIDEO_REVIEW) + countUnread(me, REPORT));
        counts.setAddFriendMessageCount(countUnread(me, FRIEND_REQUEST));
        int likes = 0;
        for (Video video : videos.values()) {
            if (video.creatorId == me.id) {
                likes += likesByOthers(video.likers, me);
            }
        }
        for (Comment comment : comments.values()) {
            if (comment.creatorId == me.id) {
                likes += likesByOthers(comment.likers, me);
            }
        }
        for (VideoComment videoComment : videoComments.values()) {
            if (videoComment.creatorId == me.id) {
                likes += likesByOthers(videoComment.likers, me);
            }
        }
        counts.setLikeMessageCount(likes);
        TotalDataBean<SystemAndLikeMessageCountBean> reply = new TotalDataBean<>();
        reply.setCode(1);
        reply.setData(counts);
        return Reply.json(reply);
    }

    //-------------------------------- 视频 --------------------------------

    /**
     * Public videos whose name holds the keyword (type 2, spoken or typed text, also matches a
     * name the text holds); no keyword gives all public videos.
     */
    private Reply feed(Request r) {
        User me = me(r);
        String keyword = r.query("keyword");
        int type = r.queryInt("type", 1);
        List<Video> found = new ArrayList<>();
        for (Video video : videos.values()) {
            if (video.isPublic && (isEmpty(keyword) || video.name.contains(keyword)
                    || (type == 2 && keyword.contains(video.name)))) {
                found.add(video);
            }
        }
        List<NxShortVideo> reply = new ArrayList<>();
        for (Video video : page(ordered(found, r), r, 20)) {
            reply.add(shortVideo(video, me, isEmpty(keyword) ? null : keyword));
        }
        return Reply.json(reply);
    }

    /**
     * storePath must be a video id the VOD upload gave out.
     */
    private Reply postVideo(Request r) {
        User me = me(r);
        NxUploadDataBean body = r.json(NxUploadDataBean.class);
        if (isEmpty(body.getName()) || !server.outside().hasVodFile(body.getStorePath())) {
            throw new Halt(Reply.error(400, "视频无效"));
        }
        Video video = new Video();
        video.id = ++videoSeq;
        video.name = body.getName();
        video.storePath = body.getStorePath();
        video.imageUrl = body.getImageUrl();
        video.isPublic = body.isPublic();
        video.creatorId = me.id;
        if (body.getSubject() != null) {
            video.subjectId = body.getSubject().getId();
            video.subjectName = body.getSubject().getName();
        }
        if (body.getStage() != null) {
            video.stageId = body.getStage().getId();
            video.stageName = body.getStage().getName();
        }
        video.createTime = System.currentTimeMillis() / 1000;
        videos.put(video.id, video);
        return Reply.json(new NxNewVideoDataBean());
    }

    private Reply videoInfo(Request r) {
        User me = me(r);
        Video video = visibleVideo(r.paramLong("id"), me);
        VideoInfoDataBean reply = new VideoInfoDataBean();
        reply.setId(video.id);
        reply.setName(video.name);
        reply.setStorePath(video.storePath);
        reply.setImageUrl(video.imageUrl);
        reply.setLikeCount(video.likers.size());
        reply.setCommentCount(commentCount(video));
        reply.setLoved(video.likers.containsKey(me.id));
        User author = users.get(video.creatorId);
        VideoInfoDataBean.CreatorBean creator = new VideoInfoDataBean.CreatorBean();
        creator.setName(author.name);
        creator.setImageUrl(author.imageUrl);
        reply.setCreator(creator);
        return Reply.json(reply);
    }

    /**
     * Only the author deletes a video; its comments, video comments and shares' links go with it.
     */
    private Reply deleteVideo(Request r) {
        User me = me(r);
        Video video = videos.get(r.paramLong("id"));
        ChangeInfoDataBean reply = new ChangeInfoDataBean();
        if (video == null) {
            reply.setCode("-1");
            reply.setMsg("视频不存在");
        } else if (video.creatorId != me.id) {
            reply.setCode("-2");
            reply.setMsg("只能删除自己的作品");
        } else {
            videos.remove(video.id);
            List<Long> gone = new ArrayList<>();
            for (VideoComment videoComment : videoComments.values()) {
                if (videoComment.videoId == video.id) {
                    gone.add(videoComment.id);
                }
            }
            videoComments.keySet().removeAll(gone);
            comments.values().removeIf(c -> c.videoId == video.id || gone.contains(c.commentVideoId));
            reply.setCode("0");
            reply.setMsg("删除成功");
        }
        return Reply.json(reply);
    }

    /**
     * Answers exactly 200 with code "0" when the like changed, "1" when it already was so.
     */
    private Reply likeVideo(Request r, boolean like) {
        User me = me(r);
        Video video = visibleVideo(r.paramLong("id"), me);
        return Reply.json(likeReply(video.likers, me, like));
    }

    private Reply ownVideos(Request r) {
        User me = me(r);
        return Reply.json(videoPage(ordered(videosOf(me, me), r), me, r));
    }

    private Reply likedVideos(Request r) {
        User me = me(r);
        List<Video> found = new ArrayList<>();
        for (Video video : videos.values()) {
            if (video.likers.containsKey(me.id) && visible(video, me)) {
                found.add(video);
            }
        }
        return Reply.json(videoPage(ordered(found, r), me, r));
    }

    //-------------------------------- 评论 --------------------------------

    private Reply rootComments(Request r) {
        User me = me(r);
        Video video = visibleVideo(r.paramLong("videoId"), me);
        List<Comment> roots = new ArrayList<>();
        for (Comment comment : comments.values()) {
            if (comment.videoId == video.id && comment.parentId == 0 && comment.commentVideoId == 0) {
                roots.add(comment);
            }
        }
        List<OneTextCommentDataBean.CommentsListBean> list = new ArrayList<>();
        for (Comment root : page(ordered(roots, r), r, 20)) {
            List<Comment> replies = repliesOf(root);
            OneTextCommentDataBean.CommentsListBean bean = new OneTextCommentDataBean.CommentsListBean();
            bean.setParentComment(commentBean(root, me));
            bean.setSonCommentTotalCount(replies.size());
            bean.setFirstSonCommentList(commentBeans(replies.subList(0, Math.min(FIRST_REPLIES, replies.size())), me));
            list.add(bean);
        }
        OneTextCommentDataBean reply = new OneTextCommentDataBean();
        reply.setParentCommentTotalCount(roots.size());
        reply.setCommentsList(list);
        return Reply.json(reply);
    }

    private Reply replies(Request r) {
        User me = me(r);
        Comment root = comments.get(r.paramLong("commentId"));
        if (root == null) {
            throw new Halt(Reply.error(404, "评论不存在"));
        }
        return Reply.json(commentBeans(page(ordered(repliesOf(root), r), r, 5), me));
    }

    /**
     * The author is the token's user. A reply to a reply is filed under its root.
     */
    private Reply comment(Request r) {
        User me = me(r);
        CommentBody body = r.json(CommentBody.class);
        if (isEmpty(body.getContent())) {
            throw new Halt(Reply.error(400, "评论内容不能为空"));
        }
        Comment comment = new Comment();
        long commentVideoId = body.getCommentVideoId() == null ? 0 : body.getCommentVideoId();
        long videoId = body.getVideoId() == null ? 0 : body.getVideoId();
        long parentId = body.getParentId() == null ? 0 : body.getParentId();
        if (commentVideoId != 0) {
            VideoComment videoComment = videoComments.get(commentVideoId);
            if (videoComment == null || !visible(videoComment, me)) {
                throw new Halt(Reply.error(404, "视频评论不存在"));
            }
            comment.commentVideoId = commentVideoId;
        } else {
            Video video = visibleVideo(videoId, me);
            comment.videoId = video.id;
            if (parentId != 0) {
                Comment parent = comments.get(parentId);
                if (parent == null || parent.videoId != video.id) {
                    throw new Halt(Reply.error(404, "评论不存在"));
                }
                comment.parentId = parent.parentId != 0 ? parent.parentId : parent.id;
            }
        }
        comment.id = ++commentSeq;
        comment.content = body.getContent();
        comment.creatorId = me.id;
        comment.createTime = System.currentTimeMillis() / 1000;
        comments.put(comment.id, comment);
        return Reply.json(commentBean(comment, me));
    }

    private Reply likeComment(Request r, boolean like) {
        User me = me(r);
        Comment comment = comments.get(r.paramLong("id"));
        if (comment == null) {
            throw new Halt(Reply.error(404, "评论不存在"));
        }
        return Reply.json(likeReply(comment.likers, me, like));
    }

    /**
     * The report is kept for review and the comment's author gets a system message that the
     * comment was reported.
     */
    private Reply report(Request r) {
        User me = me(r);
        ReportBody body = r.json(ReportBody.class);
        Comment comment = comments.get(body.getCommentId());
        if (comment == null) {
            throw new Halt(Reply.error(404, "评论不存在"));
        }
        Report report = new Report();
        report.id = ++reportSeq;
        report.commentId = comment.id;
        report.whistleblowerId = me.id;
        report.reason = body.getReason();
        report.createTime = System.currentTimeMillis();
        reports.add(report);
        CommentReportBody content = new CommentReportBody();
        CommentDto reported = new CommentDto();
        reported.setContent(comment.content);
        content.setBeReportMessage(reported);
        newMessage(REPORT, 0, comment.creatorId, Http.GSON.toJson(content));
        return Reply.json(new ReportDataBean());
    }

    private Reply videoCommentList(Request r) {
        User me = me(r);
        Video video = visibleVideo(r.paramLong("videoId"), me);
        List<VideoComment> found = new ArrayList<>();
        for (VideoComment videoComment : videoComments.values()) {
            if (videoComment.videoId == video.id && visible(videoComment, me)) {
                found.add(videoComment);
            }
        }
        List<OneVideoCommentDataBean.CommentVideosDTOListBean> list = new ArrayList<>();
        for (VideoComment videoComment : page(ordered(found, r), r, 20)) {
            List<Comment> texts = textsOf(videoComment);
            OneVideoCommentDataBean.CommentVideosDTOListBean bean = new OneVideoCommentDataBean.CommentVideosDTOListBean();
            bean.setParentCommentVideo(videoCommentBean(videoComment, me));
            bean.setSonCommentTotalCount(texts.size());
            bean.setFirstSonCommentList(commentBeans(texts.subList(0, Math.min(FIRST_REPLIES, texts.size())), me));
            list.add(bean);
        }
        OneVideoCommentDataBean reply = new OneVideoCommentDataBean();
        reply.setParentCommentVideoTotalCount(found.size());
        reply.setCommentVideosDTOList(list);
        return Reply.json(reply);
    }

    private Reply videoCommentTexts(Request r) {
        User me = me(r);
        VideoComment videoComment = videoComments.get(r.paramLong("id"));
        if (videoComment == null || !visible(videoComment, me)) {
            throw new Halt(Reply.error(404, "视频评论不存在"));
        }
        return Reply.json(commentBeans(page(ordered(textsOf(videoComment), r), r, 20), me));
    }

    /**
     * body.id is the video commented on, storePath a video id the VOD upload gave out.
     */
    private Reply postVideoComment(Request r) {
        User me = me(r);
        VCommentBody body = r.json(VCommentBody.class);
        Video video = visibleVideo(body.getId(), me);
        if (isEmpty(body.getName()) || !server.outside().hasVodFile(body.getStorePath())) {
            throw new Halt(Reply.error(400, "视频无效"));
        }
        VideoComment videoComment = new VideoComment();
        videoComment.id = ++videoCommentSeq;
        videoComment.videoId = video.id;
        videoComment.name = body.getName();
        videoComment.storePath = body.getStorePath();
        videoComment.imageUrl = body.getImageUrl();
        videoComment.isPublic = body.isIsPublic();
        videoComment.creatorId = me.id;
        videoComment.createTime = System.currentTimeMillis() / 1000;
        videoComments.put(videoComment.id, videoComment);
        return Reply.json(videoCommentBean(videoComment, me));
    }

    private Reply likeVideoComment(Request r, boolean like) {
        User me = me(r);
        VideoComment videoComment = videoComments.get(r.paramLong("id"));
        if (videoComment == null || !visible(videoComment, me)) {
            throw new Halt(Reply.error(404, "视频评论不存在"));
        }
        return Reply.json(likeReply(videoComment.likers, me, like));
    }

    //-------------------------------- 热词 --------------------------------

    /**
     * The newest 20 words of the stage and grade, newest first.
     */
    private Reply hotWords(Request r) {
        me(r);
        List<Seed.HotWord> words = wordsOf(r.queryInt("stageId", 0), r.queryInt("gradeId", 0));
        return Reply.json(wordBeans(words.subList(0, Math.min(20, words.size()))));
    }

    /**
     * "down": the next 20 older than beginTime; "up": the 20 newer ones nearest to it. Both
     * newest first.
     */
    private Reply hotWordsPage(Request r) {
        me(r);
        List<Seed.HotWord> words = wordsOf(r.queryInt("stageId", 0), r.queryInt("gradeId", 0));
        long beginTime = r.queryLong("beginTime", 0);
        String type = r.query("type");
        List<Seed.HotWord> found = new ArrayList<>();
        if ("down".equals(type)) {
            for (Seed.HotWord word : words) {
                if (word.beginTime < beginTime && found.size() < 20) {
                    found.add(word);
                }
            }
        } else if ("up".equals(type)) {
            for (int i = words.size() - 1; i >= 0; i--) {
                if (words.get(i).beginTime > beginTime && found.size() < 20) {
                    found.add(0, words.get(i));
                }
            }
        } else {
            throw new Halt(Reply.error(400, "bad type"));
        }
        return Reply.json(wordBeans(found));
    }

    //-------------------------------- helpers --------------------------------

    /**
     * The user of the Authorization header ("Bearer <token>"); anything else is a 401.
     */
    private User me(Request r) {
        String header = r.header("Authorization");
        if (header != null && header.startsWith("Bearer ")) {
            Long id = tokens.get(header.substring("Bearer ".length()).trim());
            if (id != null && users.containsKey(id)) {
                return users.get(id);
            }
        }
        throw new Halt(Reply.error(401, "Unauthorized"));
    }

    private User user(long id) {
        User user = users.get(id);
        if (user == null) {
            throw new Halt(Reply.error(404, "用户不存在"));
        }
        return user;
    }

    private User userByLogin(String login) {
        if (login == null) {
            return null;
        }
        for (User user : users.values()) {
            if (user.login.equals(login)) {
                return user;
            }
        }
        return null;
    }

    private String issueToken(User user) {
        String token = randomText(40);
        tokens.put(token, user.id);
        return token;
    }

    private void setPassword(User user, String password) {
        user.salt = randomText(16);
        user.passwordHash = hash(user.salt, password);
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return hex(digest.digest((salt + password).getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The SMS gateway sends only to mobile number segments in service (140, 154, 179... are not).
     */
    private static boolean isPhone(String phone) {
        return phone != null && phone.matches("1(3\\d|4[579]|5[0-35-9]|6[2567]|7[0-8]|8\\d|9[0-35-9])\\d{8}");
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    private Code newCode(String phone, String purpose) {
        Code code = new Code();
        code.id = ++codeSeq;
        code.phone = phone;
        // No SMS leaves the server: the six-digit code, 000000 to 999999 from random.nextInt,
        // stays in codes, and lastCode is the only way to read it back.
        code.code = String.format("%06d", random.nextInt(1000000));
        code.purpose = purpose;
        code.expiresAt = System.currentTimeMillis() + CODE_MILLIS;
        codes.add(code);
        return code;
    }

    private Code codeById(long id) {
        for (Code code : codes) {
            if (code.id == id) {
                return code;
            }
        }
        return null;
    }

    private static boolean usable(Code code) {
        return code.verified && !code.used && code.expiresAt > System.currentTimeMillis();
    }

    private Credential newCredential(User user, String kind) {
        Credential credential = new Credential();
        credential.kind = kind;
        credential.userId = user.id;
        // Shaped like an Aliyun STS key id, but the id, the secret and the 192-byte token are
        // random values made here and unknown to Aliyun; isLiveCredential is what recognises them,
        // for CREDENTIAL_MILLIS after issue.
        credential.accessKeyId = "STS." + randomText(24);
        credential.accessKeySecret = randomText(44);
        byte[] token = new byte[192];
        random.nextBytes(token);
        credential.securityToken = Base64.getEncoder().encodeToString(token);
        credential.expiresAt = System.currentTimeMillis() + CREDENTIAL_MILLIS;
        credentials.add(credential);
        return credential;
    }

    private static String isoTime(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private String randomText(int length) {
        String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(letters.charAt(random.nextInt(letters.length())));
        }
        return text.toString();
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b & 0xff));
        }
        return text.toString();
    }

    /**
     * WeChat app-pay sign: the sorted key=value pairs, "&key=" and the API key, MD5, upper case.
     */
    private String wxSign(TreeMap<String, String> values) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        text.append("key=").append(wxApiKey);
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return hex(digest.digest(text.toString().getBytes(StandardCharsets.UTF_8))).toUpperCase();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The Alipay app-pay order string, signed RSA2 with this server's own key pair.
     */
    private String alipayOrderString(String tradeNo, Seed.Product product) {
        TreeMap<String, String> values = new TreeMap<>();
        Map<String, String> biz = new LinkedHashMap<>();
        biz.put("out_trade_no", tradeNo);
        biz.put("total_amount", product.price + ".00");
        biz.put("subject", product.name);
        biz.put("product_code", "QUICK_MSECURITY_PAY");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        values.put("app_id", ALIPAY_APP_ID);
        values.put("biz_content", Http.GSON.toJson(biz));
        values.put("charset", "utf-8");
        values.put("method", "alipay.trade.app.pay");
        values.put("sign_type", "RSA2");
        values.put("timestamp", format.format(new Date()));
        values.put("version", "1.0");
        StringBuilder plain = new StringBuilder();
        StringBuilder encoded = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (plain.length() > 0) {
                plain.append('&');
                encoded.append('&');
            }
            plain.append(entry.getKey()).append('=').append(entry.getValue());
            encoded.append(entry.getKey()).append('=').append(urlEncode(entry.getValue()));
        }
        try {
            // The RSA key pair is made on first use and kept only in memory; Alipay verifies
            // app-pay signatures against the public key a merchant registered with it, which this
            // one never was.
            if (alipayKeys == null) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048, random);
                alipayKeys = generator.generateKeyPair();
            }
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(alipayKeys.getPrivate());
            signature.update(plain.toString().getBytes(StandardCharsets.UTF_8));
            String sign = Base64.getEncoder().encodeToString(signature.sign());
            return encoded + "&sign=" + urlEncode(sign);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String urlEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private NxUserDto dto(User user, User self) {
        NxUserDto dto = new NxUserDto();
        dto.setId(user.id);
        dto.setLogin(user.login);
        dto.setName(user.name);
        dto.setImageUrl(user.imageUrl);
        dto.setEmail(user.email);
        dto.setLangKey(user.langKey);
        dto.setGender(user.gender);
        dto.setSchool(user.school);
        Seed.Stage stage = seed.stage(user.stageId);
        StageBean stageBean = new StageBean();
        stageBean.setId(user.stageId);
        stageBean.setName(stage == null ? null : stage.name);
        dto.setStage(stageBean);
        StageBean gradeBean = new StageBean();
        gradeBean.setId(user.gradeId);
        gradeBean.setName(seed.gradeName(user.stageId, user.gradeId));
        dto.setGrade(gradeBean);
        dto.setStageId(user.stageId);
        dto.setGradeId(user.gradeId);
        dto.setVip(false);
        if (self != null) {
            dto.setUnReadCount(countUnread(user, SHARE) + countUnread(user, FRIEND_REQUEST)
                    + countUnread(user, VIDEO_REVIEW) + countUnread(user, REPORT));
        }
        return dto;
    }

    private boolean isFollowing(long from, long to) {
        return follows.contains(from + ">" + to);
    }

    private List<ContectsDataBean> contactList(User owner, List<User> shown) {
        List<ContectsDataBean> reply = new ArrayList<>();
        for (User user : shown) {
            ContectsDataBean bean = new ContectsDataBean();
            bean.setId(user.id);
            bean.setLogin(user.login);
            bean.setName(user.name);
            bean.setImageUrl(user.imageUrl);
            bean.setFollow(isFollowing(owner.id, user.id));
            reply.add(bean);
        }
        return reply;
    }

    private Message newMessage(String title, long fromId, long toId, String content) {
        Message message = new Message();
        message.id = ++messageSeq;
        message.title = title;
        message.fromId = fromId;
        message.toId = toId;
        message.content = content;
        message.createTime = System.currentTimeMillis() / 1000;
        messages.add(message);
        return message;
    }

    private int countUnread(User user, String title) {
        int count = 0;
        for (Message message : messages) {
            if (message.toId == user.id && message.title.equals(title) && message.status.equals(UNREAD)) {
                count++;
            }
        }
        return count;
    }

    private static void markRead(List<Message> shown) {
        for (Message message : shown) {
            if (message.status.equals(UNREAD)) {
                message.status = READ;
            }
        }
    }

    private List<MessageDetailListDataBean> messageBeans(List<Message> shown) {
        List<MessageDetailListDataBean> beans = new ArrayList<>();
        for (Message message : shown) {
            MessageDetailListDataBean bean = new MessageDetailListDataBean();
            bean.setId(message.id);
            bean.setTitle(message.title);
            bean.setContent(message.content);
            bean.setStatus(message.status);
            User sender = users.get(message.fromId);
            if (sender != null) {
                MessageDetailListDataBean.SendUserBean sendUser = new MessageDetailListDataBean.SendUserBean();
                sendUser.setId(sender.id);
                sendUser.setLogin(sender.login);
                sendUser.setName(sender.name);
                sendUser.setImageUrl(sender.imageUrl);
                bean.setSendUser(sendUser);
            }
            beans.add(bean);
        }
        return beans;
    }

    private static int likesByOthers(Map<Long, Long> likers, User owner) {
        int count = 0;
        for (Map.Entry<Long, Long> like : likers.entrySet()) {
            if (like.getKey() != owner.id && like.getValue() > owner.likesSeen) {
                count++;
            }
        }
        return count;
    }

    private static boolean visible(Video video, User viewer) {
        return video.isPublic || video.creatorId == viewer.id;
    }

    private static boolean visible(VideoComment videoComment, User viewer) {
        return videoComment.isPublic || videoComment.creatorId == viewer.id;
    }

    private Video visibleVideo(long id, User viewer) {
        Video video = videos.get(id);
        if (video == null || !visible(video, viewer)) {
            throw new Halt(Reply.error(404, "视频不存在"));
        }
        return video;
    }

    private List<Video> videosOf(User owner, User viewer) {
        List<Video> found = new ArrayList<>();
        for (Video video : videos.values()) {
            if (video.creatorId == owner.id && visible(video, viewer)) {
                found.add(video);
            }
        }
        return found;
    }

    private int commentCount(Video video) {
        int count = 0;
        for (Comment comment : comments.values()) {
            if (comment.videoId == video.id) {
                count++;
            }
        }
        return count;
    }

    private List<Comment> repliesOf(Comment root) {
        List<Comment> found = new ArrayList<>();
        for (Comment comment : comments.values()) {
            if (comment.parentId == root.id) {
                found.add(comment);
            }
        }
        return found;
    }

    private List<Comment> textsOf(VideoComment videoComment) {
        List<Comment> found = new ArrayList<>();
        for (Comment comment : comments.values()) {
            if (comment.commentVideoId == videoComment.id) {
                found.add(comment);
            }
        }
        return found;
    }

    private LikeDataBean likeReply(Map<Long, Long> likers, User me, boolean like) {
        LikeDataBean reply = new LikeDataBean();
        if (like && likers.containsKey(me.id)) {
            reply.setCode("1");
            reply.setMsg("已经点过赞了");
        } else if (!like && likers.remove(me.id) == null) {
            reply.setCode("1");
            reply.setMsg("还没有点赞");
        } else {
            if (like) {
                likers.put(me.id, ++likeSeq);
            }
            reply.setCode("0");
            reply.setMsg(like ? "点赞成功" : "已取消点赞");
        }
        return reply;
    }

    private CreatorBean creator(User user) {
        CreatorBean creator = new CreatorBean();
        creator.setLogin(user.login);
        creator.setName(user.name);
        creator.setImageUrl(user.imageUrl);
        return creator;
    }

    private ParentCommentBean commentBean(Comment comment, User viewer) {
        ParentCommentBean bean = new ParentCommentBean();
        bean.setId(comment.id);
        bean.setContent(comment.content);
        bean.setCreateTime(comment.createTime);
        bean.setLikeCount(comment.likers.size());
        bean.setLoved(comment.likers.containsKey(viewer.id));
        bean.setCreator(creator(users.get(comment.creatorId)));
        return bean;
    }

    private List<ParentCommentBean> commentBeans(List<Comment> shown, User viewer) {
        List<ParentCommentBean> beans = new ArrayList<>();
        for (Comment comment : shown) {
            beans.add(commentBean(comment, viewer));
        }
        return beans;
    }

    private ParentCommentVideoBean videoCommentBean(VideoComment videoComment, User viewer) {
        User author = users.get(videoComment.creatorId);
        ParentCommentVideoBean bean = new ParentCommentVideoBean();
        bean.setId(videoComment.id);
        bean.setName(videoComment.name);
        bean.setStorePath(videoComment.storePath);
        bean.setImageUrl(videoComment.imageUrl);
        bean.setCommentCount(textsOf(videoComment).size());
        bean.setLikeCount(videoComment.likers.size());
        bean.setLoved(videoComment.likers.containsKey(viewer.id));
        ParentCommentVideoBean.CreatorBean creator = new ParentCommentVideoBean.CreatorBean();
        creator.setLogin(author.login);
        creator.setName(author.name);
        creator.setImageUrl(author.imageUrl);
        bean.setCreator(creator);
        return bean;
    }

    private NxLikeVideoDataBean videoPage(List<Video> all, User viewer, Request r) {
        List<NxLikeVideoDataBean.ListBean> list = new ArrayList<>();
        for (Video video : page(all, r, 20)) {
            User author = users.get(video.creatorId);
            NxLikeVideoDataBean.ListBean bean = new NxLikeVideoDataBean.ListBean();
            bean.setId(video.id);
            bean.setName(video.name);
            bean.setStorePath(video.storePath);
            bean.setImageUrl(video.imageUrl);
            bean.setLikeCount(video.likers.size());
            bean.setCommentCount(commentCount(video));
            bean.setLoved(video.likers.containsKey(viewer.id));
            NxLikeVideoDataBean.ListBean.CreatorBean creator = new NxLikeVideoDataBean.ListBean.CreatorBean();
            creator.setLogin(author.login);
            creator.setName(author.name);
            creator.setImageUrl(author.imageUrl);
            bean.setCreator(creator);
            list.add(bean);
        }
        NxLikeVideoDataBean reply = new NxLikeVideoDataBean();
        reply.setCount(all.size());
        reply.setList(list);
        return reply;
    }

    /**
     * A feed video with its neighbouring hot words: previous and next are the words shown before
     * and after its word in the hot-word list, similar the word's related words.
     */
    private NxShortVideo shortVideo(Video video, User viewer, String keyword) {
        NxShortVideo bean = new NxShortVideo();
        bean.setId(video.id);
        bean.setName(video.name);
        bean.setStorePath(video.storePath);
        bean.setImageUrl(video.imageUrl);
        bean.setLikeCount(video.likers.size());
        bean.setCommentCount(commentCount(video));
        bean.setLoved(video.likers.containsKey(viewer.id));
        bean.setCreator(creator(users.get(video.creatorId)));
        Seed.HotWord word = wordFor(video, viewer, keyword);
        bean.setPrevious("");
        bean.setNext("");
        bean.setSimilar("");
        if (word != null) {
            List<Seed.HotWord> list = wordsOf(word.stageId, word.gradeId);
            int at = list.indexOf(word);
            if (at > 0) {
                bean.setPrevious(list.get(at - 1).name);
            }
            if (at + 1 < list.size()) {
                bean.setNext(list.get(at + 1).name);
            }
            bean.setSimilar(String.join(",", word.similar));
        }
        return bean;
    }

    /**
     * The hot word named by the keyword, else the first word the video's name holds; the
     * viewer's own stage and grade come first.
     */
    private Seed.HotWord wordFor(Video video, User viewer, String keyword) {
        List<Seed.HotWord> candidates = new ArrayList<>(wordsOf(viewer.stageId, viewer.gradeId));
        for (Seed.HotWord word : seed.hotWords) {
            if (!candidates.contains(word)) {
                candidates.add(word);
            }
        }
        for (Seed.HotWord word : candidates) {
            if (word.name.equals(keyword)) {
                return word;
            }
        }
        for (Seed.HotWord word : candidates) {
            if (video.name.contains(word.name)) {
                return word;
            }
        }
        return null;
    }

    /**
     * The words of one stage and grade, newest beginTime first.
     */
    private List<Seed.HotWord> wordsOf(int stageId, int gradeId) {
        List<Seed.HotWord> found = new ArrayList<>();
        for (Seed.HotWord word : seed.hotWords) {
            if (word.stageId == stageId && word.gradeId == gradeId) {
                found.add(word);
            }
        }
        found.sort((a, b) -> Long.compare(b.beginTime, a.beginTime));
        return found;
    }

    private static List<HotWordsV2DataBean> wordBeans(List<Seed.HotWord> words) {
        List<HotWordsV2DataBean> beans = new ArrayList<>();
        for (Seed.HotWord word : words) {
            HotWordsV2DataBean bean = new HotWordsV2DataBean();
            bean.setName(word.name);
            bean.setBeginTime(word.beginTime);
            beans.add(bean);
        }
        return beans;
    }

    /**
     * Lists are kept in id (= creation) order; a sort ending in ",desc" reverses them.
     */
    private static <T> List<T> ordered(List<T> all, Request r) {
        List<T> copy = new ArrayList<>(all);
        if (isDescending(r.query("sort"))) {
            Collections.reverse(copy);
        }
        return copy;
    }

    private static boolean isDescending(String sort) {
        return sort != null && sort.toLowerCase().endsWith(",desc");
    }

    /**
     * Page page (from 0) of size items, as the query asks.
     */
    private static <T> List<T> page(List<T> all, Request r, int defaultSize) {
        int size = r.queryInt("size", defaultSize);
        int page = r.queryInt("page", 0);
        if (size <= 0 || page < 0) {
            throw new Halt(Reply.error(400, "bad page"));
        }
        long from = (long) page * size;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
    }
}
