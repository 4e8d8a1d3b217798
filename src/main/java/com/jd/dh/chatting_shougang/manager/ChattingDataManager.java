/*
 * Builds and sends chat messages for an inquiry session, and wraps blocking IM-core calls in
 * RxJava Observables that run on the io scheduler and deliver on the Android main thread. Text
 * messages are built here, saved to the local database and then handed to ServiceManager. Image
 * and voice messages are only built here; uploadChatMessageAttachmentFile then uploads their file,
 * records the upload state in the database before and after, and puts the returned URL on the
 * message. Read and revoke notifications are sent through ServiceManager from JDExecutorManager
 * background tasks. Per-session shield values fetched from the server are cached in the
 * ChattingMemberInfoHelper singleton.
 */
package com.jd.dh.chatting_shougang.manager;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jd.dh.chatting_shougang.bean.InquiryDetailEntity;
import com.jd.dh.chatting_shougang.bean.Patient;
import com.jd.dh.chatting_shougang.evenbus.ClearPatientUnreadEvent;
import com.jd.dh.chatting_shougang.net.HttpException;
import com.jd.dh.chatting_shougang.upload.UIProgressRequestListener;
import com.jd.dh.chatting_shougang.upload.UpLoadUtils;
import com.jd.dh.chatting_shougang.utils.ImageSelectUtils;
import com.jd.dh.common.core.BinderProxyClient;
import com.jd.dh.common.utils.CommonUtil;
import com.jd.dh.common.utils.FileUtils;
import com.jd.dh.common.utils.UserUtils;
import com.jd.m.andcorelib.utils.concurrent.JDExecutorManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.utils.ImageUtils;
import jd.cdyjy.jimcore.core.utils.JsonUtils;
import jd.cdyjy.jimcore.core.utils.TelephoneUtils;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.http.entities.IepBitmapUpload;
import jd.cdyjy.jimcore.tcp.MessagePullManager;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.ExtProp;
import jd.cdyjy.jimcore.tcp.protocol.down.pull_result;
import jd.cdyjy.jimcore.tcp.protocol.down.session_status_result;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpMessageChat;
import jd.cdyjy.jimcore.tcp.protocol.up.set_session_status;

