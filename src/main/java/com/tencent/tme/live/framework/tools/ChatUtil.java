/*
 * Converts room chat messages and operation messages into ChatMsgBean objects, each holding a
 * styled chat-list line and a danmu line with its colors. getChatMsg converts chat messages
 * synchronously and returns the bean. handleOperationMsg loads images asynchronously, builds the
 * bean through changeOperationToChatMsgBean and publishes it on the "operationChatMsg" topic.
 * Danmu text size follows the user's size preference and the full-screen state, and danmu colors
 * and logos are faded by the user's danmu alpha preference. Most paths read Globals.getContext and
 * return empty or null results when it is absent.
 */
package com.tencent.tme.live.framework.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.tencent.protocol.tmes.broadcast.OperationMsg.OperationMsg;
import com.tencent.protocol.tmes.broadcast.RoomchatMsg.RoomchatMsg;
import com.tencent.tme.imageloader.core.assist.FailReason;
import com.tencent.tme.imageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.common.UserInfoPref;
import com.tencent.tme.live.framework.model.ChatMsgBean;
import com.tencent.tme.live.framework.model.OperationMsgBean;
import com.tencent.tme.live.framework.notify.NotifyEvent;
import com.tencent.tme.live.framework.view.base.CenterImageSpan;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.tools.DeviceUtils;
import com.tencent.tme.tools.HexStringUtil;

import java.util.List;

public class ChatUtil {

    public static String TAG = "ChatUitl";
    private static volatile ChatUtil mInstance;
    private static final int CHAT_LOGO_SIZE_DP = 17;

    /**
     * Lazily creates one shared instance; the method lock makes the null check and the creation
     * atomic.
     */
    public synchronized static ChatUtil getInstance() {
        if (mInstance == null) {
            mInstance = new ChatUtil();
        }
        return mInstance;
    }
    //弹幕大小
    public static final int SIZE_NORMAL_TYPE = 2;
    public static final int SIZE_BIG_TYPE = 3;
    public static final int SIZE_SMALL_TYPE = 1;

    public static final int SIZE_SMALL = 10;
    public static final int SIZE_NORMAL = 12;
    public static final int SIZE_BIG = 14;

    //获取当前播放器弹幕字号
    public static int getCurrentDanmuTextSize() {
        int type = UserInfoPref.getLiveDanmuSizeType();
        return getDanmuTextSize(type);
    }

    /**
     * Maps size type 1, 2 and 3 to 10, 12 and 14 dp, and any other type to 0. It adds 2 in full
     * screen and converts the result to pixels, so type 2 in full screen gives 14 dp. Without a
     * context, 10 is returned as is, with no conversion.
     */
    public static int getDanmuTextSize(int type) {
        int size = 0;
        if (type == SIZE_SMALL_TYPE) {
            size = SIZE_SMALL;
        } else if (type == SIZE_NORMAL_TYPE) {
            size = SIZE_NORMAL;
        } else if (type == SIZE_BIG_TYPE) {
            size = SIZE_BIG;
        }
        if (Globals.getContext() != null) {
            //全屏多加2
            if (Globals.isFullScreen) {
                size = size + 2;
            }
            return DeviceUtils.dip2px(Globals.getContext(), size);
        } else {
            return 10;
        }
    }

    /**
     * 将服务端返回的聊天消息转换成本地的Bean
     *
     * @param msg
     * @return
     */
    public synchronized ChatMsgBean getChatMsg(RoomchatMsg msg, boolean isSelf) {
        // Returns null when there is no context. Only normal and hot-word messages are converted.
        // Other types, and any conversion that throws, leave the fresh empty bean, which is
        // returned after the error is logged.
        if (Globals.getContext() == null) {
            return null;
        }
        ChatMsgBean chatMsgBean = new ChatMsgBean();
        try {
            if (msg.msg_type == RoomchatMsg.MsgType.kMsgTypeNormaL
                    || msg.msg_type == RoomchatMsg.MsgType.kMsgTypeHotWord) {
                if (isSelf) {
                    chatMsgBean = handleSelChatMsg(msg);
                } else {
                    chatMsgBean = handleOtherChatMsg(msg);
                }
                chatMsgBean.isSelf = isSelf;
            }
        } catch (Throwable e) {
            TMELog.e(TAG, "getMsg error : " + e.getMessage());
        }
        return chatMsgBean;
    }

