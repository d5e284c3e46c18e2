/*
 * Static facade over the process-wide default NotificationCenter. Publishers and subscribers meet
 * on the string topic constants below: publish forwards a topic and a payload to the center, and
 * add/remove register and unregister a TopicSubscriber for one topic. The class holds no state of
 * its own; every call goes to NotificationCenter.defaultCenter(), so all callers share one
 * subscriber registry. A subscriber must be removed with the same topic and the same instance that
 * was added, and release() hands teardown of the whole center to the library.
 */
package com.tencent.tme.live.framework.notify;

import com.tencent.tme.notification.NotificationCenter;
import com.tencent.tme.notification.TopicSubscriber;

/**
 * 广播事件，观察者模式实现。
 *
 * 注意：
 * 广播事件的接收方，用完后要移除订阅！！！
 */
public class NotifyEvent {

    /**
     * Topic names are passed to the center as-is, so a publisher and its subscribers must use the
     * identical constant; changing a value silently disconnects any code still using the old
     * string.
     */
    public static final String EVENT_HTTP_AUTH = "httpAuth";

    public static final String EVENT_CONN_LOGIN = "connLogin";

    public static final String EVENT_UPDATE_ROOM_ONLINE_NUM = "updateRoomOnlineNum";

    public static final String EVENT_JUMP2_TV_MAIN_PAGE = "jump2MainTVPage";

    public static final String EVENT_UPDATE_ROOM_INFO = "updateRoomInfo";//更新房间信息

    public static final String EVENT_QUESTION_VOTE = "questionVoteMsg";//问答投票

    public static final String EVENT_LOAD_ROOM_DATA = "loadRoomDataEvent";//加载房间数据

    public static final String EVENT_CALL_HOST_ENGINE = "callHostEngine";//召起宿主引擎

    public static final String EVENT_REMOVE_LIVE_COVER_STACK = "RemoveLiveCoverStack";//删除直播间蒙版

    public static final String EVENT_ADD_LIVE_COVER_STACK = "AddLiveCoverStack";//增加直播间蒙版

    public static final String EVENT_NO_SEND_CHAT_MSG = "noSendChatMsg";//不该发聊天消息

    public static final String EVENT_RECEIVER_CHAT_MSG = "receiverChatMsg";//收到聊天消息

    public static final String EVENT_OPERATION_CHAT_MSG = "operationChatMsg";//操作消息

    public static final String EVENT_UPDATE_REWARD = "updateReward";//更新奖励

    public static final String EVENT_GAME_UPDATE_TICKETS_FNISHED = "GameUpdateTicketsFinished";//Game更新票数完成事件

    public static final String EVENT_REQUEST_TICKETS = "requestTickets";//请求票数

    public static final String EVENT_CALL_KUIKLY_SEND_MESSAGE = "kuiklyChatMessage";//kuikly聊天消息

    public static final String EVENT_WEBVIEW_OPEN_NEWS = "openNewWebview";//webView打开新的webview

    public static final String EVENT_POPTV_SHOW_PAUSE_IMAGE = "poptvShowPauseImage";//弹窗展示暂停的图片

    public static final String EVENT_UPDATE_MATCH_INFO = "updateMatchInfo";//更新赛程信息

    public static final String EVENT_SCREEN_OFF = "screenOff";//屏幕关闭

    public static final String EVENT_NETSTATE_CHANGE = "netStateChange";//网络状态变化通知

    public static final String EVENT_INIT_CONFIG_REFRESH = "initConfigRefresh";//初始化配置刷新

    public static final String EVENT_ENTER_ROOM_CONFIG_REFRESH = "enterRoomConfigRefresh";//进房配置刷新

    public static final String EVENT_ENTER_LIVE_CONFIG_REFRESH = "enterLiveConfigRefresh";//进入直播配置刷新

    public static final String EVENT_EXIT_TV = "exitTv";//退出

    public static final String EVENT_LIVE_PLAYER_ZOOM = "LivePlayerZoom";//直播画面缩放

    public static final String EVENT_SHOW_TIP_ON_VIDDEO_CENTER = "showTipOnVideoCenter";//视频中央显示提示

    public static final String EVENT_LIVE_SDK_EXIT = "liveSdkExit";

    public static final String EVENT_KUIKLY_PASTE_TO_CLIPBOARD = "KuiklyBizEvent_PasteToClipboard";//kuikly拷贝到剪贴板

    public static final String EVENT_KUIKLY_UPLOAD_LOG_FOR_FEEDBACK = "KuiklyBizEvent_UploadLogForFeedback";//kuikly上传日志通知

    public static final String EVENT_KUIKLY_COVER_STACK_CHANGED = "kuiklyCoverStackChanged";

    private static final String TAG = "NotifyEvent";

    /**
     * Sends an empty string as the payload, so subscribers of argument-less events receive ""
     * rather than null.
     */
    public static void publish(String event) {
        NotificationCenter.defaultCenter().publish(event, "");
    }

    public static void publish(String event, Object arg) {
        NotificationCenter.defaultCenter().publish(event, arg);
    }

    /**
     * Each registration here must be paired with remove() using the same subscriber object,
     * otherwise the center keeps referencing it.
     */
    public static void add(String event, TopicSubscriber<Object> subscriber) {
        NotificationCenter.defaultCenter().subscriber(event, subscriber);
    }

    public static void remove(String event, TopicSubscriber<Object> subscriber) {
        NotificationCenter.defaultCenter().unsubscribe(event, subscriber);
    }

    /**
     * Delegates to the shared center, so it affects subscribers registered by every caller, not
     * only users of this class.
     */
    public static void release() {
        NotificationCenter.defaultCenter().release();
    }
}