import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChattingDataManager {


    /**
     * 获取会话参数
     *
     * @return
     */
    public static Observable<List<TbChatMessages>> getSessionStatus() {
        // The work runs only when the Observable is subscribed, and it runs on an io thread. The
        // list it emits is always null, so subscribers learn only whether the call succeeded or
        // failed.
        return Observable.create(new Observable.OnSubscribe<List<TbChatMessages>>() {
            @Override
            public void call(Subscriber<? super List<TbChatMessages>> subscriber) {
                try {
                    session_status_result.Body body = MessagePullManager.getInstance().getSessionStatus();
                    if (body != null && body.sessions != null) {
                        if (body.sessions.size() > 0) {
                            // The double cast reinterprets the sessions list as
                            // set_session_status.Body elements without building a new list. An
                            // element of another type would throw ClassCastException when the loop
                            // reads it.
                            ArrayList<set_session_status.Body> sets = (ArrayList<set_session_status.Body>) (ArrayList) body.sessions;
                            for (set_session_status.Body body1 : sets) {
                                String sessionId = body1.sessionId;
                                int shield = body1.sessionMap.shield;
                                // Passing false only caches the shield value locally; true would
                                // also send it back to the server.
                                ChattingMemberInfoHelper.getInstance().setSessionStatat(sessionId, shield,false);
                            }
                        }
                        // Null is emitted even when the sessions list is empty.
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    } else {
                        throw new HttpException(-500, new Throwable("服务器响应错误，请稍后再试"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The catch replaces any failure, including the -500 thrown above, with the
                    // same -500 HttpException, so the original cause is visible only in the log.
                    throw new HttpException(-500, new Throwable("服务器响应错误，请稍后再试"));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 历史消息加载
     *
     * @param sid
     * @param startMid
     * @param direction
     * @return
     */
    public static Observable<List<TbChatMessages>> loadRemoteHistoryChatMessagesByTCP(final String sid,
                                                                                      final long startMid, final int direction) {
        return Observable.create(new Observable.OnSubscribe<List<TbChatMessages>>() {
            @Override
            public void call(Subscriber<? super List<TbChatMessages>> subscriber) {
                try {
                    // This is a blocking request for 20 messages starting at startMid in the given
                    // direction, which is why it is subscribed on the io scheduler.
                    pull_result.Body body = MessagePullManager.getInstance().getMessages(sid, startMid, 20, direction);
                    // Stays null when the server returns no messages, so subscribers receive null
                    // rather than an empty list.
                    List result = null;
                    if (body != null) {
                        if (body.msgs != null && body.msgs.size() > 0) {
                            result = CommonUtil.saveAndCovertToChatMessage(body.msgs);
                        }
                        ((Subscriber) subscriber).onNext(result);
                        subscriber.onCompleted();
                    } else {
                        throw new HttpException(-500, new Throwable("服务器响应错误，请稍后再试"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new HttpException(-500, new Throwable("服务器响应错误，请稍后再试"));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 修改未读消息读取状态, 之前有未读给网关发送通知
     *
     * @param sid
     */
    public static void setMessageReadState(@NonNull final String to, @NonNull final String sid) {
        //更新未读状态
        EventBus.getDefault().post(new ClearPatientUnreadEvent(sid));
        // The event is posted on the caller's thread first; the database query and the packet run
        // later on the executor.
        JDExecutorManager.executeTask(new Runnable() {
            @Override
            public void run() {
                long unreadMid = DbHelper.getUnreadMaxMid(sid);//最近一条未读消息mid
                // No packet is sent when the session has no unread message. Only the highest
                // unread mid is reported: for unread mids 101 to 105, the list sent is [105].
                if (unreadMid > 0) {
                    ArrayList<Long> mids = new ArrayList<>();
                    mids.add(unreadMid);
                    ServiceManager.getInstance().sendReadMsgNotifyPacket(to, mids, sid);
                }
            }
        });
    }

    /**
     * 发送会话消息已读通知
     *
     * @param sid
     */
    public static void sendMessageReadNotify(@NonNull final Long mid, final String to, @NonNull final String sid) {
        // mid is a boxed Long, so a null mid throws NullPointerException on this comparison. Zero
        // and negative mids are ignored.
        if (mid <= 0) {
            return;
        }
        JDExecutorManager.executeTask(new Runnable() {
            @Override
            public void run() {
                ArrayList<Long> mids = new ArrayList<>();
                mids.add(mid);
                ServiceManager.getInstance().sendReadMsgNotifyPacket(to, mids, sid);
            }
        });
    }

    /**
     * 发送会话消息撤回通知
     *
     * @param sid
     */
    public static void sendMessageRevokeNotify(@NonNull final String uuid, @NonNull final Long mid, @NonNull final String to,
                                               @NonNull final String sid,final boolean isGroup) {
        // Nothing is sent for a non-positive mid or an empty sid. Otherwise the packet carries
        // this device's id from TelephoneUtils.
        if (mid <= 0 || TextUtils.isEmpty(sid)) {
            return;
        }
        JDExecutorManager.executeTask(new Runnable() {
            @Override
            public void run() {
                ServiceManager.getInstance().sendRevokePacket(to, TelephoneUtils.getDeviceId(), uuid, mid, sid,isGroup);
            }
        });
    }


    /**
     * 发送文本消息  当消息内容为 *#copydb#* 时表示拷贝数据库
     *
     * @param content
     * @return
     */
    public static BaseMessage sendTextMessage(final String content, final String to, final String from, int mode, String bid,InquiryDetailEntity inquiryDetailEntity,final String type) {
        // Only an exact match triggers this path. The content is then neither stored nor sent, and
        // null is returned, so callers must accept a null BaseMessage.
        if ("*#copydb#*".equals(content)) {
            JDExecutorManager.executeTask(new Runnable() {
                @Override
                public void run() {
                    BinderProxyClient.proxyCopyDatabase();
                }
            });
            return null;
        } else {
            return realSendTextMessage(content, to, from, mode, bid, inquiryDetailEntity, type);
        }
    }

    /**
     * 发送文本消息并存入数据库
     *
     * @param content
     * @return
     */
    private static BaseMessage realSendTextMessage(@NonNull String content, String to, @NonNull String from, int mode, String bid,@NonNull InquiryDetailEntity inquiryDetailEntity,final String action) {
        // inquiryDetailEntity.patient must be non-null; its id, name, age string and gender are
        // copied into a new Patient through createPatient.
        Patient patient = inquiryDetailEntity.patient;

        // The initial status is 2 when the network is available and 4 otherwise; image and voice
        // messages use the same rule.
        int messageStatus = CommonUtil.isNetworkAvailable() ? 2 : 4;
        TcpUpMessageChat.Builder builder = new TcpUpMessageChat.Builder();
        // setSid receives the from argument, while the sender pin is MyInfo.mMy's pin when
        // MyInfo.mMy is set and the login helper's pin otherwise. The doctor pin always comes from
        // the login helper.
        TcpUpMessageChat chatMessage = builder.setContent(content)
                .setTo(to)
                .setSid(from)
                .setLimitType(mode)
                .setDiagStu(inquiryDetailEntity.diagStu)
                .setTenantType(bid)
                .setMessageStatus(messageStatus)
                .setAction(action)
                .setDoctorPin(UserUtils.getWJLoginHelper().getPin())
                .setType("text")
                .setDuration(0)
                .setPatient(Patient.createPatient(patient.id, patient.name, patient.getAgeString(), patient.gender))
                .setFrom(MyInfo.mMy != null ? MyInfo.mMy.pin : UserUtils.getWJLoginHelper().getPin())
                .setVenderId(inquiryDetailEntity.venderId)
                .setDiagId(String.valueOf(inquiryDetailEntity.diagId)).create();
        if (inquiryDetailEntity.chatType == 1) {//1对多
            // Group messages replace the "text" type set above, and their gid is the same value
            // passed as from.
            chatMessage.type = "chat_message";
            chatMessage.gid = from;
        }
        // Saving and sending happen asynchronously, so the returned message may not be stored yet
        // when this method returns.
        sendChatMessage(chatMessage);
        return chatMessage;
    }

    /**
     * 创建图片消息
     *
     * @param info
     * @return
     */
    public static TcpUpMessageChat createImageMessage(@NonNull ImageSelectUtils.ImageInfo info, String to, @NonNull String from, int mode, String bid,@NonNull InquiryDetailEntity inquiryDetailEntity) {
        String localPath = info.getLocalPath();
        String thumbnailPath = info.getThumbnailPath();
        String ext = null;
        int width = 0;
        int height = 0;
        // Image type 0 reads its metadata from the full local file; any other type reads it from
        // the thumbnail.
        String path = info.getImageType() == 0 ? localPath : thumbnailPath;
        // If the path is empty or the file is missing, ext stays null and width and height stay 0.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                String name = FileUtils.getFileName(path).toLowerCase();
                // The byte length is narrowed to int, so lengths above Integer.MAX_VALUE wrap
                // around.
                int size = (int) (file.length());
                int[] sizes = ImageUtils.getBtimapWidthAndHeight(path);
                // When the dimensions can't be read, width and height stay 0 but ext is still
                // built.
                if (sizes != null) {
                    width = sizes[0];
                    height = sizes[1];
                }
                ExtProp.ImageProp prop = new ExtProp.ImageProp(name, size, width, height);
                ext = prop.getJson();
            }
        }
        Patient patient = inquiryDetailEntity.patient;
        int messageStatus = CommonUtil.isNetworkAvailable() ? 2 : 4;
        TcpUpMessageChat.Builder builder = new TcpUpMessageChat.Builder();
        // The message is built but neither stored nor sent here; uploadChatMessageAttachmentFile
        // is what writes it to the database.
        TcpUpMessageChat chatMessage = builder.setLocalFilePath(localPath)
                .setThumbnailPath(thumbnailPath)
                .setTo(to)
                .setSid(from)
                .setLimitType(mode)
                .setDiagStu(inquiryDetailEntity.diagStu)
                .setTenantType(bid)
                .setMessageStatus(messageStatus)
                .setDoctorPin(UserUtils.getWJLoginHelper().getPin())
                .setType("image")
                .setExt(ext)
                .setDuration(0)
                .setWidth(width)
                .setHeight(height)
                .setPatient(Patient.createPatient(patient.id, patient.name, patient.getAgeString(), patient.gender))
                .setFrom(MyInfo.mMy != null ? MyInfo.mMy.pin : UserUtils.getWJLoginHelper().getPin())
                .setVenderId(inquiryDetailEntity.venderId)
                .setDiagId(String.valueOf(inquiryDetailEntity.diagId)).create();
        if (inquiryDetailEntity.chatType == 1) {//1对多
            chatMessage.type = "chat_message";
            chatMessage.gid = from;
        }
        return chatMessage;
    }

    /**
     * 创建语音消息
     *
     * @param recordPath
     * @param duration
     * @param inquiryDetailEntity
     * @return
     */
    public static TcpUpMessageChat createVoiceMessage(@NonNull String recordPath, long duration, String to, @NonNull String from, int mode, String bid,
                                                      @NonNull InquiryDetailEntity inquiryDetailEntity) {
        Patient patient = inquiryDetailEntity.patient;
        int messageStatus = CommonUtil.isNetworkAvailable() ? 2 : 4;
        TcpUpMessageChat.Builder builder = new TcpUpMessageChat.Builder();
        // recordPath and duration are taken as given, with no check that the file exists.
        TcpUpMessageChat chatMessage = builder.setLocalFilePath(recordPath)
                .setTo(to)
                .setSid(from)
                .setLimitType(mode)
                .setDiagStu(inquiryDetailEntity.diagStu)
                .setTenantType(bid)
                .setMessageStatus(messageStatus)
                .setDoctorPin(UserUtils.getWJLoginHelper().getPin())
                .setType("voice")
                .setDuration(duration)
                .setPatient(Patient.createPatient(patient.id, patient.name, patient.getAgeString(), patient.gender))
                .setFrom(MyInfo.mMy != null ? MyInfo.mMy.pin : UserUtils.getWJLoginHelper().getPin())
                .setVenderId(inquiryDetailEntity.venderId)
                .setDiagId(String.valueOf(inquiryDetailEntity.diagId)).create();
        //1对多
        if (inquiryDetailEntity.chatType == 1) {
            chatMessage.type = "chat_message";
            chatMessage.gid = from;
        }
        return chatMessage;
    }

    /**
     * 上传图片
     *
     * @param chatMessage
     * @param path
     * @param requestListener
     * @return
     */
    public static Observable<TcpUpMessageChat> uploadImageMessage(TcpUpMessageChat chatMessage, String path,
                                                                  UIProgressRequestListener requestListener) {
        // Upload type 1 is used for images; uploadVoiceMessage passes 2.
        return uploadChatMessageAttachmentFile(chatMessage, path, 1, requestListener);
    }

    /**
     * 上传语音文件
     *
     * @param chatMessage
     * @param recordPath
     * @param requestListener
     * @return
     */
    public static Observable<TcpUpMessageChat> uploadVoiceMessage(TcpUpMessageChat chatMessage, String recordPath,
                                                                  final UIProgressRequestListener requestListener) {
        return uploadChatMessageAttachmentFile(chatMessage, recordPath, 2, requestListener);
    }

    /**
     * 上传会话消息附件文件
     *
     * @param chatMessage
     * @param path
     * @param uploadType
     * @param requestListener
     * @return
     */
    public static Observable<TcpUpMessageChat> uploadChatMessageAttachmentFile(final TcpUpMessageChat chatMessage,
                                                                               final String path, final int uploadType,
                                                                               final UIProgressRequestListener requestListener) {
        return Observable.create(new Observable.OnSubscribe<TcpUpMessageChat>() {
            @Override
            public void call(Subscriber<? super TcpUpMessageChat> subscriber) {
                // The row is converted once, and this same TbChatMessages object is updated on
                // both the success path and the failure path.
                TbChatMessages chatMessages = TbChatMessages.convertToTbChatMsg(
                        MyInfo.mMy != null ? MyInfo.mMy.pin : UserUtils.getWJLoginHelper().getPin(), chatMessage);
                try {
                    // The row is saved with state 8 before the upload, so it exists in the
                    // database while the upload runs.
                    chatMessages.state = 8;
                    DbHelper.saveChatMessage(chatMessages);
                    // The upload is synchronous and blocks this io thread; requestListener
                    // receives progress.
                    Response response = UpLoadUtils.getInstance().syncUploadBitmap(path, uploadType, requestListener);
                    // On an HTTP failure the body is closed and the status code and message go
                    // into the HttpException. With no response at all, -500 and a network message
                    // are used.
                    if (response == null || !response.isSuccessful()) {
                        int responseCode = -500;
                        String message = "网络响应错误，请检查网络";
                        if (response != null) {
                            responseCode = response.code();
                            message = response.message();
                            if (response.body() != null) {
                                response.body().close();
                            }
                        }
                        throw new HttpException(responseCode, new Throwable(message));
                    }
                    //返回结果并处理
                    String returnString = response.body().string();
                    if (TextUtils.isEmpty(returnString)) {
                        throw new Exception("上传图片失败，请重试");
                    }
                    // The server JSON must have code 0 and a non-empty path; anything else is
                    // treated as a failure.
                    IepBitmapUpload res = JsonUtils.getInstance().fromJson(returnString, IepBitmapUpload.class);
                    if (res.code != 0) {
                        throw new HttpException(res.code, new Throwable(res.desc));
                    } else if (TextUtils.isEmpty(res.path)) {
                        throw new Exception("上传图片失败，请重试");
                    }
                    String url = res.path;
                    if (!TextUtils.isEmpty(url) && url.startsWith("http://")) {
                        url = url.replace("http://", "https://");
                    }
                    // Only a TcpUpMessageChat.Body receives the url; the database row always
                    // receives it.
                    if (chatMessage.mBody instanceof TcpUpMessageChat.Body) {
                        ((TcpUpMessageChat.Body) chatMessage.mBody).url = url;
                    }
                    chatMessages.url = url;
                    // On success the attachment state is 5 and the message state is 2. The row is
                    // updated before the message is emitted.
                    chatMessages.attachmentState = 5;
                    chatMessages.state = 2;
                    DbHelper.updateMsg(chatMessages);
                    subscriber.onNext(chatMessage);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    // Any exception, including a JSON parse failure, marks the row with state 4
                    // and attachment state 6, then passes the error to onError.
                    chatMessages.state = 4;
                    chatMessages.attachmentState = 6;
                    DbHelper.updateMsg(chatMessages);
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 发送会话消息
     *
     * @param chatMessage
     */
    private static void sendChatMessage(final TcpUpMessageChat chatMessage) {
        Observable.create(new Observable.OnSubscribe<TcpUpMessageChat>() {
            @Override
            public void call(Subscriber<? super TcpUpMessageChat> subscriber) {
                // The row is saved on the io thread, and the packet is sent afterwards in onNext
                // on the main thread, so the database holds the message before it goes out.
                DbHelper.saveChatMessage(TbChatMessages.convertToTbChatMsg(
                        MyInfo.mMy != null ? MyInfo.mMy.pin : UserUtils.getWJLoginHelper().getPin(), chatMessage));
                if ("image".equals(chatMessage.type)) {//图片
                    // Image rows get attachment status 8, the same value the upload path uses
                    // before uploading.
                    DbHelper.updateMsgAttachmentStatus(chatMessage.id, 8);
                }
                subscriber.onNext(chatMessage);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<TcpUpMessageChat>() {
            @Override
            public void onCompleted() {

            }

            // If saving throws, this handler ignores the error and onNext never runs, so the
            // message is not sent.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(TcpUpMessageChat chat) {
                if (chat != null) {
                    // The captured chatMessage is sent; it is the same object that was emitted as
                    // chat.
                    ServiceManager.getInstance().sendChatMessage(chatMessage);
                }
            }
        });
    }
}