    public ChatMsgBean getEnterRoomWordMsg() {
        ChatMsgBean chatMsgBean = new ChatMsgBean();
        // When the wording is empty, the bean is returned with no text set.
        String enterRoomWording = Globals.getGlobalConfigSafe().getSDKConfigs().enterRoomWording;
        if (!TextUtils.isEmpty(enterRoomWording)) {
            chatMsgBean.msg = new SpannableStringBuilder(enterRoomWording);
            Context context = Globals.getContext();
            if (context != null) {
                Resources resources = context.getResources();
                chatMsgBean.msgColor = resources.getColor(R.color.tmes_color_right_chatroom_top_tips);
            }
        }
        return chatMsgBean;
    }

    /**
     * 处理其他人聊天消息
     *
     * @param msg
     * @return
     */
    private ChatMsgBean handleOtherChatMsg(RoomchatMsg msg) {
        ChatMsgBean chatMsgBean = new ChatMsgBean();
        Context context = Globals.getContext();
        if (context == null) {
            return chatMsgBean;
        }
        Resources resources = context.getResources();
        chatMsgBean.msg = handleChatMsg(msg.msg_content, msg.user_nick,
                resources.getColor(R.color.tmes_color_right_chatroom_guest_name));

        // A hex color sent by the server overrides the default guest content color.
        if (!TextUtils.isEmpty(msg.msg_color)) {
            chatMsgBean.msgColor = HexStringUtil.hexString2colorInt(msg.msg_color);
        } else {
            chatMsgBean.msgColor = resources.getColor(R.color.tmes_color_right_chatroom_guest_content);
        }

        chatMsgBean.danmuContent = msg.msg_content;
        // The danmu color is the default danmu content color mixed with the user's danmu alpha
        // preference.
        chatMsgBean.danmuColor = ColorUtil.mixAlpha2Color(UserInfoPref.getLiveDanmuAlpha(), resources.getColor(R.color.tmes_color_player_danmu_content));
        return chatMsgBean;
    }

    private ChatMsgBean handleSelChatMsg(RoomchatMsg msg) {
        ChatMsgBean chatMsgBean = new ChatMsgBean();
        Context context = Globals.getContext();
        if (context == null) {
            return chatMsgBean;
        }
        Resources resources = context.getResources();
        chatMsgBean.msg = handleChatMsg(msg.msg_content, msg.user_nick,
                resources.getColor(R.color.tmes_color_right_chatroom_host_name));

        chatMsgBean.msgColor = resources.getColor(R.color.tmes_color_right_chatroom_host_content);
        chatMsgBean.danmuContent = msg.msg_content;
        int mixA = UserInfoPref.getLiveDanmuAlpha();
        chatMsgBean.danmuColor = ColorUtil.mixAlpha2Color(mixA, resources.getColor(R.color.tmes_color_player_danmu_content));
        // Only the viewer's own messages get a danmu background. It is stored as the string that
        // intColorTo8Hex returns for the alpha-mixed host background color.
        int danmuBgColor = ColorUtil.mixAlpha2Color(mixA, resources.getColor(R.color.tmes_color_player_danmu_host_bg_content));
        chatMsgBean.danmuBgColor = ColorUtil.intColorTo8Hex(danmuBgColor);
        return chatMsgBean;
    }

