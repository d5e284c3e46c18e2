/*
 * Bridges a web page's JavaScript calls to a native live-streaming SDK and back. The page calls
 * JsInvoker.invokeHandler with a function name, a JSON param and a callback id. The name is mapped
 * to a message id and posted to messageHandler, whose switch calls the SDK, the WebViewHost
 * singleton or its LiveHostCallback, or answers at once. SDK completion callbacks go through
 * replyToJs, which posts message 10 so the reply runs as a script on the host activity's UI
 * thread. The chooseImage flow keeps callbackId, disableCrop and cropOutputPath in fields between
 * the picker, the crop activity and the reply, and the file helpers place images in the public
 * Pictures folder or the cache tmppic directory.
 */
package app.live.jsbridge;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.tencent.ilink.loguploaderins.IlinkloguploaderInterfaceManager;
import com.tencent.ilink.loguploaderins.IlinkloguploaderManager;
import com.tencent.ilink.loguploaderins.manager.IlinkLogUploaderIns;
import com.tencent.ilinklive.interfaces.IlinkLive;
import com.tencent.ilinklive.interfaces.IlinkliveInstance;
import com.tencent.mars.ilink.xlog.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LiveJsBridge implements IlinkLive.Callback,
        IlinkLogUploaderIns.Callback {

    // JS function name -> handler message id
    public final static Map<String, Integer> functionIds = new HashMap<>();

    static {
        functionIds.put("finderH5ExtTransfer", 11);

        functionIds.put("finderH5Init", 12);
        functionIds.put("finderH5PrepareLive", 13);
        functionIds.put("finderH5CreateLive", 14);
        functionIds.put("finderH5CloseLive", 15);
        functionIds.put("finderH5JoinLive", 16);
        functionIds.put("finderH5SetAnchorStatus", 17);

        functionIds.put("finderH5CloseWebView", 18);
        functionIds.put("finderH5HideWebView", 19);

        functionIds.put("log", 20);
        functionIds.put("chooseImage", 21);
        functionIds.put("uploadMediaFile", 22);
        functionIds.put("getJsapiVersion", 23);

        functionIds.put("switchToHardwareCamera", 24);
        functionIds.put("switchToFrontCamera", 25);
        functionIds.put("switchToBackCamera", 26);

        functionIds.put("sendAppRequest", 27);
        functionIds.put("autoLogin", 28);
        functionIds.put("requireAuthorize", 29);
        functionIds.put("logout", 30);
    }

    /**
     * Its one method is annotated for JavaScript access, so it runs on the WebView's bridge thread
     * rather than the UI thread. It does no work itself beyond handing the call to messageHandler
     * or answering an unknown name.
     */
    public class JsInvoker {
        @JavascriptInterface
        public void invokeHandler(String functionName, String param, long callbackid) {
            android.util.Log.d("IlinkLiveImpl", "invokeHandler: " + functionName + ", para: " +
                    param + ", callbackid: " + callbackid);
            // Known names are queued as a Bundle holding param and callbackid, and the cases of
            // messageHandler read the bundle back under those same keys.
            if (LiveJsBridge.functionIds.containsKey(functionName)) {
                Message msg = new Message();
                msg.what = LiveJsBridge.functionIds.get(functionName);
                Bundle bundle = new Bundle();
                bundle.putString("param", param);
                bundle.putLong("callbackid", callbackid);
                msg.obj = bundle;
                messageHandler.sendMessage(msg);
            } else {
                // Unknown names still get an answer, so the page's callback fires. The reply goes
                // through replyToJs and so reaches the page only after messages already queued.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("err_code", -1);
                    jsonObject.put("err_msg", "Not supported this function yet:" + functionName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                replyToJs(callbackid, jsonObject.toString());
            }
        }
    }

    /**
     * The instance the page reaches. It posts onto this bridge's messageHandler, so page calls and
     * replies share one message queue.
     */
    public JsInvoker jsInvoker = new JsInvoker();

    public Context context;
    public IlinkloguploaderInterfaceManager logUploaderManager;

    /**
     * Creates the log uploader manager and registers this bridge as its callback before storing
     * context. The handlers below reach the activity through WebViewHost.Holder.INSTANCE rather
     * than through this field.
     */
    public LiveJsBridge(Context context) {
        logUploaderManager = IlinkloguploaderManager.INSTANCE.createIlinkloguploaderInterfaceManager();
        logUploaderManager.getIlinkLogUploaderIns().setCallback(this);
        this.context = context;
    }

    /**
     * Set from chooseImage's disable_crop field and left false when the param is missing or
     * malformed. It feeds the storage-permission decision in case 21.
     */
    public boolean disableCrop = false;
    /**
     * Holds the callback id of the most recent chooseImage, and replyEmptyLocalIds answers this
     * id. A second chooseImage before the first finishes replaces the id the first would have been
     * answered on.
     */
    public long callbackId;

    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that constructs the bridge. Every case below runs there, one message at a time, in posting
     * order.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                Log.d("IlinkLiveImpl", "开始handleMessage");
                // Every sender in this file puts a Bundle in obj. The outer catch turns a
                // NullPointerException from any case, such as a null host or SDK instance, into a
                // log line, and that message then produces no reply to the page.
                Bundle data = (Bundle) msg.obj;

                switch (msg.what) {
                    case 0: {
                        Log.d("IlinkLiveImpl", "functionname:" + data.getString("functionname"));
                        Log.d("IlinkLiveImpl", "Callbackid:" + data.getInt("callbackid"));

                        replyToJs(data.getInt("callbackid"), "{\"key\":\"hello\"}");
                        break;
                    }

                    // Sent by onAutoLoginComplete and onThirdAppLoginComplete. Only errcode
                    // travels in the bundle, and the host gets 0 and an empty string as its other
                    // two arguments.
                    case 1: {
                        Log.d("IlinkLiveImpl", "Receive login complete:" + data.getInt("errcode"));
                        WebViewHost.Holder.INSTANCE.notifyLoginComplete(data.getInt("errcode"), 0, "");
                        break;
                    }

                    // This is the delivery path for replyToJs. param is pasted into the script
                    // unquoted, so it must already be a JavaScript literal such as a JSON object:
                    // callback 7 with {"a":1} gives a script ending invokeCallbackHandler(7,
                    // {"a":1}). The typeof guard stops a page without the bridge object from
                    // throwing, and a null WebView drops the reply. host.context must be an
                    // Activity, because a ClassCastException from the cast is not caught by the
                    // NullPointerException handler.
                    case 10: {
                        WebViewHost host = WebViewHost.Holder.INSTANCE;
                        String script = String.format("typeof WeixinJSBridge !== 'undefined' && WeixinJSBridge.invokeCallbackHandler(%d, %s)",
                                data.getLong("callbackid"),
                                data.getString("param"));
                        if (host.webView != null) {
                            ((Activity) host.context).runOnUiThread(new EvaluateJsTask(host, script));
                        }
                        break;
                    }

                    // Cases 11 to 17 hand the callback id and raw param to the SDK. The page is
                    // answered later, when one of the SDK completion callbacks below calls
                    // replyToJs with that id.
                    case 11: {
                        IlinkliveInstance.getInstance().ilinklive.sendTransferRequest(data.getLong("callbackid"), data.getString("param"));
                        break;
                    }

                    case 12: {
                        IlinkliveInstance.getInstance().ilinklive.finderInit(data.getLong("callbackid"));
                        break;
                    }

                    case 13: {
                        IlinkliveInstance.getInstance().ilinklive.finderLivePrepare(data.getLong("callbackid"), data.getString("param"));
                        break;
                    }

                    case 14: {
                        IlinkliveInstance.getInstance().ilinklive.finderCreateLive(data.getLong("callbackid"), data.getString("param"));
                        break;
                    }

                    // The host is told to stop publishing before the SDK is asked to close the
                    // live session. The close still goes to the SDK when no host callback is
                    // registered.
                    case 15: {
                        LiveHostCallback callback = WebViewHost.Holder.INSTANCE.callback;
                        if (callback != null) {
                            callback.onPublishStop();
                        }
                        IlinkliveInstance.getInstance().ilinklive.finderCloseLive(data.getLong("callbackid"), data.getString("param"));
                        break;
                    }

                    case 16: {
                        IlinkliveInstance.getInstance().ilinklive.finderJoinLive(data.getLong("callbackid"), data.getString("param"));
                        break;
                    }

                    case 17: {
                        IlinkliveInstance.getInstance().ilinklive.finderSetAnchorStatus(data.getLong("callbackid"), data.getString("param"));
                        break;
                    }

                    // Cases 18 and 19 only notify the host and never call replyToJs, so the page's
                    // callback for these ids does not fire from here.
                    case 18: {
                        Log.w("IlinkLiveImpl", "h5 require to close webview");
                        LiveHostCallback callback = WebViewHost.Holder.INSTANCE.callback;
                        if (callback != null) {
                            callback.onRequestCloseWebView();
                        }
                        break;
                    }

                    case 19: {
                        Log.w("IlinkLiveImpl", "h5 require to hide webview");
                        LiveHostCallback callback = WebViewHost.Holder.INSTANCE.callback;
                        if (callback != null) {
                            callback.onRequestHideWebView();
                        }
                        break;
                    }

                    // Expects {"level":...,"msg":...}. An unrecognised level is logged as verbose,
                    // while a missing key or bad JSON is caught and nothing is logged. No reply is
                    // sent for log calls.
                    case 20: {
                        String jsonStr = data.getString("param");
                        try {
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            switch (jsonObject.getString("level")) {
                                case "debug":
                                    Log.d("H5", jsonObject.getString("msg"));
                                    break;
                                case "info":
                                    Log.i("H5", jsonObject.getString("msg"));
                                    break;
                                case "warn":
                                    Log.w("H5", jsonObject.getString("msg"));
                                    break;
                                case "error":
                                    Log.e("H5", jsonObject.getString("msg"));
                                    break;
                                default:
                                    Log.v("H5", jsonObject.getString("msg"));
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    }

                    // callbackId goes in the field because the answer comes after the picker
                    // activity returns, not from this case. replyEmptyLocalIds and the crop path
                    // answer through it.
                    case 21: {
                        callbackId = data.getLong("callbackid");
                        try {
                            String jsonStr = data.getString("param");
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            disableCrop = jsonObject.getBoolean("disable_crop");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            disableCrop = false;
                        }

                        // On API 29 and above with cropping enabled, the picker opens without
                        // checking WRITE_EXTERNAL_STORAGE; otherwise the permission decides.
                        // Example: disable_crop true on API 30 gives noStorageAccessible false, so
                        // without the permission the host is asked for it with request code 2007
                        // and the picker is not opened.
                        boolean noStorageAccessible = false;
                        if (!disableCrop && Build.VERSION.SDK_INT >= 29) {
                            noStorageAccessible = true;
                        }

                        if (noStorageAccessible || ContextCompat
                                .checkSelfPermission(WebViewHost.Holder.INSTANCE.context,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            Intent intent = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            // Request code 2002 tags this result for the host's activity-result
                            // handling. The bridge itself only launches the picker.
                            WebViewHost.Holder.INSTANCE.startActivityForResult(intent, 2002);
                        } else {
                            String[] permissions = new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            };
                            LiveHostCallback callback = WebViewHost.Holder.INSTANCE.callback;
                            if (callback != null) {
                                callback.onRequestPermission(permissions, 2007);
                            }
                        }

                        break;
                    }

                    // The localId must pass two checks before the SDK sees it: it must be longer
                    // than 22 characters, and the remainder must resolve inside the cache tmppic
                    // directory. A localId of 22 characters or fewer leaves mediaPath null and
                    // falls into the path check's error reply.
                    case 22: {
                        String mediaPath = null;

                        try {
                            String jsonStr = data.getString("param");
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            String mediaUrl = jsonObject.getString("localId");
                            // drop the fixed-length prefix of the local id
                            if (mediaUrl.length() > 22) {
                                mediaPath = mediaUrl.substring(22);
                            }
                            Log.d("IlinkLiveImpl", "upload file path: " + mediaPath);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            JSONObject errorResult = new JSONObject();
                            try {
                                errorResult.put("err_msg", "get filepath err");
                                errorResult.put("mediaUrl", "");
                            } catch (JSONException je) {
                                je.printStackTrace();
                            }
                            replyToJs(data.getLong("callbackid"), errorResult.toString());
                            break;
                        }

                        // Rejects paths outside cacheDir/tmppic, so only files under the directory
                        // createTempPicPath writes to can be uploaded. Both error replies carry
                        // err_msg and mediaUrl but no err_code.
                        if (mediaPath == null || !isInTempPicDir(mediaPath)) {
                            Log.e("IlinkLiveImpl", "upload file path not in temp dir: " + mediaPath);
                            JSONObject errorResult = new JSONObject();
                            try {
                                errorResult.put("err_msg", "get filepath err");
                                errorResult.put("mediaUrl", "");
                            } catch (JSONException je) {
                                je.printStackTrace();
                            }
                            replyToJs(data.getLong("callbackid"), errorResult.toString());
                            break;
                        }

                        // The upload result reaches the page through onUploadMediaFileComplete,
                        // and progress callbacks are only logged.
                        IlinkliveInstance.getInstance().ilinklive.uploadMediaFile(data.getLong("callbackid"), mediaPath);

                        break;
                    }

                    // Answers at once with version 2 by building the same script as case 10
                    // directly, which skips one handler hop. The null-WebView and Activity-cast
                    // rules of case 10 apply here too.
                    case 23: {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("version", 2);
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                        WebViewHost host = WebViewHost.Holder.INSTANCE;
                        String script = String.format("typeof WeixinJSBridge !== 'undefined' && WeixinJSBridge.invokeCallbackHandler(%d, %s)",
                                data.getLong("callbackid"),
                                jsonObject.toString());
                        if (host.webView != null) {
                            ((Activity) host.context).runOnUiThread(new EvaluateJsTask(host, script));
                        }
                        break;
                    }

                    // These three names stay in functionIds, so they pass invokeHandler's lookup
                    // and are answered here. Unlike invokeHandler's reply, this error text does
                    // not append the function name.
                    case 24:
                    case 25:
                    case 26: {
                        // Nothing here switches the live camera, so the page is answered as for an
                        // unmapped name and its callback still fires.
                        replyToJs(data.getLong("callbackid"), "{\"err_code\":-1,\"err_msg\":\"Not supported this function yet\"}");
                        break;
                    }

                    // Cases 27, 28 and 30 forward to the SDK. They are answered through replyToJs
                    // from the SDK completion callbacks below.
                    case 27: {
                        IlinkliveInstance.getInstance().ilinklive.jsSendAppRequest(data.getLong("callbackid"), data.getString("param"));
                        break;
                    }

                    case 28: {
                        IlinkliveInstance.getInstance().ilinklive.jsAutoLogin(data.getLong("callbackid"));
                        break;
                    }

                    // Authorization is handed to the host with the callback id, and no reply is
                    // sent from this case.
                    case 29: {
                        WebViewHost.Holder.INSTANCE.requireAuthorize(data.getLong("callbackid"));
                        break;
                    }

                    case 30: {
                        IlinkliveInstance.getInstance().ilinklive.jsLogout(data.getLong("callbackid"));
                        break;
                    }

                    // Reached only by a what value not listed, such as one posted from outside
                    // this file. Such a message is logged and gets no reply.
                    default: {
                        Log.e("IlinkLiveImpl", "unknown msg");
                    }
                }
            } catch (NullPointerException e) {
                Log.e("IlinkLiveImpl", "Exception: " + e.toString());
            }
        }
    };

    /**
     * Set by startCrop to the public Pictures path whose file name the crop output uses. It is
     * overwritten on every startCrop call.
     */
    public String cropOutputPath;

    /**
     * Both paths are made canonical first, which resolves .. segments and symbolic links. The base
     * also gets a trailing separator, so the directory itself and siblings such as tmppic2 fail.
     * Example: cacheDir/tmppic/../a.jpg becomes cacheDir/a.jpg and returns false, while
     * cacheDir/tmppic/a.jpg returns true. Any IOException during canonicalisation counts as
     * outside.
     */
    private boolean isInTempPicDir(String path) {
        try {
            File base = new File(WebViewHost.Holder.INSTANCE.cacheDir, "tmppic").getCanonicalFile();
            File file = new File(path).getCanonicalFile();
            return file.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Answers the stored chooseImage callbackId with {"localIds":[]}, the result used when
     * cropping cannot start.
     */
    public final void replyEmptyLocalIds() {
        JSONObject cropResult = new JSONObject();
        JSONArray paths = new JSONArray();
        try {
            cropResult.put("localIds", paths);
        } catch (JSONException je) {
            je.printStackTrace();
        }
        replyToJs(callbackId, cropResult.toString());
    }

    /**
     * Returns a .jpg path in cacheDir/tmppic named by the current time to the millisecond,
     * creating the directory if missing, and such paths satisfy isInTempPicDir. The pattern's hh
     * is a 12-hour field with no AM/PM marker, so 01 and 13 o'clock render the same.
     */
    public final String createTempPicPath() {
        String dir = WebViewHost.Holder.INSTANCE.cacheDir;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_hh_mm_ss_SSS");
        String filename = sdf.format(new Date());

        File tempDir = new File(dir, "tmppic");
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }

        return tempDir.toString() + File.separator + filename + ".jpg";
    }

    public String pendingValue;
    /**
     * Copies the source first if resolveContentUri needs to, then asks the system crop activity to
     * write a 768 by 1024 JPEG. On API 29+ the output is a new MediaStore row whose display name
     * is the file-name part of cropOutputPath, so .../Pictures/NAME.jpg gives NAME.jpg. Earlier
     * versions pass a file URI for cropOutputPath. The result returns under request code 2003, and
     * an IOException from the copy answers the page with empty localIds.
     */
    public void startCrop(Uri uri) {
        try {
            Uri realUri = resolveContentUri(uri);
            cropOutputPath = createPicturePath();

            Uri outputUri = null;
            if (Build.VERSION.SDK_INT >= 29) {
                int idx = cropOutputPath.lastIndexOf("/");
                String fileName = null;
                if (idx != -1) {
                    fileName = cropOutputPath.substring(idx + 1);
                }
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

                ContentResolver resolver = WebViewHost.Holder.INSTANCE.context.getContentResolver();
                outputUri = resolver.insert(MediaStore.Images
                        .Media.EXTERNAL_CONTENT_URI, values);
            } else {
                outputUri = Uri.fromFile(new File(cropOutputPath));
            }

            Intent intent = new Intent("com.android.camera.action.CROP");
            // The grant flags let the crop activity read realUri and write outputUri. setFlags
            // comes first, replacing any earlier flags, before READ is added.
            if (Build.VERSION.SDK_INT >= 24) {
                intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            Log.i("IlinkLiveImpl", "crop to save: " + cropOutputPath);

            // aspectX/Y and outputX/Y ask for a 3:4 crop of exactly 768 by 1024 pixels.
            // return-data false asks for the image at EXTRA_OUTPUT rather than inside the result
            // Intent.
            intent.setDataAndType(realUri, "image/*");
            intent.putExtra("aspectX", 768);
            intent.putExtra("aspectY", 1024);
            intent.putExtra("outputX", 768);
            intent.putExtra("outputY", 1024);
            intent.putExtra("scale", true);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("return-data", false);
            intent.putExtra("noFaceDetection", false);
            WebViewHost.Holder.INSTANCE.startActivityForResult(intent, 2003);
        } catch (IOException e) {
            e.printStackTrace();
            replyEmptyLocalIds();
        }
    }

    /**
     * Only URIs starting with the checked provider prefix are copied. Their bytes are streamed
     * into a new public Pictures file, and a local URI for that copy is returned: a FileProvider
     * URI under the package name plus .ilink.fileprovider on API 24 and above, a file URI before.
     * Any other URI is returned unchanged. The streams are closed only after a full copy, and a
     * read or write IOException propagates to startCrop.
     */
    public Uri resolveContentUri(Uri uri) throws IOException {
        if (uri.toString().startsWith("content://com.google.android.apps.photos.contentprovider")) {
            Log.i("IlinkLiveImpl", "chose from google photo:" + uri.toString());
            String newFile = createPicturePath();

            InputStream is = WebViewHost.Holder.INSTANCE.context.getContentResolver().openInputStream(uri);
            FileOutputStream fos = new FileOutputStream(newFile);

            byte[] buffer = new byte[1024];
            int byteread = 0;
            int size = 0;
            while ((byteread = is.read(buffer)) != -1) {
                size += byteread;
                fos.write(buffer, 0, byteread);
            }
            is.close();
            fos.close();

            Log.i("IlinkLiveImpl", "finish copy file: "
                    + uri.toString() + ", new:" + newFile + ", size:" + size);

            Uri nUri = null;
            if (Build.VERSION.SDK_INT >= 24) {
                nUri = FileProvider.getUriForFile(WebViewHost.Holder.INSTANCE.context,
                        WebViewHost.Holder.INSTANCE.context.getPackageName() + ".ilink.fileprovider",
                        new File(newFile));
            } else {
                nUri = Uri.fromFile(new File(newFile));
            }
            return nUri;
        }

        return uri;
    }

    @SneakyThrows
    public boolean copyFromMediaStore(String oldPath, String newPath, boolean deleteOldPath) {
        boolean ret = false;

        int idx = oldPath.lastIndexOf("/");
        String fileName = null;
        if (idx != -1) {
            fileName = oldPath.substring(idx + 1);
        }
        Log.d("IlinkLiveImpl", "filename:" + fileName + "   oldPath: "  + oldPath);

        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {
                MediaStore.Images.ImageColumns._ID,
        };

        Cursor cursor = WebViewHost.Holder.INSTANCE.context.getContentResolver().query(
                contentUri,
                projection,
                MediaStore.Images.ImageColumns.DISPLAY_NAME + "= ?",
                new String[]{fileName},
                null
        );
        if (cursor == null) {
            Log.e("IlinkLiveImpl", "cursor not found match: " + oldPath);
        } else {
            Uri uri = null;
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
            // If several rows share the display name, the loop keeps the id of the last one.
            while (cursor.moveToNext()) {
                Log.d("IlinkLiveImpl", "corsor move to next");
                long id = cursor.getLong(columnIndex);
                uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            }
            cursor.close();
            if (uri != null) {
                Log.i("IlinkLiveImpl", "uri:" + uri);

                InputStream is = WebViewHost.Holder.INSTANCE.context.getContentResolver().openInputStream(uri);
                FileOutputStream fos = new FileOutputStream(newPath);

                byte[] buffer = new byte[1024];
                int byteread = 0;
                int size = 0;
                while ((byteread = is.read(buffer)) != -1) {
                    size += byteread;
                    fos.write(buffer, 0, byteread);
                }
                is.close();
                fos.close();

                // The delete removes every image row with that display name, not only the one
                // copied, and then the file at oldPath is deleted too.
                if (deleteOldPath) {
                    Log.i("IlinkLiveImpl", "going to delete old file!");
                    String where = MediaStore.Images.Media.DISPLAY_NAME + " = ?";
                    String[] selectionArgs = new String[] {fileName};
                    WebViewHost.Holder.INSTANCE.context.getContentResolver()
                            .delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    where, selectionArgs);
                    // 顺便用io再删除一次
                    File oldFile = new File(oldPath);
                    oldFile.delete();
                }

                Log.i("IlinkLiveImpl", "finish copy file old: "
                        + oldPath + ", new:" + newPath + ", size:" + size);
                ret = true;
            } else {
                Log.e("IlinkLiveImpl", "contentUri not found: " + oldPath);
            }
        }

        return ret;
    }

    @SneakyThrows
    public boolean copyFile(String oldPath, String newPath) {
        boolean ret = false;

        File oldFile = new File(oldPath);

        Log.i("IlinkLiveImpl", "going to copy file old: "
                + oldPath + ", new:" + newPath);

        if (oldFile.exists()) {
            int byteread = 0;
            InputStream in = new FileInputStream(oldPath);
            FileOutputStream fos = new FileOutputStream(newPath);

            byte[] buffer = new byte[1024];
            while((byteread = in.read(buffer)) != -1){
                fos.write(buffer, 0, byteread);
            }
            in.close();
            fos.close();

            oldFile.delete();
            ret = true;
        } else {
            Log.e("IlinkLiveImpl", "old file not exit: " + oldPath);
        }

        return ret;
    }

    /**
     * Uses the same millisecond timestamp name as createTempPicPath, but in the shared public
     * Pictures directory. That directory lies outside the tmppic directory isInTempPicDir accepts.
     */
    public final String createPicturePath() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_hh_mm_ss_SSS");
        String filename = sdf.format(new Date());
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                + File.separator + filename + ".jpg";
    }

    /**
     * Posts message 10 rather than evaluating directly. Callers on any thread, including SDK
     * callbacks and the JavaScript bridge thread, thus hand the reply to messageHandler's thread,
     * and replies are delivered in posting order.
     */
    public void replyToJs(long callbackid, String contentUpdate) {
        Message msg_interrupt = new Message();
        msg_interrupt.what = 10;
        Bundle dataBundle = new Bundle();
        dataBundle.putLong("callbackid", callbackid);
        dataBundle.putString("param", contentUpdate);
        msg_interrupt.obj = dataBundle;

        messageHandler.sendMessage(msg_interrupt);
    }

    @Override
    public void onAutoLoginComplete(long cbId, int errcode) {
        Message msg_interrupt = new Message();
        msg_interrupt.what = 1;
        Bundle dataBundle = new Bundle();
        dataBundle.putInt("errcode", errcode);
        msg_interrupt.obj = dataBundle;

        messageHandler.sendMessage(msg_interrupt);
    }

    @Override
    public void onFinderCloseLiveComplete(long cbId, String contentUpdate) {
        Log.i("IlinkLiveImpl", "onFinderCloseLiveComplete");
        replyToJs(cbId, contentUpdate);
    }

    @Override
    public void onFinderCreateLiveComplete(long cbId, String contentUpdate) {
        Log.i("IlinkLiveImpl", "onFinderCreateLiveComplete");
        replyToJs(cbId, contentUpdate);
    }

    @Override
    public void onFinderInitComplete(long cbId, String contentUpdate) {
        Log.i("IlinkLiveImpl", "onFinderInit");
        replyToJs(cbId, contentUpdate);
    }

    @Override
    public void onFinderJoinLiveComplete(long cbId, String contentUpdate) {
        Log.i("IlinkLiveImpl", "onFinderJoinLiveComplete");
        replyToJs(cbId, contentUpdate);
    }

    @Override
    public void onFinderLivePrepareComplete(long cbId, String contentUpdate) {
        Log.i("IlinkLiveImpl", "onFinderLivePrepare");
        replyToJs(cbId, contentUpdate);
    }

    @Override
    public void onFinderSetAnchorStatusComplete(long cbId, String contentUpdate) {
        Log.i("IlinkLiveImpl", "onFinderSetAnchorStatusComplete");
        replyToJs(cbId, contentUpdate);
    }

    @Override
    public void onJsAutoLoginComplete(long cbId, String contentUpdate) {
        replyToJs(cbId, contentUpdate);
    }

    @Override
    public void onJsLogoutComplete(long cbId, String contentUpdate) {
        replyToJs(cbId, contentUpdate);
    }

    @Override
    public void onJsSendAppRequestComplete(long cbId, String contentUpdate) {
        replyToJs(cbId, contentUpdate);
    }

    @Override
    public void onJsThirdAppLoginComplete(long cbId, String contentUpdate) {
        replyToJs(cbId, contentUpdate);
    }

    @Override
    public void onSendTransferRequestComplete(long cbId, String contentUpdate) {
        Log.i("IlinkLiveImpl", "onSendTransferRequestComplete");
        replyToJs(cbId, contentUpdate);
    }

    @Override
    public void onThirdAppLoginComplete(long cbId, int errcode) {
        Message msg_interrupt = new Message();
        msg_interrupt.what = 1;
        Bundle dataBundle = new Bundle();
        dataBundle.putInt("errcode", errcode);
        msg_interrupt.obj = dataBundle;

        messageHandler.sendMessage(msg_interrupt);
    }

    @Override
    public void onUploadMediaFileComplete(long cbId, String contentUpdate) {
        Log.v("IlinkLiveImpl", "onUploadMediaFileComplete");
        replyToJs(cbId, contentUpdate);
    }

    @Override
    public void onUploadMediaFileProgress(long cbId, long current, long total) {
        Log.v("IlinkLiveImpl", "onUploadMediaFileProgress");
    }

    @Override
    public void onAuthorizationExpiredEvent() {
        LiveHostCallback callback = WebViewHost.Holder.INSTANCE.callback;
        if (callback != null) {
            callback.onAuthorizationExpired();
        }
    }

    @Override
    public void onLiveStartEvent() {
        Log.v("IlinkLiveImpl", "onOnLiveStartEvent");
        LiveHostCallback callback = WebViewHost.Holder.INSTANCE.callback;
        if (callback != null) {
            callback.onLiveStart();
        }
    }

    @Override
    public void onLiveStopEvent() {
        Log.v("IlinkLiveImpl", "onOnLiveStopEvent");
        LiveHostCallback callback = WebViewHost.Holder.INSTANCE.callback;
        if (callback != null) {
            callback.onLiveStop();
        }
    }

    @Override
    public void onRtmpReportDataEvent(byte[] data) {
        Log.i("IlinkLiveImpl", "onRtmpReportDataEvent");
        WebViewHost host = WebViewHost.Holder.INSTANCE;
        String report = new String(data);
        LiveHostCallback callback = host.callback;
        if (callback != null) {
            callback.onRtmpReportData(report);
        }
    }

    @Override
    public void onRtmpStateNotifyEvent(int events) {
        Log.i("IlinkLiveImpl", "onRtmpStateNotifyEvent events:" + events);
        LiveHostCallback callback = WebViewHost.Holder.INSTANCE.callback;
        if (callback != null) {
            callback.onRtmpStateNotify(events);
        }
    }

    @Override
    public void onRtmpUrlUpdateEvent(String url) {
        Log.v("IlinkLiveImpl", "onRtmpUrlUpdateEvent:" + url);
        LiveHostCallback callback = WebViewHost.Holder.INSTANCE.callback;
        if (callback != null) {
            callback.onLiveRtmpUrlUpdate(url);
        }
    }

    @Override
    public void onVideoBitrateAdjustEvent(int videokbps) {
        Log.i("IlinkLiveImpl", "onVideoBitrateAdjustEvent bitrate:" + videokbps);
        LiveHostCallback callback = WebViewHost.Holder.INSTANCE.callback;
        if (callback != null) {
            callback.onVideoBitrateAdjust(videokbps);
        }
    }

    @Override
    public void onVideoEncodeAdjustEvent(byte[] data) {
        Log.i("IlinkLiveImpl", "onVideoEncodeAdjustEvent");
        WebViewHost host = WebViewHost.Holder.INSTANCE;
        String adjust = new String(data);
        LiveHostCallback callback = host.callback;
        if (callback != null) {
            callback.onVideoEncodeAdjust(adjust);
        }
    }

    @Override
    public void onUploadLogCompleteEvent(int errCode) {
        Log.i("IlinkLiveImpl", "onUploadLogCompleteEvent errcode:" + errCode);
        LiveHostCallback callback = WebViewHost.Holder.INSTANCE.callback;
        if (callback != null) {
            callback.onUploadLogComplete(errCode);
        }
    }

    @Override
    public void onRequestUploadLogfilesEvent(byte[] data) {
        Log.i("IlinkLiveImpl", "onRequestUploadLogfilesEvent");
    }
}