    private SpannableStringBuilder handleChatMsg(String content, String user_nick, int textColor) {
        // Builds "nick：content" with a full-width colon and colors the first nick length + 1
        // characters, which are the nick and the colon. For nick "Tom" and content " hi ", the
        // text is "Tom：hi" and the span covers "Tom：". If that range does not fit the trimmed
        // text, the exception is printed and the text stays uncolored; a textColor of 0 also
        // leaves it uncolored.
        String msgStr = String.format("%s：%s", user_nick, content.trim());
        msgStr = msgStr.trim();
        SpannableStringBuilder spannableString = new SpannableStringBuilder(msgStr);
        if (textColor != 0) {
            try {
                spannableString.setSpan(new ForegroundColorSpan(textColor), 0, user_nick.length() + 1,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return spannableString;
    }

    private int getDanmuBgHeight() {
        // Returns the current danmu text size times 1.4, rounded up; a 30 px text size gives 42
        // px. The result is used as the danmu logo size.
        return (int) (Math.ceil(getCurrentDanmuTextSize() * 1.4f));
    }

    public void handleOperationMsg(OperationMsgBean operationMsgBean) {
        // 跟播
        if (operationMsgBean.msgType == OperationMsg.MsgType.kMsgTypeRoomKOL.getValue()) {
            if (operationMsgBean.logo != null) {
                int logoSizePx = getDanmuBgHeight();
                ImageLoaderUtil.loadImageCenterCorp(operationMsgBean.logo, logoSizePx, logoSizePx, 0, -1, 0,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                ChatMsgBean chatMsgBean = changeOperationToChatMsgBean(null, null, operationMsgBean);
                                sendOperationMsg(chatMsgBean);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, final Bitmap bitmap) {
                                ThreadPoolManager.getInstance().executeRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        ChatMsgBean chatMsgBean = changeOperationToChatMsgBean(bitmap, bitmap, operationMsgBean);
                                        sendOperationMsg(chatMsgBean);
                                    }
                                });
                            }
                        });
            }
        } else if (operationMsgBean.msgType == OperationMsg.MsgType.kMsgTypeSystem.getValue()) {
            postSystemMsg(operationMsgBean);
        }
    }


    private SpannableStringBuilder handleOperationMsg(String content, String user_nick, int textColor, Bitmap bitmap, final int logoSizePx) {
        // Unlike handleChatMsg, the color span covers the whole text, and a logo, when given, is
        // inserted in front after coloring.
        String msgStr = String.format("%s：%s", user_nick, content.trim());
        msgStr = msgStr.trim();
        SpannableStringBuilder spannableString = new SpannableStringBuilder(msgStr);
        if (textColor != 0) {
            try {
                spannableString.setSpan(new ForegroundColorSpan(textColor), 0, msgStr.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bitmap != null) {
            addImageSpanAt0(bitmap, spannableString, logoSizePx);
        }
        return spannableString;
    }

    private void postSystemMsg(OperationMsgBean operationMsgBean) {
        // The chat icon loads first and the danmu icon loads inside its callback, so both are
        // known when the bean is built. A null drawable leaves that line without an icon; a
        // non-null one is cast to BitmapDrawable.
        ImageLoaderUtil.loadDrawable(Globals.getContext(), R.drawable.tmes_img_right_chatroom_system,
                drawableChat -> ImageLoaderUtil.loadDrawable(Globals.getContext(), R.drawable.tmes_img_player_danmu_system,
                        drawableDanmu -> {
                            Bitmap bitmapChat = null;
                            if (drawableChat != null) {
                                bitmapChat = ((BitmapDrawable) drawableChat).getBitmap();
                            }
                            Bitmap bitmapDanmu = null;
                            if (drawableDanmu != null) {
                                bitmapDanmu = ((BitmapDrawable) drawableDanmu).getBitmap();
                            }
                            ChatMsgBean chatMsgBean = changeOperationToChatMsgBean(bitmapDanmu, bitmapChat, operationMsgBean);
                            sendOperationMsg(chatMsgBean);
                        }));
    }

    private void sendOperationMsg(ChatMsgBean chatMsgBean) {
        NotifyEvent.publish("operationChatMsg", chatMsgBean);
    }

    private ChatMsgBean changeOperationToChatMsgBean(Bitmap danmuBitmap, Bitmap chatBitmap, OperationMsgBean operationMsgBean) {
        Context context = Globals.getContext();
        // Returns null when there is no context.
        if (context == null) {
            return null;
        }
        int danmuAlpha = UserInfoPref.getLiveDanmuAlpha();
        // Only the danmu logo is faded by the danmu alpha; the chat logo keeps full opacity.
        danmuBitmap = changeBitmapOpacity(danmuBitmap, danmuAlpha);

        String content = operationMsgBean.msgContent;
        String userNick = operationMsgBean.nickName;
        int msgTextColor = ColorUtil.parseColor(operationMsgBean.chatMsgColor);
        int danmuTextColor = ColorUtil.mixAlpha2Color(danmuAlpha, ColorUtil.parseColor(operationMsgBean.danmuMsgColor));
        // The chat line uses a fixed 17 dp logo. The danmu line uses the danmu background height,
        // so its logo matches the danmu text line.
        SpannableStringBuilder msg = handleOperationMsg(content, userNick, msgTextColor, chatBitmap, DeviceUtils.dip2px(context, CHAT_LOGO_SIZE_DP));
        ChatMsgBean chatMsgBean = new ChatMsgBean();
        chatMsgBean.backgroundType = 7;
        chatMsgBean.msg = msg;
        chatMsgBean.msgColor = msgTextColor;
        SpannableStringBuilder danmuContent = handleOperationMsg(content, userNick, danmuTextColor, danmuBitmap, getDanmuBgHeight());
        chatMsgBean.danmuColor = danmuTextColor;
        chatMsgBean.danmuContent = danmuContent;
        // Each background color gets the danmu alpha, and the results are joined with commas into
        // one string. A null color list leaves the string null.
        chatMsgBean.danmuBgColor = CollectionsUtil.joinToString(addAlphaToColors(operationMsgBean.bgColors, danmuAlpha), ",", s -> s);
        chatMsgBean.danmuLeftPadding = 0;
        chatMsgBean.danmuRightPadding = DeviceUtils.dip2px(context, 6);
        chatMsgBean.danmuTopBottomPadding = 0;

        return chatMsgBean;
    }

    public Bitmap changeBitmapOpacity(Bitmap sourceBitmap, int alpha) {
        if (sourceBitmap == null) {
            return sourceBitmap;
        }

        // A null bitmap, an alpha outside 0 to 255, or a failure while drawing returns the input
        // unchanged. Otherwise a new bitmap with the same size and config is drawn through a paint
        // carrying the alpha, and the source is left untouched.
        if (alpha < 0) {
            return sourceBitmap;
        }

        if (alpha > 255) {
            return sourceBitmap;
        }

        try {
            Bitmap dest = Bitmap.createBitmap(sourceBitmap.getWidth(),
                    sourceBitmap.getHeight(), sourceBitmap.getConfig());
            Canvas canvas = new Canvas(dest);
            Paint paint = new Paint();
            paint.setAlpha(alpha);
            canvas.drawBitmap(sourceBitmap, 0, 0, paint);
            return dest;
        } catch (Exception e) {
            TMELog.e(TAG, e.getLocalizedMessage());
            return sourceBitmap;
        }
    }

    private void addImageSpanAt0(Bitmap bitmap, SpannableStringBuilder spannableString, int size) {
        CenterImageSpan span = createCenterImageSpan(bitmap, size, size);
        // Inserts the placeholder "#1 " at index 0 and puts the image span over its first two
        // characters. The image therefore replaces "#1", and the space separates it from the nick.
        spannableString.insert(0, "#1 ");
        spannableString.setSpan(span,
                0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    private List<String> addAlphaToColors(List<String> colors, int alpha) {
        return CollectionsUtil.map(colors, s -> {
            String color = s;
            // A missing leading "#" is added before parsing, and "#" is also prefixed to the hex
            // result.
            if (!color.startsWith("#")) {
                color = "#" + color;
            }
            int intColor = ColorUtil.parseColor(color);
            intColor = ColorUtil.mixAlpha2Color(alpha, intColor);
            String hexColor = "#" + ColorUtil.intColorTo8Hex(intColor);
            return hexColor;
        });
    }

    private CenterImageSpan createCenterImageSpan(Bitmap src, int dstw, int dstHeight) {
        // The bitmap is scaled to the requested size without filtering. With no context, a
        // transparent zero-size drawable is used, so the span takes no space.
        src = Bitmap.createScaledBitmap(src, dstw, dstHeight, false);
        Context context = Globals.getContext();
        Drawable imgDrawable;
        if (context != null) {
            imgDrawable = new BitmapDrawable(context.getResources(), src);
            imgDrawable.setBounds(0, 0, src.getWidth(), src.getHeight());
        } else {
            imgDrawable = new ColorDrawable(Color.TRANSPARENT);
            imgDrawable.setBounds(0, 0, 0, 0);
        }
        return new CenterImageSpan(imgDrawable);
    }
}
